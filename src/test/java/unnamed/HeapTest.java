/*
 * Checks that ComparableHeap returns its elements smallest first, duplicates included, even past
 * the size given at construction, and gives null when empty.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class HeapTest {

    @Test
    public void comparableHeapPopsInAscendingOrder() {
        HeapBase h = new ComparableHeap(2);
        int[] in = { 5, 3, 9, 1, 7, 3, 8 };
        for (int i = 0; i < in.length; i++)
            h.add(new Integer(in[i]));
        // peek shows the smallest element without removing it, since size is still 7.
        assertEquals(new Integer(1), h.peek());
        assertEquals(7, h.size());
        int[] out = { 1, 3, 3, 5, 7, 8, 9 };
        for (int i = 0; i < out.length; i++)
            assertEquals(new Integer(out[i]), h.pop());
        assertTrue(h.isEmpty());
    }

    @Test
    public void peekOnAnEmptyHeapGivesNull() {
        HeapBase h = new ComparableHeap();
        assertNull(h.peek());
        assertNull(h.pop());
    }
}
