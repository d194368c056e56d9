package unnamed;

/**
 * A heap of Candidate2 objects, the candidate holding the most query words first.
 */
public class PriorityQueue extends ComparableHeap {
	public PriorityQueue(int capacity) {
		super(capacity);
	}
}
