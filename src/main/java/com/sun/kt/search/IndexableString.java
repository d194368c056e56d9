package com.sun.kt.search;

/**
 * A field value to be indexed, with the markup of its text.
 */
public class IndexableString {
    /**
     * Markup type of plain text.
     */
    public static final int TEXT = 1;

    /**
     * Markup type of HTML text: tags are dropped and entities decoded.
     */
    public static final int HTML = 2;

    protected String value;

    protected int markupType;

    public IndexableString (String value, int markupType) {
        this.value = value;
        this.markupType = markupType;
    }
}
