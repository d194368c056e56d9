/*
 * Walks the document keys of each partition that the engine's manager reads, in order, and skips
 * any key whose document the partition marks deleted. The constructor prepares the manager, takes
 * its readers and looks one key ahead. As a result, next holds the key to return, or null once
 * every partition is used up.
 */
package com.sun.kt.search;

import java.util.Iterator;
import java.util.NoSuchElementException;

import unnamed.ReadContext;

/**
 * Iterates over the keys of the documents of an engine that are not
 * deleted, partition by partition.
 */
public class DocumentIterator implements Iterator {
    protected ReadContext[] parts;

    /**
     * Starts at -1 so that the first pre-increment in advance selects partition 0.
     */
    protected int part = -1;

    protected Iterator keys;

    protected String next;

    public DocumentIterator (SearchEngine engine) {
        engine.manager.prepare();
        parts = engine.manager.getReader();
        advance();
    }

    protected void advance () {
        next = null;
        while (next == null) {
            while (keys == null || !keys.hasNext()) {
                // Running out of partitions leaves next null, which ends the iteration.
                if (++part >= parts.length) {
                    return;
                }
                keys = parts[part].docKeys();
            }
            String key = (String) keys.next();
            if (!parts[part].isDeleted (parts[part].findHit (key).getDocNumber())) {
                next = key;
            }
        }
    }

    public boolean hasNext () {
        return next != null;
    }

    public Object next () {
        if (next == null) {
            throw new NoSuchElementException();
        }
        String key = next;
        advance();
        return key;
    }

    public void remove () {
        throw new UnsupportedOperationException();
    }
}
