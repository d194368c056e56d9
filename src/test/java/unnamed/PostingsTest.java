package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import org.junit.Test;

public class PostingsTest {

  /** A partition with field ids 0..3, the given deleted documents and field ranges. */
  static class Partition extends ReadContext {
    PositionIndex ranges;
    Postings2 list;
    Partition() throws IOException { super(0, null, 0); }
    public Postings2 postingsFor(BaseHit hit) { return list; }
    public int[] createCounts(int[] reuse) { return new int[4]; }
    public PositionIndex getPositionIndex(int doc) { return ranges; }
  }

  static Partition context(int[] deleted, PositionIndex ranges) throws Exception {
    Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
    f.setAccessible(true);
    Partition p = (Partition) ((sun.misc.Unsafe) f.get(null)).allocateInstance(Partition.class);
    p.ranges = ranges;
    if (deleted != null) {
      p.deleted = new BitStream();
      for (int d : deleted) p.deleted.set(d);
    }
    return p;
  }

  /** Each row is a doc id then its positions; field 1 covers 0..100, field 2 the first position. */
  static WordEntry entry(int[][] docs) {
    WordEntry e = new WordEntry();
    for (int[] d : docs) {
      for (int i = 1; i < d.length; i++) e.computeScore(d[0], 0, 0, d[i], 0, 0);
      e.addEntry(1, 0, 100);
      e.addEntry(2, d[1], d[1]);
    }
    e.compact();
    return e;
  }

  static int[][] docs(int n, int step) {
    int[][] d = new int[n][];
    for (int i = 0; i < n; i++) d[i] = new int[] {(i + 1) * step, i + 1, i + 60};
    return d;
  }

  static Postings2 reread(Postings2 p, ReadContext rc) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    p.writeTo(new DataOutputStream(bytes));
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
    for (int i = 1; i < many.length; i++) many[i] = 3 * i;
    Cursor c = reread(entry(new int[][] {{3, 5, 9}, {7, 2}, many}), context(null, null)).search(null, null);
    assertTrue(c.next());
    assertEquals(3, c.getDocId());
    assertArrayEquals(new int[] {2, 5, 9}, java.util.Arrays.copyOf(c.getPositions(), 3));
    assertTrue(c.skipTo(12));
    assertEquals(20, c.getFrequency());
    assertEquals(1, c.getCategoryCounts()[2]);
    int[] pos = c.getPositions();
    for (int i = 1; i <= 20; i++) assertEquals(3 * i, pos[i]);
    assertArrayEquals(new int[] {1, 3, 3}, c.getCategoryLists()[2]);
    assertFalse(c.next());
  }

  @Test
  public void skipTableAndDeletedDocuments() throws Exception {
    Cursor c = reread(entry(docs(25, 2)), context(new int[] {10}, null)).search(null, null);
    assertTrue(c.skipTo(36));
    assertEquals(18, c.getPositions()[1]);
    assertTrue(c.skipTo(48));
    assertTrue(c.skipTo(6));
    assertFalse(c.skipTo(10));
    assertFalse(c.skipTo(51));
    c.reset();
    assertTrue(list(c).startsWith("2:2:1 4:2:2 6:2:3 8:2:4 12:2:6 "));
  }

  @Test
  public void mergedAndAppendedWithRemap() throws Exception {
    ReadContext rc = context(null, null);
    int[] map = {0, 1, -1, 2};
    String expected = "11:2:11 12:2:12 13:2:1 14:2:3 ";
    Postings2 merged = reread(entry(docs(12, 1)), rc);
    merged.mergeFrom(reread(entry(docs(3, 1)), rc), 13, map);
    merged.compact();
    Postings2 appended = new WordEntry();
    appended.appendPostings(reread(entry(docs(12, 1)), rc), 1, null);
    appended.appendPostings(reread(entry(docs(3, 1)), rc), 13, map);
    appended.compact();
    for (Postings2 p : new Postings2[] {merged, appended}) {
      Cursor c = reread(p, rc).search(null, null);
      assertTrue(c.skipTo(10));
      assertEquals(expected, list(c));
      assertTrue(c.skipTo(14));
    }
    Postings2 joined = new WordEntry().append4(reread(entry(docs(12, 1)), rc), 1);
    joined = joined.append4(reread(entry(docs(3, 1)), rc), 13);
    joined.compact();
    Cursor c = reread(joined, rc).search(null, null);
    assertTrue(c.skipTo(14));
    assertEquals("15:2:3 ", list(c));
  }

  @Test
  public void positionsRestrictedToOneField() throws Exception {
    Cursor c = reread(entry(new int[][] {{3, 5, 9}, {7, 2, 4, 6}}), context(null, null))
        .searchWithFilter(null, new int[] {0, 0, 1, 0}, null);
    assertEquals("3:1:5 7:1:2 ", list(c));
  }

  @Test
  public void byteEntryWrittenReadMergedAndFiltered() throws Exception {
    AWordEntry a = new AWordEntry();
    for (int d = 1; d <= 25; d++) {
      a.computeScore(2 * d, 0, 0, d, 0, 0);
      a.computeScore(2 * d, 0, 0, d + 50, 0, 0);
      a.addEntry(2, 0, 50);
    }
    a.compact();
    int[][][] rows = new int[60][][];
    java.util.Arrays.fill(rows, new int[][] {{0}, {0}, {1, 0, 50}, {0}});
    ReadContext rc = context(new int[] {6}, new PositionIndex(0, rows));
    AWordEntry merged = new AWordEntry();
    merged.mergeFrom(reread(a, rc), 1, null);
    merged.compact();
    Cursor c = reread(merged, rc).search(null, null);
    assertTrue(c.skipTo(40));
    assertArrayEquals(new int[] {1, 0, 1, 0}, c.getCategoryCounts());
    assertArrayEquals(new int[] {2, 20, 70}, java.util.Arrays.copyOf(c.getPositions(), 3));
    assertFalse(c.skipTo(6));
    assertTrue(c.skipTo(4));
    assertTrue(list(c).startsWith("8:2:4 10:2:5 "));
    c = reread(a, rc).searchWithFilter(null, new int[] {0, 0, 1, 0}, null);
    assertTrue(c.next());
    assertArrayEquals(new int[] {1, 1}, java.util.Arrays.copyOf(c.getPositions(), 2));
  }

  @Test
  public void dictionaryHitResolvedAndScoredByTfIdf() throws Exception {
    Partition rc = context(null, null);
    rc.list = reread(entry(new int[][] {{3, 5, 9}}), rc);
    BaseHit hit = new BaseHit(1);
    hit.docCount = 9;
    ScoredResult r = new ScoredResult(hit, rc);
    Cursor c = r.resolve(new Buffer(), new Averager(90));
    assertSame(c, r.resolve(null, null));
    assertTrue(c.next());
    assertEquals(2 * Math.log(11), c.getScore(), 1e-5);
  }
}
