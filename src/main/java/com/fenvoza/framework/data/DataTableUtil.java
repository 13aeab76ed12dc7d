/*
 * Turns JSON into DataTable, with one DataRow per array element and each key becoming a column.
 */
package com.fenvoza.framework.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Reads tables from JSON. A table is an object whose "Rows" array holds one object per row, the
 * row's columns as its keys: {"Rows":[{"ID":"1","Title":"..."},...]}. The server answers
 * {"_Status":"1","DataTable":<table>}, and its getdata answers are a table by themselves.
 */
public class DataTableUtil {

	public static DataTable jsonToDataTable(JSONObject json) {
		return jsonToDataTable(json.optJSONArray("Rows"));
	}

	/** An array of row objects; null gives an empty table. */
	public static DataTable jsonToDataTable(JSONArray json) {
		DataTable dt = new DataTable();
		for (int i = 0; json != null && i < json.length(); i++) {
			JSONObject obj = json.optJSONObject(i);
			DataRow row = new DataRow();
			for (Iterator<String> keys = obj.keys(); keys.hasNext();) {
				String key = keys.next();
				// JSON null stays null. Every other value is stored as its string form, so
				// {"ID":55} reads back as "55" and a nested table becomes its JSON text.
				row.set(key, obj.isNull(key) ? null : String.valueOf(obj.opt(key)));
			}
			dt.insertRow(row);
		}
		return dt;
	}

	/** The table in a text, or null when the text holds none. */
	public static DataTable string2DataTable(String text) {
		try {
			// Text that is not a JSON object gives null. A valid object with no "Rows" array gives
			// an empty table instead.
			return jsonToDataTable(new JSONObject(text));
		} catch (JSONException e) {
			return null;
		}
	}
}
