/*
 * Tests the on-disk term dictionaries and their parts. Each dictionary kind from 2 to 4 is written
 * from terms given in sorted order, loaded back, and queried by exact term, id, prefix, fuzzy
 * match and wildcard pattern. Separate tests read the bigram section written by Encoder and
 * DictionaryWriter through BigramIndex, which turns a pattern into candidate term ids, and check
 * the counts a dictionary writer keeps. Term ids start at 1 in the order the terms were added.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Iterator;

import org.junit.Test;

public class DictionaryTest {

    /**
     * Lowercase cat comes before capitalised Cat, and both before coat; in build's order the ids
     * run from 1 to 6.
     */
    private static final String[] TERMS = { "bat", "cat", "Cat", "coat", "cut", "dog" };

    /**
     * Joins the hits' terms with single spaces, so a whole result list compares as one string.
     */
    private static String terms(BaseHit[] hits) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < hits.length; i++)
            b.append(hits[i].term).append(' ');
        return b.toString().trim();
    }

    /** write a dictionary of the given kind with the terms (in order) and load it */
    private static FileDictionary build(int type, String[] terms) throws IOException {
        File f = File.createTempFile("dictionary", ".dict");
        f.deleteOnExit();
        FileDictionary d = FileDictionary.create(type, f, 100);
        for (int i = 0; i < terms.length; i++) {
            BaseHit h = new BaseHit();
            h.term = terms[i];
            // The values derive from the index: term i gets docCount i + 1, firstDoc 10 + i and
            // entryId 1000 * i. Cat (i = 2) therefore reads back as id 3 with 3, 12 and 2000.
            h.docCount = i + 1;
            h.firstDoc = 10 + i;
            h.entryId = 1000L * i;
            d.add(h);
        }
        d.save();
        return FileDictionary.load(type, null, f);
    }

    @Test
    public void eachKindFindsTermsExactlyByPrefixAndByPattern() throws IOException {
        for (int type = 2; type <= 4; type++) {
            FileDictionary d = build(type, TERMS);
            BaseHit cat = d.getEntry("Cat");
            assertEquals(3, cat.id);
            assertEquals(3, cat.docCount);
            assertEquals(12, cat.firstDoc);
            assertEquals(2000L, cat.entryId);
            assertEquals("dog", d.getEntryById(6).term);
            // ant sorts before the first term and emu after the last, so both edges of the term
            // range give null; id 7 is one past the last id.
            assertNull(d.getEntry("ant"));
            assertNull(d.getEntry("emu"));
            assertNull(d.getTerm(7));
            // Prefix search and patterns ignore case and return both cat and Cat, while fuzzy
            // matching of cats returns only cat.
            assertEquals("cat Cat", terms(d.prefixSearch("cat", -1)));
            assertEquals("cat", terms(d.fuzzyFind("cats", 2, 0.5f, -1)));
            assertEquals("dog", terms(d.fuzzyFind("dogs", 2, 0.5f, -1)));
            assertEquals("cat Cat coat cut", terms(d.search("c*t", -1, 0)));
            assertEquals("bat cat Cat", terms(d.search("?at", -1, 0)));
            assertEquals("cat Cat", terms(d.search("CAT", -1, 0)));
            // A limit of 1 keeps only the first match in term order.
            assertEquals("cat", terms(d.search("c*t", 1, 0)));
            StringBuffer all = new StringBuffer();
            for (Iterator it = d.terms(); it.hasNext();)
                all.append(it.next()).append(' ');
            assertEquals("bat cat Cat coat cut dog ", all.toString());
        }
    }

    @Test
    public void eachKindFindsNearTheFirstTermAndAnswersWildcardsOnly() throws IOException {
        for (int type = 2; type <= 4; type++) {
            FileDictionary d = build(type, new String[] { "apple", "Apple", "apply", "cat", "dog" });
            // Matching apples returns apple and apply but not Apple, and ??? matches exactly the
            // three-letter terms.
            assertEquals("apple apply", terms(d.fuzzyFind("apples", 2, 0.5f, -1)));
            assertEquals("cat dog", terms(d.search("???", -1, 0)));
        }
    }

    @Test
    public void startingWithAMissingLetterListsTheTermsAfterIt() throws IOException {
        FileDictionary d = build(2, new String[] { "b", "ca", "cu", "d" });
        // No term is c itself, yet startingWith('c') lists the terms that follow where c would
        // sit; e is past every term, so the result is null.
        assertEquals("ca cu", terms(d.startingWith('c', -1)));
        assertNull(d.startingWith('e', -1));
    }

    @Test
    public void frontCodingDecodesCaseVariants() throws IOException {
        // "cat" after "Cat" is stored whole, "Cat" after "cat" as a fold of its first letter
        FileDictionary d = build(3, new String[] { "Cat", "cat", "Cat" });
        assertEquals("Cat", new String(d.getTerm(1)));
        assertEquals("cat", new String(d.getTerm(2)));
        assertEquals("Cat", new String(d.getTerm(3)));
    }

    @Test
    public void encoderOutputReadByBigramIndexGivesTermPositions() throws IOException {
        Encoder e = new Encoder();
        String[] words = { "Banana", "cab", "nab" };
        for (int i = 0; i < words.length; i++)
            e.add(words[i].toCharArray(), 0, words[i].length(), i + 1);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        e.write(new DataOutputStream(out));
        BigramIndex index = new BigramIndex(new DataInputStream(new ByteArrayInputStream(out.toByteArray())));
        BigramEntry ab = index.findBigram('a', 'b');
        // ab occurs in cab and nab, so its entry counts 2 and its values read 2 then 1, matching
        // terms 2 and 3.
        assertEquals(2, ab.count);
        assertEquals(2, ab.bits.readValue());
        assertEquals(1, ab.bits.readValue());
        assertEquals(1, index.findBigram('\0', 'b').count);
        // The count is per term, not per occurrence: an appears twice in Banana but counts 1. xy
        // has no entry and gives null.
        assertEquals(1, index.findBigram('a', 'n').count);
        assertNull(index.findBigram('x', 'y'));
        assertArrayEquals(new int[] { 2, 3 }, index.findPositions("*ab".toCharArray()));
        // the positions of "b" at a term's end stop at 3, so term 4 ("abc") is ruled out
        e = new Encoder();
        words = new String[] { "xb", "yb", "ab", "abc" };
        for (int i = 0; i < words.length; i++)
            e.add(words[i].toCharArray(), 0, words[i].length(), i + 1);
        out.reset();
        e.write(new DataOutputStream(out));
        index = new BigramIndex(new DataInputStream(new ByteArrayInputStream(out.toByteArray())));
        assertArrayEquals(new int[] { 3, -1 }, index.findPositions("ab".toCharArray()));
    }

    @Test
    public void dictionaryWriterOutputReadBackThroughItsBigramSection() throws IOException {
        BaseHit[] hits = new BaseHit[TERMS.length];
        for (int i = 0; i < hits.length; i++) {
            hits[i] = new BaseHit(i + 1);
            hits[i].term = TERMS[i];
            hits[i].docCount = i % 2; // terms with documents but no postings offset are left out
        }
        File f = File.createTempFile("dictionary", ".dw");
        f.deleteOnExit();
        // With docCount i % 2, cat, coat and dog get 1 and the others get 0. c?t would match cat,
        // Cat and cut, and with cat left out the bigram section gives 3 and 5.
        new DictionaryWriter(1).writeDictionary(f, hits, 4, 0);
        RandomAccessFile in = new RandomAccessFile(f, "r");
        assertEquals(DictionaryFile.header, in.readUTF());
        // After the header string the test skips fixed bytes, reads the offset of the later
        // sections, and skips two streams to reach the bigram index.
        in.skipBytes(12);
        in.seek(in.readLong());
        BitStream.skipStream(in);
        BitStream.skipStream(in);
        assertArrayEquals(new int[] { 3, 5 }, new BigramIndex(in).findPositions("c?t".toCharArray()));
        in.close();
    }

    @Test
    public void dictionaryWriterKeepsDocumentCountsAboveTheCategoryCount() throws IOException {
        BaseHit[] hits = { new BaseHit(1) };
        hits[0].term = "cat";
        hits[0].docCount = 100;
        File f = File.createTempFile("dictionary", ".dw");
        f.deleteOnExit();
        new DictionaryWriter(1).writeDictionary(f, hits, 4, 0);
        RandomAccessFile in = new RandomAccessFile(f, "r");
        in.readUTF();
        in.skipBytes(8);
        // The width of document counts comes from the header. The test follows the offset stored
        // in the block to the term's record, where the full count of 100 must fit in that width.
        int countBits = in.readInt();
        in.skipBytes(8);
        BitStream block = new BitStream(in);
        block.seek(4 * 32);
        block.seek(block.readBits(32));
        assertEquals(100, block.readBits(countBits));
        in.close();
    }

    @Test
    public void resizedArraysKeepTheirElements() {
        // resizeArrayCopy keeps the element type, so the casts succeed. It pads a longer copy with
        // zeros and truncates a shorter one.
        assertArrayEquals(new int[] { 1, 2, 0 }, (int[]) TextUtils.resizeArrayCopy(new int[] { 1, 2 }, 3));
        assertArrayEquals(new String[] { "a" }, (String[]) TextUtils.resizeArrayCopy(new String[] { "a", "b" }, 1));
    }
}
