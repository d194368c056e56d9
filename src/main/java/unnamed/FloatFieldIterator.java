package unnamed;

/**
 * Cursor over the documents of a float field whose value meets a comparison
 * or a tree of comparisons.
 */
public class FloatFieldIterator extends FieldIterator
{
  public FloatFieldIterator(FloatSavedField data, ReadContext idx, int op, Object val)
  {
    super(data, idx, op, val);
  }
}
