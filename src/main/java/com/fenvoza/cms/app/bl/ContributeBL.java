/*
 * Keeps draft contributions in the local zcarticle table, marked by Prop1 "Save" and owned by
 * AppContext.userName. saveContribute writes one draft. The two getters list the current user's
 * drafts newest first, one of them limited to a catalog. delSaveContribute removes a row by ID.
 */
package com.fenvoza.cms.app.bl;

import com.fenvoza.cms.app.AppContext;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.QueryBuilder;
import com.fenvoza.framework.utility.DateUtil;

import java.util.HashMap;
import java.util.UUID;

public class ContributeBL {

	public static void saveContribute(HashMap<String, String> hm) {

		String sql = "insert into zcarticle (ID,Title,Summary,CatalogID,LogoFile,AddUser,AddTime,Prop1,Prop2,Prop3,Prop4,OrderFlag)  values (?,?,?,?,?,?,?,?,?,?,?,?)";
		// A new random ID is used on every call, so saving the same draft twice creates two rows,
		// and any key missing from the map stores null.
		new QueryBuilder(sql, UUID.randomUUID().toString(), hm.get("Title"),
				hm.get("Summary"), hm.get("CatalogID"), hm.get("Logofile"),
				AppContext.userName, DateUtil.getCurrentDateTime(), "Save",
				hm.get("Prop2"), hm.get("Prop3"), hm.get("Prop4"), "")
				.executeNoQuery();

	}

	public static DataTable getSaveContributeID(String id) {

		// The id argument is matched against CatalogID, not against the article ID.
		String sql = "select ID,Title,Summary,CatalogID,LogoFile,AddUser,AddTime,Prop1,Prop2,Prop3,Prop4,AddTime"
				+ " from zcarticle  where Prop1=? and AddUser=? and  CatalogID = ? order by addtime desc";
		return new QueryBuilder(sql, "Save", AppContext.userName, id)
				.executeDataTable();
	}

	public static DataTable getSaveContribute() {
		String sql = "select ID,Title,Summary,CatalogID,LogoFile,AddUser,AddTime,Prop1,Prop2,Prop3"
				+ " from zcarticle  where Prop1=? and AddUser=? order by addtime desc";
		return new QueryBuilder(sql, "Save", AppContext.userName)
				.executeDataTable();
	}

	public static void delSaveContribute(String sid) {
		// Deletes by ID alone, without checking Prop1 or AddUser.
		String sql = "delete from zcarticle where id=?";
		new QueryBuilder(sql, sid).executeNoQuery();
	}

}
