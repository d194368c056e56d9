package com.sun.kt.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class SequencedMapTest {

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
		it.remove();
		assertEquals("c", it.next());
		it.remove();
		assertFalse(it.hasNext());
		assertEquals(Arrays.asList("a"), list(m.keySet().iterator()));
		assertFalse(m.containsKey("b"));
	}
}
