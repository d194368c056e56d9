/*
 * Checks that SequencedMap iterates its keys, values and entries in insertion order, through
 * removal, iterator removal, putAll and null values.
 */
package com.sun.kt.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

public class SequencedMapTest {

	/**
	 * Drains an iterator into a list so an iteration order can be compared with a whole expected
	 * list.
	 */
	private static List list(Iterator it) {
		List l = new ArrayList();
		while (it.hasNext())
			l.add(it.next());
		return l;
	}

	@Test
	public void iteratesInInsertionOrderAfterRemoveAndReput() {
		SequencedMap m = new SequencedMap();
		m.put("c", "3");
		m.put("a", "1");
		m.put("b", "2");
		// Removing c and putting it again moves c to the end, while putting a again only replaces
		// its value and keeps its place. The result is a, b, c with values 5, 2, 4.
		m.remove("c");
		m.put("c", "4");
		m.put("a", "5");
		assertEquals(Arrays.asList("a", "b", "c"), list(m.keySet().iterator()));
		assertEquals(Arrays.asList("5", "2", "4"), list(m.values().iterator()));
		Map.Entry e = (Map.Entry) m.entrySet().iterator().next();
		assertEquals("a", e.getKey());
		assertEquals("5", e.getValue());
	}

	@Test
	public void iteratorRemovesTheKeyItReturnedLast() {
		SequencedMap m = new SequencedMap();
		m.put("a", "1");
		m.put("b", "2");
		m.put("c", "3");
		Iterator it = m.keySet().iterator();
		it.next();
		it.next();
		// Removes b, the key returned last, and iteration then continues with c.
		it.remove();
		assertEquals("c", it.next());
		it.remove();
		assertFalse(it.hasNext());
		assertEquals(Arrays.asList("a"), list(m.keySet().iterator()));
		assertFalse(m.containsKey("b"));
	}

	@Test
	public void putAllAddsInOrderAndEntrySetRemovesAnEntry() {
		SequencedMap m = new SequencedMap();
		m.put("b", "2");
		TreeMap more = new TreeMap();
		more.put("a", "1");
		more.put("c", "3");
		// putAll appends after the existing b, in the TreeMap's own order of a then c.
		m.putAll(more);
		assertEquals(Arrays.asList("b", "a", "c"), list(m.keySet().iterator()));
		assertTrue(m.entrySet().remove(m.entrySet().iterator().next()));
		assertEquals(Arrays.asList("a", "c"), list(m.keySet().iterator()));
	}

	@Test
	public void nullValuesAreEntriesAndRemoved() {
		SequencedMap m = new SequencedMap();
		// A null value still forms an entry that keeps its first place, and removing its key
		// through keySet reports true.
		m.put("a", null);
		m.put("b", "2");
		assertEquals("a", ((Map.Entry) m.entrySet().iterator().next()).getKey());
		assertTrue(m.keySet().remove("a"));
		assertEquals(Arrays.asList("b"), list(m.keySet().iterator()));
	}
}
