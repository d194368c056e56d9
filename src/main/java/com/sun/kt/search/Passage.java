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
     * Returns the name of the field the passage comes from, null for the
     * body of the document.
     */
    public String getField() {
        return snippet.field;
    }

    /**
     * Returns the text of the passage, without markup.
     */
    public String getText() {
        return snippet.text;
    }

    /**
     * Returns the score of the passage, the number of matching words in it.
     */
    public int getScore() {
        return snippet.score;
    }

    /**
     * Returns the passage marked up by a highlighter.
     *
     * @param h the highlighter that marks the passage and its matching words.
     * @param xml true to escape the text for HTML or XML.
     */
    public String highlight(PassageHighlighter h, boolean xml) {
        StringBuffer buf = new StringBuffer(h.startPassage());
        String text = snippet.text;
        int[] spans = snippet.spans;
        int pos = 0;
        for (int i = 0; i < spans.length; i += 2) {
            append(text.substring(pos, spans[i]), buf, xml);
            h.highlightMatching(text.substring(spans[i], spans[i + 1]), snippet.score, buf, xml);
            pos = spans[i + 1];
        }
        append(text.substring(pos), buf, xml);
        buf.append(h.endPassage());
        return buf.toString();
    }

    protected static void append(String text, StringBuffer buf, boolean xml) {
        if (xml) {
            TextUtils.appendHtmlEscaped(text, buf);
        } else {
            buf.append(text);
        }
    }
}
