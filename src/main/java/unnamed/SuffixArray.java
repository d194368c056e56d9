/*
 * Builds and searches a suffix array over the dictionary's terms. While writable, add keeps each
 * term in words, and save writes the base dictionary followed by every (term id, offset) pair
 * sorted by the lower-cased suffix it names. A reopened dictionary loads those pairs into ids and
 * offsets through readIndex. search binary-searches for the longest wildcard-free piece of the
 * pattern, collects the ids of the suffixes that start with it, and leaves the full pattern test
 * to matching.
 */
package unnamed;

import java.io.DataInput;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * A FileDictionary (type 4) whose index section is the sorted array of the
 * suffixes of its lower-cased terms; a pattern is looked up by its longest
 * run without wildcards.
 */
public class SuffixArray extends FileDictionary {
    /**
     * Terms in the order they were added, so term id n sits at index n - 1.
     */
    protected ArrayList words = new ArrayList();
    /**
     * Parallel arrays read from the index: entry i is the suffix of term ids[i] from offset
     * offsets[i], in ascending suffix order.
     */
    protected int[] ids, offsets;

    public SuffixArray(File dicFile, ReadContext context, int id) throws IOException {
        super(dicFile, context, id);
    }

    public SuffixArray(int fileId, File dictFile) throws IOException {
        super(fileId, dictFile);
    }

    public void add(BaseHit hit) throws IOException {
        super.add(hit);
        words.add(hit.term);
    }

    /** the lower-cased suffix of a term from an offset */
    protected String suffix(int id, int off) {
        String t = writable ? (String) words.get(id - 1) : new String(getTerm(id));
        // For example, "Fox" at offset 1 gives "ox".
        return CaseFolding.toLowerString(t).substring(off);
    }

    public void save() throws IOException {
        if (!writable)
            return;
        try {
            // The base dictionary is written first, and the suffix section is appended after it in
            // the same file.
            super.save();
            ArrayList all = new ArrayList();
            // There is one pair per character position, so a three-letter term adds offsets 0, 1
            // and 2, and empty suffixes are never listed.
            for (int id = 1; id <= wordCount; id++)
                for (int k = 0; k < ((String) words.get(id - 1)).length(); k++)
                    all.add(new int[] {id, k});
            Object[] sorted = all.toArray();
            Arrays.sort(sorted, new Comparator() {
                public int compare(Object a, Object b) {
                    int[] x = (int[]) a, y = (int[]) b;
                    return suffix(x[0], x[1]).compareTo(suffix(y[0], y[1]));
                }
            });
            BitStream stream = new BitStream();
            stream.writeCount(sorted.length);
            for (int i = 0; i < sorted.length; i++) {
                // The id width, bitsNeeded(wordCount) + 1, must match the width that readIndex
                // reads back.
                stream.writeBits(((int[]) sorted[i])[0], BitStream.bitsNeeded(wordCount) + 1);
                stream.writeCount(((int[]) sorted[i])[1]);
            }
            stream.writeTo(file);
        } finally {
            if (file != null)
                file.close();
        }
    }

    protected int readIndex(DataInput input) throws IOException {
        BitStream stream = new BitStream(input);
        ids = new int[stream.readCount()];
        offsets = new int[ids.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = stream.readBits(BitStream.bitsNeeded(wordCount) + 1);
            offsets[i] = stream.readCount();
        }
        // Eight bytes per entry, one int each in ids and offsets.
        return ids.length * 8;
    }

    public BaseHit[] search(String text, int limit, long flags) {
        String key = "";
        // Wildcards split the lower-cased text, and the longest piece wins, the first on a tie:
        // "f*ox?es" yields "f", "ox" and "es", and keeps "ox". An all-wildcard pattern leaves the
        // empty key, which every suffix starts with.
        StringTokenizer pieces = new StringTokenizer(CaseFolding.toLowerString(text), "*?");
        while (pieces.hasMoreTokens()) {
            String piece = pieces.nextToken();
            if (piece.length() > key.length())
                key = piece;
        }
        // first suffix not below the key, then all that start with it
        int lo = 0, hi = ids.length;
        // Lower-bound search: lo ends on the first suffix that is not below the key.
        while (lo < hi) {
            int mid = (lo + hi) >>> 1;
            if (suffix(ids[mid], offsets[mid]).compareTo(key) < 0)
                lo = mid + 1;
            else
                hi = mid;
        }
        // The TreeSet drops an id that holds the key more than once and keeps the ids ascending.
        TreeSet found = new TreeSet();
        for (; lo < ids.length && suffix(ids[lo], offsets[lo]).startsWith(key); lo++)
            found.add(new Integer(ids[lo]));
        int[] candidates = new int[found.size()];
        Object[] all = found.toArray();
        for (int i = 0; i < all.length; i++)
            candidates[i] = ((Integer) all[i]).intValue();
        return matching(candidates, text, limit);
    }
}
