/*
 * Pulls each partition's docKeys in turn and keeps only the keys that partition's map still
 * reports through hasKey. The found key waits in next, so repeated hasNext calls never skip one.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** The keys of a DocKeyMap that are neither fetched nor deleted, partition by partition. */
public class KeyIterator implements Iterator {
	private final DocKeyMap map;
	protected int partition;
	protected Iterator keys;
	protected Object next;

	public KeyIterator(DocKeyMap map) {
		this.map = map;
	}

	public boolean hasNext() {
		while (next == null) {
			if (keys != null && keys.hasNext()) {
				String key = (String) keys.next();
				// partition was already raised when these keys were loaded, so partition - 1 names
				// their map.
				if (map.keyMaps[partition - 1].hasKey(key))
					next = key;
			} else if (partition < map.keyMaps.length)
				keys = map.keyMaps[partition++].index.docKeys();
			else
				return false;
		}
		return true;
	}

	public Object next() {
		if (!hasNext())
			throw new NoSuchElementException();
		Object key = next;
		next = null;
		return key;
	}
}
