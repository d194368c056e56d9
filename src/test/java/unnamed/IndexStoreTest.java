/*
 * Drives the indexing store by hand: a WordBreakTokenizer feeds a PostingsIndexer that writes into
 * a CacheStore, with documents sent as the pipeline's event sequences. The store is shut down and
 * reopened, then postings, stored fields and document keys are read back through ReadContext
 * partitions. With a budget of 1, each document gets its own partition. Other tests cover a lock
 * handed between threads, the MetaFile field table, lock cleanup after failures, and IndexWriter
 * ranges.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IndexStoreTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Field definitions used in the events. Title is never announced to the pipeline, yet its
     * words are indexed and found.
     */
    static final FieldInfo BODY = new FieldInfo("body", 3, 5);
    static final FieldInfo TITLE = new FieldInfo("title", 3, 5);
    static final FieldInfo NUM = new FieldInfo("num", 4, 1);

    /** one field value, as Pipeline.handleField passes it */
    static void field(WordBreakTokenizer tok, FieldInfo f, String value) {
        tok.emit(3, 33, 0, 0, f);
        tok.characters(value.toCharArray(), 0, value.length(), 0);
        tok.finish();
        tok.emit(4, 33, 0, 0, null);
    }

    /** one document with a tokenized field and a saved int field, as Pipeline.indexDoc sends it */
    static void doc(WordBreakTokenizer tok, String key, FieldInfo f, String text, int num) {
        // The key opens the document, followed by the text field and the saved number field; the
        // event after finish carries the text length as a Long.
        tok.emit(3, 1, 0, 0, key);
        field(tok, f, text);
        field(tok, NUM, "" + num);
        tok.finish();
        tok.emit(1, 5, 0, 0, new Long(text.length()));
        tok.emit(4, 1, 0, 0, null);
    }

    static WordBreakTokenizer pipeline(CacheStore store, int budget) {
        // With a budget of 1 << 20 all documents land in one partition; with 1, each document gets
        // its own.
        PostingsIndexer indexer = new PostingsIndexer(null, 2, store, budget);
        WordBreakTokenizer tok = new WordBreakTokenizer(indexer, false, true, false);
        tok.emit(1, 8, 0, 0, BODY);
        tok.emit(1, 8, 0, 0, NUM);
        return tok;
    }

    /**
     * Looks the term up, walks the cursor over its postings, and returns the document ids in
     * cursor order.
     */
    static int[] docs(ReadContext rc, String term) {
        Cursor c = rc.postingsFor(rc.findTerm(term)).search(null, null);
        List found = new ArrayList();
        while (c.next())
            found.add(new Integer(c.getDocId()));
        int[] ids = new int[found.size()];
        for (int i = 0; i < ids.length; i++)
            ids[i] = ((Integer) found.get(i)).intValue();
        return ids;
    }

    @Test
    public void indexedDocumentsAreReadBackAfterReopening() throws Exception {
        String dir = tmp.getRoot().getPath();
        CacheStore store = CacheStore.open(dir, 1, true, null);
        WordBreakTokenizer tok = pipeline(store, 1 << 20);
        doc(tok, "doc-1", BODY, "Big cats purr", 7);
        doc(tok, "doc-2", TITLE, "Big dogs", 42);
        tok.emit(1, 7, 0, 0, null);
        tok.emit(1, 4, 0, 0, null);
        store.shutdown();

        store = CacheStore.open(dir, 1, false, null);
        assertEquals(2, store.documentCount());
        ReadContext[] parts = store.getReader();
        assertEquals(1, parts.length);
        ReadContext rc = parts[0];
        assertArrayEquals(new int[] {1, 2}, docs(rc, "Big"));
        // big finds the same documents as Big, while Dogs finds nothing even though dogs was
        // indexed.
        assertArrayEquals(new int[] {1, 2}, docs(rc, "big"));
        assertArrayEquals(new int[] {1}, docs(rc, "cats"));
        assertArrayEquals(new int[] {2}, docs(rc, "dogs"));
        assertNull(rc.findTerm("Dogs"));
        assertEquals(new Integer(7), rc.getStoredField("num", 1));
        assertEquals(new Integer(42), rc.getStoredField("num", 2));
        assertEquals(2, rc.findHit("doc-2").getDocNumber());
        assertNull(rc.findHit("doc-3"));
        // each document's field ranges are its own (IndexWriter.startBlock flushes the previous one first)
        int body = store.metaFile.getId("body"), title = store.metaFile.getId("title");
        // Three body words in document 1 give 1, 3 and the body id; two title words in document 2
        // give 1, 2 and the title id.
        assertArrayEquals(new int[] {1, 3, body}, rc.positionsOf(1));
        assertArrayEquals(new int[] {1, 2, title}, rc.positionsOf(2));
        store.shutdown();
    }

    @Test
    public void aSmallBudgetWritesSeveralPartitions() throws Exception {
        String dir = tmp.getRoot().getPath();
        CacheStore store = CacheStore.open(dir, 1, true, null);
        WordBreakTokenizer tok = pipeline(store, 1);
        doc(tok, "a", BODY, "one", 1);
        doc(tok, "b", BODY, "two", 2);
        doc(tok, "c", BODY, "three one", 3);
        tok.emit(1, 4, 0, 0, null);
        store.shutdown();

        store = CacheStore.open(dir, 1, false, null);
        ReadContext[] parts = store.getReader();
        // Each partition numbers its single document from 1 and holds only that document's terms,
        // so the second partition lacks one.
        assertEquals(3, parts.length);
        assertEquals(3, store.documentCount());
        String[] keys = {"a", "b", "c"}, words = {"one", "two", "three"};
        for (int i = 0; i < 3; i++) {
            assertEquals(1, parts[i].docCount);
            assertEquals(1, parts[i].findHit(keys[i]).getDocNumber());
            assertEquals(new Integer(i + 1), parts[i].getStoredField("num", 1));
            assertArrayEquals(new int[] {1}, docs(parts[i], words[i]));
        }
        assertNull(parts[1].findTerm("one"));
        store.shutdown();
    }

    @Test
    public void aDocumentSourceSavesEachKeyOnce() throws Exception {
        File trec = tmp.newFile("a.trec");
        FileWriter w = new FileWriter(trec);
        w.write("<DOC><DOCNO>T-1</DOCNO>one</DOC><DOC><DOCNO>T-2</DOCNO>two</DOC>");
        w.close();
        CacheStore store = CacheStore.open(tmp.getRoot().getPath(), 1, true, null);
        PostingsIndexer indexer = new PostingsIndexer(null, 2, store, 1 << 20);
        // The DOCNO values of the TREC file become each document's saved dockey, read back as T-1
        // and T-2.
        new MessageHandler(null, indexer).createHandle(new DocumentSource(trec.getPath())).process();
        indexer.handle(1, 4, 0, 0, null);
        store.prepare();
        ReadContext rc = store.getReader()[0];
        assertEquals("T-1", rc.getStoredField("dockey", 1));
        assertEquals("T-2", rc.getStoredField("dockey", 2));
        store.shutdown();
    }

    @Test
    public void aLockHeldByOneThreadIsRefusedToAnotherUntilTraded() throws Exception {
        // The second acquire comes from another thread and must fail with DataException. tradeLock
        // then moves the hold to that thread, after which the current thread can no longer trade
        // it.
        final LockFile lock = new LockFile(tmp.newFile("x"), 2, 10);
        lock.acquire();
        final Exception[] result = new Exception[1];
        Thread other = new Thread() {
            public void run() {
                try {
                    lock.acquire();
                } catch (Exception e) {
                    result[0] = e;
                }
            }
        };
        other.start();
        other.join();
        assertTrue(result[0] instanceof DataException);

        lock.tradeLock(Thread.currentThread(), other);
        assertTrue(lock.isHeldBy(other));
        assertFalse(lock.isHeldBy(Thread.currentThread()));
        try {
            lock.tradeLock(Thread.currentThread(), other);
            fail("traded a lock it does not hold");
        } catch (DataException e) {
        }
    }

    @Test
    public void theFieldTableIsSavedAndLoaded() throws Exception {
        File file = new File(tmp.getRoot(), "meta");
        MetaFile meta = new MetaFile(file);
        // Ids start at 1 and names ignore case, so title returns the id already given to Title.
        assertEquals(1, meta.defineField("Title", 5));
        assertEquals(2, meta.defineField("num", 1));
        assertEquals(1, meta.defineField("title", 5));

        // Defining fields writes the table, so a second MetaFile on the same file loads both
        // fields.
        MetaFile loaded = new MetaFile(file);
        loaded.load();
        assertEquals(2, loaded.size());
        assertEquals(1, loaded.getId("TITLE"));
        assertEquals("num", loaded.getName(2));
        assertEquals(1, loaded.getTypeOf("num"));
        // An unknown name gives 0.
        assertEquals(0, loaded.getId("other"));
    }

    @Test
    public void aTruncatedFieldTableLeavesItsLockFree() throws Exception {
        // The empty file is read as a truncated table. Both defineField and incrementVersion must
        // throw IOException, and meta.lock must be gone after each attempt.
        MetaFile meta = new MetaFile(tmp.newFile("meta"));
        for (int i = 0; i < 2; i++) {
            try {
                if (i == 0)
                    meta.defineField("title", 5);
                else
                    meta.incrementVersion();
                fail("read a truncated field table");
            } catch (IOException e) {
            }
            assertFalse(new File(tmp.getRoot(), "meta.lock").exists());
        }
    }

    @Test
    public void aMergeThatFailsGivesTheActiveLockBack() throws Exception {
        String dir = tmp.getRoot().getPath();
        CacheStore store = CacheStore.open(dir, 1, true, null);
        WordBreakTokenizer tok = pipeline(store, 1);
        doc(tok, "a", BODY, "one", 1);
        doc(tok, "b", BODY, "two", 2);
        tok.emit(1, 4, 0, 0, null);
        // Reading the document keys first builds the key map the merge would update. After execute
        // fails, active.lock must still have been released.
        store.getDocKeys("num");
        MergeTask merge = store.createMerge(store.nextMergeId());
        // the partitions go while the merge runs, so the key map has none of them to replace
        store.purge();
        merge.execute();
        assertFalse(new File(dir, "active.lock").exists());
        store.shutdown();
    }

    @Test
    public void theIndexFileHoldsDocumentsNeverStarted() throws Exception {
        IndexWriter writer = new IndexWriter(new MetaFile(new File(tmp.getRoot(), "meta")));
        writer.startBlock(1);
        // Passes if the index file can be written for a block that never received a document.
        writer.writeIndexFile(new File(tmp.getRoot(), "1.fields"), 1500);
    }

    @Test
    public void aFieldWhoseWordsAreAllAtPositionZeroKeepsItsRange() throws Exception {
        IndexWriter writer = new IndexWriter(new MetaFile(new File(tmp.getRoot(), "meta")));
        writer.startBlock(1);
        writer.allocateIndex(new FieldInfo("body", 3, 5));
        BaseHit hit = new BaseHit();
        hit.postings = new WordEntry();
        // The block's only word is at position 0, and the body range must still be recorded.
        writer.addEntry(hit, 0);
        int next = writer.allocateIndex(new FieldInfo("title", 3, 5));
        writer.processQueue(); // the body group is flushed into the title group
        writer.processQueue();
        assertEquals(1, writer.ranges[next].rangeCount);
        BitStream range = BitStream.wrap(writer.ranges[next].buffer);
        assertEquals(1, range.readCount()); // first position 0, plus one
        assertEquals(1, range.readCount()); // one position long
    }
}
