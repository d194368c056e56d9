package unnamed;

/**
 * Object used to build a set of ranges for a common slot.
 * 
 *
 */

public class RangeBuilder {

	/**
	 * buffer to hold the ranges
	 */

	protected BitStream buffer;

	/**
	 * count of ranges in the buffer
	 */

	protected int rangeCount;

	/**
	 * slot number
	 */

	protected int slot;

	/**
	 * resets the builder's internal state so it can be reused on the next
	 * content location
	 */

	public void reset() {
		rangeCount = 0;
		buffer.reset();
	}

	/**
	 * creates a new builder adds ranges to.
	 */

	public RangeBuilder(int slot) {

		super();

		this.slot = slot;
		rangeCount = 0;
		buffer = new BitStream();
	}

	/**
	 * converts the instance to a string
	 */

	public String toString() {
		return (slot + " " + rangeCount);
	}

	/**
	 * adds a range to the object.
	 */

	public void addRange(int firstPos, int lastPos) {
		buffer.writeCount(firstPos + 1);
		buffer.writeCount(lastPos - firstPos + 1);
		rangeCount++;
	}
}
