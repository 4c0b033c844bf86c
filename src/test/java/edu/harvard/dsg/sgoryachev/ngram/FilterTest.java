/*
 * Checks Filter, which holds regular expressions and reports whether a string matches any of them.
 * A filter is built either from a list or from a pattern file read from a URL, and one without
 * usable patterns must fail with ConfigException.
 */
package edu.harvard.dsg.sgoryachev.ngram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.harvard.dsg.sgoryachev.ngram.exceptions.ConfigException;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FilterTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void matchesPatternsFromList() throws Exception {
    // Built from a list, the invalid pattern "(bad" is dropped, while the comment and blank
    // entries are kept as patterns. A null input is expected to give false rather than throw.
    Filter filter = new Filter(new ArrayList(Arrays.asList(new String[]{"## comment", " ", "c[a-z]t", "(bad"})));
    assertTrue(filter.matches("a cat"));
    assertFalse(filter.matches("dog"));
    assertFalse(filter.matches(null));
    assertEquals("[## comment,  , c[a-z]t]", filter.getExpressions().toString());
  }

  @Test
  public void readsPatternsFromFile() throws Exception {
    File file = folder.newFile("stop words");
    FileWriter out = new FileWriter(file);
    // Built from a file, lines starting with ## and blank lines are skipped and the rest are
    // trimmed, which leaves only "dog". Matching finds a pattern anywhere in the input, so
    // "hotdog" matches.
    out.write("## comment\n\n dog \n");
    out.close();
    Filter filter = new Filter(file.toURI().toURL());
    assertEquals("[dog]", filter.getExpressions().toString());
    assertTrue(filter.matches("hotdog"));

    try {
      new Filter(new File(folder.getRoot(), "missing").toURI().toURL());
      fail();
    } catch (ConfigException e) { }
  }

  @Test
  public void uninitializedFilterThrows() throws Exception {
    // Filters built with no patterns and from an empty list must both throw on use rather than
    // return false.
    Filter[] filters = {new Filter(), new Filter(new ArrayList())};
    for (int i = 0; i < filters.length; i++) {
      try {
        filters[i].matches("x");
        fail();
      } catch (ConfigException e) { }
    }
  }
}
