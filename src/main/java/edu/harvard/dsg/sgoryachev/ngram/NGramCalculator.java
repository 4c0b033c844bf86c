package edu.harvard.dsg.sgoryachev.ngram;

import edu.harvard.dsg.sgoryachev.ngram.exceptions.ConfigException;
import edu.harvard.dsg.sgoryachev.ngram.exceptions.NGramException;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * This class is used for ngram calculating over streaming data.
 * The class maintains a collection of ngrams whose size is
 * specified during the initialization. The ngrams are counted
 * as text is passed from one sentence to another.
 *
 */
public class NGramCalculator
{
    private boolean initialized;
    private List keywords; // regular expression
    private int window; // specified in words
    private int cardinality; // the "N" in n-gram
    private boolean caseSensitive; // 'true' means the case is matched exactly
    /**
     * Maps each ngram key (tokens joined by "<>", lowercased unless case-sensitive) to an int[3]:
     * total occurrences, number of distinct sentences containing it, and the id of the last
     * sentence that raised the second slot.
     */
    private Hashtable ngrams; // the collection of n-grams
    private List compiledKeywords;
    private Tokenizer tokenizer;
    private Filter stopwords;
    /**
     * Incremented for every ngram generated, including ones the stopword or keyword filter then
     * drops. So it is the tf denominator over all generated ngrams.
     */
    private int ngramCounter; // keeps the total number of ngrams
    private int sentenceCounter; // keeps the total number of sentences

    /**
     * Default constructor.
     */
    public NGramCalculator() {
        // Leaves every field unset. getNGrams and updateNGramCounts(String) throw until reInit is
        // called. updateNGramCounts(List) does nothing because cardinality stays 0.
        initialized = false;
    }

    /**
     * Constructor that sets up n-gram counter.
     * @throws ConfigException
     */
    public NGramCalculator(int cardinality, int windowSize, boolean caseSensitive, List keywords)
        throws ConfigException
    {
        init(cardinality, windowSize, caseSensitive, keywords);
    }

    /**
     * Initializes the component.
     * @param cardinality
     * @param windowSize
     * @param caseSensitive
     * @param keywords
     * @throws ConfigException
     */
    private void init(int cardinality, int windowSize, boolean caseSensitive, List keywords)
        throws ConfigException
    {
        // Fields are assigned before validation, so a rejected configuration leaves them set while
        // initialized stays false.
        setCardinality(cardinality);
        setWindowSize(windowSize);
        setCaseSensitive(caseSensitive);
        setKeywords(keywords);
        validateSetup();
        ngrams = new Hashtable();
        tokenizer = new Tokenizer();
        ngramCounter = 0;
        sentenceCounter = 0;
        initialized = true;
    }

    /**
     * Re-initializes the component (sets all the parameters again).
     * @param cardinality
     * @param windowSize
     * @param caseSensitive
     * @param keywords
     * @throws ConfigException
     */
    public void reInit(int cardinality, int windowSize, boolean caseSensitive, List keywords)
        throws ConfigException
    {
        // reset() also drops the stopword filter, so setStopwords must be called again after
        // reInit.
        reset();
        init(cardinality, windowSize, caseSensitive, keywords);
    }

    /**
     * Resets the calculator.
     * @throws ConfigException
     */
    public void reset()
        throws ConfigException
    {
        if (ngrams != null) {
            ngrams.clear();
            ngrams = null;
        }
        window = 0;
        cardinality = 0;
        keywords = null; // the caller's list, so it is not cleared
        if (compiledKeywords != null) {
            compiledKeywords.clear();
            compiledKeywords = null;
        }
        if (stopwords != null) {
            stopwords.reset();
            stopwords = null;
        }
        caseSensitive = false;
        tokenizer = null;
        ngramCounter = 0;
        sentenceCounter = 0;
        initialized = false;
    }

    /**
     * Validates the parameters.
     * @throws ConfigException
     */
    private void validateSetup()
        throws ConfigException
    {
        if (getWindowSize() < 1) {
            throw new ConfigException
                (new StringBuffer("Error: window size is invalid: ").append(getWindowSize()).toString());
        }
        if (getCardinality() < 1) {
            throw new ConfigException
                (new StringBuffer("Error: ngram cardinality is invalid: ").append(getCardinality()).toString());
        }
        // Every ngram must fit inside one window. For example, cardinality 3 with window 2 could
        // never produce an ngram.
        if (getCardinality() > getWindowSize()) {
            throw new ConfigException
                (new StringBuffer("Error: ngram cardinality = ").append(getCardinality())
                 .append(" is greater than the window size = ").append(getWindowSize()).append(".").toString());
        }
    }

    private void setCardinality(int n) {
        this.cardinality = n;
    }

    public int getCardinality() {
        return this.cardinality;
    }

    private void setWindowSize(int size) {
        this.window = size;
    }

    public int getWindowSize() {
        return window;
    }

    private void setKeywords(List keywords) {
        if (keywords != null) {
            // The caller's list is kept as is, not copied.
            this.keywords = keywords;
            compiledKeywords = new ArrayList();
            // Null entries and patterns that fail to compile are skipped, so compiledKeywords can
            // be shorter than keywords. If none compile while keywords is non-empty, no new ngram
            // passes hasKeywords.
            for (int i = 0;i < keywords.size(); i++) {
                String keyword = (String)keywords.get(i);
                if (keyword != null) {
                    try {
                        compiledKeywords.add(Pattern.compile(keyword));
                    } catch (PatternSyntaxException e) {
                        String message = new StringBuffer
                            ("Error compiling the following pattern: '").append(keyword).append("' -- ")
                            .append(e.getMessage()).append(". The pattern was skipped.").toString();
                        Logger.getLogger(getClass().getName()).severe(message);
                    }
                }
            }
        }
        else {
            // An empty list turns keyword filtering off in hasKeywords.
            this.keywords = new ArrayList();
            compiledKeywords = new ArrayList();
        }
    }

    public List getKeywords() {
        return keywords;
    }

    /**
     * Sets up stopwords using the collection of regular expressions passed as input.
     * @param words
     * @throws ConfigException
     */
    public void setStopwords(List words)
        throws ConfigException
    {
        // Repeated calls reuse the same Filter and pass the new expressions to it.
        if (stopwords == null) {
            stopwords = new Filter();
        }
        stopwords.setExpressions(words);
    }

    /**
     * Sets up stopwords using the list of regular expressions located at the specified url.
     * @param words url
     * @throws ConfigException
     */
    public void setStopwords(URL words)
        throws ConfigException
    {
        if (stopwords == null) {
            stopwords = new Filter();
        }
        stopwords.setExpressionsUrl(words);
    }

    public Filter getStopwords() {
        return stopwords;
    }

    /**
     * Sets whether the case matching is exact or not.
     * @param sensitive 'true' means exact matching,
     *        'false' means the matching is case-insensitive.
     */
    private void setCaseSensitive(boolean sensitive) {
        this.caseSensitive = sensitive;
    }

    /**
     * Checks whether the case matching is exact or not.
     * @return 'true' means that the matching is case-sensitive,
     *         'false' means that the matching is case-insensitive
     */
    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public List getNGrams()
        throws NGramException
    {
        if (!initialized) {
            throw new NGramException("The component was not initialized.");
        }
        List output = new ArrayList();
        Iterator iterator = ngrams.keySet().iterator();
        while (iterator.hasNext()) {
            String key = (String)iterator.next();
            int[] counts = (int[])ngrams.get(key);
            // Example: an ngram seen 3 times among 30 generated ngrams, and in 2 of 10 sentences,
            // gives tf = 0.1, idf = ln(10/2) ≈ 1.609 and tfIdf ≈ 0.161.
            double tf = (double)counts[0] / ngramCounter;
            // counts[1] is at least 1 for any stored entry, and ngramCounter is at least 1 once an
            // entry exists, so neither division is by zero. An ngram present in every counted
            // sentence gets idf 0.
            double idf = Math.log((double)sentenceCounter / counts[1]);
            double tfIdf = tf * idf;
            NGram ngram = new NGram(key, counts[0]);
            ngram.setTfIdf(tfIdf);
            output.add(ngram);
        }
        // sort ngrams by their freqs in descending order
        Collections.sort(output, new Comparator() {
                public int compare(Object o1, Object o2) {
                    NGram n1 = (NGram)o1;
                    NGram n2 = (NGram)o2;
                    int count1 = n1.getCount();
                    int count2 = n2.getCount();
                    if (count1 == count2) {
                        return n1.getNgram().compareTo(n2.getNgram());
                    }
                    // Counts are never negative, so this subtraction cannot overflow. Equal counts
                    // fall back to alphabetical order of the ngram text.
                    return count2 - count1;
                }
            });
        return output;
    }

    /**
     * Resets the ngram counts.
     * @throws NGramException
     */
    public void resetNGramCounts()
        throws NGramException
    {
        if (!initialized) {
            throw new NGramException("The component was not initialized.");
        }
        // Only counts are cleared; cardinality, window, keywords and stopwords stay in place.
        if (ngrams != null && !ngrams.isEmpty()) {
            ngrams.clear();
        }
        sentenceCounter = 0;
        ngramCounter = 0;
    }

    /**
     * Updates the ngram counts based on the text passed in.
     * @param text that needs to be analyzed
     * @throws NGramException
     */
    public void updateNGramCounts(String text)
        throws NGramException
    {
        if (!initialized) {
            throw new NGramException("The component was not initialized.");
        }
        // Blank text returns before tokenizing, so it is not counted as a sentence.
        if (text == null || text.trim().length() == 0) { return; }
        List tokens = tokenizer.tokenize(text);
        updateNGramCounts(tokens); // count ngrams
    }

    /**
     * Updates the ngram counts based on the data in 'tokens'. The data is assumed to contain the entire
     * list of processed tokens (e.g. tokens have either been stemmed or spell-corrected) before it was
     * passed into the method.
     * @param tokens that comprise the text where we are counting the ngrams
     * @throws NGramException
     */
    public void updateNGramCounts(List tokens)
        throws NGramException
    {
        int i, j;
        List ngs, ngs1;
        // This also covers a calculator that is not initialized or was reset, where cardinality is
        // 0. This overload has no initialized check of its own.
        if (getCardinality() < 1) { return; } // ngram counting is turned off
        if (tokens == null || tokens.isEmpty()) { return; }
        // A sentence shorter than the window is skipped entirely and does not raise
        // sentenceCounter, which feeds idf.
        if (tokens.size() < getWindowSize()) { return; }
        // The new value also serves as this sentence's id in counts[2].
        sentenceCounter++;

        if (getCardinality() == 1) {
            // With cardinality 1 the window only acts as the minimum sentence length above.
            for (i = 0; i < tokens.size(); i++) {
                updateCounts((String)tokens.get(i), sentenceCounter);
                // A newly created entry already has sentence count 1 and this sentence's id, so
                // this call leaves it unchanged. It only adds to entries first seen in an earlier
                // sentence.
                updateSentenceCount((String)tokens.get(i), sentenceCounter);
                ngramCounter++;
            }
        }
        else if (getCardinality() > 1) {
            // we separate out ngrams within 'windows', i.e. within the limits of the specified
            // counting window
            ngs = getNgrams(tokens, 0, getWindowSize() - 1, getCardinality());
            for (i = 0; i < ngs.size(); i++) {
                updateCounts((StringBuffer)ngs.get(i), sentenceCounter);
                updateSentenceCount(((StringBuffer)ngs.get(i)).toString(), sentenceCounter);
                ngramCounter++;
            }
            // Each slide adds only ngrams ending at the window's new last token, so no combination
            // is counted twice.
            for (i = 1; i <= tokens.size() - getWindowSize(); i++) {
                ngs1 = getPartialNgrams(tokens, i, i + getWindowSize() - 1, getCardinality(),
                                        (String)tokens.get(i + getWindowSize() - 1));
                for (j = 0; j < ngs1.size(); j++) {
                    updateCounts((StringBuffer)ngs1.get(j), sentenceCounter);
                    updateSentenceCount(((StringBuffer)ngs1.get(j)).toString(), sentenceCounter);
                    ngramCounter++;
                }
            }
        }
    }

    /**
     * Returns all the ngrams of cardinality 'n' within the specified window.
     * @param tokens that contain words that need to be separated into different ngrams
     * @param start is the index of a token in 'tokens' that marks the start of the window
     * @param end is the index of a token in 'tokens' that marks the end of the window
     * @param n is used to get the n-grams from the 'tokens' parameter.
     * @return a list of ngrams of size 'n' that were found within the given window (between 'start'
     *         and 'end' indices)
     */
    private List getNgrams(List tokens, int start, int end, int n) {
        // Returns every choice of n tokens from positions start..end, kept in original order but
        // not necessarily adjacent. That is C(end-start+1, n) entries, and none when start > end
        // or n < 1.
        List out = new ArrayList(); // is used to keep all the ngrams of size n
        int i, j;
        List theRest;

        if (n == 1) {
            for (j = start; j <= end; j++) {
                StringBuffer buffer = new StringBuffer();
                buffer.append(tokens.get(j));
                out.add(buffer);
            }
            return out;
        }
        if (n > 1) {
            for (i = start; i <= end; i++) {
                // i is an index to the element of tokens right before the ones
                // we use for counting the ngrams
                theRest = getNgrams(tokens, i + 1, end, n - 1);
                for (j = 0; j < theRest.size(); j++) {
                    StringBuffer buffer = new StringBuffer();
                    buffer.append(tokens.get(i));
                    buffer.append("<>");
                    buffer.append(((StringBuffer)theRest.get(j)).toString());
                    out.add(buffer);
                }
            }
            return out;
        }
        return out;
    }

    /**
     * The method is used to walk the tokens one by one when separating ngrams.
     * @param tokens
     * @param start
     * @param end
     * @param N
     * @param lastToken
     * @return a list of ngrams separated out.
     */
    private List getPartialNgrams(List tokens, int start, int end, int N, String lastToken) {
        List out = new ArrayList();
        if (N > 1) {
            // getNgrams builds fresh buffers, so appending to them in place touches no other
            // result.
            List theRest = getNgrams(tokens, start, end - 1, N - 1);
            for (int j = 0; j < theRest.size(); j++) {
                StringBuffer partial = (StringBuffer)theRest.get(j);
                // A blank partial can only come from blank tokens in a list passed in by the
                // caller; the separator is then left out.
                if (partial.toString().trim().length() != 0) {
                    partial.append("<>").append(lastToken);
                }
                else {
                    partial.append(lastToken);
                }
                out.add(partial);
            }
            return out;
        }
        return out;
    }

    /**
     * Updates the n-gram counts.
     * @param ngram
     * @param sentenceId
     * @throws NGramException
     */
    private void updateCounts(String ngram, int sentenceId)
        throws NGramException
    {
        if (ngram == null) {
            throw new NGramException("Error: N-Gram is null!");
        }
        int[] counts;

        // A stopword in any token drops the whole ngram, though the caller still counts it in
        // ngramCounter.
        if (hasStopwords(ngram)) { return; } // ignore ngrams that contain stopwords

        // Keys are stored lowercased, so getNGrams reports lowercase text and variants differing
        // only in case share one entry.
        if (!isCaseSensitive()) {
            if (ngrams.get(ngram.toLowerCase()) == null) {
                // The keyword check runs only the first time an ngram is seen; later occurrences
                // of a stored ngram are counted without it.
                if (!hasKeywords(ngram.toLowerCase())) { return; }
                counts = new int[3];
                counts[0] = 1; // this is how many times we encountered this ngram
                //counts[0] is expressed as tf
                counts[1] = 1; // this is the sentence counter that contains this ngram
                counts[2] = sentenceId; // this is the last sentence that contained this ngram
                ngrams.put(ngram.toLowerCase(), counts);
            }
            else {
                counts = (int[])ngrams.get(ngram.toLowerCase()); // how many times we found this ngram
                counts[0]++;
                ngrams.put(ngram.toLowerCase(), counts);
            }
        }
        else { // checks exactly the string that was passed in
            if (ngrams.get(ngram) == null) {
                if (!hasKeywords(ngram)) { return; }
                counts = new int[3];
                counts[0] = 1; // this is how many times we encountered this ngram
                //counts[0] is expressed as tf
                counts[1] = 1; // this is the sentence counter that contains this ngram
                counts[2] = sentenceId; // this is the last sentence that contained this ngram
                ngrams.put(ngram, counts);
            }
            else {
                counts = (int[])ngrams.get(ngram); // how many times we found this ngram
                counts[0]++;
                ngrams.put(ngram, counts);
            }
        }
    }

    /**
     * Updates the n-gram counts.
     * @param ng
     * @param sentenceId
     * @throws NGramException
     */
    private void updateCounts(StringBuffer ng, int sentenceId)
        throws NGramException
    {
        if (ng == null) {
            throw new NGramException("Error: N-Gram is null!");
        }
        int[] counts;

        if (hasStopwords(ng.toString())) { return; } // ignore ngrams that contain stopwords

        // Follows the same rules as the String overload, keyed by the buffer's text.
        if (!isCaseSensitive()) {
            counts = (int[])ngrams.get(ng.toString().toLowerCase());
            if (counts == null) {
                if (!hasKeywords(ng.toString().toLowerCase())) { return; }
                counts = new int[3];
                counts[0] = 1; // this is how many times we encountered this ngram
                //counts[0] is expressed as tf
                counts[1] = 1; // this is the sentence counter that contains this ngram
                counts[2] = sentenceId; // this is the last sentence that contained this ngram
                ngrams.put(ng.toString().toLowerCase(), counts);
            }
            else {
                counts[0]++;
                ngrams.put(ng.toString().toLowerCase(), counts);
            }
        }
        else { // checks exactly the string that was passed in
            counts = (int[])ngrams.get(ng.toString());
            if (counts == null) {
                if (!hasKeywords(ng)) { return; }
                counts = new int[3];
                counts[0] = 1; // this is how many times we encountered this ngram
                //counts[0] is expressed as tf
                counts[1] = 1; // this is the sentence counter that contains this ngram
                counts[2] = sentenceId; // this is the last sentence that contained this ngram
                ngrams.put(ng.toString(), counts);
            }
            else {
                counts[0]++;
                ngrams.put(ng.toString(), counts);
            }
        }
    }

    /**
     * Updates the count of how many time the ngram was encountered within a set of sentences.
     * @param ngram
     * @param sentenceId
     * @throws NGramException
     */
    private void updateSentenceCount(String ngram, int sentenceId)
        throws NGramException
    {
        if (ngram == null) {
            throw new NGramException("Error: N-Gram is null!");
        }
        int[] counts;

        if (!isCaseSensitive()) {
            counts = (int[])ngrams.get(ngram.toLowerCase());
            // Ngrams rejected by updateCounts have no entry, so nothing is recorded for them.
            if (counts != null) {
                // Comparing with the last sentence id means each sentence adds at most one to
                // counts[1], however often the ngram repeats in it.
                if (sentenceId != counts[2]) {
                    counts[1]++; // increment the sentence counter
                    counts[2] = sentenceId; // update the sentence counter id
                    ngrams.put(ngram.toLowerCase(), counts);
                }
            }
        }
        else { // checks exactly the string that was passed in
            counts = (int[])ngrams.get(ngram);
            if (counts != null) {
                if (sentenceId != counts[2]) {
                    counts[1]++; // increment the sentence counter
                    counts[2] = sentenceId; // update the sentence counter id
                    ngrams.put(ngram, counts);
                }
            }
        }
    }

    /**
     * Chects whether the ngram contains the keywords the calculator was initialized with.
     * @param buffer ngram
     * @return 'true' if the ngram contains at least one of the keywords, 'false' otherwise.
     * @throws NGramException
     */
    private boolean hasKeywords(StringBuffer buffer)
        throws NGramException
    {
        // With no keywords every ngram is accepted.
        if (getKeywords() == null || getKeywords().isEmpty()) { return true; } // ignore the check
        if (buffer == null) {
            throw new NGramException("Error: ngram is null!");
        }
        // StringTokenizer treats '<' and '>' as separate delimiter characters, so a token that
        // itself contains either character is split further here.
        StringTokenizer tok = new StringTokenizer(buffer.toString(), "<>");
        String token;
        Pattern pattern;
        Matcher matcher;

        while (tok.hasMoreTokens()) {
            token = tok.nextToken();
            for (int j = 0; j < compiledKeywords.size(); j++) {
                pattern = (Pattern)compiledKeywords.get(j);
                matcher = pattern.matcher(token);
                // matches() requires the pattern to cover the whole token, not a substring. One
                // matching token is enough.
                if (matcher.matches()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Chects whether the ngram contains the keywords the calculator was initialized with.
     * @param ngram
     * @return 'true' if the ngram contains at least one of the keywords, 'false' otherwise.
     * @throws NGramException
     */
    private boolean hasKeywords(String ngram)
        throws NGramException
    {
        if (getKeywords() == null || getKeywords().isEmpty()) { return true; } // ignore the check
        if (ngram == null) {
            throw new NGramException("Error: N-Gram is null!");
        }
        StringTokenizer tok;
        String token;
        Pattern pattern;
        Matcher matcher;

        // Without the separator the whole ngram is one token and is matched as it stands.
        if (ngram.indexOf("<>") != -1) { // process individual tokens
            tok = new StringTokenizer(ngram, "<>");
            while (tok.hasMoreTokens()) {
                token = tok.nextToken();
                for (int j = 0; j < compiledKeywords.size(); j++) {
                    pattern = (Pattern)compiledKeywords.get(j);
                    matcher = pattern.matcher(token);
                    if (matcher.matches()) {
                        return true;
                    }
                }
            }
            return false;
        }
        else {
            for (int j = 0; j < compiledKeywords.size(); j++) {
                pattern = (Pattern)compiledKeywords.get(j);
                matcher = pattern.matcher(ngram);
                if (matcher.matches()) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Checks whether the ngram contains the stopwords the calculator was initialized with.
     * @param ngram
     * @return 'true' if the ngram contains at least one of the stopwords, 'false' otherwise.
     * @throws NGramException
     */
    private boolean hasStopwords(String ngram)
        throws NGramException
    {
        // Without an initialized filter nothing counts as a stopword.
        if (getStopwords() == null || !getStopwords().isInitialized()) { return false; } // ignore the check
        if (ngram == null) {
            throw new NGramException("N-Gram is null");
        }
        StringTokenizer tok;
        String token;

        if (ngram.indexOf("<>") != -1) { // process individual tokens
            tok = new StringTokenizer(ngram, "<>");
            while (tok.hasMoreTokens()) {
                token = tok.nextToken();
                if (getStopwords().matches(token)) {
                    return true;
                }
            }
            return false;
        }
        else {
            if (getStopwords().matches(ngram)) {
                return true;
            }
            return false;
        }
    }
}
