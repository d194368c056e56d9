/*
 * Walks one word's posting list document by document and decodes each document's stored data on
 * demand. advance reads a short record per document (id gap, occurrence count, offset of the next
 * record), skips documents the deleted filter contains, and notes where that document's data
 * begins. readFrequencies, readPositionTable and getPositions each seek back to that spot, so they
 * may be called in any order after a successful next or skipTo. The frequency, position and table
 * arrays are reused for every document, so callers must copy them before advancing.
 */
package unnamed;

import java.util.Arrays;

public class PostingIterator implements Cursor {

    // The index cell with which this iterator is associated

    private final WordEntry index;

    // Cursor fields

    protected int buffer[];
    protected BitStream reader;
    protected BitStream filter;
    protected ScoreModel similarity;
    protected float[] weights;
    protected int count;
    protected int docId;
    protected int categoryCount;
    protected int[] frequencies;
    protected int[][] positionTable;
    protected boolean headerRead;
    protected boolean done;
    protected boolean indexBuilt;
    protected int dataStart;
    protected int blockEnd;
    // Skip table chunk of the last skip
    protected int lastIndex;
    protected int limit;
    protected int skipPosition;

    // Constuct multiply weighted file frequency score

    public float getScore() {
        // Each category the document occurs in multiplies the score by its weight, slot 0
        // included. Example: count 3, no model, weights {1, 2, 0.5} and frequencies {3, 3, 0} give
        // 3 * 1 * 2 = 6.
        float mul = 1;
        if (weights != null) {
            readFrequencies();
            for (int i = 0; i < frequencies.length; i++)
                if (frequencies[i] > 0) mul *= weights[i];
        }
        return (similarity == null ? count :
                similarity.score(docId, count)) * mul;
    }

    public void readFrequencies() {
        for (int i = 0; i < frequencies.length; i++) frequencies[i] = 0;
        reader.seek(dataStart);
        blockEnd = reader.readVInt();
        // The stored count is one more than the number of (category, count) pairs that follow.
        categoryCount = reader.readCount() - 1;
        int tot = 0;
        for (int i = 0; i < categoryCount; i++) {
            int pos = reader.readIndex();
            frequencies[pos] = reader.readCount();
            tot += frequencies[pos];
        }
        // Slot 0 holds the sum; the reader is left just past the header, where readPositionTable
        // goes on reading.
        frequencies[0] = tot;
        headerRead = true;
    }

    public ReadContext getTaxonomy() {
        return index.index;
    }

    // Return document identifier of current document

    public int getDocId() {
        return docId;
    }

    // Return a count of mapped blocks for a document

    public int getCategoryCount() {
        return categoryCount;
    }

    // Return a matrix of integer categories with positions

    public int[][] getCategoryLists() {
        if (!indexBuilt) readPositionTable();
        return positionTable;
    }

    // Return a count of word instances

    public int getFrequency() {
        return count;
    }

    // Return the term positions of this document, preceded by their count

    public int[] getPositions() {
        // Slot 0 holds the count, so count + 1 cells are needed; the buffer is shared across calls
        // and documents.
        if (count + 1 >= buffer.length) buffer = new int[(count + 1) * 2];
        reader.seek(dataStart);
        blockEnd = reader.readVInt();
        reader.seekTo(blockEnd);
        buffer[0] = count;
        int bits = 0;
        for (int i = 1; i <= count; i++) {
            // Positions come in blocks of blockSize, each opening with an absolute value plus,
            // unless it is the last position, a bit width for the deltas after it. With blockSize
            // 4 and count 6, positions 1 and 5 are absolute and the rest are deltas.
            if ((i - 1) % index.blockSize == 0) {
                buffer[i] = reader.readVInt() - 1;
                if (i < count) bits = reader.readIndex();
            } else buffer[i] = buffer[i - 1] + reader.readDelta(bits);
        }
        return buffer;
    }

    // Answer a distribution of term frequency within this document

    public int[] getCategoryCounts() {
        if (!headerRead) readFrequencies();
        return frequencies;
    }

    // Advance to the next document, with minimum limit - inclusive or -1

    protected boolean advance(int min) {
        if (done) return false;
        // If the last document is itself deleted, done is set inside the loop and the next pass
        // returns false.
        do {
            if (done) return false;
            reader.seek(skipPosition);
            docId += reader.readVInt();
            if (min > 0) {
                // After a skip-table jump the absolute id from the table replaces the summed gap;
                // min is then cleared so later passes add gaps again.
                docId = min;
                min = -1;
            }
            count = reader.readIndex();
            // The stored length counts from the position after it, giving the absolute start of
            // the next record.
            skipPosition = reader.readVInt() + reader.getPosition();
            if (docId == index.lastDocId) done = true;
        } while (filter != null && filter.contains(docId));
        dataStart = reader.getPosition();
        headerRead = false;
        indexBuilt = false;
        if (docId == index.lastDocId) done = true;
        return true;
    }

    // Read and structure the position table

    public void readPositionTable() {
        int i;
        readFrequencies();
        // Each row is [n, start1, end1, ..., startN, endN]; a row grows to 2n + 3 cells when too
        // small and is reused otherwise.
        if (positionTable == null) positionTable = new int[frequencies.length][3];
        for (i = 1; i < frequencies.length; i++) {
            int freq = frequencies[i];
            int[] ranges = positionTable[i];
            ranges[0] = 0;
            int last = freq * 2;
            if (freq > 0) {
                if (ranges.length < last + 1) {
                    ranges = new int[last + 3];
                    positionTable[i] = ranges;
                }
                ranges[0] = freq;
                for (int j = 1; j <= last; j += 2) {
                    int num = reader.readVInt() - 1;
                    ranges[j] = num;
                    // Both values are stored plus one, the end as its distance from the start:
                    // stored 5 then 3 gives range 4..6.
                    ranges[j + 1] = num + reader.readVInt() - 1;
                }
            }
        }
        indexBuilt = true;
    }

    // Reset the cursor to the start

    public void reset() {
        reader.rewind();
        skipPosition = index.skipBase;
        done = false;
        docId = 0;
        lastIndex = -1;
    }

    // Iterate to the next document in the list

    public boolean next() {
        return advance(-1);
    }

    // Skip ahead to the given document

    public boolean skipTo(int target) {
        done = false;
        if (target > index.lastDocId) {
            done = true;
            return false;
        }
        if (filter != null && filter.contains(target))
            return false;
        if (index.skipCount == 0) {
            skipPosition = index.skipBase;
            docId = 0;
            advance(-1);
        } else {
            int chunk = Arrays.binarySearch(index.skipDocIds, target);
            // A miss picks the chunk whose first id is just below the target: with skip ids {0,
            // 100, 200} and target 150, binarySearch gives -3 and chunk becomes 1.
            if (chunk < 0) chunk = -chunk - 2;
            // No jump when the target lies in the chunk already used and ahead of the cursor, so
            // the scan continues from the current document.
            if (chunk != lastIndex || target < docId) {
                if (chunk == 0) docId = 0;
                skipPosition = index.skipOffsets[chunk];
                advance(index.skipDocIds[chunk]);
            }
            lastIndex = chunk;
        }
        do {
            // Stops at the first document at or past the target; true only on an exact hit,
            // otherwise the cursor rests on the next higher document.
            if (docId >= target) return docId == target;
            else if (!advance(-1)) return false;
        } while (true);
    }

    // The simple standard constructor

    public PostingIterator(final WordEntry entry, final ScoreModel model, final BitStream data, final float[] weights) {
        index = entry;
        similarity = model;
        reader = BitStream.wrap(data);
        this.weights = weights;
        buffer = new int[3];
        frequencies = index.index.createCounts(null);
        filter = index.index.getDeletedFilter();
        skipPosition = index.skipBase;
        done = false;
        docId = 0;
        lastIndex = -1;
    }
}
