/*
 * Exercises NGramCalculator: setting the n-gram size, window, case handling, keywords and
 * stopwords, feeding in text or token lists, and reading back the counted n-grams with their
 * TF/IDF scores. Results are compared through getNGrams().toString(), which lists each n-gram as
 * "text : count", highest count first and ties in alphabetical order. The tests also cover the
 * life cycle. Counts can be cleared and the settings replaced, while a calculator that was never
 * configured or was fully reset throws.
 */
package edu.harvard.dsg.sgoryachev.ngram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import edu.harvard.dsg.sgoryachev.ngram.exceptions.ConfigException;
import edu.harvard.dsg.sgoryachev.ngram.exceptions.NGramException;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NGramCalculatorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static final String TEXT = "The Cat sat on the cat mat";

    private String count(NGramCalculator calculator, String text) throws NGramException {
        calculator.updateNGramCounts(text);
        return calculator.getNGrams().toString();
    }

    @Test
    public void countsNGramsAcrossSentences() throws Exception {
        // Cardinality 2 with window 3 pairs each token with the next two tokens. So "The cat sat
        // down" yields the<>cat, the<>sat, cat<>sat, cat<>down and sat<>down, and the false flag
        // lowercases "The".
        NGramCalculator calculator = new NGramCalculator(2, 3, false, null);
        calculator.updateNGramCounts("The cat sat down");
        calculator.updateNGramCounts(Arrays.asList(new String[]{"the", "cat"})); // shorter than the window
        calculator.updateNGramCounts("  ");
        calculator.updateNGramCounts(Arrays.asList(new String[]{"a", "cat", "sat"}));

        List ngrams = calculator.getNGrams();
        assertEquals("[cat<>sat : 2, a<>cat : 1, a<>sat : 1, cat<>down : 1, sat<>down : 1, the<>cat : 1, the<>sat : 1]",
                     ngrams.toString());
        // 8 bigrams in 2 sentences
        assertEquals(0.0, ((NGram)ngrams.get(0)).getTfIdf(), 0.0);
        // cat<>sat occurs in both counted sentences, so it scores 2/8 * ln(2/2) = 0, while a<>cat
        // occurs once in one sentence, giving 1/8 * ln 2. These numbers show that the too-short
        // list and the blank text add no n-grams and count as no sentences.
        assertEquals(Math.log(2) / 8, ((NGram)ngrams.get(1)).getTfIdf(), 1e-12);

        calculator.resetNGramCounts();
        assertEquals("[]", calculator.getNGrams().toString());
        // resetNGramCounts clears the counts but keeps the cardinality-2, window-3 setup, so "x y
        // z" still yields three pairs.
        assertEquals("[x<>y : 1, x<>z : 1, y<>z : 1]", count(calculator, "x y z"));

        calculator.reInit(1, 1, true, null);
        // With true, tokens keep their case, so B is not folded to b.
        assertEquals("[B : 2, a : 1]", count(calculator, "B a B"));

        // Unlike resetNGramCounts, reset drops the configuration, after which reading results
        // throws.
        calculator.reset();
        try {
            calculator.getNGrams();
            fail();
        } catch (NGramException e) { }
    }

    @Test
    public void rejectsInvalidConfigurationAndUninitializedUse() throws Exception {
        // Each setup is invalid: window 0, cardinality 0, and a cardinality larger than the
        // window.
        int[][] setups = {{1, 0}, {0, 2}, {3, 2}}; // {cardinality, window}
        for (int i = 0; i < setups.length; i++) {
            try {
                new NGramCalculator(setups[i][0], setups[i][1], false, null);
                fail();
            } catch (ConfigException e) { }
        }
        try {
            new NGramCalculator().updateNGramCounts("a b");
            fail();
        } catch (NGramException e) { }
    }

    @Test
    public void keepsOnlyNGramsWithKeywords() throws Exception {
        // The expected result shows that a keyword must match a whole token: c.t matches cat,
        // while at matches neither sat nor mat.
        assertEquals("[cat : 2]",
                     count(new NGramCalculator(1, 1, false, Arrays.asList(new String[]{"c.t", "at"})), TEXT));
        // With case kept, only Cat matches C.t, not the later lowercase cat. The invalid pattern (
        // is ignored without an error.
        assertEquals("[Cat<>sat : 1, The<>Cat : 1]",
                     count(new NGramCalculator(2, 2, true, Arrays.asList(new String[]{"C.t", "("})), TEXT));
    }

    @Test
    public void reInitKeepsTheCallersKeywords() throws Exception {
        List keywords = new ArrayList(Arrays.asList(new String[]{"cat"}));
        NGramCalculator calculator = new NGramCalculator(1, 1, false, keywords);
        // Passing the same list back to reInit must leave it unchanged and still in effect.
        calculator.reInit(1, 1, false, keywords);
        assertEquals("[cat : 2]", count(calculator, TEXT));
        assertEquals("[cat]", keywords.toString());
    }

    @Test
    public void matchesKeywordsCaseInsensitivelyInLongerNGrams() throws Exception {
        // Lowercasing lets cat match "The Cat" as well, and a bigram is kept when any one of its
        // tokens matches.
        assertEquals("[the<>cat : 2, cat<>mat : 1, cat<>sat : 1]",
                     count(new NGramCalculator(2, 2, false, Arrays.asList(new String[]{"cat"})), TEXT));
    }

    @Test
    public void dropsNGramsWithStopwords() throws Exception {
        NGramCalculator calculator = new NGramCalculator(1, 1, false, null);
        // An n-gram matched by a stopword pattern is dropped, and this pattern removes exactly
        // "the" and "on".
        calculator.setStopwords(Arrays.asList(new String[]{"(?i)^(the|on)$"}));
        assertEquals("[cat : 2, mat : 1, sat : 1]", count(calculator, TEXT));

        File file = folder.newFile();
        FileWriter out = new FileWriter(file);
        out.write("## one pattern a line\n\nat\n");
        out.close();
        calculator = new NGramCalculator(2, 2, false, null);
        // The file's comment and blank lines are skipped, and the pattern at removes every bigram
        // containing those letters, leaving only on<>the.
        calculator.setStopwords(file.toURI().toURL());
        assertEquals("[on<>the : 1]", count(calculator, TEXT));
    }
}
