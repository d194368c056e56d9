package unnamed;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.BitSet;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * Saved field of type 5: one string record per document, the values of a
 * multi-valued field separated by <code>NULL_CHAR</code>. A reopened field
 * keeps its records and an index of their distinct values.
 */
public class TextField extends SavedField
{
  public static final char NULL_CHAR = '\0';

  /** the number of records (documents) of a reopened field */
  protected int recordCount;
  /** the values added, one per entry of <code>offsets</code> */
  protected String[] values;
  /** the records of a reopened field, by document id */
  protected String[] records;
  protected ValueIndex cache;

  public TextField(FieldInfo info)
  {
    super(info);
    values = new String[offsets.length];
  }

  public TextField(RandomAccessFile in) throws IOException
  {
    recordCount = count = in.readInt();
    records = new String[count + 1];
    cache = new ValueIndex();
    for (int i = 1; i <= count; i++)
      {
        byte[] b = new byte[in.readInt()];
        in.readFully(b);
        records[i] = new String(b, "UTF-8");
        cache.add(records[i], i);
      }
  }

  public int getType()
  {
    return 5;
  }

  /** Adds a value for a document; a further value of the same document joins its record. */
  public void addValue(int id, String value)
  {
    if (count > 0 && offsets[count - 1] == id)
      {
        values[count - 1] += NULL_CHAR + value;
        return;
      }
    ensureCapacity(count);
    if (values.length != offsets.length)
      {
        String[] v = new String[offsets.length];
        System.arraycopy(values, 0, v, 0, count);
        values = v;
      }
    offsets[count] = id;
    values[count++] = value;
  }

  /** Writes the records of documents 1..docs, empty for those without a value. */
  public void writeBlock(int docs, RandomAccessFile file) throws IOException
  {
    file.writeInt(docs);
    for (int i = 1, j = 0; i <= docs; i++)
      {
        byte[] b = (j < count && offsets[j] == i ? values[j++] : "").getBytes("UTF-8");
        file.writeInt(b.length);
        file.write(b);
      }
  }

  public Object readString(int id) throws IOException
  {
    return id > 0 && id <= recordCount ? records[id] : null;
  }

  public Object readValue(int id) throws IOException
  {
    return readString(id);
  }

  /** Reads the record of a document into <code>into</code>. */
  public void readChars(int id, CharBuffer into, boolean unused) throws IOException
  {
    String s = id > 0 && id <= recordCount ? records[id] : "";
    into.reset(s.length());
    s.getChars(0, s.length(), into.buffer, 0);
    into.length = s.length();
  }

  public Cursor createIterator(ReadContext rc, int op, Object value)
  {
    if (!(value instanceof String) && !(value instanceof QueryElement))
      return null;
    return new TextIterator(this, rc, op, value);
  }

  /**
   * The distinct values of the records, lower-cased, each with the set of
   * records holding it.
   */
  protected static class ValueIndex
  {
    protected TreeMap values = new TreeMap();

    protected void add(String record, int id)
    {
      DelimitedSplitter split = new DelimitedSplitter(record.toCharArray(), record.length(), NULL_CHAR);
      while (split.advance())
        {
          String v = record.substring(split.getStart(), split.getEnd()).toLowerCase();
          BitSet ids = (BitSet) values.get(v);
          if (ids == null)
            values.put(v, ids = new BitSet());
          ids.set(id);
        }
    }

    /**
     * Returns the records with a value that starts with, equals, ends with or
     * contains <code>v</code> (ignoring case), or null if there are none.
     */
    public int[] findTerms(char[] v, boolean anchorStart, boolean anchorEnd)
    {
      String s = new String(v).toLowerCase();
      BitSet found = new BitSet();
      for (Iterator it = values.keySet().iterator(); it.hasNext();)
        {
          String key = (String) it.next();
          if (anchorStart ? (anchorEnd ? key.equals(s) : key.startsWith(s))
              : (anchorEnd ? key.endsWith(s) : key.indexOf(s) >= 0))
            found.or((BitSet) values.get(key));
        }
      return toArray(found);
    }

    /** Returns the records with a value that matches the wildcard pattern, or null if there are none. */
    public int[] findPattern(char[] pattern)
    {
      BitSet found = new BitSet();
      for (Iterator it = values.keySet().iterator(); it.hasNext();)
        {
          String key = (String) it.next();
          if (TextUtils.matchWildcardRegion(pattern, key.toCharArray(), false, 0, key.length()))
            found.or((BitSet) values.get(key));
        }
      return toArray(found);
    }

    protected static int[] toArray(BitSet found)
    {
      if (found.isEmpty())
        return null;
      int[] ids = new int[found.cardinality()];
      for (int i = 0, id = found.nextSetBit(0); id >= 0; id = found.nextSetBit(id + 1))
        ids[i++] = id;
      return ids;
    }
  }
}
