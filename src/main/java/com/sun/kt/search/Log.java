package com.sun.kt.search;

import unnamed.Logger;

/**
 * The log shared by the classes of the search engine. Messages go through
 * {@link Logger}, which is silent until a stream is set.
 */
public class Log {
    protected static Log log = new Log();

    protected Log () {
    }

    public static Log getLog () {
        return log;
    }
}
