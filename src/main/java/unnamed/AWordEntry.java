package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/**
 * Postings kept in bytes (type 0, "AWord"). Header: doc count, last doc id,
 * skip count + 1 and the (doc, offset) deltas of a skip every 10 documents.
 * Per document: doc delta, frequency, length of the rest, then the length of
 * the category counts, their number, the (category, count) pairs, and the
 * position deltas. Category ranges are kept by the index
 * (<code>ReadContext.getPositionIndex</code>).
 */
public class AWordEntry implements Postings
{
  protected ReadContext taxonomy;
  protected ByteSequence data = new ByteSequence();
  /** the read position of the first document */
  protected int dataStart;
  protected int docCount;
  protected int lastDocId;
  protected int skipCount;
  /** entry 0 is (0, dataStart); offsets are read positions in data */
  protected int[] skipDocIds = new int[2];
  protected int[] skipOffsets = new int[2];
  /** the document being written, its positions and category counts */
  protected int currentDocId;
  protected int frequency;
  protected int[] positions = new int[8];
  protected int[] categories = new int[4];

  public int getByteSize()
  {
    return data.getSize();
  }

  public int getDocCount()
  {
    return docCount;
  }

  public ReadContext getIndex()
  {
    return taxonomy;
  }

  public Cursor search(ScoreModel model, float[] weights)
  {
    return new ScoredCursor(this, model, data, weights);
  }

  public Cursor searchWithFilter(ScoreModel model, int[] active, float[] weights)
  {
    return new WeightedMatcher(this, model, data, active, weights, false, false);
  }

  /** Adds one hit: the term is at <code>position</code> in document <code>docId</code>. */
  public int addHit(int docId, int unused1, int unused2, int position, int unused3, int unused4)
  {
    if (docId != currentDocId && currentDocId != 0)
      flushDoc();
    if (frequency == positions.length)
      positions = TextUtils.copyIntArray(positions, 2 * frequency);
    positions[frequency++] = position;
    currentDocId = docId;
    return 0;
  }

  /** Counts one hit of the current document in the category; its ranges are kept by the index. */
  public void addEntry(int category, int start, int end)
  {
    if (category >= categories.length)
      categories = TextUtils.copyIntArray(categories, 2 * category);
    categories[category]++;
  }

  protected void flushDoc()
  {
    addDoc(currentDocId, frequency, categories, positions, 0);
    frequency = 0;
    Arrays.fill(categories, 0);
  }

  /** Writes one document; its positions start at <code>pos[first]</code>. */
  protected void addDoc(int docId, int freq, int[] cats, int[] pos, int first)
  {
    if (docCount > 0 && docCount % 10 == 0)
      {
        if (skipCount + 1 >= skipDocIds.length)
          {
            skipDocIds = TextUtils.copyIntArray(skipDocIds, 2 * skipDocIds.length);
            skipOffsets = TextUtils.copyIntArray(skipOffsets, 2 * skipOffsets.length);
          }
        skipDocIds[++skipCount] = docId;
        skipOffsets[skipCount] = data.getSize();
      }
    ByteSequence sub = new ByteSequence();
    ByteSequence rest = new ByteSequence();
    int n = 0;
    for (int c = 1; c < cats.length; c++)
      if (cats[c] > 0)
        n++;
    sub.writeVarint(n);
    for (int c = 1; c < cats.length; c++)
      if (cats[c] > 0)
        {
          sub.writeVarint(c);
          sub.writeVarint(cats[c]);
        }
    rest.writeVarint(sub.getSize());
    rest.appendRemaining(sub);
    for (int i = first, last = 0; i < first + freq; last = pos[i++])
      rest.writeVarint(pos[i] - last);
    data.writeVarint(docId - lastDocId);
    data.writeVarint(freq);
    data.writeVarint(rest.getSize());
    data.appendRemaining(rest);
    lastDocId = docId;
    docCount++;
  }

  public void compact()
  {
    if (frequency > 0)
      flushDoc();
    currentDocId = 0;
    ByteSequence out = new ByteSequence(data.getSize() + 16);
    out.writeVarint(docCount);
    out.writeVarint(lastDocId);
    out.writeVarint(skipCount + 1);
    for (int i = 1; i <= skipCount; i++)
      {
        out.writeVarint(skipDocIds[i] - skipDocIds[i - 1]);
        out.writeVarint(skipOffsets[i] - skipOffsets[i - 1]);
      }
    data.setReadPos(dataStart);
    out.appendRemaining(data);
    data = out;
    readHeader();
  }

  protected void readHeader()
  {
    data.rewind();
    docCount = data.readVarint();
    lastDocId = data.readVarint();
    skipCount = data.readVarint() - 1;
    skipDocIds = new int[skipCount + 1];
    skipOffsets = new int[skipCount + 1];
    for (int i = 1; i <= skipCount; i++)
      {
        skipDocIds[i] = skipDocIds[i - 1] + data.readVarint();
        skipOffsets[i] = skipOffsets[i - 1] + data.readVarint();
      }
    dataStart = data.getReadPos();
    for (int i = 0; i <= skipCount; i++)
      skipOffsets[i] += dataStart;
  }

  public void readFrom(ReadContext rc, DataInput in) throws IOException
  {
    taxonomy = rc;
    data = new ByteSequence(in);
    readHeader();
  }

  /** Takes the bytes that <code>ByteSequence.encodeTo</code> wrote into the stream. */
  public void init(ReadContext rc, BitStream bits)
  {
    taxonomy = rc;
    int n = (bits.readBits(32) + 1) / 8;
    data = new ByteSequence(n + 1);
    for (int i = 0; i < n; i++)
      data.data[data.size++] = (byte) bits.readBits(8);
    readHeader();
  }

  public void writeTo(DataOutput out) throws IOException
  {
    data.writeSized(out);
  }

  /** Adds the documents of another list, renumbered by the map (negative: dropped) and offset. */
  public void mergeFrom(Postings list2, int newOffset, int[] oldToNew)
  {
    Cursor c = list2.search(null, null);
    while (c.next())
      {
        int doc = c.getDocId();
        if (oldToNew != null && (doc = oldToNew[doc]) < 0)
          continue;
        int[] pos = c.getPositions();
        addDoc(doc + newOffset - 1, pos[0], c.getCategoryCounts(), pos, 1);
      }
  }

  public Postings append(Postings list2, int newOffset)
  {
    mergeFrom(list2, newOffset, null);
    return this;
  }

  public void appendPostings(Postings seed, int adjust, int[] oldToNew)
  {
    mergeFrom(seed, adjust, oldToNew);
  }
}
