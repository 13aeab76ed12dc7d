package com.fenvoza.framework.data;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataTableUtil {
	// TODO(issue 3)
	public static DataTable jsonToDataTable(JSONObject json) {
		return new DataTable();
	}

	public static DataTable jsonToDataTable(JSONArray json) {
		return new DataTable();
	}

	public static DataTable string2DataTable(String text) {
		return new DataTable();
	}
}
