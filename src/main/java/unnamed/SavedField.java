package unnamed;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The saved values of one field, one record per document, written in blocks
 * and read back from the index file. Types: 1 int, 2 float, 3 date,
 * 4 fixed-width string, 5 string.
 */
public abstract class SavedField implements Comparable
{
  /** the number of bits held by one chunk of values */
  public static final int MAX_BUFFER_SIZE = 32 * 1024;

  protected FieldInfo info;
  protected RandomAccessFile file;
  protected int count;
  protected int blockCount;
  protected long[] filePointers;
  protected BitStream buffer;
  /** the document ids of the values added, in order */
  protected int[] offsets;
  protected boolean loaded;
  protected int lastIndex;

  protected SavedField()
  {
  }

  protected SavedField(FieldInfo info)
  {
    this.info = info;
    offsets = new int[16];
  }

  /** Creates the field that stores values of the type of <code>info</code>. */
  public static SavedField createField(FieldInfo info)
  {
    switch (info.type)
      {
      case 1: return new IntegerField(info);
      case 2: return new FloatSavedField(info);
      case 3: return new DsfDateReader(info);
      case 4: return new ByteField(info);
      default: return new TextField(info);
      }
  }

  /** Opens the field of the given type written at the position of <code>in</code>. */
  public static SavedField createField(int type, RandomAccessFile in) throws IOException
  {
    switch (type)
      {
      case 1: return new IntegerField(in);
      case 2: return new FloatSavedField(in);
      case 3: return new DsfDateReader(in);
      case 4: return new ByteField(in);
      default: return new TextField(in);
      }
  }

  /** Grows <code>offsets</code> so that it holds index <code>n</code>. */
  protected void ensureCapacity(int n)
  {
    if (n >= offsets.length)
      offsets = TextUtils.copyIntArray(offsets, 2 * n + 2);
  }

  public long getSizeInBits()
  {
    return 32L * count;
  }

  public int compareTo(Object o)
  {
    return info.id - ((SavedField) o).info.id;
  }

  public abstract Cursor createIterator(ReadContext rc, int op, Object value);

  public abstract int getType();

  public abstract void addValue(int id, String value);

  public abstract Object readString(int id) throws IOException;

  public abstract Object readValue(int id) throws IOException;

  public abstract void writeBlock(int docs, RandomAccessFile file) throws IOException;
}
