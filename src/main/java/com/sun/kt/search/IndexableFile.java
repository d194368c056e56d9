package com.sun.kt.search;

import java.io.File;

/**
 * A field value to be indexed from a file, parsed by its type. The path
 * may also be a <code>zip://archive?entry</code> address.
 */
public class IndexableFile extends File {
    protected String pathname;

    protected String encoding;

    public IndexableFile (String pathname, String encoding) {
        super (pathname);
        this.pathname = pathname;
        this.encoding = encoding;
    }

    public IndexableFile (String pathname) {
        this (pathname, "UTF-8");
    }

    /**
     * Returns the path as it was given.
     */
    public String getExactPathname () {
        return pathname;
    }

    public String getEncoding () {
        return encoding;
    }
}
