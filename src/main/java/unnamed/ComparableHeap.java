package unnamed;

/**
 * A heap ordered according to the natural order of its elements.
 */
public class ComparableHeap extends HeapBase
{
    /**
     * Creates a new heap with the given initial capacity.
     *
     * @param capacity the initial capacity of the heap.
     */
    public ComparableHeap(int capacity)
    { super(capacity); }

    /**
     * Creates a new empty heap.
     */
    public ComparableHeap()
    { super(); }

    /**
     * Helper function for insertion and deletion.
     *
     * @param child the item to sift down.
     * @exception ClassCastException the elements of this heap don't
     * implement <code>Comparable</code>.
     */
    public void siftDown(int child) {
        Comparable item = (Comparable)heap[child];
        int parent;
        while ((parent = (child << 1)) <= size) {
            Object left = heap[parent], right = heap[parent + 1];
            if (parent < size &&
                ((Comparable)left).compareTo(right) > 0) {
                left = right;
                parent++;
            }
            if (item.compareTo(left) < 0)
                break;
            heap[child] = left;
            child = parent;
        }
        heap[child] = item;
    }

    /**
     * Helper function for insertion and deletion.
     *
     * @param parent the item to sift up.
     * @exception ClassCastException the elements of this heap don't
     * implement <code>Comparable</code>.
     */
    public void siftUp(int parent) {
        Object item = heap[parent];
        Object child;
         while ((child = heap[parent >>> 1]) != null &&
                ((Comparable)item).compareTo(child) < 0) {
               heap[parent] = heap[parent >>> 1];
             parent = parent >>> 1;
        }
    if (child == null) parent = 1;
        heap[parent] = item;
    }
}
