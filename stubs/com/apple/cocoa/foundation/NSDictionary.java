// Plain stand-in for the Mac UI bridge: an immutable map from keys to values.
package com.apple.cocoa.foundation;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

public class NSDictionary {
	private final Map<Object, Object> map = new LinkedHashMap<>();

	/** Values first, keys second, paired by index. */
	public NSDictionary(Object[] values, Object[] keys) {
		// Null keys and values are kept here; Cocoa refuses both.
		for (int i = 0; i < keys.length; i++) map.put(keys[i], values[i]);
	}

	public NSDictionary(Object value, Object key) { map.put(key, value); }

	NSDictionary(Map<?, ?> entries) { map.putAll(entries); }

	public Object objectForKey(Object key) { return map.get(key); }

	public Enumeration keyEnumerator() { return Collections.enumeration(map.keySet()); }

	public int count() { return map.size(); }
}
