/*
 * Reads a text file line by line, strips punctuation from each line and feeds each remaining line
 * with at least two non-blank characters into one calculator. It then sorts the resulting n-grams
 * by TF/IDF score from highest to lowest, breaking ties by n-gram text, and prints them as a
 * tab-separated table. The three arguments are the file path, the cardinality and the window size.
 * Any other argument count, a read error or a calculator error ends the program with status 1.
 */
import edu.harvard.dsg.sgoryachev.ngram.NGram;
import edu.harvard.dsg.sgoryachev.ngram.NGramCalculator;
import edu.harvard.dsg.sgoryachev.ngram.exceptions.NGramException;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Calculate {

  /**
   * Created in main before any counts are updated, and reset once the table has been printed.
   */
  private static NGramCalculator calculator;

  public static void main(String[] args) {
    if (args.length == 3){
      try {
        int n = Integer.parseInt(args[1]);
        int w = Integer.parseInt(args[2]);
        
        calculator = new NGramCalculator(n, w, false, null);
        
        BufferedReader in = new BufferedReader(new FileReader(args[0]));
        String str = null;
        
        while ((str = in.readLine()) != null){
          // strip punctuation before counting
          str = str.replaceAll("\\?|\\!|~|\\{|\\}|\\[|\\]|\\.|\\'|:|\\^|,|;|\\(|\\)|\\||&|\\\"", "");
          // Lines that are blank or a single character after stripping are skipped; for example
          // "?." becomes "" and is never counted.
          if (str.trim().length() >= 2){
            calculator.updateNGramCounts(str);
          }
        }
        in.close();
        
        List ngrams = calculator.getNGrams();
        
        // Scores sort in descending order, so 0.5 comes before 0.2 because compare returns -1.
        // Equal scores fall back to ascending string order, so "a<>b" comes before "b<>c".
        Collections.sort(ngrams, 
                         new Comparator(){
                           
                           public int compare(Object o1, Object o2){
                             NGram n1 = (NGram)o1;
                             NGram n2 = (NGram)o2;
                             if (n1.getTfIdf() == n2.getTfIdf()){
                               return n1.getNgram().compareTo(n2.getNgram());
                             }
                             return n1.getTfIdf() >= n2.getTfIdf() ? -1 : 1;
                           }                        
                         });
        
        // The header columns follow the order of the appended fields below: text, getN, getCount
        // and getTfIdf.
        System.out.println("NGram\tCardinality\tFreq\tTF/IDF Score");
        for (int i = 0; i < ngrams.size(); i++){
          NGram ngram = (NGram)ngrams.get(i); 
          System.out.println(
                             new StringBuffer(ngram.getNgram()).append("\t").
                             append(ngram.getN()).append("\t").append(ngram.getCount())
                                 .append("\t").append(ngram.getTfIdf())
                             .toString());
        }
        
        //clean up
        calculator.reset();
        
      } catch (IOException e){
        System.err.println(new StringBuffer("Error reading input from file: ").append(e.getMessage()).toString());
        System.exit(1);
      } catch (NGramException e){
        System.err.println(new StringBuffer("Error instantiating the N-Gram calculator: ").append(e.getMessage()).toString());
        System.exit(1);
      }
    } else {
      // A wrong argument count prints the usage text and exits with status 1 without reading any
      // file.
      printUsage();
      System.exit(1);
    }
  }
  
  private static void printUsage(){
    System.out.println(
        "\nUsage: java TestDriver <full_path_to_the_text_file> <cardinality> <window_size>\n\tE.g.: java TestDriver c:\\text.txt 2 5\n"
    );
  }

}
