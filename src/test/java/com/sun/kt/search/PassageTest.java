/*
 * Tests passage extraction and highlighting. PHLP finds windows of context around the terms of a
 * parsed query, best merges and ranks them, and a Passage renders a window through a highlighter.
 * In the expected strings, show's TextHighlighter puts >> and << around each window and ** around
 * each matched term. The last test checks the passages of search results from an indexed engine.
 */
package com.sun.kt.search;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import unnamed.QueryParser;
import unnamed.Snippet;

public class PassageTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static final String TEXT = "The quick brown fox, jumped over the lazy dog. "
        + "The end of the story is near; a fox is <quick>.";

    static PHLP phlp(String query) {
        PHLP p = new PHLP(null);
        QueryParser qp = new QueryParser();
        qp.operatorCode = 14;
        p.query = qp.parse(0, query, null, null, 30, 0, 50);
        return p;
    }

    /** the passages or snippets, each marked by a TextHighlighter, joined by "|" */
    static String show(List snippets) {
        StringBuffer b = new StringBuffer();
        for (Iterator i = snippets.iterator(); i.hasNext(); ) {
            Object o = i.next();
            // A Snippet is wrapped in a Passage. With false the text is not escaped, as "<quick"
            // in the expected output shows.
            b.append((o instanceof Passage ? (Passage) o : new Passage((Snippet) o)).highlight(new TextHighlighter(), false));
            b.append(i.hasNext() ? "|" : "");
        }
        return b.toString();
    }

    @Test
    public void windowsOfWordsAroundMatchesMergedAndRanked() {
        PHLP p = phlp("fox lazy");
        // Two words of context on each side make the fox and lazy windows overlap, so they merge
        // into one passage.
        assertEquals(">>quick brown **fox**, jumped over the **lazy** dog. The<<|>>near; a **fox** is <quick<<",
                show(PHLP.best(p.passages(TEXT, 2, 0, 0, false), 0)));
        // windows of no words around: adjacent matches only are merged; the best first, at most 2
        assertEquals(">>**fox** **is**<<|>>**fox**<<",
                show(PHLP.best(phlp("lazy fox is").passages(TEXT, 0, 0, 0, false), 2)));
    }

    @Test
    public void termsMatchByCaseExactlyOrByWildcard() {
        // an exact term keeps its case, a word term ignores it, a wildcard matches by pattern
        assertEquals(">>**The** **quick**<<|>>**The**<<|>>**quick**<<", show(phlp("'The' QU*").passages(TEXT, 0, 0, 0, false)));
        // The Japanese text before the word does not stop "FOX" matching "fox" regardless of case.
        assertEquals(">>**fox**<<", show(phlp("FOX").passages("日本語 fox", 0, 0, 0, false)));
    }

    @Test
    public void marginCutsWordsUnlessCompleted() {
        PHLP p = phlp("lazy");
        // Seven characters on each side, "er the " and " dog. T", cut words. With true they grow
        // to whole words.
        assertEquals(">>er the **lazy** dog. T<<", show(p.passages(TEXT, 3, 7, 0, false)));
        assertEquals(">>over the **lazy** dog. The<<", show(p.passages(TEXT, 3, 7, 0, true)));
    }

    @Test
    public void windowsOfAtMostMaxLenCharacters() {
        // No window exceeds 20 characters, so the whole-text context is cut down around each pair
        // of matches.
        List l = phlp("fox quick").passages(TEXT, TEXT.length(), 0, 20, false);
        assertEquals(">> **quick** brown **fox**, <<|>> a **fox** is <**quick**>.<<", show(PHLP.best(l, 0)));
    }

    @Test
    public void highlightMarksContextAndEscapesTextForXml() {
        Passage p = new Passage((Snippet) phlp("quick").passages("a <quick> & b", 1, 0, 0, false).get(0));
        SimpleHighlighter h = new SimpleHighlighter("<p>", "</p>", "<b>", "</b>") {
            public String startContext() {
                return "<i>";
            }
            public String endContext() {
                return "</i>";
            }
        };
        // true escapes <, > and &, and the context runs are wrapped in the overridden startContext
        // and endContext.
        assertEquals("<p><i>a &lt;</i><b>quick</b><i>&gt; &amp; b</i></p>", p.highlight(h, true));
    }

    @Test
    public void eachResultsPassagesMatchAsTheSearchAndComeFromItsOwnText() throws Exception {
        Properties p = new Properties();
        p.setProperty("indexDir", tmp.getRoot().getPath());
        p.setProperty("body.type", "string");
        p.setProperty("body.attributes", "tis");
        SearchEngine e = new SearchEngine(p);
        // The keys "p" and "otter notes" are not searched as text; only the body is.
        e.index("p", Collections.singletonMap("body", "The Red Panda naps in the tree."));
        e.index("otter notes", Collections.singletonMap("body", "an otter swims"));
        e.index("d1", Collections.singletonMap("body", "a fox"));
        e.index("d2", Collections.singletonMap("body", "a fox and a dog"));
        e.flush();
        // a phrase finds the words in any case; the key is no text of the document
        Result r = (Result) e.search("\"red panda\"", "body", null).getResults(0, 1).get(0);
        assertEquals(">>The **Red** **Panda** naps in the tree.<<", show(r.getPassages(null, 0, 0)));
        r = (Result) e.search("otter", "body", null).getResults(0, 1).get(0);
        assertEquals(">>an **otter** swims<<", show(r.getPassages(null, 0, 0)));
        // the text given to d1 is not d2's
        List l = e.search("fox <or> dog", "body", null).getResults(0, 2);
        ((Result) l.get(1)).getPassages(Collections.singletonMap("body", "fox and fox and fox"), 0, 0);
        // The text given to the second result must not reach the first, whose own body has fox and
        // dog apart, giving two passages.
        assertEquals(2, ((Result) l.get(0)).getNPassages());
        e.close();
    }
}
