package unnamed;

import java.util.Iterator;

/**
 * Iterates over the terms of a FileDictionary in order, as Strings.
 */
public class TermIterator implements Iterator {
    private final FileDictionary dict;
    private int next = 1;

    public TermIterator(FileDictionary dict) {
        this.dict = dict;
    }

    public boolean hasNext() {
        return next <= dict.wordCount;
    }

    public Object next() {
        return new String(dict.getTerm(next++));
    }
}
