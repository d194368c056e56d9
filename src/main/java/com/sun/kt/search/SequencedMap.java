/*
 * A HashMap that also remembers the order in which keys were first added, keeping that order in a
 * key list and a key-to-index map beside the hash entries. Every mutator updates all three
 * structures together. The key, entry and value views are live wrappers over this map, and their
 * iterators walk the key list, so iteration follows insertion order.
 */
package com.sun.kt.search;

import java.util.AbstractCollection;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 *  map with sequence. An implementation of java.util.map that
 *  retains the order of the insertion and allows the map to be
 *  iterated in that order.
 **/

public class SequencedMap extends HashMap {
	/**
	 * Keys in first-insertion order; iterators read this list directly.
	 */
	private ArrayList sequence;
	/**
	 * Maps each tracked key to its list index at insertion time; the indexes are not renumbered
	 * after a removal, so this map is used only to test membership.
	 */
	private HashMap keys;

	/**
	 * Returns the old value only if the key was tracked; sequence.remove(Object) scans the list
	 * and drops the first equal key.
	 */
	public Object remove(Object key) {
		Object value = super.remove(key);
		if (keys.containsKey(key)) {
			keys.remove(key);
			sequence.remove(key);
			return value;
		}
		return null;
	}
	public void clear() {
		super.clear();
		sequence.clear();
		keys.clear();
	}
	public SequencedMap() {
		sequence = new ArrayList();
		keys = new HashMap();
	}

	public SequencedMap(Map init) {
		super(init);
		sequence = new ArrayList();
		keys = new HashMap();
		// The order of the initial keys is whatever order init's key set yields.
		for (Iterator iter = init.keySet().iterator(); iter.hasNext();) {
			Object key = iter.next();
			keys.put(key, new Integer(sequence.size()));
			sequence.add(key);
		}
	}

	private Map.Entry getEntry(Object key) {
		Object value = get(key);
		// A null value is ambiguous, so containsKey separates a key mapped to null from an absent
		// key.
		if (value == null && !containsKey(key))
			return null;
		return new SimpleEntry(key, value);
	}

	public Object clone() {
		// The superclass clone is shallow, so both order structures are cloned to keep the copy's
		// order independent of this map.
		SequencedMap map = (SequencedMap) super.clone();
		map.sequence = (ArrayList) sequence.clone();
		map.keys = (HashMap) keys.clone();
		return map;
	}
	public String toString() {
		return super.toString() + " seq: " + sequence;
	}

	public void init() {
		sequence = new ArrayList();
		keys = new HashMap();
	}
	public SequencedMap(int size) {
		super(size);
		sequence = new ArrayList();
		keys = new HashMap();
	}

	static class SimpleEntry implements Map.Entry {
		Object key;
		Object value;
		public SimpleEntry(Map.Entry e) {
			key = e.getKey();
			value = e.getValue();
		}
		public Object getValue() {
			return value;
		}
		public boolean equals(Object o) {
			if (!(o instanceof Map.Entry))
				return false;
			Map.Entry e = (Map.Entry) o;
			return (eq(key, e.getKey())
				&& eq(value, e.getValue()));
		}
		public SimpleEntry(Object k, Object v) {
			key = k;
			value = v;
		}
		public Object setValue(Object newValue) {
			Object oldValue = value;
			value = newValue;
			return oldValue;
		}
		private static boolean eq(Object o1, Object o2) {
			return o1 == null ? o2 == null : o1.equals(o2);
		}
		public Object getKey() {
			return key;
		}
		public String toString() {
			return key + "=" + value;
		}
		public int hashCode() {
			return (key == null ? 0 : key.hashCode())
				^ (value == null ? 0 : value.hashCode());
		}

	}

	public Set keySet() {
		return new KeySet(this);
	}

	public Set entrySet() {
		return new EntrySet(this);
	}

	public Collection values() {
		return new Values(this);
	}


	/**
	 * Putting an existing key replaces its value but keeps its original position. For example,
	 * after put(a), put(b), put(a), the order stays a, b.
	 */
	public Object put(Object key, Object val) {
		Object last = super.put(key, val);
		// The stored index is never null, so a null here means the key is new.
		if (keys.get(key) == null) {
			keys.put(key, new Integer(sequence.size()));
			sequence.add(key);
		}
		return last;
	}

	public void putAll(Map m) {
		// This goes through put, so new keys are appended in m's entry iteration order.
		for (Iterator iter = m.entrySet().iterator(); iter.hasNext();) {
			Map.Entry e = (Map.Entry) iter.next();
			put(e.getKey(), e.getValue());
		}
	}
	
	private class EntryIterator extends SMIterator {
		public Object next() {
			return getEntry(nextKey());
		}
	}
	private static class EntrySet extends AbstractSet {
		private final SequencedMap map;
		public boolean remove(Object o) {
			if (!contains(o))
				return false;
			// The key is removed only after contains has checked that both key and value match the
			// current mapping.
			map.remove(((Map.Entry) o).getKey());
			return true;
		}
		private EntrySet(SequencedMap map) {
			this.map = map;
		}
		public Iterator iterator() {
			return map.new EntryIterator();
		}
		public void clear() {
			map.clear();
		}
		public int size() {
			return map.size();
		}
		public boolean contains(Object o) {
			if (!(o instanceof Map.Entry))
				return false;
			Map.Entry e = (Map.Entry) o;
			// getEntry builds a fresh entry, so setValue on entries from this set does not change
			// the map.
			Map.Entry match = map.getEntry(e.getKey());
			return match != null && match.equals(e);
		}	
	}


	private class ValueIterator extends SMIterator {
		public Object next() {
			return get(nextKey());
		}
	}

	private static class Values extends AbstractCollection {
		private final SequencedMap map;
		public boolean contains(Object o) {
			return map.containsValue(o);
		}

		public void clear() {
			map.clear();
		}

		private Values(SequencedMap map) {
			this.map = map;
		}
		public Iterator iterator() {
			return map.new ValueIterator();
		}
		public int size() {
			return map.size();
		}
	}


	private class KeyIterator extends SMIterator {
		public Object next() {
			return nextKey();
		}
	}
	private static class KeySet extends AbstractSet {
		private final SequencedMap map;
		public boolean remove(Object o) {
			if (!map.containsKey(o))
				return false;
			map.remove(o);
			return true;
		}
		private KeySet(SequencedMap map) {
			this.map = map;
		}
		public Iterator iterator() {
			return map.new KeyIterator();
		}
		public void clear() {
			map.clear();
		}
		public int size() {
			return map.size();
		}
		public boolean contains(Object o) {
			return map.containsKey(o);
		}
	}
	private abstract class SMIterator implements Iterator {
		/**
		 * The list iterator is taken when the view iterator is created, so changing the map other
		 * than through remove below makes ArrayList's fail-fast iterator throw on the next call.
		 */
		Iterator seq = sequence.iterator();
		Object lastKey;
		public abstract Object next();
		Object nextKey() {
			return lastKey = seq.next();
		}
		public boolean hasNext() {
			return seq.hasNext();
		}
		/**
		 * The key leaves the list through the list iterator first, which keeps that iterator
		 * valid; the map removal's own list scan then finds no copy.
		 */
		public void remove() {
			seq.remove();
			SequencedMap.this.remove(lastKey);
		}
	}
}
