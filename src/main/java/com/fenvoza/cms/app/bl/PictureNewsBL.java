package com.fenvoza.cms.app.bl;

import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;

public class PictureNewsBL {
	// TODO(issue 3)
	public static DataTable getLocalPictureNews(String type) {
		return new DataTable();
	}

	public static void setPicNewStatusReaded(String id) {
	}

	public static String getPicNewStatus(String id) {
		return null;
	}

	public static DataRow getPicSimpleInfo(String id) {
		return null;
	}
}
