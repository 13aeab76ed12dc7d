package com.fenvoza.cms.app.bl;

import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;

public class newsBL {
	// TODO(issue 3)
	public static void insertNews(DataTable dt, String type) {
	}

	public static void deleteLocalNews(String type) {
	}

	public static DataTable getLocalNews(String type) {
		return new DataTable();
	}

	public static void setNewStatusReaded(String id) {
	}

	public static String getNewStatus(String id) {
		return null;
	}

	public static DataRow getNewsSimpleInfo(String id) {
		return null;
	}

	public static String getTitleByID(String id, String type) {
		return null;
	}
}
