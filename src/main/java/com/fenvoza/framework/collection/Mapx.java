/*
 * A HashMap that can also read a value as text, or as null.
 */
package com.fenvoza.framework.collection;

import java.util.HashMap;

public class Mapx<K, V> extends HashMap<K, V> {
	private static final long serialVersionUID = 1L;

	public String getString(Object key) {
		V value = get(key);
		return value == null ? null : value.toString();
	}
}
