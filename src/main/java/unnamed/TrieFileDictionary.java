/*
 * Keeps a bigram index for wildcard lookup. While writable, add feeds each term with its id to an
 * Encoder, and save writes the base dictionary followed by the encoder's output. A reopened
 * dictionary reads that section as a BigramIndex, whose positions for a pattern are the candidates
 * that matching then checks against the full text.
 */
package unnamed;

import java.io.DataInput;
import java.io.File;
import java.io.IOException;

/**
 * A FileDictionary (type 2) whose index section is a bigram index of its
 * terms; wildcard patterns are looked up through it.
 */
public class TrieFileDictionary extends FileDictionary {
    protected Encoder encoder = new Encoder();
    protected BigramIndex bigrams;

    public TrieFileDictionary(File dicFile, ReadContext context, int id) throws IOException {
        super(dicFile, context, id);
    }

    public TrieFileDictionary(int fileId, File dictFile) throws IOException {
        super(fileId, dictFile);
    }

    public void add(BaseHit hit) throws IOException {
        super.add(hit);
        encoder.add(lastTerm, 0, lastTerm.length, wordCount);
    }

    public void save() throws IOException {
        if (!writable)
            return;
        try {
            super.save();
            encoder.write(file);
        } finally {
            // The file is closed even when a write fails.
            if (file != null)
                file.close();
        }
    }

    protected int readIndex(DataInput input) throws IOException {
        bigrams = new BigramIndex(input);
        // Eight bytes counted per bigram.
        return bigrams.bigramCount * 8;
    }

    public BaseHit[] search(String text, int limit, long flags) {
        return matching(bigrams.findPositions(text.toCharArray()), text, limit);
    }
}
