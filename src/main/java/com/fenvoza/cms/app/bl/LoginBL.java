/*
 * Sends a login request and turns the JSON reply into a Mapx. The app's default credentials go in
 * the query, and the user's name and password go inside a JSON "params" value. The reply's status,
 * optional message and user data come back under "Status", "Message" and "DataTable".
 */
package com.fenvoza.cms.app.bl;

import android.app.Activity;

import com.lidroid.xutils.http.RequestParams;
import com.fenvoza.cms.app.AppContext;
import com.fenvoza.cms.app.utilty.NetworkUtil;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.DataTableUtil;
import com.fenvoza.framework.utility.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginBL {

	/**
	 * 发送请求验证
	 * 
	 * @param activity
	 * @param userName
	 * @param passWord
	 * @return
	 */
	public static Mapx<String, Object> loginAjax(Activity activity, String userName,
			String passWord) {
		RequestParams params = new RequestParams();

		params.addQueryStringParameter("method", "userlogin");
		params.addQueryStringParameter("username", AppContext.USERNAME_DEFAULT);
		params.addQueryStringParameter("password", AppContext.USERPASSWORD_DEFAULT);

		JSONObject json = new JSONObject();
		try {
			json.put("username", userName);
			json.put("userpassword", passWord);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.addQueryStringParameter("params", json.toString());
		String jsonString = NetworkUtil.getContent(activity, params);
		Mapx<String,Object> mapx = null;
		String data = null;
		String status = null;
		// Gives null for the network-error marker or an empty reply, and also, through the catch
		// below, when "Mapx" or "_Status" is missing, since getString throws.
		if (jsonString.contains("网络异常")||StringUtil.isEmpty(jsonString)) // 网络不好时，表示获取不到
		{
			return null;
		}else{
			JSONObject obj;
			try {
				obj = new JSONObject(jsonString);
				data = obj.getString("Mapx");
				status = obj.getString("_Status");
				mapx = new Mapx<String, Object>();
				if (obj.has("_Message")) {
					mapx.put("Message", obj.getString("_Message"));
				}
				mapx.put("Status", status);
				
				
				
				// The "Mapx" value is a single JSON object, and wrapping it in brackets makes a
				// one-element array, so jsonToDataTable builds a one-row table.
				JSONArray dataArray = new JSONArray("["+data+"]");
				DataTable dt = DataTableUtil.jsonToDataTable(dataArray);
				// With no rows, the map still carries Status and maybe Message but has no
				// "DataTable" key, so callers must check for it.
				if(dt == null || dt.getRowCount()==0){
					return mapx;
				}else{
					mapx.put("DataTable", dt);
				}
				
				
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}
		return mapx;
		
	

	}
}
