/*
 * Tests NetworkUtil's requests against a running CmsServer. They check the network-error text
 * returned when the server is stopped, and the order, paging and columns of article pages. They
 * also check that a comment's text survives double URL encoding and reading back, and that
 * isNetworkConnected follows the active network that Robolectric's ConnectivityManager reports.
 * articleParams builds the same request shape as the article lists, and rows checks _Status before
 * turning the answer into a DataTable.
 */
package com.fenvoza.cms.app.utilty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.fenvoza.cms.app.AppContext;
import com.fenvoza.cms.app.Constant;
import com.fenvoza.cms.stub.CmsServer;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.DataTableUtil;
import com.lidroid.xutils.http.RequestParams;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilTest {

	/**
	 * BodyText is not among these columns, which is why it comes back absent below.
	 */
	private static final String LIST_COLUMNS = "id,title,summary,logofile,publishdate,orderflag";

	@Before
	public void startServer() {
		CmsServer.start();
	}

	@After
	public void keepServerUp() {
		// Starting again after each test leaves the server running even when a test failed between
		// stop and start.
		CmsServer.start();
	}

	/** The request TopLineNewsFragment and the column lists send: method=article with params. */
	private static RequestParams articleParams(int catalog, int pageIndex, String columns) throws Exception {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("method", "article");
		params.addQueryStringParameter("username", AppContext.USERNAME_DEFAULT);
		params.addQueryStringParameter("password", AppContext.USERPASSWORD_DEFAULT);
		JSONObject json = new JSONObject().put("siteid", 14).put("catalogid", catalog)
				.put("pagesize", 12).put("pageindex", pageIndex).put("loaddetail", "true");
		// With no columns given, every column is requested.
		if (columns != null) {
			json.put("columns", columns);
		}
		params.addQueryStringParameter("params", json.toString());
		return params;
	}

	private static DataTable rows(String answer) throws Exception {
		JSONObject obj = new JSONObject(answer);
		// A _Status other than "1" fails here, before the table is read.
		assertEquals("1", obj.getString("_Status"));
		return DataTableUtil.jsonToDataTable(obj.getJSONObject("DataTable"));
	}

	@Test
	public void serverDownGivesNetworkErrorText() throws Exception {
		CmsServer.stop();
		// All three calls return text containing 网络异常 instead of throwing while the server is
		// stopped.
		assertTrue(NetworkUtil.getContent(null, articleParams(9191, 0, null)).contains("网络异常"));
		assertTrue(NetworkUtil.getMediaContent(null, new RequestParams()).contains("网络异常"));
		assertTrue(NetworkUtil.getContent(null, Constant.ARTICLE_URL + "30101").contains("网络异常"));
		CmsServer.start();
		assertFalse(NetworkUtil.getContent(null, articleParams(9191, 0, null)).contains("网络异常"));
	}

	@Test
	public void articlePagesAreNewestFirstWithTheAskedColumns() throws Exception {
		DataTable first = rows(NetworkUtil.getContent(null, articleParams(9191, 0, LIST_COLUMNS)));
		DataTable second = rows(NetworkUtil.getContent(null, articleParams(9191, 1, LIST_COLUMNS)));
		assertEquals(12, first.getRowCount());
		// Catalog 9191 holds 14 articles, so with a page size of 12 the pages hold 12, 2 and then
		// 0 rows.
		assertEquals(2, second.getRowCount());
		assertEquals(0, rows(NetworkUtil.getContent(null, articleParams(9191, 2, LIST_COLUMNS))).getRowCount());
		// "9999" sorts after any date string, so the first comparison always passes.
		String last = "9999";
		for (int i = 0; i < 14; i++) {
			// Row i comes from the first page for i up to 11 and then from the second; i % 12 maps
			// i = 12 and 13 to rows 0 and 1.
			DataTable dt = i < 12 ? first : second;
			String date = dt.getString(i % 12, "PublishDate");
			// A strictly earlier date at every step also means that no two rows on the two pages
			// share a publish date.
			assertTrue(date + " after " + last, date.compareTo(last) < 0);
			last = date;
			assertTrue(dt.getString(i % 12, "LogoFile").length() > 0);
			assertNull(dt.getString(i % 12, "BodyText"));
		}
		assertEquals("30101", first.getString(0, "id"));
		assertEquals("城市地铁新线今日开通运营", first.getString(0, "title"));
	}

	@Test
	public void parametersAreEncodedSoCommentsKeepTheirText() throws Exception {
		// The &, =, + and % characters would break the query if any level of encoding were lost.
		String text = "好文 a&b=c+d 100%";
		// CommentBL.comment's request (its content URL-encoded twice inside params).
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("method", "comment");
		params.addQueryStringParameter("params", new JSONObject().put("contentid", "30113").put("score", "3")
				.put("content", java.net.URLEncoder.encode(java.net.URLEncoder.encode(text, "UTF-8"), "UTF-8"))
				.put("isanonymous", "false").put("userid", "1002").toString());
		assertEquals("1", new JSONObject(NetworkUtil.getContent(null, params)).getString("_Status"));
		DataTable kept = DataTableUtil.string2DataTable(NetworkUtil.getContent(null,
				Constant.COMMAND_PLINFO + "&contentid=30113&pageindex=0"));
		// Row 0 is the newest comment, which is the one just posted.
		assertEquals(text, kept.getString(0, "Content"));
		assertEquals("lina", kept.getString(0, "UserName"));
	}

	@Test
	public void connectedOnlyWithAnActiveConnectedNetwork() {
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Robolectric's default active network is connected.
		assertTrue(NetworkUtil.isNetworkConnected(context));
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
		assertFalse(NetworkUtil.isNetworkConnected(context));
		// With no active network at all, the result is false too.
		shadowOf(manager).setActiveNetworkInfo(null);
		assertFalse(NetworkUtil.isNetworkConnected(context));
	}
}
