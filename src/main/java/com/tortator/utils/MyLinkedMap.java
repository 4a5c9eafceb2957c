/*
 * Adds position-based lookup to a LinkedHashMap, with positions following its iteration order.
 * getKey and getValue go through getEntry, which walks from the first entry, so each lookup takes
 * time linear in the index.
 */
package com.tortator.utils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class MyLinkedMap<K, V> extends LinkedHashMap<K, V> {
	private static final long serialVersionUID = 1L;

	public MyLinkedMap() {
	}

	public V getValue(int index) {
		Map.Entry<K, V> entry = getEntry(index);
		// Null comes back both for an index out of range and for a stored null value.
		return entry == null ? null : entry.getValue();
	}

	public K getKey(int index) {
		Map.Entry<K, V> entry = getEntry(index);
		return entry == null ? null : entry.getKey();
	}

	public Map.Entry<K, V> getEntry(int index) {
		Set<Map.Entry<K, V>> entries = entrySet();
		int i = 0;
		for (Iterator<Map.Entry<K, V>> iterator = entries.iterator(); iterator.hasNext();) {
			Map.Entry<K, V> entry = iterator.next();
			// Compares before incrementing, so index 0 matches the first entry; with entries a, b,
			// c, index 2 returns c.
			if (i++ == index)
				return entry;
		}

		return null;
	}
}
