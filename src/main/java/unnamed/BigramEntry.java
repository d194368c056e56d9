package unnamed;

/**
 * One character pair of a BigramIndex: the number of terms holding it and
 * the gap-coded positions of those terms.
 */
public class BigramEntry {
    public char first, second;
    public int count;
    public BitStream bits;

    public BigramEntry() {
    }

    public BigramEntry(char first, char second, int count, BitStream bits) {
        this.first = first;
        this.second = second;
        this.count = count;
        this.bits = bits;
    }
}
