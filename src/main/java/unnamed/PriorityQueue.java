package unnamed;

/**
 * A heap of ProximityCandidates objects, the candidate holding the most query words first.
 */
public class PriorityQueue extends ComparableHeap {
	public PriorityQueue(int capacity) {
		super(capacity);
	}
}
