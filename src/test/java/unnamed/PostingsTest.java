/*
 * Tests postings lists. Entries are built through a WordEntry, written out and read back against a
 * partition built on disk. Cursors over them then skip, filter positions by field, merge or append
 * with document remapping, and score. The partition helper runs the real tokenizer and indexer so
 * the read context holds term data and deletions. reread round-trips any postings through its byte
 * form before each check.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PostingsTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Both fields share the same settings; they are declared in the partition in the order a then b.
   */
  static final FieldInfo A = new FieldInfo("a", 3, 5), B = new FieldInfo("b", 3, 5);

  /**
   * Wraps the text in the events that open and close field f around a finish call, so its words
   * land in that field.
   */
  static void field(WordBreakTokenizer tok, FieldInfo f, String text) {
    tok.emit(3, 33, 0, 0, f);
    tok.characters(text.toCharArray(), 0, text.length(), 0);
    tok.finish();
    tok.emit(4, 33, 0, 0, null);
  }

  /**
   * A partition written by the indexer with postings of the type: documents d1..dn each hold
   * "x y x" in field a (id 1) and "x z" in field b (id 2); the listed documents are deleted.
   */
  static ReadContext partition(File dir, int type, int n, int... deleted) throws IOException {
    CacheStore store = CacheStore.open(dir.getPath(), type, true, null);
    WordBreakTokenizer tok = new WordBreakTokenizer(new PostingsIndexer(null, 2, store, 1 << 20), false, true, false);
    tok.emit(1, 8, 0, 0, A);
    tok.emit(1, 8, 0, 0, B);
    for (int i = 1; i <= n; i++) {
      tok.emit(3, 1, 0, 0, "d" + i);
      field(tok, A, "x y x");
      field(tok, B, "x z");
      tok.emit(4, 1, 0, 0, null);
    }
    tok.emit(1, 7, 0, 0, null);
    store.prepare();
    // Deletions come after prepare and before shutdown; later tests rely on the reader skipping
    // the deleted ids.
    for (int d : deleted) store.deleteDoc("d" + d);
    store.shutdown();
    return new ReadContext(store.getReader()[0].id, store, 0);
  }

  /** Each row is a doc id then its positions; field 1 covers 0..100, field 2 the first position. */
  static WordEntry entry(int[][] docs) {
    WordEntry e = new WordEntry();
    for (int[] d : docs) {
      // Every listed position is a hit for doc d[0]. Field 1 then spans positions 0 to 100, and
      // field 2 covers only the first position d[1].
      for (int i = 1; i < d.length; i++) e.addHit(d[0], 0, 0, d[i], 0, 0);
      e.addEntry(1, 0, 100);
      e.addEntry(2, d[1], d[1]);
    }
    e.compact();
    return e;
  }

  static int[][] docs(int n, int step) {
    int[][] d = new int[n][];
    // Doc (i+1)*step gets positions i+1 and i+60, so its frequency is 2 and its first position
    // i+1; with step 2, doc 36 has first position 18.
    for (int i = 0; i < n; i++) d[i] = new int[] {(i + 1) * step, i + 1, i + 60};
    return d;
  }

  static Postings reread(Postings p, ReadContext rc) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    p.writeTo(new DataOutputStream(bytes));
    // The reader is told which kind of entry was written: 0 for an AWordEntry, 1 for anything
    // else.
    return EntryFactory.readEntry(rc, p instanceof AWordEntry ? 0 : 1,
        new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
  }

  /** "doc:frequency:first position" for each document left in the cursor */
  static String list(Cursor c) {
    StringBuilder b = new StringBuilder();
    while (c.next()) b.append(c.getDocId() + ":" + c.getFrequency() + ":" + c.getPositions()[1] + " ");
    return b.toString();
  }

  @Test
  public void writtenCompactedReadAndIterated() throws Exception {
    int[] many = new int[21];
    many[0] = 12;
    // Doc 12 gets the 20 positions 3, 6, ..., 60, so its frequency is 20.
    for (int i = 1; i < many.length; i++) many[i] = 3 * i;
    Cursor c = reread(entry(new int[][] {{3, 5, 9}, {7, 2}, many}), partition(tmp.getRoot(), 1, 1)).search(null, null);
    assertTrue(c.next());
    assertEquals(3, c.getDocId());
    // Index 0 holds the count 2, followed by positions 5 and 9.
    assertArrayEquals(new int[] {2, 5, 9}, java.util.Arrays.copyOf(c.getPositions(), 3));
    assertTrue(c.skipTo(12));
    assertEquals(20, c.getFrequency());
    // Field 2 covers only doc 12's first position, 3, so it counts one hit, and its list {1, 3, 3}
    // reads as one range from 3 to 3.
    assertEquals(1, c.getCategoryCounts()[2]);
    int[] pos = c.getPositions();
    for (int i = 1; i <= 20; i++) assertEquals(3 * i, pos[i]);
    assertArrayEquals(new int[] {1, 3, 3}, c.getCategoryLists()[2]);
    assertFalse(c.next());
  }

  @Test
  public void skipTableAndDeletedDocuments() throws Exception {
    // This builds 25 docs at the even ids 2 to 50, read against a partition whose document 10 is
    // deleted.
    Cursor c = reread(entry(docs(25, 2)), partition(tmp.getRoot(), 1, 10, 10)).search(null, null);
    // Doc 36 is the 18th entry, so its first position is 18.
    assertTrue(c.skipTo(36));
    assertEquals(18, c.getPositions()[1]);
    assertTrue(c.skipTo(48));
    // Targets may lie behind the cursor: 6 is found, while deleted doc 10 and 51, past the last id
    // 50, are not.
    assertTrue(c.skipTo(6));
    assertFalse(c.skipTo(10));
    assertFalse(c.skipTo(51));
    c.reset();
    // After reset the listing starts over and goes from 8 straight to 12, leaving out deleted doc
    // 10.
    assertTrue(list(c).startsWith("2:2:1 4:2:2 6:2:3 8:2:4 12:2:6 "));
  }

  @Test
  public void mergedAndAppendedWithRemap() throws Exception {
    ReadContext rc = partition(tmp.getRoot(), 1, 1);
    // At base 13 the second list's doc 1 lands on 13 and its doc 3 on 14, as their first positions
    // 1 and 3 in the expected string show. Doc 2 maps to -1 and is dropped.
    int[] map = {0, 1, -1, 2};
    String expected = "11:2:11 12:2:12 13:2:1 14:2:3 ";
    Postings merged = reread(entry(docs(12, 1)), rc);
    merged.mergeFrom(reread(entry(docs(3, 1)), rc), 13, map);
    merged.compact();
    Postings appended = new WordEntry();
    appended.appendPostings(reread(entry(docs(12, 1)), rc), 1, null);
    appended.appendPostings(reread(entry(docs(3, 1)), rc), 13, map);
    appended.compact();
    // mergeFrom and two appendPostings calls must give the same postings.
    for (Postings p : new Postings[] {merged, appended}) {
      Cursor c = reread(p, rc).search(null, null);
      assertTrue(c.skipTo(10));
      assertEquals(expected, list(c));
      // Skipping to 14 still succeeds once the listing has run to its end.
      assertTrue(c.skipTo(14));
    }
    // Without a map, append keeps all three docs of the second list, at 13 to 15. Doc 15 is the
    // old doc 3 with first position 3.
    Postings joined = new WordEntry().append(reread(entry(docs(12, 1)), rc), 1);
    joined = joined.append(reread(entry(docs(3, 1)), rc), 13);
    joined.compact();
    Cursor c = reread(joined, rc).search(null, null);
    assertTrue(c.skipTo(14));
    assertEquals("15:2:3 ", list(c));
  }

  @Test
  public void positionsRestrictedToOneField() throws Exception {
    Cursor c = reread(entry(new int[][] {{3, 5, 9}, {7, 2, 4, 6}}), partition(tmp.getRoot(), 1, 1))
        .searchWithFilter(null, new int[] {0, 0, 1, 0}, null);
    assertEquals("3:1:5 7:1:2 ", list(c));
    // the first position lies in both enabled fields, and is kept once
    c = reread(entry(new int[][] {{3, 5, 9}, {7, 2, 4, 6}}), partition(tmp.getRoot(), 1, 1))
        .searchWithFilter(null, new int[] {0, 1, 1, 0}, null);
    assertEquals("3:2:5 7:3:2 ", list(c));
  }

  @Test
  public void byteEntryOfTheIndexReadFilteredAndMerged() throws Exception {
    // A type-0 partition of 25 docs with d6 deleted; the postings for x come from its own index.
    ReadContext rc = partition(tmp.getRoot(), 0, 25, 6);
    Cursor c = rc.postingsFor(rc.findTerm("x")).search(null, null);
    assertTrue(c.skipTo(17));
    // Doc 17 holds x three times: positions 1 and 3 in field a and position 4 in field b.
    assertArrayEquals(new int[] {0, 2, 1, 0}, c.getCategoryCounts());
    assertArrayEquals(new int[] {3, 1, 3, 4}, java.util.Arrays.copyOf(c.getPositions(), 4));
    // Doc 6 was deleted, so skipping to it fails, while skipping back to 4 works.
    assertFalse(c.skipTo(6));
    assertTrue(c.skipTo(4));
    assertTrue(list(c).startsWith("5:3:1 7:3:1 "));
    c = rc.postingsFor(rc.findTerm("x")).searchWithFilter(null, new int[] {0, 0, 1, 0}, null);
    assertTrue(c.next());
    // Limited to field b, only position 4 is left.
    assertArrayEquals(new int[] {1, 4}, java.util.Arrays.copyOf(c.getPositions(), 2));
    // a position in the ranges of two active fields is kept once
    AWordEntry x = (AWordEntry) rc.postingsFor(rc.findTerm("x"));
    c = new WeightedMatcher(x, null, x.data, new int[] {0, 1, 1, 0}, null, false, false) {
      public int[][] getCategoryLists() {
        // Both enabled fields get the range 0 to 9, which covers every position of the document.
        return categoryLists = new int[][] {{0}, {1, 0, 9}, {1, 0, 9}};
      }
    };
    assertTrue(c.next());
    assertArrayEquals(new int[] {3, 1, 3, 4}, java.util.Arrays.copyOf(c.getPositions(), 4));
    AWordEntry merged = new AWordEntry();
    // Merging at base 11 moves doc n to 10+n, and deleted doc 6 leaves a gap at 16.
    merged.mergeFrom(rc.postingsFor(rc.findTerm("x")), 11, null);
    merged.compact();
    assertTrue(list(reread(merged, rc).search(null, null)).startsWith("11:3:1 12:3:1 13:3:1 14:3:1 15:3:1 17:3:1 "));
  }

  @Test
  public void dictionaryHitResolvedAndScoredByTfIdf() throws Exception {
    ReadContext rc = partition(tmp.getRoot(), 1, 3);
    ScoredResult r = new ScoredResult(rc.findTerm("x"), rc);
    Cursor c = r.resolve(new TfIdfScoreModel(), new Averager(27));
    // resolve keeps its cursor, so a second call, even with nulls, returns the same object.
    assertSame(c, r.resolve(null, null));
    assertTrue(c.next());
    assertEquals(3 * Math.log(10), c.getScore(), 1e-5);
  }

  @Test
  public void mergeFillsTheRangesACategoryListLacks() throws Exception {
    ReadContext rc = partition(tmp.getRoot(), 1, 1);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    entry(new int[][] {{3, 5, 9}}).writeTo(new DataOutputStream(bytes));
    // The source's cursor reports a hit in field 2 while clearing that field's range count, so the
    // merge has to supply the range itself.
    WordEntry src = new WordEntry() {
      public Cursor search(ScoreModel model, float[] weights) {
        return new PostingIterator(this, model, buffer, weights) {
          public int[][] getCategoryLists() {
            int[][] lists = super.getCategoryLists();
            lists[2][0] = 0; // field 2 has a hit but its list no range
            return lists;
          }
        };
      }
    };
    src.readFrom(rc, new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
    WordEntry merged = new WordEntry();
    merged.mergeFrom(src, 1, null);
    merged.compact();
    Cursor c = reread(merged, rc).search(null, null);
    assertTrue(c.next());
    // After merging, field 1 keeps its range 0 to 100, and field 2 gets the single range 0 to 0.
    assertArrayEquals(new int[] {1, 0, 100}, java.util.Arrays.copyOf(c.getCategoryLists()[1], 3));
    assertArrayEquals(new int[] {1, 0, 0}, java.util.Arrays.copyOf(c.getCategoryLists()[2], 3));
  }
}
