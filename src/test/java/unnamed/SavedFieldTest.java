/*
 * Tests how SavedField stores values and matches them. Each field is built in memory with addValue
 * and written with writeBlock after a leading int. The file is then seeked back past that int and
 * reopened with createField. Values are read back, and iterators are run over a ReadContext taken
 * from PostingsTest.partition. Results are compared as the space-terminated doc id lists that docs
 * builds by draining a Cursor. Doc ids start at 1, and a gap in the values leaves that doc with no
 * value.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SavedFieldTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Each call makes a fresh read-write temp file, deleted at JVM exit, so no two fields share a
   * stream.
   */
  static RandomAccessFile file() throws IOException {
    File file = File.createTempFile("field", ".dat");
    file.deleteOnExit();
    return new RandomAccessFile(file, "rw");
  }

  /** Writes the field for docs 1..docs after an int, then reopens it. */
  static SavedField reopen(SavedField f, int docs) throws IOException {
    // The int written before the block means writeBlock and createField must work from the current
    // file pointer, not from offset 0; seek(4) lands just past that int.
    RandomAccessFile raf = file();
    raf.writeInt(7);
    f.writeBlock(docs, raf);
    raf.seek(4);
    return SavedField.createField(f.getType(), raf);
  }

  /** A field of the type holding values[i] for doc i + 1 (none for null), reopened. */
  static SavedField field(int type, String... values) throws IOException {
    FieldInfo info = new FieldInfo("f", 4, type);
    // Width is set before createField; for type 4 the test expects strings padded or cut to 4
    // characters, so "ab" reads back as "  ab" and "abcdef" as "abcd".
    info.width = 4;
    SavedField f = SavedField.createField(info);
    for (int i = 0; i < values.length; i++)
      if (values[i] != null) f.addValue(i + 1, values[i]);
    return reopen(f, values.length);
  }

  /**
   * Calls next until it returns false and appends each getDocId plus a space, so an empty cursor
   * gives "".
   */
  static String docs(Cursor c) {
    StringBuilder b = new StringBuilder();
    while (c.next()) b.append(c.getDocId()).append(' ');
    return b.toString();
  }

  static QueryElement node(int op, Object... args) {
    return new QueryElement(op, args);
  }

  @Test
  public void eachTypeWrittenReadAndCompared() throws Exception {
    ReadContext rc = PostingsTest.partition(tmp.getRoot(), 1, 1);
    // Doc 2 gets no value and doc 4 holds "x"; the next check expects both to read back as 0.
    SavedField f = field(1, "5", null, "12", "x");
    assertEquals(Arrays.asList(5, 0, 12, 0), Arrays.asList(f.readValue(1), f.readValue(2), f.readValue(3), f.readValue(4)));
    assertEquals("1 3 ", docs(f.createIterator(rc, 33, 4)));
    f = field(2, "1.5", "0.25");
    assertEquals(1.5f, f.readValue(1));
    assertEquals("2 ", docs(f.createIterator(rc, 31, 1f)));
    // The day is 400 days after the epoch, formatted and later parsed with the same default-locale
    // date format, so the check holds whatever the locale.
    String day = DateFormat.getDateInstance().format(new Date(86400000L * 400));
    f = field(3, "1000", day);
    assertEquals(DateFormat.getDateInstance().parse(day), f.readString(2));
    assertEquals("1 ", docs(f.createIterator(rc, 34, new Date(1500000))));
    f = field(4, "ab", "abcdef");
    assertEquals(Arrays.asList("  ab", "abcd"), Arrays.asList(f.readString(1), f.readString(2)));
    assertEquals("1 2 ", docs(f.createIterator(rc, 29, "ab")));
    f = field(5, "red", null, "Green");
    assertEquals("3 ", docs(f.createIterator(rc, 32, "green")));
  }

  @Test
  public void dateTreesSkipDeletedDocuments() throws Exception {
    SavedField f = field(3, "1000", "2000", "3000", "4000");
    QueryElement and = node(4, node(35, new Date(2000000)), node(31, new Date(4000000)));
    QueryElement or = node(5, node(31, new Date(2000000)), node(33, new Date(3000000)));
    ReadContext rc = PostingsTest.partition(tmp.getRoot(), 1, 3, 3);
    // Op 0 takes a QueryElement tree as its argument in place of a single value; the expected
    // lists leave out doc 3.
    assertEquals("2 ", docs(f.createIterator(rc, 0, and)));
    assertEquals("1 4 ", docs(f.createIterator(rc, 0, or)));
    Cursor c = field(1, "1", "9").createIterator(rc, 0, node(5, node(31, 2), node(33, 8)));
    assertEquals("1 2 ", docs(c));
  }

  @Test
  public void stringPatternsOnMultiValuedRecords() throws Exception {
    SavedField f = SavedField.createField(new FieldInfo("tags", 4, 5));
    f.addValue(1, "Apple pie");
    f.addValue(2, "banana");
    f.addValue(2, "cherry tart");
    f.addValue(3, "grape");
    // Four docs are written though doc 4 got no value, and doc 2 holds two values; the "*" pattern
    // still expects doc 4 in its list.
    f = reopen(f, 4);
    ReadContext rc = PostingsTest.partition(tmp.getRoot(), 1, 1);
    assertEquals("2 ", docs(f.createIterator(rc, 36, "*RT")));
    Cursor c = f.createIterator(rc, 37, "an");
    assertEquals("2 ", docs(c));
    // After reset the same cursor is drained again and must give the same list.
    c.reset();
    assertEquals("2 ", docs(c));
    assertEquals("1 3 ", docs(f.createIterator(rc, 30, "e")));
    assertEquals("1 2 3 4 ", docs(f.createIterator(rc, 36, "*")));
    assertEquals("", docs(f.createIterator(rc, 36, "z*")));
    assertEquals("2 ", docs(f.createIterator(rc, 0, node(4, node(29, "b"), node(30, "a")))));
  }

  @Test
  public void integerFieldsMergedWithRemap() throws Exception {
    // Each list entry is one partition's field, with null for a partition that has none. Only the
    // third entry has a remap array, {0, -1, 1}. After the 6-doc merged block is reread from
    // offset 0, doc 3 must read 3, doc 4 must read 0 and doc 6 must read 8.
    ArrayList fields = new ArrayList(Arrays.asList(field(1, "1", "2", "3"), null, field(1, "7", "8")));
    RandomAccessFile raf = file();
    new IntegerField(new FieldInfo("n", 4, 1)).writeBlocks(fields, new int[][] {null, null, {0, -1, 1}},
        new int[] {3, 2, 2}, 6, raf);
    raf.seek(0);
    SavedField f = new IntegerField(raf);
    assertEquals(Arrays.asList(3, 0, 8), Arrays.asList(f.readValue(3), f.readValue(4), f.readValue(6)));
  }

  @Test
  public void fieldWithoutDataMatchesItsZeroValue() throws Exception {
    // With no stored data, value 5 under op 31 expects docs 1 and 3, while op 33 expects nothing.
    ReadContext rc = PostingsTest.partition(tmp.getRoot(), 1, 3, 2);
    assertEquals("1 3 ", docs(new EmptyFieldIterator(new Grammar(), rc, 31, 5)));
    assertEquals("", docs(new EmptyFieldIterator(new Grammar(), rc, 33, 5)));
  }
}
