/*
 * Keeps the lower-cased hash of each added term, then after the base save writes an
 * open-addressing table of term ids built from those hashes, with 0 marking an empty slot.
 * readIndex loads the table back, and search probes it from the text's hash to collect candidate
 * ids before calling matching.
 */
package unnamed;

import java.io.DataInput;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A FileDictionary (type 3) whose index section is a hash table of its
 * term ids, keyed by the lower-cased term; a pattern without wildcards is
 * looked up in it, others are matched against every term.
 */
public class HashFileDictionary extends FileDictionary {
    protected ArrayList hashes = new ArrayList();
    protected int[] table;

    public HashFileDictionary(File dicFile, ReadContext context, int id) throws IOException {
        super(dicFile, context, id);
    }

    public HashFileDictionary(int fileId, File dictFile) throws IOException {
        super(fileId, dictFile);
    }

    public void add(BaseHit hit) throws IOException {
        super.add(hit);
        // The hash for term id n sits at index n-1, so terms must arrive in id order for save to
        // pair them correctly.
        hashes.add(new Integer(CaseFolding.toLowerString(hit.term).hashCode()));
    }

    public void save() throws IOException {
        if (!writable)
            return;
        try {
            super.save();
            // Example: with 5 terms, highestOneBit(11) is 8, giving 16 slots; the size is a power
            // of two above 2 * wordCount + 1, so the mask works and empty slots always remain.
            int size = Integer.highestOneBit(2 * wordCount + 1) * 2;
            int[] slots = new int[size];
            for (int id = 1; id <= wordCount; id++) {
                int h = ((Integer) hashes.get(id - 1)).intValue() & (size - 1);
                // Linear probing: on a taken slot, step to the next one, wrapping at the end.
                while (slots[h] != 0)
                    h = (h + 1) & (size - 1);
                slots[h] = id;
            }
            BitStream stream = new BitStream();
            stream.writeCount(size);
            for (int i = 0; i < size; i++)
                stream.writeBits(slots[i], BitStream.bitsNeeded(wordCount) + 1);
            stream.writeTo(file);
        } finally {
            if (file != null)
                file.close();
        }
    }

    protected int readIndex(DataInput input) throws IOException {
        BitStream stream = new BitStream(input);
        table = new int[stream.readCount()];
        for (int i = 0; i < table.length; i++)
            table[i] = stream.readBits(BitStream.bitsNeeded(wordCount) + 1);
        return table.length * 4;
    }

    public BaseHit[] search(String text, int limit, long flags) {
        // The table is larger than wordCount, so this array can hold any probe run.
        int[] ids = new int[Math.max(wordCount, table.length)];
        if (text.indexOf('*') >= 0 || text.indexOf('?') >= 0) {
            for (int i = 0; i < wordCount; i++)
                ids[i] = i + 1;
        }
        else {
            int n = 0;
            int mask = table.length - 1;
            // The run ends at the first empty slot and may include ids of other terms whose hashes
            // share it.
            for (int h = CaseFolding.toLowerString(text).hashCode() & mask; table[h] != 0; h = (h + 1) & mask)
                ids[n++] = table[h];
            // The unused entries stay 0 and sort ahead of the found ids.
            Arrays.sort(ids);
        }
        return matching(ids, text, limit);
    }
}
