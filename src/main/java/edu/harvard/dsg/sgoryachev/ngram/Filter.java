/*
 * Decides whether a keyword matches any of a set of regular expressions. The expressions come from
 * a list of strings or from a URL that is read line by line. Blank lines and lines starting with
 * "##" are skipped, and the rest are compiled into Patterns. matches throws until setExpressions
 * has processed a non-empty list. reset returns the filter to that uninitialized state.
 */
package edu.harvard.dsg.sgoryachev.ngram;

import edu.harvard.dsg.sgoryachev.ngram.exceptions.ConfigException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Matches keywords against user-defined Regular Expression Patterns,
 * which may be read from a configuration file. 
 */
public class Filter  {

  /**
   * A line counts as a comment when its trimmed text starts with this marker, both when it is read
   * from a URL and when it is compiled.
   */
  public static final String LINE_COMMENT = "##";
  
  /**
   * Becomes true only at the end of setExpressions for a non-null, non-empty list, even when none
   * of the lines compile.
   */
  private boolean initialized;
  private List patterns; //user-defined patterns
  private List expressions; //text representation of user-defined patterns
  
  public Filter() {
    reset();
  }
  
  public Filter(List expressions) throws ConfigException {
    setExpressions(expressions);
  }

  public Filter(URL expressions)  throws ConfigException {
    setExpressionsUrl(expressions);
  }
  
  /**
   * find accepts a match anywhere in the keyword, so the pattern "ab" matches "xaby". With no
   * compiled patterns, every non-null keyword returns false.
   */
  public boolean matches(String keyword) throws ConfigException {
    if (!initialized){
      throw new ConfigException("Filter is not initialized.");
    }
    
    if (keyword == null){
      return false;
    }
    
    for (int i = 0; i < patterns.size(); i++){
      Pattern pattern = (Pattern)patterns.get(i);
      Matcher matcher = pattern.matcher(keyword);
      if (matcher.find()){
        return true;
      }
    }
    
    return false;
  }
  
  public void reset(){
    patterns = null;
    expressions = null;
    initialized = false;
  }
  
  public void setExpressions(List expressions) throws ConfigException{
    
    this.expressions = expressions;
    // A null or empty list is stored, but patterns and initialized are left as they were.
    if (expressions == null || expressions.isEmpty()){
      return;
    }
    
    // New patterns replace the ones already held, so they match getExpressions.
    patterns = new ArrayList();

    for (int i = 0; i < expressions.size(); i++){
      String str = (String)expressions.get(i);

      //skip lines that are empty or commented out
      if (str.trim().length() == 0 || str.trim().startsWith(LINE_COMMENT)){
        continue;
      }
          
      try {
        Pattern pattern = Pattern.compile(str.trim());
        patterns.add(pattern);
        
      } catch (PatternSyntaxException e){
        String message = new StringBuffer("Invalid pattern syntax: '").append(str.trim()).
        append("'. The line was skipped...").toString(); 
        Logger.getLogger(getClass().getName()).warning(message);
        
        //remove invalid expression from config
        expressions.remove(i);
        i--;
      }
    }
    
    initialized = true;
    
  }
  
  public List getExpressions(){
    return expressions;    
  }
  
  /**
   * 
   * Reads patterns from the configuration file and compiles them into Java
   * regex Patterns 
   *  
   * @param location
   * @throws ConfigException
   */
  public void setExpressionsUrl(URL location) throws ConfigException {
    setExpressions(readExpressions(location));
  }
    
  /**
   * Lines are stored trimmed and with the same blank and comment rules, so the list handed to
   * setExpressions holds only candidate patterns. An IOException is rethrown as a ConfigException
   * that names the file part of the URL.
   */
  private List readExpressions(URL location) throws ConfigException {
    BufferedReader in = null;
    List output = new ArrayList();
    
    try {
      in = new BufferedReader(new InputStreamReader(location.openStream()));
      String str = null;
      
      while ((str = in.readLine()) != null){
        if (str.trim().length() != 0 && !str.trim().startsWith(LINE_COMMENT)){
            output.add(str.trim());   
        }
      }
      in.close();
    } catch (IOException e){
      throw new ConfigException(
          new StringBuffer("Error reading filter expressions from ").
          append(location.getFile()).append(": ").
          append(e.getMessage()).toString()
      );
    } finally {
      if (in != null) {
        // Closing again in finally covers the path where reading threw before the close above.
        // Errors on this close are ignored so they cannot replace the ConfigException.
        try { in.close(); } catch (IOException e){}
      }
    }
    
    return output;
  }
  
  public boolean isInitialized(){
    return initialized;
  }

}
