/*
 * Listing, read marks and status go straight through to newsBL unchanged. Only getPicSimpleInfo
 * queries zcarticle itself.
 */
package com.fenvoza.cms.app.bl;

import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.QueryBuilder;

/**
 * The picture groups of the local news copy: newsBL keeps them under the type JSZT, and their read
 * marks with those of the articles.
 */
public class PictureNewsBL {

	public static DataTable getLocalPictureNews(String type) {
		return newsBL.getLocalNews(type);
	}

	public static void setPicNewStatusReaded(String id) {
		newsBL.setNewStatusReaded(id);
	}

	public static String getPicNewStatus(String id) {
		return newsBL.getNewStatus(id);
	}

	/** ID and Title of a kept picture group, or null. */
	public static DataRow getPicSimpleInfo(String id) {
		// Filtered by type JSZT, so a row with this ID kept under another type yields null.
		DataTable dt = new QueryBuilder("select ID,Title from zcarticle where ID=? and Type=?", id, "JSZT")
				.executeDataTable();
		return dt.getRowCount() == 0 ? null : dt.getDataRow(0);
	}
}
