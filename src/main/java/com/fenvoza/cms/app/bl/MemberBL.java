/*
 * Keeps local member records in zcmember, one per username. insertMember creates or refreshes a
 * user's row from a server DataRow, and getLastMember picks the most recently written one. getID
 * and getEmail look up a field by username with fallbacks.
 */
package com.fenvoza.cms.app.bl;

import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.QueryBuilder;
import com.fenvoza.framework.utility.DateUtil;
import com.fenvoza.framework.utility.StringUtil;

public class MemberBL {

	public static void insertMember(DataRow dRow,String username,String password){
		String getMemberCountSql = "select count(*) from  zcmember where UserName=?";
		// An existing username updates every field, including ID and AddTime, so the last login
		// written becomes the newest row for getLastMember.
		int count = new QueryBuilder(getMemberCountSql, username).executeInt();
		if (count == 0) {
			String sql = "insert into zcmember (ID,UserName,Password,RealName,Email,LogoFile,AddTime)  values (?,?,?,?,?,?,?)";
			new QueryBuilder(sql, dRow.getString("userid"), username,password,dRow.getString("realname"),
					dRow.getString("email"),dRow.getString("logofile"),DateUtil.getCurrentDateTime()).executeNoQuery();
		} else {
			String sql = "update zcmember set Password=?,RealName=?,Email=?,LogoFile=?,AddTime=?,ID=? where username=?";
			new QueryBuilder(sql, password,dRow.getString("realname"),dRow.getString("email"),
					dRow.getString("logofile"),DateUtil.getCurrentDateTime(),dRow.getString("userid"),username).executeNoQuery();
			
		}
		
	}

	public static DataTable getLastMember(){
		// "limit 0,1" returns at most the row with the latest AddTime, and an empty table when no
		// member is stored.
		String sql = "select ID,UserName,Password,RealName,Email,LogoFile,AddTime from zcmember  order by addtime desc limit 0,1";
		return new QueryBuilder(sql).executeDataTable();
	}
	
	public static String getID(String username){
		String sql = "select ID from zcmember where username = ?";
		String id = new QueryBuilder(sql,username).executeString();
		if(StringUtil.isEmpty(id)){
			// CommentBL and FavouriteBL use this "99999" as the member ID whenever the lookup
			// comes back empty.
			id = "99999";
		}
		return id;
	}
	
	public static String getEmail(String username){
		String sql = "select email from zcmember where username = ?";
		String email = new QueryBuilder(sql,username).executeString();
		if(StringUtil.isEmpty(email)){
			// An empty lookup result is turned into "", so callers always get a string.
			email = "";
		}
		return email;
	}
	
}
