package unnamed;

import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds a bigram section: for each pair of adjacent lower-cased characters
 * of the terms (char 0 marking the start and the end), the ids of the terms
 * holding it. It is written in the layout BigramIndex reads.
 */
public class Encoder {
    /** pair (a String of two chars) to its ids, ascending */
    protected TreeMap pairs = new TreeMap();

    /** add the term text[start..end) under an id; ids must come ascending */
    public void add(char[] text, int start, int end, int id) {
        char prev = 0;
        for (int i = start; i <= end; i++) {
            char next = i < end ? CaseFolding.lowerCase[text[i]] : 0;
            String pair = new String(new char[] {prev, next});
            ArrayList ids = (ArrayList) pairs.get(pair);
            if (ids == null)
                pairs.put(pair, ids = new ArrayList());
            if (ids.isEmpty() || ((Integer) ids.get(ids.size() - 1)).intValue() != id)
                ids.add(new Integer(id));
            prev = next;
        }
    }

    /** write the section; returns the bits of its streams */
    public int write(DataOutput out) throws IOException {
        BitStream chars = new BitStream();
        BitStream gaps = new BitStream();
        int bits = 0;
        out.writeInt(pairs.size());
        for (Iterator it = pairs.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            ArrayList ids = (ArrayList) e.getValue();
            int last = 0;
            for (int i = 0; i < ids.size(); i++) {
                int id = ((Integer) ids.get(i)).intValue();
                gaps.writeGap(id - last);
                last = id;
            }
            out.writeInt(ids.size());
            bits += gaps.bitLength();
            gaps.flushTo(out);
            chars.writeChars(((String) e.getKey()).toCharArray());
        }
        bits += chars.bitLength();
        chars.writeTo(out);
        return bits;
    }
}
