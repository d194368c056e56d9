/*
 * Steps position through the field's documents, skipping those set in the deleted filter and
 * testing the value readString returns for each. With a QueryElement tree each leaf supplies its
 * own operator and operand; otherwise the constructor's op and value are used. next scans forward
 * from the current position, while skipTo tests only its target and leaves position there, so a
 * following next resumes just after it. reset sets position to 0, so the next call to next tests
 * document 1 first.
 */
package unnamed;

import java.io.IOException;

/**
 * Cursor over the documents 1..count of a saved field whose value meets a
 * comparison (31 &lt;, 32 =, 33 &gt;, 34 &lt;=, 35 &gt;=, 43 !=), or an and (4)
 * / or (5) tree of comparisons.
 */
public class FieldIterator implements Cursor
{
  protected int position;
  protected BitStream deleted;
  protected ReadContext index;
  protected int op;
  protected QueryElement filter;
  protected Object value;
  private final IntegerField dataSource;

  protected FieldIterator(IntegerField data)
  {
    this.dataSource = data;
  }

  public FieldIterator(IntegerField data, ReadContext idx, int op, Object val)
  {
    this(data);
    this.index = idx;
    this.deleted = idx.getDeletedFilter();
    this.op = op;
    if (val instanceof QueryElement)
      this.filter = (QueryElement) val;
    else
      this.value = val;
  }

  public boolean next()
  {
    while (position < dataSource.count)
      {
        // Position is raised before the test, so starting from 0 the first document tried is 1 and
        // the last is count.
        ++position;
        if ((deleted == null || !deleted.isSet(position)) && matches(position))
          return true;
      }
    return false;
  }

  public boolean skipTo(int target)
  {
    position = target;
    // No scan happens here: on a miss position still equals target.
    return (deleted == null || !deleted.isSet(target)) && matches(target);
  }

  protected boolean matches(int doc)
  {
    try
      {
        return matchesTree(dataSource.readString(doc), filter);
      }
    catch (IOException e)
      {
        // A read failure counts as a non-match for that document rather than ending the walk.
        return false;
      }
  }

  protected boolean matchesTree(Object v, QueryElement q)
  {
    // The stored value is the left operand, so op 31 holds when that value is less than the query
    // value.
    if (q == null)
      return compare(((Comparable) v).compareTo(value), op);
    switch (q.type)
      {
      case 4:
        for (int i = 0; i < q.args.length; i++)
          if (!matchesTree(v, (QueryElement) q.args[i]))
            return false;
        return true;
      case 5:
        for (int i = 0; i < q.args.length; i++)
          if (matchesTree(v, (QueryElement) q.args[i]))
            return true;
        return false;
      default:
        // A leaf carries its operator in type and its operand in args[0].
        return compare(((Comparable) v).compareTo(q.args[0]), q.type);
      }
  }

  /** Tells whether a comparison result satisfies the operator. */
  protected static boolean compare(int cmp, int op)
  {
    // For example, 34 (<=) holds when cmp is negative or zero, and 43 (!=) when it is negative or
    // positive.
    if (cmp < 0)
      return op == 31 || op == 34 || op == 43;
    if (cmp == 0)
      return op == 32 || op == 34 || op == 35;
    return op == 33 || op == 35 || op == 43;
  }

  public int getDocId()
  {
    return position;
  }

  public float getScore()
  {
    return 1f;
  }

  public int getFrequency()
  {
    return 1;
  }

  public ReadContext getTaxonomy()
  {
    return index;
  }

  public void reset()
  {
    position = 0;
  }

  public int getCategoryCount()
  {
    throw new UnsupportedOperationException("Field iterators have no count data");
  }

  public int[] getCategoryCounts()
  {
    throw new UnsupportedOperationException("Field iterators have no count data");
  }

  public int[][] getCategoryLists()
  {
    throw new UnsupportedOperationException("Field iterators have no start/end data");
  }

  public int[] getPositions()
  {
    throw new UnsupportedOperationException("Field iterators have no positions.");
  }
}
