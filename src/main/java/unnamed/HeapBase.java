package unnamed;

/**
 * A binary heap kept in a 1-based array: heap[0] is always null and the
 * array has room for size + 2 items.  Subclasses give the order through
 * siftUp and siftDown.
 */
public abstract class HeapBase {
    protected Object[] heap;
    protected int size;

    public HeapBase() {
        this(16);
    }

    public HeapBase(int capacity) {
        heap = new Object[capacity + 2];
    }

    /** move the item at this index up to its place */
    public abstract void siftUp(int index);

    /** move the item at this index down to its place */
    public abstract void siftDown(int index);

    public void add(Object item) {
        if (size + 2 >= heap.length) {
            Object[] h = new Object[2 * heap.length];
            System.arraycopy(heap, 0, h, 0, heap.length);
            heap = h;
        }
        heap[++size] = item;
        siftUp(size);
    }

    public void push(Object item) { add(item); }

    /** the top item, not removed, or null if empty */
    public Object peek() {
        return heap[1];
    }

    /** remove and return the top item, or null if empty */
    public Object pop() {
        Object top = heap[1];
        if (size > 0) {
            heap[1] = heap[size];
            heap[size--] = null;
            if (size > 0)
                siftDown(1);
        }
        return top;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public int size() {
        return size;
    }
}
