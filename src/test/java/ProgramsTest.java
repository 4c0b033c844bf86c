/*
 * Runs the two command-line programs, Calculate and NgramTestDriver, in-process on small temporary
 * input files and checks what they print, line by line. Each test writes its input with file(),
 * then run() captures System.out while the chosen main executes and returns the captured text. The
 * expected strings fix the output formats: a tab-separated header plus TF/IDF rows for Calculate,
 * and for the driver a banner, one bigram per line and two reset messages.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the two command-line programs on small inputs and reads what they print.
 */
public class ProgramsTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private String file(String text) throws Exception {
    File file = folder.newFile();
    FileWriter out = new FileWriter(file);
    out.write(text);
    out.close();
    return file.getPath();
  }

  /**
   * System.out is put back in the finally block, so a main that throws does not leave later tests
   * printing into this buffer. The capturing stream flushes on every write, so the buffer is
   * complete before toString.
   */
  private String run(boolean calculate, String[] args) throws Exception {
    PrintStream original = System.out;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buffer, true));
    try {
      if (calculate){
        Calculate.main(args);
      } else {
        NgramTestDriver.main(args);
      }
    } finally {
      System.setOut(original);
    }
    return buffer.toString();
  }

  @Test
  public void calculatePrintsNGramsByTfIdf() throws Exception {
    String path = file("The cat sat on the mat.\nA\n\"The dog sat on the log!\"\nThe cat, the dog; and the bird.\n");
    // With the arguments "2" and "2" every expected row reports cardinality 2.
    String[] lines = run(true, new String[]{path, "2", "2"}).split("\n");

    // 3 sentences ("A" is skipped) give 16 bigrams
    assertEquals(13, lines.length);
    assertEquals("NGram\tCardinality\tFreq\tTF/IDF Score", lines[0]);
    // Worked score: and<>the occurs once among the 16 bigrams and in 1 of the 3 sentences, giving
    // 1/16 * ln(3/1). on<>the occurs twice, in 2 sentences, giving 2/16 * ln(3/2).
    assertEquals("and<>the\t2\t1\t" + (1.0 / 16 * Math.log(3)), lines[1]);
    // Rows are expected with the highest score first and ties in alphabetical order. The eight
    // bigrams seen once therefore fill rows 1 to 8, ending with the<>mat, and the four seen twice
    // fill rows 9 to 12.
    assertEquals("the<>mat\t2\t1\t" + (1.0 / 16 * Math.log(3)), lines[8]);
    assertEquals("on<>the\t2\t2\t" + (2.0 / 16 * Math.log(1.5)), lines[9]);
    assertEquals("the<>dog\t2\t2\t" + (2.0 / 16 * Math.log(1.5)), lines[12]);
  }

  @Test
  public void testDriverListsFileThenResets() throws Exception {
    String path = file("a b c\nd\n");
    // The expected c<>d shows that the driver pairs tokens across the line break.
    assertEquals("Testing the N-Gram Component...\na<>b\nb<>c\nc<>d\n"
                 + "Resetting N-Gram counts...\nResetting N-Gram Component...\n",
                 run(false, new String[]{path, "2", "2"}));
  }

  @Test
  public void testDriverFallsBackToSample() throws Exception {
    // With no arguments the driver reports that it is switching to default mode and runs on a
    // built-in sample whose bigrams run from 1<>2 to 8<>9.
    String out = run(false, new String[0]);
    assertTrue(out.contains("Switching to default mode"));
    assertTrue(out.endsWith("Testing the N-Gram Component...\n1<>2\n2<>3\n3<>4\n4<>5\n5<>6\n6<>7\n7<>8\n8<>9\n"
                            + "Resetting N-Gram counts...\nResetting N-Gram Component...\n"));
  }
}
