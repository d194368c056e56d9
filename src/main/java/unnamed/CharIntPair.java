package unnamed;

/**
 * A character paired with a count.
 */
public class CharIntPair {
	public char symbol;
	public int count;

	/** ctor */
	public CharIntPair(char symbol, int count) {
		this.symbol = symbol;
		this.count = count;
	}

	public String toString() {
		return "" + symbol + " " + count;
	}
}
