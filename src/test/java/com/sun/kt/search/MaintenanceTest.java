/*
 * Tests index maintenance on a SearchEngine in a temporary folder: deletion, reindexing a key,
 * merge and optimize, purge, the doc key map, asynchronous merges, recovery from stale locks and
 * the expiry of replaced readers. engine() indexes synthetic documents and flushes a partition
 * after every per documents, so partition counts are predictable. found() runs a fixed set of
 * queries and returns each one's sorted key=score list, so results can be compared across merges.
 */
package com.sun.kt.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import unnamed.SimpleMapEntry;

public class MaintenanceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * n is an int field and title a string field, while body is left undeclared.
     */
    private Properties props() {
        Properties p = new Properties();
        p.setProperty("indexDir", tmp.getRoot().getPath() + "/index");
        p.setProperty("n.type", "int");
        p.setProperty("n.attributes", "s");
        p.setProperty("title.type", "string");
        p.setProperty("title.attributes", "tis");
        return p;
    }

    private SearchEngine engine(Properties p, int n) throws Exception {
        return engine(p, n, 3);
    }

    /** an engine holding docs d0..d(n-1), a partition for each flush of per documents */
    private SearchEngine engine(Properties p, int n, int per) throws Exception {
        SearchEngine e = new SearchEngine(p);
        // For example, d1 has the title "title dog" and the body "the dog and a fox fox dog".
        String[] words = {"fox", "dog", "cat", "fox fox dog", "owl"};
        for (int i = 0; i < n; i++) {
            Map m = new HashMap();
            m.put("title", "title " + words[i % 5]);
            m.put("body", "the " + words[i % 5] + " and a " + words[(i * 3) % 5]);
            m.put("n", new Integer(i));
            e.index("d" + i, m);
            // With per = 3 and n = 8 this flushes after d2 and d5, and the final flush writes d6
            // and d7, giving three partitions.
            if (i % per == per - 1)
                e.flush();
        }
        e.flush();
        return e;
    }

    private static int parts(SearchEngine e) {
        e.manager.prepare();
        // Counts the readers the manager holds after prepare().
        return e.manager.getReader().length;
    }

    /** the keys and scores of each query, sorted */
    private static List found(SearchEngine e) throws Exception {
        List all = new ArrayList();
        String[] q = {"fox", "dog <or> cat", "dog", "n < 4", "\"fox dog\""};
        for (int i = 0; i < q.length; i++) {
            List l = new ArrayList();
            // Only the third query, "dog", runs against title; the others run against body.
            for (Iterator r = e.search(q[i], i == 2 ? "title" : "body", null).getResults(0, 100).iterator(); r.hasNext();) {
                Result res = (Result) r.next();
                l.add(res.getField("dockey") + "=" + res.getScore());
            }
            Collections.sort(l);
            all.add(l);
        }
        return all;
    }

    private static String keys(List found) {
        // Strips the scores, so "[d1=0.5]" becomes "[d1]".
        return found.toString().replaceAll("=[0-9.E-]+", "");
    }

    private static List list(Iterator i) {
        List l = new ArrayList();
        while (i.hasNext())
            l.add(i.next());
        Collections.sort(l);
        return l;
    }

    @Test
    public void deletedDocumentsAreGoneAndKeysMustBeStrings() throws Exception {
        SearchEngine e = engine(props(), 3);
        e.delete("d0");
        // An unknown key in the list is accepted, but a non-String key must throw
        // SearchEngineException.
        e.delete(Arrays.asList(new String[] {"d1", "nothing"}));
        assertEquals(1, e.getNDocs());
        assertEquals(Arrays.asList(new Object[] {"d2"}), list(e.getDocumentIterator()));
        // d2's body, "the cat and a dog", has no fox.
        assertEquals(0, e.search("fox", "body", null).size());
        try {
            e.delete(Arrays.asList(new Object[] {new Integer(2)}));
            fail();
        } catch (SearchEngineException x) {
        }
        e.close();
    }

    @Test
    public void indexingAKeyAgainReplacesItsDocument() throws Exception {
        SearchEngine e = engine(props(), 3);
        Map m = new HashMap();
        m.put("body", "whale");
        // d1 is in a written partition; x is earlier in the same unwritten one
        for (int i = 0; i < 3; i++) {
            m.put("n", new Integer(10 + i));
            e.index(i == 0 ? "d1" : "x", m);
        }
        e.flush();
        // d1 now holds "whale", so "dog" is left only in d2. x was indexed twice, and the second
        // copy (n = 12) replaced the first.
        assertEquals(4, e.getNDocs());
        assertEquals(Arrays.asList(new Object[] {"d0", "d1", "d2", "x"}), list(e.getDocumentIterator()));
        assertEquals(2, e.search("whale", "body", null).size());
        assertEquals(1, e.search("dog", "body", null).size());
        Map keys = e.getDocKeyMap("n");
        assertEquals(new Integer(10), keys.get("d1"));
        assertEquals(new Integer(12), keys.get("x"));
        e.close();
    }

    @Test
    public void mergeAndOptimizeKeepDocumentsScoresAndDeletions() throws Exception {
        Properties p = props();
        p.setProperty("mergeRate", "2");
        SearchEngine e = engine(p, 8);
        List before = found(e);
        // 8 documents flushed every 3 make partitions of 3, 3 and 2; mergeRate 2 merges one pair.
        assertEquals(3, parts(e));
        assertTrue(e.merge());
        assertEquals(2, parts(e));
        assertEquals(before, found(e));
        e.optimize();
        assertEquals(1, parts(e));
        assertFalse(e.merge());
        p.setProperty("indexDir", tmp.getRoot().getPath() + "/one");
        // The same documents in a single partition must score alike.
        SearchEngine one = engine(p, 8, 8);
        assertEquals(found(one), found(e));
        one.close();
        e.delete("d0");
        e.delete("d3");
        before = found(e);
        e.close();
        // Reopening the optimized index keeps the deletions of d0 and d3; only the keys are
        // compared, without scores.
        e = new SearchEngine(props());
        e.optimize();
        assertEquals(1, parts(e));
        assertEquals(6, e.getNDocs());
        assertEquals(Arrays.asList(new Object[] {"d1", "d2", "d4", "d5", "d6", "d7"}), list(e.getDocumentIterator()));
        assertEquals(keys(before), keys(found(e)));
        e.close();
    }

    @Test
    public void mergesOfAtMostMaxMergeSizeDocuments() throws Exception {
        Properties p = props();
        p.setProperty("maxMergeSize", "6");
        SearchEngine e = engine(p, 9);
        // The 9 documents sit in three partitions of 3; merging two gives 6, and one more merge
        // would exceed maxMergeSize, so the second merge returns false.
        assertTrue(e.merge());
        assertEquals(2, parts(e));
        assertFalse(e.merge());
        e.close();
    }

    @Test
    public void purgeEmptiesTheIndex() throws Exception {
        SearchEngine e = engine(props(), 4);
        Map m = e.getDocKeyMap("title");
        e.purge();
        assertEquals(0, e.getNDocs());
        // The map taken before purge sees the empty index.
        assertEquals(0, m.size());
        assertNull(m.get("d1"));
        assertEquals(0, e.search("fox", "body", null).size());
        e.close();
        e = new SearchEngine(props());
        assertEquals(0, e.getNDocs());
        e.close();
    }

    @Test
    public void docKeyMapStaysRightAcrossAMerge() throws Exception {
        SearchEngine e = engine(props(), 6);
        Map m = e.getDocKeyMap("n");
        // Removing an entry through the map deletes that document, so deleting d3 again changes
        // nothing and leaves d1, d2 and d5.
        assertEquals(new Integer(4), m.remove("d4"));
        assertEquals(new Integer(3), m.remove("d3"));
        e.delete(Arrays.asList(new String[] {"d0", "d3"}));
        assertEquals(3, m.size());
        assertTrue(m.entrySet().contains(new SimpleMapEntry("d5", new Integer(5))));
        assertFalse(m.entrySet().contains(new SimpleMapEntry("d4", new Integer(4))));
        assertTrue(e.merge());
        assertEquals(3, m.size());
        assertNull(m.get("d4"));
        List entries = new ArrayList();
        Map expected = new HashMap();
        for (int i : new int[] {1, 2, 5}) {
            entries.add(new SimpleMapEntry("d" + i, new Integer(i)));
            expected.put("d" + i, new Integer(i));
        }
        assertEquals(entries, new ArrayList(m.entrySet()));
        assertEquals(new HashSet(expected.entrySet()), new HashSet(m.entrySet()));
        e.close();
    }

    @Test
    public void deletionDuringAnAsynchronousMergeIsKept() throws Exception {
        Properties p = props();
        p.setProperty("asyncMerges", "true");
        p.setProperty("mergeRate", "2");
        SearchEngine e = engine(p, 60);
        assertTrue(parts(e) < 20);
        // the last merges are still running: the deletions and optimize() come in between
        for (int i = 0; i < 60; i += 7)
            e.delete("d" + i);
        e.optimize();
        assertEquals(1, parts(e));
        assertEquals(51, e.getNDocs());
        assertEquals(51, list(e.getDocumentIterator()).size());
        assertEquals(0, e.search("n = 7", "body", null).size());
        assertEquals(1, e.search("n = 8", "body", null).size());
        e.close();
    }

    @Test
    public void recoverDropsStaleLocksAndHalfWrittenPartitions() throws Exception {
        SearchEngine e = engine(props(), 6);
        e.close();
        File dir = new File(tmp.getRoot(), "index");
        // Two stale locks and a partition file with no partition; recover must remove 99.post and
        // let a merge run.
        for (String f : new String[] {"active.lock", "merge.lock", "99.post"})
            new File(dir, f).createNewFile();
        e = new SearchEngine(props());
        e.recover();
        assertFalse(new File(dir, "99.post").exists());
        assertTrue(e.merge());
        assertEquals(6, e.getNDocs());
        e.close();
    }

    @Test
    public void recoverDropsStaleLocksInTheLockDirectory() throws Exception {
        Properties p = props();
        File locks = tmp.newFolder("locks");
        p.setProperty("lockDir", locks.getPath());
        SearchEngine e = engine(p, 6);
        e.close();
        for (String f : new String[] {"active.lock", "merge.lock"})
            new File(locks, f).createNewFile();
        e = new SearchEngine(p);
        e.recover();
        assertTrue(e.merge());
        e.close();
    }

    @Test
    public void theCleanerExpiresReplacedReaders() throws Exception {
        SearchEngine e = engine(props(), 6);
        e.search("fox", "body", null);
        Map m = new HashMap();
        m.put("body", "fox");
        e.index("x", m);
        e.flush();
        e.optimize();
        // The test polls up to 50 × 100 ms for each file. 1.removed must wait until the second
        // search replaces the reader the first search opened. The five fox documents are d0, d1,
        // d3, d5 and x.
        File[] removed = {new File(tmp.getRoot(), "index/1.removed"), new File(tmp.getRoot(), "index/3.removed")};
        for (int n = 0; n < 50 && !removed[1].exists(); n++)
            Thread.sleep(100);
        assertTrue(removed[1].exists());
        assertFalse(removed[0].exists());
        e.search("fox", "body", null);
        for (int n = 0; n < 50 && !removed[0].exists(); n++)
            Thread.sleep(100);
        assertTrue(removed[0].exists());
        assertEquals(5, e.search("fox", "body", null).size());
        e.close();
    }
}
