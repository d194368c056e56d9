package unnamed;

import java.util.AbstractSet;
import java.util.Iterator;

/** The read-only key set of a DocKeyMap; removing a key fetches it. */
public class DocKeyMapKeySet extends AbstractSet {
	private final DocKeyMap map;

	public DocKeyMapKeySet(DocKeyMap map) {
		this.map = map;
	}

	public Iterator iterator() {
		return new KeyIterator(map);
	}

	public int size() {
		return map.size();
	}

	public boolean contains(Object o) {
		return map.containsKey(o);
	}

	public boolean remove(Object o) {
		return map.remove(o) != null;
	}
}
