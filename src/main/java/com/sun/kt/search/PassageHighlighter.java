package com.sun.kt.search;

import unnamed.Formatter;

/**
 * Marks up a passage and the words in it that match the query.
 */
public interface PassageHighlighter extends Formatter {
}
