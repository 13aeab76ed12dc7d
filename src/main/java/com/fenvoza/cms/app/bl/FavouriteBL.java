/*
 * Keeps favourites in the local zcmemberfavorites table, keyed by member, type and target ID, with
 * the types "Article", "Picture" and "PL" used here. insertFavourite always writes for
 * AppContext.userName, while the check, delete and list methods take the username as an argument.
 */
package com.fenvoza.cms.app.bl;

import com.fenvoza.cms.app.AppContext;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.QueryBuilder;
import com.fenvoza.framework.utility.DateUtil;

public class FavouriteBL {
	

	public static void insertFavourite(String type, String fid,String plType) {
		String sql = "replace into  zcmemberfavorites (MemberID,FavoritesType,FavoritesID,AddUser,AddTime,prop1)  values (?,?,?,?,?,?)";
		// MemberID comes from MemberBL.getID and falls back to "99999" for an unknown user, and
		// plType goes into prop1, which getFavouriteByTypePL returns.
		new QueryBuilder(sql, MemberBL.getID(AppContext.userName), type, fid,
				AppContext.userName, DateUtil.getCurrentDateTime(),plType)
				.executeNoQuery();
	}

	public static boolean isFavourite(String fid, String userName, String type) {
		String sql = "select count(*) from  zcmemberfavorites where FavoritesID=?  and AddUser=? and FavoritesType=?";
		// True when at least one row matches the target, user and type, whatever its MemberID.
		int count = new QueryBuilder(sql, fid, userName, type).executeInt();
		if (count == 0) {
			return false;
		}
		return true;
	}

	public static void delFavourite(String type, String fid, String userName) {
		String sql = "delete from zcmemberfavorites where MemberID=? and FavoritesType=? and FavoritesID=? and AddUser=?";
		new QueryBuilder(sql, MemberBL.getID(userName), type, fid, userName)
				.executeNoQuery();
	}

	public static DataTable getFavouriteByTypeArticle(String userName) {
		// The join with zcarticle leaves out any favourite whose article is not stored locally.
		String sql = "select a.id,a.title,a.publishdate,b.addtime from zcarticle a,  zcmemberfavorites b"
				+ " where b.FavoritesType=? and b.AddUser=?  and b.FavoritesID=a.id order by b.addtime desc";
		return new QueryBuilder(sql, "Article", userName).executeDataTable();
	}

	public static DataTable getFavouriteByTypePicture(String userName) {
		String sql = "select a.id,a.title,a.publishdate,b.addtime from zcarticle a,  zcmemberfavorites b"
				+ " where b.FavoritesType=? and b.AddUser=?  and b.FavoritesID=a.id order by b.addtime desc";
		// Same query as the article list, but with type "Picture".
		return new QueryBuilder(sql, "Picture", userName).executeDataTable();
	}

	public static DataTable getFavouriteByTypePL(String userName) {
		// PL favourites come from the favourites table alone, and prop1 returns the value stored
		// as plType.
		String sql = "select FavoritesID,prop1,addtime from zcmemberfavorites  where FavoritesType=? and AddUser=? order by addtime desc";
		return new QueryBuilder(sql, "PL", userName).executeDataTable();
	}

}
