/*
 * Stores a row's columns in insertion order under lowercased names.
 */
package com.fenvoza.framework.data;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * One row of a DataTable. Column names match without regard to case, and a column the row lacks
 * reads as null.
 */
public class DataRow implements Serializable {
	private static final long serialVersionUID = 1L;

	private final Map<String, Object> values = new LinkedHashMap<String, Object>();

	public void set(String column, Object value) {
		// Locale.ROOT folds "ID" to "id" whatever the device language is. Setting "Title" and then
		// "TITLE" keeps only the second value.
		values.put(column.toLowerCase(Locale.ROOT), value);
	}

	public String getString(String column) {
		Object value = values.get(column.toLowerCase(Locale.ROOT));
		return value == null ? null : value.toString();
	}
}
