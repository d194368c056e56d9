/*
 * Builds a term dictionary, writes it to a file, reads it back, and looks terms up by id, exact
 * text, leading character, case variants, wildcard or approximate match. The fileId constructor
 * starts an empty, writable dictionary: add appends terms, each block of four prefix-compressed
 * against its predecessor, together with each term's doc count, first doc and entry id, and save
 * writes it all out. The reading constructor loads that layout into termBytes, termStarts and
 * three bit streams, then lets the subclass read its own section through readIndex. Lookups use
 * binarySearch over block checkpoints, and the binary search relies on terms having been added in
 * sorted order.
 */
package unnamed;

import java.io.DataInput;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Subclasses supply readIndex, which reads whatever follows the shared data in the file, and
 * search; load and create pick one of three subclasses by a type code.
 */
public abstract class FileDictionary extends DictionaryFile {
    protected static String logName = "DD";
    protected static Logger log;
    
    /**
     * Copied from DictionaryFile.header in the static block; save writes it first and the reading
     * constructor rejects any file that does not start with it.
     */
    protected static String dictionaryHeader;
    
    /**
     * True only for a dictionary built through the fileId constructor; save does nothing
     * otherwise.
     */
    protected boolean writable;
    protected int wordCount;
    /**
     * Despite the name, holds the termBuffer offset of every term, not only of block starts; save
     * appends one end offset so the list has wordCount + 1 entries.
     */
    protected ArrayList blockStarts;
    /**
     * Fixed-width fields of docBits bits per term, so term id k (1-based) sits at bit (k - 1) *
     * docBits.
     */
    protected BitStream docCounts, docIds;
    protected ArrayList entryIds;
    /**
     * postBits is derived from maxId only when saving; docBits is fixed from fileId when building
     * and read from the file when loading.
     */
    protected int postBits, docBits;
    protected long maxId;
    /**
     * Per term, one marker char followed by the suffix chars that differ from the previous term.
     */
    protected StringBuffer termBuffer;
    protected char[] lastTerm;
    protected File dictFile;
    
    protected ReadContext context;

    /**
     * Entry ids at postBits bits each; assigned only by the reading constructor, so loadCounts
     * needs a loaded dictionary.
     */
    protected BitStream postOffsets;

    protected RandomAccessFile file;
    /**
     * Loaded term chars in the termBuffer layout; termStarts[k] is where the term with 0-based
     * position k begins and termStarts[k + 1] where it ends.
     */
    protected char[] termBytes;
    protected int[] termStarts;

    /**
     * Width of every doc count and first doc field is fixed here from fileId, so add can only
     * store values that fit in docBits bits.
     */
    protected FileDictionary(int fileId, File dictFile) throws IOException {
        this.dictFile = dictFile;
        docBits = BitStream.bitsNeeded(fileId) + 1;
        writable = true;
        docCounts = new BitStream();
        docIds = new BitStream();
        termBuffer = new StringBuffer();
        blockStarts = new ArrayList();
        entryIds = new ArrayList();
        maxId = 0;
        wordCount = 0;
    }

    /**
     * Must be called in sorted term order: the block layout assumes it, and every lookup
     * binary-searches the result. Positions 0, 4, 8 and so on always get marker 1 so each block
     * can be decoded without looking at earlier blocks.
     */
    public void add(BaseHit hit) throws IOException {
        // compute 4 block prefix compression
        // the first term of each block is stored whole (marker 1)

        char[] tbuf = hit.term.toCharArray();
        int n = 1;  // will be added to delta
        // Example: previous "apple", current "apply" share 4 chars, so n becomes 5 and only "y" is
        // stored; decoding copies that suffix to index n - 1 = 4 of the previous term.
        if (wordCount % 4 != 0) {
            // not first prefix - delta encode
            // common prefix length
            n = TextUtils.commonPrefixLength(lastTerm, 0, lastTerm.length,
                    tbuf, 0, tbuf.length);
            // 0 marks a term decoded from the previous one by folding its
            // first character, otherwise store prefix length + 1
            if (n == 0
                    && DictionaryFile
                            .matchesAt(tbuf, 0, tbuf.length, lastTerm,
                                    0, lastTerm.length)) {
                n = 0;
            }
            else
                n += 1;
        } 
        
        // Records the offset before the marker is appended, so each entry points at the term's
        // marker char.
        blockStarts.add(new Integer(termBuffer.length()));
        termBuffer.append((char) n);
        if (n > 0) {
            // For n > 0 this copies tbuf from index n - 1 onward; a marker 1 therefore copies the
            // whole term, and a marker 0 copies nothing.
            termBuffer.append(tbuf, n - 1, tbuf.length - n + 1); // delta
            // encode
        }

        docCounts.writeBits(hit.docCount, docBits); // nDocs
        docIds.writeBits(hit.firstDoc, docBits); // first document

        // maxId is tracked only to size postBits in save.
        entryIds.add(new Long(hit.entryId)); // entry id

        // update max entry id
        maxId = Math.max(hit.entryId, maxId);

        lastTerm = tbuf;
        wordCount += 1;
    }

    /**
     * Ids are 1-based, so 0 and values beyond wordCount give null.
     */
    public BaseHit getEntryById(int id) {
        if (id < 1 || id > wordCount)
            return null;
        BaseHit hit = new BaseHit(id);
        hit.term = new String(getTerm(id));
        loadCounts(hit);
        return hit;
    }

    /**
     * Collects terms of at most two chars that begin with c, starting from its search position and
     * stopping at the first term that does not qualify or when limit (if positive) is reached;
     * gives null when nothing matches.
     */
    public BaseHit[] startingWith(char c, int limit) {
        char[] text = new char[1];
        text[0] = c;

        // binary search
        int pos = indexOfChars(text);
        // A miss returns minus the 1-based id of the first term greater than c, so negating gives
        // where the scan starts; a value beyond wordCount means every term sorts below c.
        if (pos < 0) {
            pos = -pos;
            if (pos > wordCount)
                return null;
        }

        List results = new ArrayList();

        TermBuffer temp = new TermBuffer(this, 16);
        int len = decodeTerm(pos, temp);
        for (int i = pos; i <= wordCount; i++) {
            if (temp.chars[0] == c && len <= 2) {
                BaseHit hit = new BaseHit(i);
                hit.term = new String(temp.chars, 0, len);
                loadCounts(hit);
                results.add(hit);
                if (limit > 0 && results.size() >= limit)
                    break;
                // Decodes the next term in place from the current one: i is the current 1-based
                // id, so termStarts[i] is where term i + 1 begins.
                if (i < wordCount) {
                    // next entry
                    int start = termStarts[i];
                    int end = termStarts[i + 1];
                    int n = termBytes[start++];
                    if (n == 0) {
                        // Marker 0 keeps the length and only folds the first char, which is why
                        // len is left as it is.
                        temp.chars[0] = CaseFolding.canonical[temp.chars[0]];
                    }
                    else {
                        len = n - 1 + (end - start);
                        temp.ensureCapacity(len);
                        System.arraycopy(termBytes, start, temp.chars, n - 1, end
                                - start);
                        temp.len = len;
                    }
                }
            }
            else
                break;
        }
        // convert to BaseHit array
        if (results.size() > 0)
            return (BaseHit[]) results.toArray(new BaseHit[results.size()]);
        return null;
    }

    /**
     * Starts only when the lower-cased query exists exactly as a term; otherwise the query itself
     * is looked up and, if present, returned as a single hit.
     */
    public BaseHit[] prefixSearch(String query, int limit) {
        String key = CaseFolding.toLowerString(query);
        int start = indexOf(key);
        if (start < 0) {
            start = indexOf(query);
            if (start < 0)
                return null;
            BaseHit[] results = new BaseHit[1];
            results[0] = new BaseHit(start);
            results[0].term = query;
            loadCounts(results[0]);
            return results;
        }
        ArrayList matches = new ArrayList();
        char[] target = key.toCharArray();
        int next = start;
        TermBuffer temp = new TermBuffer(this, 16);
        int s = decodeTerm(start, temp);
        for (int i = next; i <= wordCount; i++) {
            // s is the current term's length; the scan keeps terms no longer than the key that
            // compareRegionIgnoreCaseStrict reports equal to it, and stops at the first that is
            // not.
            if (s <= target.length
                    && TextUtils.compareRegionIgnoreCaseStrict(target, 0, target.length,
                                                            temp.chars, 0, temp.len) == 0) {
                BaseHit hit = new BaseHit(i);
                hit.term = new String(temp.chars, 0, temp.len);
                loadCounts(hit);
                matches.add(hit);
                if (limit > 0 && matches.size() >= limit)
                    break;
                if (i < wordCount) {
                    // next entry
                    int start2 = termStarts[i];
                    int end = termStarts[i + 1];
                    int n = termBytes[start2++];
                    if (n == 0) {
                        temp.chars[0] = CaseFolding.canonical[temp.chars[0]];
                    }
                    else {
                        s = n - 1 + (end - start2);
                        temp.ensureCapacity(s);
                        System.arraycopy(termBytes, start2, temp.chars, n - 1, end
                                - start2);
                        temp.len = s;
                    }
                }
            }
            else
                break;
        }
        // Unlike startingWith, gives an empty array rather than null when no term is collected.
        return (BaseHit[]) matches.toArray(new BaseHit[matches.size()]);
    }

    /**
     * Case-sensitive exact lookup returning the 1-based id, or a negative value on a miss.
     */
    public int indexOf(String term) {
        return indexOfChars(term.toCharArray());
    }

    public Iterator terms() {
        return new TermIterator(this);
    }

    /**
     * Opens an existing file as a read-only dictionary; any type other than 2, 3 or 4 gives null.
     */
    public static FileDictionary load(int type, ReadContext context, File writeLocation)
            throws IOException {
        switch (type) {
        case 2:
            return new TrieFileDictionary(writeLocation, context, type);
        case 3:
            return new HashFileDictionary(writeLocation, context, type);
        case 4:
            return new SuffixArray(writeLocation, context, type);
        default:
            return null;
        }
    }

    /**
     * Starts an empty writable dictionary of the given type; unknown types give null.
     */
    public static FileDictionary create(int type, File dicFile, int fileId)
            throws IOException {
        switch (type) {
        case 2:
            return new TrieFileDictionary(fileId, dicFile);
        case 3:
            return new HashFileDictionary(fileId, dicFile);
        case 4:
            return new SuffixArray(fileId, dicFile);
        default:
            return null;
        }
    }

    public abstract BaseHit[] search(String text, int limit, long flags);

    /** the entries among ids (those above 0) whose term matches a wildcard pattern, ignoring case */
    protected BaseHit[] matching(int[] ids, String pattern, int limit) {
        if (ids == null)
            return null;
        ArrayList hits = new ArrayList();
        // Stops once limit hits are found when limit is positive; non-positive ids are skipped and
        // null ids give null.
        for (int i = 0; i < ids.length && (limit <= 0 || hits.size() < limit); i++) {
            char[] t = ids[i] > 0 ? getTerm(ids[i]) : null;
            if (t != null && TextUtils.matchWildcardOptionalCase(pattern.toCharArray(), t, false, t.length)) {
                BaseHit hit = new BaseHit(ids[i]);
                hit.term = new String(t);
                loadCounts(hit);
                hits.add(hit);
            }
        }
        return (BaseHit[]) hits.toArray(new BaseHit[hits.size()]);
    }

    /**
     * Terms with a common prefix ratio to text of at least commonLimit are collected, scanning
     * only the run of terms whose first half matches text ignoring case. Text shorter than prefix,
     * or a first half found nowhere, falls back to an exact lookup.
     */
    public BaseHit[] fuzzyFind(String text, int prefix, float commonLimit,
            int limit) {
        int n = text.length();
        if (n < prefix) {
            BaseHit hit = getEntry(text);
            if (hit != null) {
                BaseHit[] result = new BaseHit[1];
                result[0] = hit;
                return result;
            }
            return null;
        }
        ArrayList matches = new ArrayList();

        // search for start in dictionary and scan to the position
        int key_len = n / 2;
        // Only the first key_len = n / 2 chars are searched, e.g. 3 of "planet", so variants in
        // the second half can still be found.
        char[] key = CaseFolding.toLowerString(text).toCharArray();
        // ignoreCase true here, unlike indexOfChars; the result is a 1-based id or negative.
        int start = searchFrom(key, 0, key_len, 0, wordCount - 1, true);
        int last = 0;
        if (start < 0) {
            BaseHit hit = getEntry(text);
            if (hit != null) {
                BaseHit[] result = new BaseHit[1];
                result[0] = hit;
                return result;
            }
            return null;
        }
        // Repeats the search with the upper bound just below the last hit until it fails or
        // returns the same id, so last ends as the earliest id found; e.g. hits at 12 then 9, then
        // a miss in 0..7, leave last at 9.
        while (start > 0 && start != last) {
            last = start;
            start = start > 1 ? searchFrom(key, 0, key_len, 0, start - 2, true) : -1;
        }

        TermBuffer temp = new TermBuffer(this, 16);
        decodeTerm(last, temp);
        int next = last;
        char[] searchfor = text.toCharArray();
        for (int i = next; i <= wordCount; i++) {
            // apply match ratio limit
            if (TextUtils.commonPrefixRatio(temp.chars, 0, temp.len, searchfor, 0,
                    searchfor.length) >= commonLimit) {
                BaseHit hit = new BaseHit(i);
                hit.term = new String(temp.chars, 0, temp.len);
                loadCounts(hit);
                matches.add(hit);
                if (limit > 0 && matches.size() >= limit)
                    break;
            }
            // Ends the scan once the term's first key_len chars stop matching text ignoring case;
            // checked after the ratio test so the boundary term itself may still be added.
            if (TextUtils.compareRegionIgnoreCaseStrict(searchfor, 0, key_len,
                    temp.chars, 0, key_len) != 0)
                break;
            if (i == wordCount)
                break;
            // next
            int start2 = termStarts[i];
            int end = termStarts[i + 1];
            int n1 = termBytes[start2++];
            if (n1 == 0) {
                temp.chars[0] = CaseFolding.canonical[temp.chars[0]];
            }
            else {
                int len = n1 - 1 + (end - start2);
                temp.ensureCapacity(len);
                System.arraycopy(termBytes, start2, temp.chars, n1 - 1, end - start2);
                temp.len = len;
            }
        }
        if (matches.size() > 0)
            return (BaseHit[]) matches
                    .toArray(new BaseHit[matches.size()]);
        return null;
    }

    /**
     * Exact, case-sensitive; the returned term is the given text.
     */
    public BaseHit getEntry(String text) {
        int index = indexOf(text);
        if (index < 0) {
            return null;
        }
        BaseHit hit = new BaseHit(index);
        hit.term = text;
        loadCounts(hit);
        return hit;
    }

    /**
     * A failed delete is only logged, not thrown.
     */
    public void delete() {
        if (!dictFile.delete())
            Logger.error(logName, 1, "Unable to delete dictionary: " + dictFile);
    }

    /**
     * Layout written in order: header, wordCount, docBits, postBits, term chars, term offsets, doc
     * counts, entry ids, first docs; the reading constructor reads the same order.
     */
    public void save() throws IOException {
        if (!writable)
            return;

        // Clamped to 32 bits, so loadCounts reads entry ids back at no more than 32 bits each.
        postBits = BitStream.bitsNeededLong(maxId) + 1;
        if (postBits > 32) {
            postBits = 32;
        }

        file = new RandomAccessFile(dictFile, "rw");

        file.writeUTF(dictionaryHeader);
        file.writeInt(wordCount);
        file.writeInt(docBits);
        file.writeInt(postBits);

        BitStream stream = new BitStream();

        // compress and write terms

        termBytes = new char[termBuffer.length()];
        termBuffer.getChars(0, termBuffer.length(), termBytes, 0);
        stream.writeChars(termBytes);
        stream.writeTo(file);
        // allow GC to reclaim memory
        termBytes = null;
        stream.reset();

        // write block starts
        blockStarts.add(new Integer(termBuffer.length()));
        // The offsets are written as differences plus one; the reading constructor subtracts the
        // one and sums them back.
        int last = 0;
        stream.writeCount(blockStarts.size());
        for (Iterator iter = blockStarts.iterator(); iter.hasNext();) {
            int next = ((Integer) iter.next()).intValue();
            stream.writeValue(next - last + 1);
            last = next;
        }
        stream.writeTo(file);
        stream.reset();

        // write doc counts
        docCounts.writeTo(file);

        // write entry ids
        for (Iterator iter = entryIds.iterator(); iter.hasNext();) {
            Long id = (Long) iter.next();
            // Each entry id is written at the same postBits width so loadCounts can seek to id *
            // postBits.
            stream.writeLongBits(id.longValue(), postBits);
        }
        stream.writeTo(file);
        // write doc ids
        docIds.writeTo(file);
    }

    /**
     * Returns a memory estimate in bytes, which the reading constructor adds to its total.
     */
    protected abstract int readIndex(DataInput input) throws IOException;

    /**
     * term is 1-based and becomes 0-based here; afterwards term also names the previous term's
     * 1-based id, which the recursive calls use. Recursion goes back at most three levels because
     * each block starts with marker 1.
     */
    protected int decodeTerm(int term, TermBuffer b) {
        term -= 1;
        int start = termStarts[term];
        int end = termStarts[term + 1];

        char n = termBytes[start++];
        // When b already holds text, it is assumed to be the previous term, as in the forward
        // scans.
        if (n == 0) {
            // buffer empty: decode the preceding term first
            if (b.len == 0)
                decodeTerm(term, b);
            b.chars[0] = CaseFolding.canonical[b.chars[0]];
            return b.len; // length
        }
        // Stored suffix chars plus the n - 1 chars shared with the previous term.
        int len = n - 1 + (end - start);
        b.ensureCapacity(len);
        if (n == 1) { // no compression
            b.len = len;
            System.arraycopy(termBytes, start, b.chars, 0, len);
            return len;
        }

        // Fills b with the previous term first so its first n - 1 chars stay in place and only the
        // suffix is overwritten.
        decodeTerm(term, b); // decode preceding

        // combine
        System.arraycopy(termBytes, start, b.chars, n - 1, end - start);
        b.len = len;
        return len;
    }

    public char[] getTerm(int term) {
        // termBytes is null on a dictionary still being built, so no term can be decoded there.
        if (term <= 0 || term > wordCount || termBytes == null)
            return null;
        TermBuffer b = new TermBuffer(this, 16);
        int len = decodeTerm(term, b);
        char[] t = new char[len];
        System.arraycopy(b.chars, 0, t, 0, len);
        return t;
    }

    /**
     * first and last are 0-based positions; a hit is returned as a 1-based id, a miss unchanged.
     */
    protected int searchFrom(char[] text, int off, int len, int first,
            int last, boolean ignoreCase) {
        // do regular binary search first
        int start = binarySearch(termBytes, termStarts, text, off, len, first,
                last, ignoreCase);
        return start < 0 ? start : start + 1;
    }

    protected int indexOfChars(char[] text) {
        return searchFrom(text, 0, text.length, 0, wordCount - 1, false);
    }

    /**
     * Returns the 0-based position on a hit, -1 if terms are not loaded, or -(p) - 1 for the first
     * position p that sorts after text, so searchFrom's caller gets minus that term's 1-based id.
     */
    protected static int binarySearch(char[] termBytes, int[] termStarts,
            char[] text, int off, int len, int first, int last,
            boolean ignoreCase) {
        // look in checkpoints first
        int cmp = 0;
        int i = 0;
        int start = 0, end = 0;
        if (termBytes == null)
            return -1; // return -1 if terms are not available - to match the
        // contract of binary search

        while (last >= first) {
            int mid = (first + last) / 2;
            // Only block-start terms, which are stored whole, are compared in the loop, e.g. mid 6
            // compares position 4.
            i = mid - mid % 4; // i is the checkpoint just before mid
            start = termStarts[i] + 1; // + 1 - skip uncompressed flag
            end = (termStarts[i + 1]);
            cmp = TextUtils.compareRegionFolded(text, off, len,
                                            termBytes, start, end, ignoreCase);
            if (cmp < 0)
                last = mid - 1;
            else if (cmp > 0)
                first = mid + 1;
            else
                return i;
        }
        // binary search failed - check the previous checkpoint
        if (cmp < 0) {
            // text sorts before the very first term, so -1 means insertion at id 1.
            if (i == 0)
                return -1;
            i = i - 4;
            start = termStarts[i] + 1;
            end = termStarts[i + 1];
        }
        // now linear search next 4
        int bufLen = end - start;
        char[] readBuf = new char[bufLen];
        System.arraycopy(termBytes, start, readBuf, 0, bufLen);
        // Scans the up to three compressed terms after checkpoint i, stopping at the last real
        // term since termStarts ends with an end offset.
        int m = i + 4;
        if (m > termStarts.length - 1)
            m = termStarts.length - 1;
        for (i++; i < m; i++) {
            start = termStarts[i];
            end = termStarts[i + 1];
            int b = termBytes[start++];
            // if 0, fold the first character of readBuf
            if (b == 0) {
                readBuf[0] = CaseFolding.canonical[readBuf[0]];
            }
            else {
                // Length is the n - 1 shared chars plus the suffix; readBuf grows when needed but
                // keeps any longer leftover chars beyond bufLen.
                bufLen = end - start + b - 1;
                if (bufLen > readBuf.length)
                    readBuf = TextUtils.copyCharArray(readBuf, bufLen);
                System.arraycopy(termBytes, start, readBuf, b - 1, end - start);
            }
            cmp = TextUtils.compareRegionFolded(text, off, len, readBuf, 0, bufLen,
                    ignoreCase);
            if (cmp == 0) {
                return i;
            }
            else if (cmp < 0) {
                return -i - 1;
            }
        }

        // text sorts after every term in the block, so the insertion point is the next block
        // start.
        return -m - 1;
    }

    /**
     * The three streams share read cursors, so seek and read pairs run under one lock taken on
     * docCounts.
     */
    protected void loadCounts(BaseHit hit) {
        int id = hit.id - 1;

        synchronized (docCounts) {
            docCounts.seek(id * docBits);
            hit.docCount = docCounts.readBits(
                    docBits);

            // get entry id
            postOffsets.seek(id * postBits);
            hit.entryId = postOffsets.readLongBits(postBits);

            // get first doc
            docIds.seek(id * docBits);
            hit.firstDoc = docIds.readBits(docBits);
        }
    }

    /**
     * Leaves every field unset for subclasses that build their own state.
     */
    protected FileDictionary() {
        super();
    }

    /**
     * The whole file is read into memory and closed before returning; id is stored as offset.
     */
    public FileDictionary(File dicFile, ReadContext context, int id)
            throws IOException {
        dictFile = dicFile;
        offset = id;
        this.context = context;
        writable = false;
        long time = System.currentTimeMillis();
        file = new RandomAccessFile(dicFile, "r");
        // A wrong header closes the file and throws, so no half-loaded dictionary is returned.
        if (!file.readUTF().equals(dictionaryHeader)) {
            Logger.error(logName, 1, "Incorrect file for dictionary: " + dicFile);
            file.close();
            throw new IOException("Incorrect dictionary file");
        }
        wordCount = file.readInt();
        docBits = file.readInt();
        postBits = file.readInt();

        int memSize = 0; // estimate of memory

        BitStream stream = new BitStream(file);
        Logger.log(logName, 10, "Comp term bytes:  "+stream.bitLength()/8 +" " +
                            (float)stream.bitLength()/8/1024/1024);
        termBytes = stream.readChars();
        memSize = termBytes == null ? 0 : termBytes.length*2;
        Logger.log(logName, 10, "Term bytes:       "+memSize+" "+(float)memSize/1024/1024);
        stream = new BitStream(file);
        // Holds wordCount + 1 offsets, the last being the end of the final term.
        termStarts = new int[stream.readCount()];
        int start = 0;
        for (int i = 0; i < termStarts.length; i++) {
            // Reverses save's delta-plus-one encoding, e.g. stored 1, 6, 4 give offsets 0, 5, 8.
            start = stream.readValue() + start - 1; // decompress
            termStarts[i] = start;
        }
        Logger.log(logName, 10, "starts bytes:     "+termStarts.length*4+" "+
                (float)termStarts.length*4/1024/1024);
        memSize += termStarts.length*4;
        // Each BitStream reads its section from the current file position, so these three must
        // stay in save's order.
        docCounts = new BitStream(file);
        postOffsets = new BitStream(file);
        docIds = new BitStream(file);

        Logger.log(logName, 10, "nDocs bytes:      "+docCounts.bitLength()/8+" "+
                    (float)docCounts.bitLength()/8/1024/1024);
        Logger.log(logName, 10, "postOff bytes:    "+postOffsets.bitLength()/8+" "+
                    (float)postOffsets.bitLength()/8/1024/1024);
        Logger.log(logName, 10, "docIDs bytes:     "+docIds.bitLength()/8+" "+
                    (float)docIds.bitLength()/8/1024/1024);

        memSize += (docCounts.bitLength()+postOffsets.bitLength()+docIds.bitLength())/8;

        Logger.log(logName, 10, "Basic bytes:      "+memSize+" "+
                (float)memSize/1024/1024);
        
        // The subclass reads from where the shared data ends; its memory estimate joins the logged
        // total.
        memSize += readIndex(file);

        Logger.log(logName, 10, "Dictionary bytes: "+memSize+" "+
                (float)memSize/1024/1024);
        file.close();
        Logger.log(logName, 10, "Dictionary load:  "+
                (System.currentTimeMillis()-time) +" ms");
    }

    static {
        // Runs once at class load; dictionaryHeader must be set before any dictionary is saved or
        // read.
        log = Logger.getInstance();
        dictionaryHeader = DictionaryFile.header;
    }
    
}
