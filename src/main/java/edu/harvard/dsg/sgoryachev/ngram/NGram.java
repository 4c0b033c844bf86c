/*
 * Holds one n-gram: the text of its tokens joined by "<>", the token count n, an occurrence count
 * and a TF/IDF score. The list constructors join the tokens themselves. The string constructors
 * take text that is already joined and count its tokens with a StringTokenizer. Counts and scores
 * are clamped to zero when out of range, and each constructor starts the score at 0.0.
 */
package edu.harvard.dsg.sgoryachev.ngram;

import edu.harvard.dsg.sgoryachev.ngram.exceptions.NGramException;

import java.util.List;
import java.util.StringTokenizer;

/**
 * 
 * A container class for a generic N-Gram. 
 *
 */
public class NGram {

  public static final String NGRAM_DELIMITER = "<>";

  private String ngram;
  private int n;
  private int count;
  private double tfIdf;
  
  /**
   * Each element is appended through its string form, so ["new", "york"] gives "new<>york" with
   * n=2. A null or empty list throws.
   */
  public NGram(List tokens) throws NGramException {
    if (tokens == null || tokens.size() < 1){
      throw new NGramException("Invalid NGram! The ngram must be non-null and non-empty");
    }
    
    n = tokens.size();
    
    StringBuffer buffer = new StringBuffer();
    for (int i = 0; i < tokens.size(); i++){
      buffer.append(tokens.get(i));
      if (i < tokens.size() - 1) {
        buffer.append(NGRAM_DELIMITER);
      }
    }
    
    ngram = buffer.toString();
    count = 0;
    tfIdf = 0.0d;
        
  }
  
  public NGram(List tokens, int count) throws NGramException {
    if (tokens == null || tokens.size() < 1){
      throw new NGramException("Invalid NGram! The ngram must be non-null and non-empty");
    }
    
    n = tokens.size();
    
    StringBuffer buffer = new StringBuffer();
    for (int i = 0; i < tokens.size(); i++){
      buffer.append(tokens.get(i));
      if (i < tokens.size() - 1) {
        buffer.append(NGRAM_DELIMITER);
      }
    }
    
    ngram = buffer.toString();
    // A negative count becomes 0, while Integer.MAX_VALUE is kept here, unlike in setCount.
    this.count = count < 0 ? 0 : count;
    tfIdf = 0.0d;
        
  }

  public NGram(List tokens, int count, double tfIdf) throws NGramException {
    this(tokens, count);
    setTfIdf(tfIdf);
  }

  public NGram(String ngram)  throws NGramException {
    this(ngram, 0);
  }
  
  public NGram(String ngram, int count) throws NGramException {
    if (ngram == null){
      throw new NGramException(
          new StringBuffer("Invalid N-Gram: '").append(ngram).append("'").
          toString()
      );      
    }

    // Surrounding whitespace is trimmed before both the token count and the stored text.
    ngram = ngram.trim();
    // StringTokenizer splits on each delimiter character separately and collapses runs of them. So
    // "new<>york" gives 2, a string made only of "<" and ">" gives 0, and "" gives 0.
    StringTokenizer grams = new StringTokenizer(ngram, NGRAM_DELIMITER);
    n = grams.countTokens();
    
    this.ngram = ngram;
    this.count = count < 0 ? 0 : count;
    tfIdf = 0.0d;
  }
  
  public NGram(String ngram, int count, double tfIdf) throws NGramException {
    this(ngram, count);
    setTfIdf(tfIdf);
  }

  /**
   * The score is not included, so a count of 3 prints as "new<>york : 3".
   */
  public String toString(){
    StringBuffer out = new StringBuffer();
    out.append(ngram);
    out.append(" : ");
    out.append(getCount());
    
    return out.toString();
  }
  
  public String getNgram() {
    return ngram;
  }
  
  public int getN() {
    return n;
  }
  
  public int getCount() {
    return count;
  }
  
  public double getTfIdf() {
    return tfIdf;
  }
  
  public void setCount(int value) {
    // Zero, negative values and Integer.MAX_VALUE all become 0. For example, setCount(-3) gives 0
    // and setCount(7) gives 7.
    count = ((value > 0) && (value < Integer.MAX_VALUE)) ? value : 0; 
  }

  public void setTfIdf(double value) {
    // Zero, negative values, Double.MAX_VALUE, infinity and NaN all become 0.0, because for NaN
    // both comparisons are false.
    tfIdf = ((value > 0) && (value < Double.MAX_VALUE)) ? value : 0.0d; 
  }

}
