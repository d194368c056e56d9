/*
 * Keeps parallel arrays of int keys and float weights, filled slot by slot through setIfGreater or
 * handed over whole by setData, and sortable by key with a three-way quicksort that moves each
 * weight with its key. Separately, appendSequence packs runs of ints for each slot index into one
 * shared data array and records each run's span in startIndices and endIndices. toString reads
 * those spans back in groups of stride values, and clone gives the copy its own arrays.
 */
package unnamed;

public class SparseScores implements Cloneable 
{
    private final ColumnAccumulator column;
    /**
     * Next free position in data; it starts at 1 so that 0 in startIndices can mean no run is
     * stored for that slot yet.
     */
    protected int cursor;
    protected float[] weights;
    protected int[] endIndices;
    protected int[] startIndices;
    protected int[] data;
    /**
     * Number of leading entries that sortAll sorts and toString prints.
     */
    protected int sortLength;
    protected int count;
    protected int[] keys;
    /**
     * Ints per group in data, fixed by the offset given on the first appendSequence call.
     */
    protected int stride;

    /**
     * Swap two elements
     **/
    private void swap(int a, int b)
    {
        int t = keys[a];
        keys[a] = keys[b];
        keys[b] = t;

	float tw = weights[a];
	weights[a] = weights[b];
	weights[b] = tw;
    }


/**
     * Returns a copy of the sparse scores with its own arrays.
     */
    public Object clone()
    {
        // super.clone shares every array, so the copy's key, weight and run arrays are replaced
        // with copies below; column stays shared.
        SparseScores copy = null;
        try {
            copy = (SparseScores) super.clone();
        } catch (CloneNotSupportedException e) {
            // This should never happen
            throw new InternalError();
        }

        if (keys == null) {
            return copy;
        }

        copy.keys = keys.clone();
        copy.weights = weights.clone();

        if (startIndices != null) {
            copy.startIndices = startIndices.clone();
            copy.endIndices = endIndices.clone();
            copy.data = data.clone();
        }
        return copy;
    }

    /**
     * Sorts len entries of keys starting at l in ascending numerical
     * order, moving the matching weights along with them.
     **/
    protected void quickSort(int l,
                             int len)
    {
        // Runs shorter than seven use insertion sort, moving each key left past larger neighbours.
        if (len < 7) {
            for (int i = l; i < len + l; i++)
                for (int j = i; j > l && keys[j-1] > keys[j]; j--)
                    swap(j, j - 1);
            return;
        }

        // Choose a partition element, v
        int m = l + len / 2;       // Small arrays, middle element
        // Pivot is the middle entry at length 7, the median of first, middle and last up to 40,
        // and beyond that a median of three medians spaced s apart, e.g. len 48 gives s 6.
        if (len > 7) {
            int c = l;
            int d = l + len - 1;
            if (len > 40) {        // Big arrays, pseudomedian of 9
                int s = len/8;
                c = TextUtils.medianOfThreeInts(keys, c, c + s, c + 2 * s);
                m = TextUtils.medianOfThreeInts(keys, m - s, m, m + s);
                d = TextUtils.medianOfThreeInts(keys, d - 2 * s, d - s, d);
            }
            m = TextUtils.medianOfThreeInts(keys, c, m, d);
        }

        int v = keys[m];

        // Establish Invariant: v* (<v)* (>v)* v*
        int a = l, b = a, c = l + len - 1, d = c;
        // Keys equal to v are parked at both ends, smaller keys gather before b and larger keys
        // after c.
        while(true) {
            while (b <= c && keys[b] <= v) {
                if (keys[b] == v)
                    swap(a++, b);
                b++;
            }
            while (c >= b && keys[c] >= v) {
                if (keys[c] == v)
                    swap(c, d--);
                c--;
            }
            if (b > c)
                break;
            swap(b++, c--);
        }

        // Swap partition elements back to middle
        int s, n = l + len;
        // Moves the parked equal keys into the centre, swapping only as many entries as the
        // shorter side needs.
        s = Math.min(a-l, b-a  );  swapRange(l, b-s, s);
        s = Math.min(d-c,   n-d-1);  swapRange(b, n-s, s);

        // Recursively sort non-partition-elements
        if ((s = b - a) > 1)
            quickSort(l, s);
        // Equal keys are already in place, so only the smaller group at l and the larger group
        // ending at n are sorted again.
        if ((s = d - c) > 1)
            quickSort(n - s, s);
    }

    /**
     * Helper function of quick sort to swap the elements in two sets of
     * indexes.
     **/
    private void swapRange(int a, int b, int n)
    {
        for (int i = 0; i < n; i++, a++, b++)
            swap(a, b);
    }

    SparseScores(ColumnAccumulator column)
    {
        this.column = column;
    }

    SparseScores(ColumnAccumulator column, int capacity)
    {
        this.column = column;
        keys = new int[capacity];
        weights = new float[capacity];
    }

    protected void sortAll()
    {
        if (this.keys == null || this.sortLength == 0)
            return;
        this.quickSort(0, this.sortLength);
    }

    public void setData(int[] keys,
                        float[] weights,
			int sortLength)
    { 
        this.keys = keys;
	this.weights = weights;
        // The given arrays are used directly, and count and sortLength both take the given length.
        this.count = sortLength;
        this.sortLength = sortLength; 
    }

    protected void appendAll(int n,
                             int[] values)
    {
        // Appends the whole array and passes its length as the group stride.
        this.appendSequence(n, values, values.length, 0, values.length);
    }

    protected void appendSequence(int n,
                                  int[] values,
                                  int offset,
                                  int start,
                                  int end)
    {
        int length = end - start;

        // First call sizes data for keys.length groups, so keys must already be allocated.
        if (this.startIndices == null) {
            this.startIndices = new int[Math.max(this.keys.length, n + 1)];
            this.endIndices = new int[this.startIndices.length];
            this.data = new int[this.keys.length*values.length];
            this.stride = offset;
            this.cursor = 1;
        } else if (this.startIndices.length <= n) {
            this.startIndices = TextUtils.copyIntArray(this.startIndices,
                             Math.max(this.startIndices.length * 2, n + 1));
            this.endIndices = TextUtils.copyIntArray(this.endIndices,
                             Math.max(this.endIndices.length * 2, n + 1));
        }

        // A slot's start is recorded on its first append only; every call moves its end to the new
        // cursor.
        if (this.startIndices[n] == 0)
            this.startIndices[n] = this.cursor;
        // data grows to twice the needed end, e.g. cursor 10 and length 6 with data length 16
        // gives 32.
        if (this.cursor + length >= this.data.length) {
            this.data = TextUtils.copyIntArray(this.data, 2 * (this.cursor + length));
        }
        System.arraycopy(values, start, this.data, this.cursor, length);
        this.cursor += length;
        this.endIndices[n] = this.cursor;
    }

    protected void reserve(int capacity)
    {
        // Allocates fresh arrays when missing or when capacity reaches the current length; unlike
        // grow, old contents are not kept.
        if (this.keys == null || capacity >= this.keys.length) {
            this.keys = new int[capacity];
            this.weights = new float[capacity];
        }
    }

    protected void grow(int capacity)
    {
        if (this.keys == null) {
            this.keys = new int[capacity];
            this.weights = new float[capacity];
        } else if (capacity >= this.keys.length) {
            this.keys = TextUtils.copyIntArray(this.keys, capacity);
            this.weights = TextUtils.copyFloatArray(this.weights, capacity);
        }
    }

    protected void setIfGreater(int index,
                                int key,
				float weight)
    {
        // Missing arrays start at 2048 slots or index + 1; full ones double or reach index + 1.
        if (this.keys == null) {
            this.grow(Math.max(2048, index + 1));
        } else if (this.keys.length <= index) {
            this.grow(Math.max(this.keys.length*2, index + 1));
        }
        // Replaces the pair only for a strictly larger weight; a slot from new float[] holds 0, so
        // a weight of 0 or below never lands there.
        if (this.weights[index] < weight) {
            this.keys[index] = key;
	    this.weights[index] = weight;
        }        
    }

    public String toString()
    {
        int i;
        StringBuffer buffer = new StringBuffer();
        boolean first = true;
        for (i = 0; i < this.sortLength; i++) {
            if (this.keys[i] == -1)
                continue;
            buffer.append(((first) ? "" : ", ")
                          + "("
                          + this.keys[i] + ", " + this.weights[i]);
            first = false;
            if (this.data != null) {
                buffer.append(", [");
                // Prints the slot's run from data as braces of stride values each.
                for (int j = this.startIndices[i];
                         j < this.endIndices[i]; j += this.stride) {
                    buffer.append(((j > this.startIndices[i]) ? ", " : "")
                                  + "{");
                    for (int k = j; k < j + this.stride; k++) {
                        buffer.append(((k > j) ? "," : "") + this.data[k]);
                    }
                    buffer.append("}");
                }
                buffer.append("]");
            }
            buffer.append(")");
        }
        return buffer.toString();
    }
}
