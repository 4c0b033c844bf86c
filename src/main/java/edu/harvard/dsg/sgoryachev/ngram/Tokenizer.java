package edu.harvard.dsg.sgoryachev.ngram;

import edu.harvard.dsg.sgoryachev.ngram.exceptions.NGramException;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * This class is used for tokenizing incoming streaming data.
 *
 */
public class Tokenizer
{
    public Tokenizer() { }

    /**
     * Tokenizes the incoming streaming data.
     * @param text
     * @return a list of tokens.
     * @throws NGramException
     */
    public List tokenize(String text)
        throws NGramException
    {
        // Null text is rejected; empty or blank text yields an empty list.
        if (text == null) {
            throw new NGramException("Error: N-gram is null!");
        }
        List output = new ArrayList();
        // Splits on whitespace only, so punctuation stays attached to the words.
        StringTokenizer tokenizer = new StringTokenizer(text);
        while (tokenizer.hasMoreTokens()) {
            output.add(tokenizer.nextToken());
        }
        return output;
    }
}
