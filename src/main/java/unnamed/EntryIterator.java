package unnamed;

import java.util.Iterator;

/** The entries of a DocKeyMap for the keys of an iterator. */
public class EntryIterator implements Iterator {
	private final DocKeyMap map;
	protected Iterator keys;

	public EntryIterator(DocKeyMap map, Iterator keys) {
		this.map = map;
		this.keys = keys;
	}

	public boolean hasNext() {
		return keys.hasNext();
	}

	public Object next() {
		Object key = keys.next();
		return new SimpleMapEntry(key, map.get(key));
	}
}
