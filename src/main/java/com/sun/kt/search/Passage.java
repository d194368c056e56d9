package com.sun.kt.search;

import unnamed.Snippet;
import unnamed.TextUtils;

/**
 * A part of a document that matches a query: the text of a window of one
 * field, with the matching words in it.
 */
public class Passage {

    protected Snippet snippet;

    public Passage(Snippet snippet) {
        this.snippet = snippet;
    }

    /**
     * Returns the passage marked up by a highlighter.
     *
     * @param h the highlighter that marks the passage, its matching words and
     * the context between them.
     * @param xml true to escape the text for HTML or XML.
     */
    public String highlight(PassageHighlighter h, boolean xml) {
        StringBuffer buf = new StringBuffer(h.startPassage());
        String text = snippet.text;
        int[] spans = snippet.spans;
        int pos = 0;
        for (int i = 0; i < spans.length; i += 2) {
            context(h, text.substring(pos, spans[i]), buf, xml);
            h.highlightMatching(text.substring(spans[i], spans[i + 1]), snippet.score, buf, xml);
            pos = spans[i + 1];
        }
        context(h, text.substring(pos), buf, xml);
        buf.append(h.endPassage());
        return buf.toString();
    }

    /**
     * Adds the text of the passage between matching words, if any, marked as
     * context.
     */
    protected static void context(PassageHighlighter h, String text, StringBuffer buf, boolean xml) {
        if (text.length() == 0) {
            return;
        }
        buf.append(h.startContext());
        if (xml) {
            TextUtils.appendHtmlEscaped(text, buf);
        } else {
            buf.append(text);
        }
        buf.append(h.endContext());
    }
}
