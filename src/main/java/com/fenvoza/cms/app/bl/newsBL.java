/*
 * insertNews and getLocalNews both build their SQL from COLUMNS, so what is written and what is
 * read stay in step. deleteLocalNews clears only one type's rows and leaves the read marks in
 * zcnewsstatus alone. getTitleByID chooses between this class's lookup and PictureNewsBL's by the
 * type it is given.
 */
package com.fenvoza.cms.app.bl;

import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.QueryBuilder;

/**
 * The local copy of the news lists: each page of list rows is kept in zcarticle under the type of
 * its list (TopLine, Sport, Entertainment, Economics, Science, and JSZT for the picture groups).
 * Read marks are kept by ID in zcnewsstatus, for articles and picture groups alike.
 */
public class newsBL {

	/**
	 * A column added here also needs one more ? in insertNews's statement, which holds one per
	 * column plus Type.
	 */
	static final String COLUMNS = "ID,Title,Summary,LogoFile,PublishDate,OrderFlag,Images,Path,FileName,Info,Author";

	/** Keeps the rows under the type; a row kept before (same ID) is replaced. */
	public static void insertNews(DataTable dt, String type) {
		String[] columns = COLUMNS.split(",");
		// Twelve placeholders: the eleven COLUMNS values, then Type.
		String sql = "replace into zcarticle (" + COLUMNS + ",Type) values (?,?,?,?,?,?,?,?,?,?,?,?)";
		for (int i = 0; i < dt.getRowCount(); i++) {
			Object[] values = new Object[columns.length + 1];
			for (int j = 0; j < columns.length; j++) {
				// Every column is read and bound as a string, whatever its content.
				values[j] = dt.getString(i, columns[j]);
			}
			values[columns.length] = type;
			new QueryBuilder(sql, values).executeNoQuery();
		}
	}

	public static void deleteLocalNews(String type) {
		new QueryBuilder("delete from zcarticle where Type=?", type).executeNoQuery();
	}

	/**
	 * The rows kept under the type, newest first as the server lists them, however often a row
	 * was received again; rows of one time in the order they were received.
	 */
	public static DataTable getLocalNews(String type) {
		String sql = "select " + COLUMNS + " from zcarticle where Type=? order by PublishDate desc, rowid";
		return new QueryBuilder(sql, type).executeDataTable();
	}

	public static void setNewStatusReaded(String id) {
		new QueryBuilder("replace into zcnewsstatus (ID,Status) values (?,?)", id, "readed").executeNoQuery();
	}

	/** "readed" once the item was opened, otherwise null. */
	public static String getNewStatus(String id) {
		return new QueryBuilder("select Status from zcnewsstatus where ID=?", id).executeString();
	}

	/** ID, Title and PublishDate of a kept article, or null. */
	public static DataRow getNewsSimpleInfo(String id) {
		// Not filtered by Type, so any kept row with this ID answers, picture groups included.
		DataTable dt = new QueryBuilder("select ID,Title,PublishDate from zcarticle where ID=?", id)
				.executeDataTable();
		return dt.getRowCount() == 0 ? null : dt.getDataRow(0);
	}

	/**
	 * The title of a kept article, or of a picture group for type "P" or "Picture"; null when it
	 * is not kept.
	 */
	public static String getTitleByID(String id, String type) {
		DataRow dr;
		// Compared on the literals, so a null type takes the article lookup.
		if ("P".equals(type) || "Picture".equals(type)) {
			dr = PictureNewsBL.getPicSimpleInfo(id);
		} else {
			dr = getNewsSimpleInfo(id);
		}
		return dr == null ? null : dr.getString("Title");
	}
}
