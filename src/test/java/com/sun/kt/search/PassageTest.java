package com.sun.kt.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import unnamed.QueryParser;
import unnamed.ScoredHit;
import unnamed.Snippet;
import unnamed.Tcs;

public class PassageTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static final String TEXT = "The quick brown fox, jumped over the lazy dog. "
        + "The end of the story is near; a fox is <quick>.";

    static PHLP phlp(String query) {
        PHLP p = new PHLP(null);
        QueryParser qp = new QueryParser();
        qp.flags = 14;
        p.query = qp.parse(0, query, null, null, 30, 0, 50);
        return p;
    }

    /** the passages, each marked by a TextHighlighter, joined by "|" */
    static String show(List snippets) {
        StringBuffer b = new StringBuffer();
        for (Iterator i = snippets.iterator(); i.hasNext(); ) {
            b.append(new Passage((Snippet) i.next()).highlight(new TextHighlighter(), false));
            b.append(i.hasNext() ? "|" : "");
        }
        return b.toString();
    }

    static List list(Iterator i) {
        List l = new ArrayList();
        while (i.hasNext()) {
            l.add(i.next());
        }
        return l;
    }

    @Test
    public void highlightingPipelineGivesBackTheText() {
        PHLP p = new PHLP(null);
        Tcs tcs = (Tcs) p.pipe.indexer;
        tcs.reset();
        p.pipe.tok.characters(TEXT.toCharArray(), 0, TEXT.length(), 0);
        p.pipe.tok.finish();
        String[] tokens = tcs.getTokens();
        StringBuffer all = new StringBuffer();
        for (int i = 0; i < tokens.length; i++) {
            all.append(tokens[i]);
        }
        assertEquals(TEXT, all.toString());
        assertEquals("quick", tokens[2]);
        assertEquals(5, tcs.getTokenTypes()[2]);
        assertEquals(7, tcs.getTokenTypes()[3]);
    }

    @Test
    public void windowsOfWordsAroundMatchesMergedAndRanked() {
        PHLP p = phlp("fox lazy");
        assertEquals(">>quick brown **fox**, jumped over the **lazy** dog. The<<|>>near; a **fox** is <quick<<",
                show(PHLP.best(p.passages("f", TEXT, 2, 0, 0, false), 0)));
        // windows of no words around: adjacent matches only are merged; the best first, at most 2
        assertEquals(">>**fox** **is**<<|>>**fox**<<",
                show(PHLP.best(phlp("lazy fox is").passages("f", TEXT, 0, 0, 0, false), 2)));
    }

    @Test
    public void termsMatchByCaseExactlyOrByWildcard() {
        // an exact term keeps its case, a word term ignores it, a wildcard matches by pattern
        assertEquals(">>**The** **quick**<<|>>**The**<<|>>**quick**<<", show(phlp("'The' QU*").passages("f", TEXT, 0, 0, 0, false)));
        assertEquals(">>**fox**<<", show(phlp("FOX").passages("f", "日本語 fox", 0, 0, 0, false)));
        assertEquals("", show(phlp("'Fox'").passages("f", TEXT, 0, 0, 0, false)));
    }

    @Test
    public void marginCutsWordsUnlessCompleted() {
        PHLP p = phlp("lazy");
        assertEquals(">>er the **lazy** dog. T<<", show(p.passages("f", TEXT, 3, 7, 0, false)));
        assertEquals(">>over the **lazy** dog. The<<", show(p.passages("f", TEXT, 3, 7, 0, true)));
    }

    @Test
    public void windowsOfAtMostMaxLenCharacters() {
        List l = phlp("fox quick").passages("f", TEXT, TEXT.length(), 0, 20, false);
        assertEquals(">> **quick** brown **fox**, <<|>> a **fox** is <**quick**>.<<", show(PHLP.best(l, 0)));
        assertEquals(1, phlp("fox quick").passages("f", TEXT, TEXT.length(), 0, 0, false).size());
    }

    @Test
    public void highlightEscapesTextForXml() {
        Passage p = new Passage((Snippet) phlp("quick").passages("f", "a <quick> & b", 1, 0, 0, false).get(0));
        assertEquals("<p>a &lt;<b>quick</b>&gt; &amp; b</p>",
                p.highlight(new SimpleHighlighter("<p>", "</p>", "<b>", "</b>"), true));
        assertEquals(1, p.getScore());
    }

    @Test
    public void passagesOfAHitFromTheDocumentMapOrTheSavedFields() throws Exception {
        Properties props = new Properties();
        props.setProperty("indexDir", tmp.getRoot().getPath());
        props.setProperty("title.type", "string");
        props.setProperty("title.attributes", "tis");
        SearchEngine e = new SearchEngine(props);
        Map doc = new HashMap();
        doc.put("title", "A fox story");
        doc.put("body", "The quick brown fox jumped over the lazy dog.");
        e.index("d1", doc);
        e.flush();
        ResultSet rs = e.search("fox", null, null);
        ScoredHit hit = ((Result) rs.getResults(0, 1).get(0)).hit;
        PHLP p = rs.getHLPR();
        p.setDocument("", Collections.singletonMap("body", "the red fox"));
        // by default the fields of the document map; an added field has its saved value
        assertEquals("[body]", p.getPassageMap(hit, true, 0, 0, 0, false).keySet().toString());
        assertNull(p.getPassageMap(hit, false, 0, 0, 0, false));
        p.addPassageField(hit, "title", 1, 0, 0, false);
        Map m = p.getPassageMap(hit, true, 0, 0, 0, false);
        assertEquals("[title]", m.keySet().toString());
        assertEquals(">>A **fox** story<<", show((List) m.get("title")));
        assertEquals(">>red **fox**<<", show(list(p.getPassageIterator(hit, 1, 11))));
        assertEquals(1, p.countPassages(hit));
        e.close();
    }
}
