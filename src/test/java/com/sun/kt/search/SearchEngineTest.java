/*
 * Exercises the search engine end to end in a temporary index directory. Each test builds an
 * engine from the same property set, indexes map-shaped documents under string keys, and flushes
 * or closes so the writes reach disk. It then checks searches, result fields, ranking, sorting,
 * field weighting, queued pipelines and passage highlighting. Closing and then constructing a new
 * engine on the same properties reopens the stored index, which is how persistence is checked.
 */
package com.sun.kt.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SearchEngineTest {

    /**
     * Gives every test its own empty folder, removed afterwards, so the index path built in props
     * never holds another test's documents.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Declares title and tags as strings and price as an int; body is left undeclared, yet the
     * tests show its words are still searchable. A new Properties on each call lets a test remove
     * or add keys without affecting the others.
     */
    private Properties props() throws Exception {
        Properties p = new Properties();
        p.setProperty("indexDir", tmp.getRoot().getPath() + "/index");
        p.setProperty("indexName", "test");
        p.setProperty("title.type", "string");
        p.setProperty("title.attributes", "tis");
        p.setProperty("tags.type", "string");
        p.setProperty("tags.attributes", "tis");
        p.setProperty("price.type", "int");
        p.setProperty("price.attributes", "s");
        return p;
    }

    /**
     * Builds a document with undeclared body text and an Integer price, the type that getRawField
     * hands back for the int-declared price.
     */
    private static Map doc(String title, String body, int price) {
        Map m = new HashMap();
        m.put("title", title);
        m.put("body", body);
        m.put("price", new Integer(price));
        return m;
    }

    /**
     * Returns the dockey of each of the first 100 hits in result order, which covers these small
     * indexes and lets ranking and sorting be compared as whole lists.
     */
    private static List keys(ResultSet rs) throws Exception {
        List keys = new ArrayList();
        for (Iterator i = rs.getResults(0, 100).iterator(); i.hasNext();)
            keys.add(((Result) i.next()).getField("dockey"));
        return keys;
    }

    @Test
    public void indexedDocumentsAreFoundAfterReopening() throws Exception {
        SearchEngine e = new SearchEngine(props());
        e.index("a", doc("Red fox", "the fox runs", 30));
        e.index("b", doc("Lazy dog", "the dog sleeps", 10));
        // Closing before reopening is what lets the second engine see both documents; getNDocs
        // counts all of them, while the search for fox matches only a.
        e.close();
        e = new SearchEngine(props());
        assertEquals(2, e.getNDocs());
        assertEquals("test", e.getName());
        ResultSet rs = e.search("fox", "body", null);
        assertEquals(1, rs.size());
        // size counts the hits (1), while getNumDocs reports the documents in the index (2).
        assertEquals(2, rs.getNumDocs());
        Result r = (Result) rs.getResults(0, 10).get(0);
        assertEquals("Red fox", r.getField("title"));
        assertEquals(new Integer(30), r.getRawField("price"));
        assertEquals("test", r.getIndexName());
        assertTrue(r.getScore() > 0);
        // The field iterator also yields the document key under dockey, a field the map given to
        // index never had.
        Map fields = new HashMap();
        for (Iterator i = r.getFieldIterator(); i.hasNext();) {
            Map.Entry f = (Map.Entry) i.next();
            fields.put(f.getKey(), f.getValue());
        }
        assertEquals("a", fields.get("dockey"));
        assertEquals(new Integer(30), fields.get("price"));
        e.close();
    }

    @Test
    public void searchRanksSortsAndWeighsFields() throws Exception {
        SearchEngine e = new SearchEngine(props());
        e.index("a", doc("dog", "a cat and a cat", 30));
        e.index("b", doc("cat", "a dog", 10));
        e.index("c", doc("bird", "a dog and a dog", 20));
        e.flush();
        // Searching cat with body as the default field still finds b, whose cat is only in its
        // title; a ranks first because its body holds cat twice.
        assertEquals(Arrays.asList(new Object[] {"a", "b"}), keys(e.search("cat", "body", null)));
        // Sorting by +price replaces score order with ascending price: b (10), c (20), a (30).
        assertEquals(Arrays.asList(new Object[] {"b", "c", "a"}),
            keys(e.search("dog <or> cat", "body", Arrays.asList(new String[] {"+price"}))));
        // Multiplying title matches by 10 lifts b, whose cat is in the title, above a.
        Properties q = new Properties();
        q.setProperty("title.mult", "10");
        e.setQueryConfig(q);
        assertEquals("b", keys(e.search("cat", "body", null)).get(0));
        // A malformed query is not thrown; it is flagged on the result set, which is then empty. A
        // plain query given to the ResultSet constructor is not flagged.
        ResultSet bad = e.search("<within> 3 (dog cat)", "body", null);
        assertTrue(bad.querySyntaxError());
        assertEquals(0, bad.size());
        assertTrue(bad.getResults(0, 10).isEmpty());
        assertFalse(new ResultSet("cat", e, null).querySyntaxError());
        e.close();
    }

    @Test
    public void valuesOfEveryKindAreIndexed() throws Exception {
        File f = tmp.newFile("note.txt");
        FileWriter w = new FileWriter(f);
        w.write("a file about an otter");
        w.close();
        SearchEngine e = new SearchEngine(props());
        Map m = new HashMap();
        // Each value kind is indexed. HTML markup is stripped and &amp; decoded, so amp is not a
        // word. Arrays give one value per element, even for the undeclared field other. The file's
        // text is read, and the StringBuilder's text 12 becomes the int price that the price = 12
        // query matches.
        m.put("title", new IndexableString("<b>Fish</b> &amp; chips", IndexableString.HTML));
        m.put("tags", new String[] {"salmon", "trout"});
        m.put("other", new String[] {"pike", "perch"});
        m.put("body", new IndexableFile(f.getPath()));
        m.put("price", new StringBuilder("12"));
        e.index("k", m);
        e.flush();
        String[] found = {"fish", "chips", "trout", "perch", "otter", "price = 12"};
        for (int i = 0; i < found.length; i++)
            assertEquals(found[i], 1, e.search(found[i], "body", null).size());
        assertEquals(0, e.search("amp", "body", null).size());
        e.close();
    }

    @Test
    public void declarationsIgnoreCaseAndSavedHtmlKeepsEntitiesAndTagSpaces() throws Exception {
        // The declarations are rewritten in mixed case and still apply; TAGS gets a type but no
        // attributes.
        Properties p = props();
        p.remove("title.type");
        p.remove("title.attributes");
        p.remove("tags.type");
        p.setProperty("Title.Type", "string");
        p.setProperty("Title.Attributes", "tis");
        p.setProperty("TAGS.type", "string");
        SearchEngine e = new SearchEngine(p);
        Map m = new HashMap();
        m.put("title", new IndexableString("<h1>Pride &amp; Prejudice</h1>", IndexableString.HTML));
        m.put("tags", new IndexableString("<p>one</p><p>caf&#233;s</p>", IndexableString.HTML));
        e.index("a", m);
        e.flush();
        Result r = (Result) e.search("prejudice", "body", null).getResults(0, 1).get(0);
        // The saved HTML keeps decoded entities and turns each tag into one space, so </p><p>
        // leaves two spaces between one and cafés. The joined word onecafs therefore finds
        // nothing.
        assertEquals(" Pride & Prejudice ", r.getField("title"));
        assertEquals(" one  caf\u00e9s ", r.getField("tags"));
        assertEquals(0, e.search("tags <contains> onecafs", "body", null).size());
        e.close();
    }

    /**
     * Two pipelines with queues of two entries must still take 21 documents; the timeout fails the
     * test if indexing or a flush blocks.
     */
    @Test(timeout = 60000)
    public void queuedPipelinesIndexMoreDocumentsThanTheirQueues() throws Exception {
        Properties p = props();
        p.setProperty("numPipelines", "2");
        p.setProperty("queueLength", "2");
        SearchEngine e = new SearchEngine(p);
        for (int i = 0; i < 20; i++)
            e.index("d" + i, doc("title " + i, "common words", i));
        // A pipeline taken from the engine is used directly, then handed back with
        // returnIndexingPipeline before the engine closes.
        Pipeline pl = e.getIndexingPipeline();
        pl.index("extra", doc("extra", "common words", 99));
        pl.syncFlush();
        // with nothing left in the queue
        pl.syncFlush();
        e.returnIndexingPipeline(pl);
        e.close();
        e = new SearchEngine(p);
        // The 20 documents given to index plus the one sent through the pipeline make 21 after
        // reopening.
        assertEquals(21, e.getNDocs());
        assertEquals(21, e.search("common", "body", null).size());
        e.close();
    }

    @Test
    public void passagesMarkTheMatchingWords() throws Exception {
        SearchEngine e = new SearchEngine(props());
        e.index("a", doc("A fox story", "The quick brown fox jumped over the lazy dog.", 1));
        e.flush();
        Result r = (Result) e.search("fox", "body", null).getResults(0, 1).get(0);
        PassageHighlighter h = new TextHighlighter();
        Map body = Collections.singletonMap("body", "the red fox");
        // The passage comes from the text in the given map rather than the indexed body, so it is
        // the fox in the red fox. The highlighter wraps the passage in >> << and the matched word
        // in **.
        List l = r.getPassages(body, 1, 11);
        assertEquals(">>red **fox**<<", ((Passage) l.get(0)).highlight(h, false));
        // by default the fields of the document map; once a field is added, that field's saved value
        assertEquals("[body]", r.getPassages(body, true, 0, 0, 0, false).keySet().toString());
        // With the boolean argument false and no field added, getPassages returns null here.
        assertNull(r.getPassages(body, false, 0, 0, 0, false));
        r.addPassageField("title", 1, 0, 0, false);
        Map m = r.getPassages(null, true, 0, 0, 0, false);
        assertEquals("[title]", m.keySet().toString());
        assertEquals(">>A **fox** story<<", ((Passage) ((List) m.get("title")).get(0)).highlight(h, false));
        assertEquals(1, r.getNPassages());
        e.close();
    }
}
