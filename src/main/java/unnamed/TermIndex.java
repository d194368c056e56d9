package unnamed;

/**
 * The items of a term index, in order; RangeIterator walks them.
 */
public class TermIndex {
    protected Object[] items;
    protected int size;
}
