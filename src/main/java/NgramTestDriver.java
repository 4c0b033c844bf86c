/*
 * Runs the calculator on a whole file joined into one string, or on the fixed text "1 2 3 4 5 6 7
 * 8 9" with cardinality 2 and window 2 when there are not exactly three arguments. calculateNGrams
 * prints every n-gram, calls resetNGramCounts and prints the list again, then resets the
 * calculator. An IOException from reading the file exits with status 1. An NGramException is
 * printed as a stack trace and main returns normally.
 */
import edu.harvard.dsg.sgoryachev.ngram.NGram;
import edu.harvard.dsg.sgoryachev.ngram.NGramCalculator;
import edu.harvard.dsg.sgoryachev.ngram.exceptions.NGramException;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

public class NgramTestDriver {

  public static void main(String[] args) {
    if (args.length == 3){
      try {
        int cardinality = Integer.parseInt(args[1]);
        int window = Integer.parseInt(args[2]);
        BufferedReader in = new BufferedReader(new FileReader(args[0]));
        String str = null;
        
        StringBuffer buffer = new StringBuffer();
        while ((str = in.readLine()) != null){
          buffer.append(str);
          // The space keeps the last word of one line apart from the first word of the next, so
          // the lines "foo" and "bar" become "foo bar ".
          buffer.append(" ");
        }
        in.close();
        
        String text = buffer.toString();
        
        calculateNGrams(text, cardinality, window);

      } catch (IOException e){
        System.err.println(new StringBuffer("Error reading input from file: ").append(e.getMessage()).toString());
        System.exit(1);
      }      
    } else {
      printUsage();
      System.out.println("Switching to default mode: input text = \"1 2 3 4 5 6 7 8 9\", cardinality = 2, window size = 2...\n");
      String text = "1 2 3 4 5 6 7 8 9";
      int cardinality = 2;
      int window = 2;
      
      calculateNGrams(text, cardinality, window);
    }

  }
  
  private static void calculateNGrams(String text, int cardinality, int windowSize){
    try {
      System.out.println("Testing the N-Gram Component...");      
      NGramCalculator calculator = new NGramCalculator(cardinality, windowSize, false, null);
      
      // The whole text goes in as one call, so n-grams can span line breaks in the file.
      calculator.updateNGramCounts(text);
      
      List ngrams = calculator.getNGrams();
      for (int i = 0; i < ngrams.size(); i++){
        NGram ngram = (NGram)ngrams.get(i);
        System.out.println(ngram.getNgram());
      }
      
      System.out.println("Resetting N-Gram counts...");
      calculator.resetNGramCounts();
      
      // This second listing shows whatever getNGrams returns after resetNGramCounts, run on the
      // same calculator instance.
      List ngrams1 = calculator.getNGrams();
      for (int i = 0; i < ngrams1.size(); i++){
        NGram ngram = (NGram)ngrams1.get(i);
        System.out.println(ngram.getNgram());
      }
      
      System.out.println("Resetting N-Gram Component...");
      calculator.reset();
            
    } catch (NGramException e) {
      // The error is only printed, so a failed calculator does not change the exit status.
      e.printStackTrace();
    }
  }
  
  private static void printUsage(){
    System.out.println(
    "\nUsage: java TestDriver <full_path_to_the_text_file> <cardinality> <window_size>\n\tE.g.: java TestDriver c:\\text.txt 2 5\n"
    );

  }
  

}
