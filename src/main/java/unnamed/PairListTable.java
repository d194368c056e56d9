/*
 * Maps each row index i to a list of distinct (j, k) pairs, held in two parallel int arrays per
 * row, and counts how many rows hold at least one pair.
 */
package unnamed;

/**
 *  A table implementing 1-->{(2, 3)}.
 */
public class PairListTable
{
    private final Grammar grammar;
    protected int size;
    protected int firstValues[][];
    protected int secondValues[][];
    protected int nonEmptyRows;


    public void addPair(int i,
                        int j,
                        int k)
    {
        int firstBuf[] = firstValues[i];
        int secondBuf[] = secondValues[i];
        // Slot 0 of each first-values row holds the pair count and pairs sit in slots 1 to count,
        // so a fresh row of length 3 fits two pairs before growing.
        int count = firstBuf[0];

        // A pair already in the row is ignored, so nothing is stored twice.
        for (int idx = 1; idx <= count; idx++)
            if (firstBuf[idx] == j && secondBuf[idx] == k)
                return;

        // Both rows grow by three slots together, so they keep equal length.
        if (count + 1 >= firstBuf.length) {
            int grown[] = new int[firstBuf.length + 3];

            System.arraycopy(firstBuf, 0, grown, 0, firstBuf.length);
            firstBuf = firstValues[i] = grown;
            grown = new int[secondBuf.length + 3];
            System.arraycopy(secondValues[i], 0, grown, 0, secondBuf.length);
            secondBuf = secondValues[i] = grown;
        }
	if (count == 0)
            nonEmptyRows++;
        firstBuf[++count] = j;
        secondBuf[count] = k;
        firstBuf[0] = count;
    }


    /**
     *  Create a new Pair List Table
     */
    public PairListTable(Grammar grammar, int valueCount)
    {
        this.grammar = grammar;
        this.size = valueCount;
        this.firstValues = new int[grammar.symbols.size() + 1][3];
        this.secondValues = new int[grammar.symbols.size() + 1][3];
    }
}
