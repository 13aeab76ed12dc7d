/*
 * Handles article comments both remotely and in the local zccomment table. getPLDataTable fetches
 * one page of comments from a remote data service. comment first records the comment locally, then
 * sends it through NetworkUtil and returns the raw reply. getAllPL and deletePL read and remove a
 * user's local copies.
 */
package com.fenvoza.cms.app.bl;

import com.lidroid.xutils.http.RequestParams;
import com.fenvoza.cms.app.AppContext;
import com.fenvoza.cms.app.utilty.NetworkUtil;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.DataTableUtil;
import com.fenvoza.framework.data.QueryBuilder;
import com.fenvoza.framework.utility.DateUtil;
import com.fenvoza.framework.utility.StringUtil;

import java.net.URLEncoder;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentBL {

	//获取评论列表
	public static DataTable getPLDataTable(String id,int index) {
		DataTable dt = null;
		String commentJson = "";
		dt = new DataTable();
		// Asks for 12 comments per page, and index selects which page.
		String url = "http://demo.cms.example/app/api/json?/api/dataservice/getdata?password=PASSWORD_PLACEHOLDER&datatype=comment&type=commentinfo&pagesize=12&page=true&columns=ID,Content,UserName,AddTime,LogoFile&contentid="
				+ id + "&pageindex=" + index;
		commentJson = NetworkUtil.getContent(null, url);
		// Yields null rather than an empty table when the reply holds the network-error marker, is
		// empty, or parses to no rows, so callers need only a null check.
		if (commentJson.contains("网络异常") || StringUtil.isEmpty(commentJson)) // 网络不好时，表示获取不到评论
		{
			dt = null;
		} else {
			dt = DataTableUtil.string2DataTable(commentJson);
			if (dt == null || dt.getRowCount() == 0) {
				dt = null;
			}
		}
		return dt;
	}

	//评论
	public static String comment(String articleID, String content,
			String userName, String type) {

		// MemberBL.getID returns "99999" when the user has no local member row, and that value
		// then goes into both the local row and the request.
		String userID = MemberBL.getID(userName);
		setPLToLocal(userName, userID, articleID, content, type);

		// The content is URL-encoded twice before it goes into the JSON, while the local row keeps
		// the raw text; a space becomes "+" and then "%2B".
		String encodeContent=URLEncoder.encode(content);
		String encodeContent2=URLEncoder.encode(encodeContent);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("method", "comment");
		// The request authenticates with the app's default credentials from AppContext, and the
		// commenting user is identified only by userid inside params.
		params.addQueryStringParameter("username", AppContext.USERNAME_DEFAULT);
		params.addQueryStringParameter("password", AppContext.USERPASSWORD_DEFAULT);
	
		JSONObject json = new JSONObject();
		try {
			json.put("contentid", articleID);
			// Every comment is sent with score "3" and isanonymous "false".
			json.put("score", "3");
			json.put("content", encodeContent2);
			json.put("isanonymous", "false");
			json.put("userid", userID);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.addQueryStringParameter("params", json.toString());

		return NetworkUtil.getContent(null, params);
	}

	public static void setPLToLocal(String userName, String userID,
			String relaID, String content, String type) {
		String sql = "insert into zccomment (ID,RelaID,Title,Content,UserID,type,AddUser,AddTime)  values (?,?,?,?,?,?,?,?)";
		// Each local comment gets a fresh random UUID as its ID, an empty title and the current
		// time.
		new QueryBuilder(sql, UUID.randomUUID().toString(), relaID, "",
				content, userID, type, userName, DateUtil.getCurrentDateTime())
				.executeNoQuery();
	}

	public static DataTable getAllPL(String userName) {
		String sql = "select relaID,title,content,type,AddUser,AddTime  from  zccomment where adduser=? order by addtime desc";
		return new QueryBuilder(sql, userName).executeDataTable();
	}

	public static void deletePL(String userName, String relaID) {
		String sql = "delete from zccomment where relaID=? and UserID=? and AddUser=?";
		// Removes only rows that match all three values: the article, the user's current ID from
		// zcmember, and the username.
		new QueryBuilder(sql, relaID, MemberBL.getID(userName), userName)
				.executeNoQuery();
	}
}
