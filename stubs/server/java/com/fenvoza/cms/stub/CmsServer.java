/*
 * Stand-in for the CMS server (http://demo.cms.example/app, also named cms-demo.example) and the
 * media server (http://172.16.189.1) that the app's fixed addresses name; test scope only. It
 * listens on 127.0.0.1 at the port of http.proxyPort: the JVM's HTTP proxy settings send the
 * app's requests here, each with its whole address as the request URI. Content comes from the
 * data file (System property cms.data, default stubs/cms-data.json) and the picture folder it
 * names; comments sent by the app are kept in memory. Answers use the table form DataTableUtil
 * reads: {"Rows":[{column:value,...},...]}.
 */
package com.fenvoza.cms.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class CmsServer implements HttpHandler {
	// Kept in the system properties so every Robolectric sandbox (each loads this class anew)
	// shares the one server and its comments.
	private static final String SERVER = "cms.stub.server", HANDLER = "cms.stub.handler";

	private final JSONObject data;
	private final File pictures;
	private final Map<String, List<JSONObject>> comments = new HashMap<String, List<JSONObject>>();
	private int commentId = 0;

	public static void start() {
		Properties props = System.getProperties();
		synchronized (props) {
			if (props.get(SERVER) != null) {
				return;
			}
			try {
				HttpHandler handler = (HttpHandler) props.get(HANDLER);
				if (handler == null) {
					handler = new CmsServer(new File(System.getProperty("cms.data", "stubs/cms-data.json")));
					props.put(HANDLER, handler);
				}
				HttpServer server = HttpServer.create(
						new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort")), 0);
				server.createContext("/", handler);
				server.start();
				props.put(SERVER, server);
			} catch (Exception e) {
				throw new IllegalStateException("CMS stand-in could not start", e);
			}
		}
	}

	public static void stop() {
		Properties props = System.getProperties();
		synchronized (props) {
			HttpServer server = (HttpServer) props.remove(SERVER);
			if (server != null) {
				server.stop(0);
			}
		}
	}

	CmsServer(File dataFile) throws IOException, JSONException {
		data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
		pictures = new File(dataFile.getAbsoluteFile().getParentFile(), data.getString("pictures"));
		JSONArray seed = data.optJSONArray("comments");
		for (int i = 0; seed != null && i < seed.length(); i++) {
			JSONObject c = seed.getJSONObject(i);
			addComment(c.getString("ContentID"), c.getString("UserID"), c.getString("Content"), c.getString("AddTime"));
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		String path = uri.getRawPath(), query = uri.getRawQuery();
		int code = 200;
		String type = "application/json; charset=UTF-8";
		byte[] body;
		try {
			int pic = path.indexOf("/preview/News/");
			if (pic >= 0) {
				File file = picture(URLDecoder.decode(path.substring(pic + 14), "UTF-8"));
				type = file == null ? "text/plain" : "image/png";
				body = file == null ? "not found".getBytes() : Files.readAllBytes(file.toPath());
				code = file == null ? 404 : 200;
			} else if (path.endsWith("/api/json") && query != null && query.startsWith("/mobile?")) {
				body = mobile(params(query.substring(8))).toString().getBytes(StandardCharsets.UTF_8);
			} else if (path.endsWith("/api/json") && query != null && query.startsWith("/api/dataservice/getdata?")) {
				body = getdata(params(query.substring(25))).toString().getBytes(StandardCharsets.UTF_8);
			} else {
				code = 404;
				type = "text/plain";
				body = "not found".getBytes();
			}
		} catch (Exception e) {
			code = 500;
			type = "text/plain";
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** The picture file of a preview path; "_120x120" names the same picture. */
	private File picture(String name) {
		File file = new File(pictures, name.replace("_120x120", ""));
		return name.contains("..") || !file.isFile() ? null : file;
	}

	private static Map<String, String> params(String query) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return map;
	}

	/** The mobile interface: method=...&username=...&password=...&params=<json>. */
	private JSONObject mobile(Map<String, String> query) throws Exception {
		String method = String.valueOf(query.get("method"));
		JSONObject p = new JSONObject(query.containsKey("params") ? query.get("params") : "{}");
		if ("article".equals(method)) {
			return ok(list(data.getJSONArray("articles"), p.optString("catalogid"), p.optInt("pageindex"),
					p.optInt("pagesize", 12), p.optString("columns")));
		} else if ("video".equals(method)) {
			return ok(list(data.getJSONArray("videos"), p.optString("catalogid"), p.optInt("pageindex"),
					p.optInt("pagesize", 36), p.optString("columns")));
		} else if ("memberLogin".equals(method) || "userlogin".equals(method)) {
			boolean user = "userlogin".equals(method);
			JSONObject member = find(data.getJSONArray("members"), "UserName", p.optString("username"));
			String password = p.optString(user ? "userpassword" : "password");
			String error = member == null ? "用户名不存在" : !member.getString("Password").equals(password) ? "密码错误" : null;
			if (error != null) {
				return user ? fail(error).put("Mapx", "") : fail(error);
			}
			JSONObject row = project(member, "UserID,UserName,RealName,Email,LogoFile");
			return user ? new JSONObject().put("_Status", "1").put("Mapx", row) : ok(new JSONArray().put(row));
		} else if ("comment".equals(method)) {
			String content = URLDecoder.decode(URLDecoder.decode(p.optString("content"), "UTF-8"), "UTF-8");
			if (p.optString("contentid").isEmpty() || content.trim().isEmpty()) {
				return fail("评论内容不能为空");
			}
			String userId = "true".equals(p.optString("isanonymous")) ? "" : p.optString("userid");
			addComment(p.getString("contentid"), userId, content,
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			return new JSONObject().put("_Status", "1").put("_Message", "评论成功");
		}
		return fail("不支持的方法：" + method);
	}

	/** The data service: datatype=article|imagegroup (id= or catalogid=) and datatype=comment. */
	private JSONObject getdata(Map<String, String> q) throws Exception {
		String datatype = String.valueOf(q.get("datatype")), columns = q.get("columns");
		int index = parseInt(q.get("pageindex"), 0), size = parseInt(q.get("pagesize"), 12);
		if ("article".equals(datatype) || "imagegroup".equals(datatype)) {
			JSONArray rows = new JSONArray();
			JSONArray all = data.getJSONArray("articles");
			for (int i = 0; i < all.length(); i++) {
				if ("article".equals(datatype) || all.getJSONObject(i).has("Images")) {
					rows.put(all.getJSONObject(i));
				}
			}
			if (q.containsKey("id")) {
				JSONObject row = find(rows, "ID", q.get("id"));
				return table(row == null ? new JSONArray() : new JSONArray().put(project(row, columns)));
			}
			return table(list(rows, q.get("catalogid"), index, size, columns));
		} else if ("comment".equals(datatype)) {
			List<JSONObject> kept = comments.get(q.get("contentid"));
			int total = kept == null ? 0 : kept.size();
			if ("commenttotal".equals(q.get("type"))) {
				return table(new JSONArray().put(new JSONObject().put("ContentID", q.get("contentid")).put("Total", String.valueOf(total))));
			}
			JSONArray rows = new JSONArray();
			for (int i = index * size; i < Math.min(total, (index + 1) * size); i++) {
				rows.put(project(kept.get(i), columns));
			}
			return table(rows);
		}
		return fail("不支持的数据类型：" + datatype);
	}

	/** Rows of a catalog, newest first by PublishDate, one page of them, with the columns asked. */
	private static JSONArray list(JSONArray all, String catalog, int index, int size, String columns) throws JSONException {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).optString("CatalogID").equals(catalog)) {
				rows.add(all.getJSONObject(i));
			}
		}
		rows.sort((a, b) -> b.optString("PublishDate").compareTo(a.optString("PublishDate")));
		JSONArray page = new JSONArray();
		for (int i = Math.max(index, 0) * size; i < Math.min(rows.size(), (index + 1) * size); i++) {
			page.put(project(rows.get(i), columns));
		}
		return page;
	}

	/** The row with the columns named (all when none, case ignored); a list value becomes a table text. */
	private static JSONObject project(JSONObject row, String columns) throws JSONException {
		JSONObject out = new JSONObject();
		for (Iterator<String> keys = row.keys(); keys.hasNext();) {
			String key = keys.next();
			if (columns == null || columns.isEmpty() || ("," + columns.toLowerCase() + ",").contains("," + key.toLowerCase() + ",")) {
				Object value = row.get(key);
				out.put(key, value instanceof JSONArray ? table((JSONArray) value).toString() : value);
			}
		}
		return out;
	}

	private void addComment(String contentId, String userId, String content, String addTime) throws JSONException {
		JSONObject member = find(data.getJSONArray("members"), "UserID", userId);
		JSONObject c = new JSONObject().put("ID", String.valueOf(++commentId)).put("ContentID", contentId)
				.put("Content", content).put("UserID", userId)
				.put("UserName", member == null ? "匿名网友" : member.getString("UserName"))
				.put("LogoFile", member == null ? "" : member.getString("LogoFile")).put("AddTime", addTime);
		List<JSONObject> kept = comments.get(contentId);
		if (kept == null) {
			comments.put(contentId, kept = new ArrayList<JSONObject>());
		}
		kept.add(0, c);
	}

	private static JSONObject find(JSONArray rows, String column, String value) throws JSONException {
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).optString(column).equals(value)) {
				return rows.getJSONObject(i);
			}
		}
		return null;
	}

	private static int parseInt(String text, int fallback) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private static JSONObject table(JSONArray rows) throws JSONException {
		return new JSONObject().put("Rows", rows);
	}

	private static JSONObject ok(JSONArray rows) throws JSONException {
		return new JSONObject().put("_Status", "1").put("DataTable", table(rows));
	}

	private static JSONObject fail(String message) throws JSONException {
		return new JSONObject().put("_Status", "0").put("_Message", message);
	}
}
