package unnamed;

import java.util.LinkedList;

/** A first-in first-out queue. */
public class Queue {
	protected LinkedList items = new LinkedList();

	public boolean isEmpty() {
		return items.isEmpty();
	}

	public void enqueue(Object o) {
		items.addLast(o);
	}

	public Object dequeue() {
		return items.removeFirst();
	}

	/** the next item, or null when empty */
	public Object peek() {
		return items.peekFirst();
	}
}
