/*
 * Builds a four-term FileDictionary and small taxonomy files by hand, then tests TaxonomyReader
 * navigation, merging, and HourglassView. setUp runs once and fills the shared static dict and
 * tax, which most tests read. write lays out what TaxonomyReader opens: a banner, a concept count,
 * a placeholder long, each concept's bits, and then the id and position streams. The placeholder
 * is patched afterwards with the offset where those streams begin.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A small taxonomy, _TOP_ > animal > dog > puppy and animal > cat, whose concept
 * ids are the entry ids of a term dictionary: animal 1, cat 2, dog 3,
 * puppy 4. Children are in row 2 and parents in row 3.
 */
public class TaxonomyTest {

    static FileDictionary dict;
    static TaxonomyReader tax;

    static File temp(String suffix) throws IOException {
        File f = File.createTempFile("taxonomy", suffix);
        f.deleteOnExit();
        return f;
    }

    static Concept concept(int id, int[] children, int[] parents) {
        Concept c = new Concept(id);
        for (int i = 0; i < children.length; i++)
            c.add(2, children[i]);
        for (int i = 0; i < parents.length; i++)
            c.add(3, parents[i]);
        return c;
    }

    /** write the concepts, sorted by id, in the layout that merge writes */
    static TaxonomyReader write(Concept[] cs, FileDictionary lookup) throws IOException {
        File f = temp(".tax");
        RandomAccessFile out = new RandomAccessFile(f, "rw");
        out.writeUTF(TaxonomyBase.banner);
        long header = out.getFilePointer();
        out.writeInt(cs.length);
        // Placeholder for the index offset, which is only known once every concept body has been
        // written.
        out.writeLong(0);
        BitStream ids = new BitStream(), positions = new BitStream();
        for (int i = 0; i < cs.length; i++) {
            ids.writeCount(cs[i].id);
            // The position is taken before the concept's bits are written, so it points at the
            // start of that concept.
            positions.writeLong(out.getFilePointer());
            cs[i].toBits().writeAllTo(out);
        }
        long index = out.getFilePointer();
        ids.writeAllTo(out);
        positions.writeAllTo(out);
        // header + 4 skips the count int to reach the placeholder long.
        out.seek(header + 4);
        out.writeLong(index);
        out.close();
        return new TaxonomyReader(f, null, lookup, 8);
    }

    @BeforeClass
    public static void setUp() throws IOException {
        File df = temp(".dict");
        FileDictionary w = FileDictionary.create(2, df, 1000);
        String[] terms = { "animal", "cat", "dog", "puppy" };
        for (int i = 0; i < terms.length; i++) {
            BaseHit h = new BaseHit(i + 1);
            h.term = terms[i];
            // Doc counts are 10 per step: animal 10, cat 20, dog 30, puppy 40. The hourglass test
            // depends on these numbers.
            h.docCount = 10 * (i + 1);
            h.firstDoc = 1;
            h.entryId = i + 1;
            w.add(h);
        }
        w.save();
        dict = FileDictionary.load(2, null, df);
        tax = write(new Concept[] {
                concept(0, new int[] { 1 }, new int[0]),
                concept(1, new int[] { 2, 3 }, new int[] { 0 }),
                concept(2, new int[0], new int[] { 1 }),
                concept(3, new int[] { 4 }, new int[] { 1 }),
                concept(4, new int[0], new int[] { 3 }) }, dict);
    }

    static String labels(BaseHit[] hits) {
        StringBuffer b = new StringBuffer();
        // A null array gives an empty string; trim drops the trailing space after the last label.
        for (int i = 0; hits != null && i < hits.length; i++)
            b.append(hits[i].getLabel()).append(' ');
        return b.toString().trim();
    }

    @Test
    public void navigatesChildrenParentsAndDescendants() {
        assertEquals("animal", labels(tax.getChildrenByPath("_TOP_")));
        // "Animal" with a capital still finds animal, as this check expects.
        assertEquals("cat dog", labels(tax.getChildrenByPath("Animal")));
        assertEquals("dog", labels(tax.getParentsByPath("puppy")));
        assertEquals("animal", labels(tax.getParents(2)));
        assertEquals(4, tax.getNode(4).id);
        assertNull(tax.getNode(7));
        assertNull(tax.getChildrenByPath("horse"));
        // The children are added as 3 then 2, but getSetTwo is expected to return them sorted as
        // {2, 3}.
        assertArrayEquals(new int[] { 2, 3 }, concept(1, new int[] { 3, 2 }, new int[0]).getSetTwo());
    }

    @Test
    public void descendantsGoDownNotUp() {
        assertEquals("cat dog puppy", labels(tax.getDescendantsByPath("animal", -1)));
        assertEquals("", labels(tax.getDescendants(4, -1)));
        assertNull(tax.getDescendants(7, -1));
    }

    @Test
    public void mergesPartitionsWithIdMapsAndSkipsAnEmptyInput() throws IOException {
        // partition 1: animal 1 > dog 2; partition 2: animal 1 > cat 2
        TaxonomyReader p1 = write(new Concept[] {
                concept(1, new int[] { 2 }, new int[0]),
                concept(2, new int[0], new int[] { 1 }) }, null);
        TaxonomyReader p2 = write(new Concept[] {
                concept(1, new int[] { 2 }, new int[0]),
                concept(2, new int[0], new int[] { 1 }) }, null);
        TaxonomyReader empty = write(new Concept[0], null);
        File out = temp(".tax");
        // Each row maps a partition's local ids to merged ids. In p1, local 2 (dog) becomes 3; in
        // p2, local 2 (cat) stays 2. The empty partition has an empty map, and the merged animal
        // (1) must list both cat and dog.
        TaxonomyReader.merge(new TaxonomyReader[] { p1, empty, p2 },
                new int[][] { { 0, 1, 3 }, {}, { 0, 1, 2 } }, out);

        TaxonomyReader merged = new TaxonomyReader(out, null, dict, 8);
        assertEquals("cat dog", labels(merged.getChildren(1)));
        assertEquals("animal", labels(merged.getParents(3)));
    }

    @Test
    public void hourglassViewCountsAndMergesPartitionsByLabel() throws IOException {
        TaxonomyReader dogs = write(new Concept[] {
                concept(1, new int[] { 3 }, new int[0]),
                concept(3, new int[] { 4 }, new int[] { 1 }) }, dict);
        TaxonomyReader cats = write(new Concept[] {
                concept(1, new int[] { 2 }, new int[0]) }, dict);
        FileDictionary[] dicts = { dict, dict };
        // The same dictionary is passed for both partitions, so counts add twice. Animal's total
        // is 2 × 10 = 20, and dog's count is 2 × 30 = 60.
        HourglassView v = HourglassView.create("Animal", 0, 2, dicts,
                new TaxonomyReader[] { dogs, cats }, false);

        assertEquals("animal", v.centerName);
        assertEquals(20, v.totalCount);
        assertTrue(v.hasData);
        ConceptNode dog = (ConceptNode) v.lowerHalf.children.get(0);
        ConceptNode cat = (ConceptNode) v.lowerHalf.children.get(1);
        assertEquals("dog", dog.label);
        assertEquals(60, dog.count);
        assertEquals("puppy", ((ConceptNode) dog.children.get(0)).label);
        assertEquals("cat", cat.label);
        // With 0 as the second argument, the upper half is expected to have no children.
        assertEquals(0, v.upperHalf.children.size());
    }

    @Test
    public void hourglassMergeToleratesAMissingHalf() {
        HourglassView both = new HourglassView(3, 1, 1, tax, new FileDictionary[] { dict });
        HourglassView up = new HourglassView(3, 1, -1, tax, new FileDictionary[] { dict });
        // up is built with -1 in place of 1. After the merge, the lower half must still hold puppy
        // and the upper half one child.
        both.merge(up);
        assertEquals("puppy", ((ConceptNode) both.lowerHalf.children.get(0)).label);
        assertEquals(1, both.upperHalf.children.size());
    }

    @Test
    public void hourglassViewClimbsToTheTop() {
        HourglassView v = HourglassView.create("animal", 1, 0, new FileDictionary[] { dict },
                new TaxonomyReader[] { tax }, false);
        assertEquals("_TOP_", ((ConceptNode) v.upperHalf.children.get(0)).label);
    }
}
