/*
 * Checks how NGram joins and counts tokens and how Tokenizer splits text, and that both reject
 * null input.
 */
package edu.harvard.dsg.sgoryachev.ngram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import edu.harvard.dsg.sgoryachev.ngram.exceptions.NGramException;

import java.util.Arrays;

import org.junit.Test;

public class NGramTest {

  @Test
  public void joinsAndCountsTokens() throws Exception {
    NGram ngram = new NGram(Arrays.asList(new String[]{"a", "b", "c"}));
    assertEquals("a<>b<>c", ngram.getNgram());
    assertEquals(3, ngram.getN());
    // The text is trimmed and the second argument is taken as the count; getN still gives 2, the
    // number of <>-joined parts.
    ngram = new NGram(" a<>b ", 2);
    assertEquals("a<>b : 2", ngram.toString());
    assertEquals(2, ngram.getN());
  }

  @Test
  public void rejectsMissingText() throws Exception {
    try {
      new NGram((String)null);
      fail();
    } catch (NGramException e) { }
    try {
      new Tokenizer().tokenize(null);
      fail();
    } catch (NGramException e) { }
    // Tokenizing splits on runs of whitespace and ignores leading and trailing spaces, but leaves
    // punctuation attached to tokens.
    assertEquals("[a, b,]", new Tokenizer().tokenize(" a  b, ").toString());
  }
}
