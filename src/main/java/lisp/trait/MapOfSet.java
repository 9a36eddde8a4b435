/*
 * Maps keys compared by identity to sets of values compared by equality, creating each set on
 * first use.
 */
package lisp.trait;

import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

final class MapOfSet<K,V> {
	private final IdentityHashMap<K,Set<V>> valuesbykey;

	public MapOfSet(int initialsize) {
		this.valuesbykey = new IdentityHashMap<K,Set<V>>(initialsize);
	}

	/**
	 * Lets a key with no values still appear in keySet and entrySet.
	 */
	public void initIfNeeded(K key) {
		if (valuesbykey.get(key) != null) {
			return;
		}
		valuesbykey.put(key, new HashSet<V>());
	}

	public void add(K key, V value) {
		Set<V> values = valuesbykey.get(key);
		if (values == null) {
			values = new HashSet<V>();
			valuesbykey.put(key, values);
		}
		values.add(value);
	}

	/**
	 * Null for an unknown key; otherwise the live set.
	 */
	public Set<V> get(K key) {
		return valuesbykey.get(key);
	}

	public Set<Map.Entry<K,Set<V>>> entrySet() {
		return valuesbykey.entrySet();
	}

	public Set<K> keySet() {
		return valuesbykey.keySet();
	}
}
