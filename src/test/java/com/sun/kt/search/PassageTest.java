package com.sun.kt.search;

import static org.junit.Assert.assertEquals;

import java.util.Iterator;
import java.util.List;

import org.junit.Test;

import unnamed.QueryParser;
import unnamed.Snippet;

public class PassageTest {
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

    @Test
    public void windowsOfWordsAroundMatchesMergedAndRanked() {
        PHLP p = phlp("fox lazy");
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
        assertEquals(">>**fox**<<", show(phlp("FOX").passages("日本語 fox", 0, 0, 0, false)));
    }

    @Test
    public void marginCutsWordsUnlessCompleted() {
        PHLP p = phlp("lazy");
        assertEquals(">>er the **lazy** dog. T<<", show(p.passages(TEXT, 3, 7, 0, false)));
        assertEquals(">>over the **lazy** dog. The<<", show(p.passages(TEXT, 3, 7, 0, true)));
    }

    @Test
    public void windowsOfAtMostMaxLenCharacters() {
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
        assertEquals("<p><i>a &lt;</i><b>quick</b><i>&gt; &amp; b</i></p>", p.highlight(h, true));
    }
}
