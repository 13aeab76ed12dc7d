/*
 * Drives the article, comment, favourite and my-comments screens under Robolectric against the
 * CmsServer stub and a freshly recreated local database. Helpers poll the main looper until a
 * condition holds, read view text, start activities and walk list rows. The tests check that
 * article bodies load and reappear with the server down, and that the font buttons set the web
 * view zoom. They also check that favourites and comments reach the 我的收藏 and my-comment lists, and
 * that the comment list loads in pages of twelve. tearDown joins background work before starting
 * the stub again, so no task from one test runs into the next.
 */
package com.fenvoza.cms.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvoza.android.utilty.FileManager;
import com.fenvoza.android.widget.ListViewWithFootViewOfLoadMore;
import com.fenvoza.cms.app.AppThreads;
import com.fenvoza.cms.app.AppContext;
import com.fenvoza.cms.app.Constant;
import com.fenvoza.cms.app.R;
import com.fenvoza.cms.app.bl.CommentBL;
import com.fenvoza.cms.app.bl.FavouriteBL;
import com.fenvoza.cms.app.bl.newsBL;
import com.fenvoza.cms.app.utilty.NetworkUtil;
import com.fenvoza.cms.stub.CmsServer;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.DataTableUtil;

import org.junit.After;
import java.io.File;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ArticleScreenTest {

	@Before
	public void setUp() {
		// External storage must read as mounted before the directory and database setup that
		// follows. Deleting the database file first makes every test start from an empty local
		// store.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FileManager.initDir();
		FileManager.initDownPicDir();
		new File(Constant.APP_DB_PATH + Constant.DBNAME).delete();
		FileManager.initDB(RuntimeEnvironment.getApplication());
		CmsServer.start();
	}

	@After
	public void tearDown() throws Exception {
		// Waits for the app's background threads so none outlives the test. The stub is then
		// started again because some tests stop it.
		AppThreads.join();
		CmsServer.start();
	}

	static void waitFor(BooleanSupplier done) {
		// Polls at most 250 times, draining the main looper and sleeping 20 ms between checks, so
		// results posted back to the UI thread get delivered. That gives roughly 250 × 20 ms = 5 s
		// before the final assertion fails.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		assertTrue(done.getAsBoolean());
	}

	static String toast() {
		// String.valueOf turns a missing toast into the text "null", so callers can use contains
		// on it without a null check.
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static <T extends Activity> T start(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	static Intent articleIntent(String id, String title, String date) {
		return new Intent(RuntimeEnvironment.getApplication(), ArticleActivity.class).putExtra("ArticleID", id)
				.putExtra("ArticleTitle", title).putExtra("ArticlePublishDate", date);
	}

	static String body(ArticleActivity a) {
		WebView wv = (WebView) a.findViewById(R.id.layout_article_webview);
		// Returns the HTML last loaded into the article web view, or an empty string before any
		// load, so early polls simply see no match.
		return shadowOf(wv).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(wv).getLastLoadDataWithBaseURL().data;
	}

	/** Types into the open message board and submits, then waits for the answer's toast. */
	static void speak(Activity a, int speakId, String text) {
		a.findViewById(speakId).performClick();
		((EditText) a.findViewById(R.id.layout_article_messagebord_edit)).setText(text);
		// Resetting first means the wait below only ends on a toast raised by this submission, not
		// on an earlier one.
		ShadowToast.reset();
		a.findViewById(R.id.layout_article_messagebord_submit).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
	}

	/** The list caches its rows as the news lists do, so 我的收藏 can join on them. */
	static void cacheAsList(String url, String type) {
		newsBL.insertNews(DataTableUtil.string2DataTable(NetworkUtil.getContent(null, url)), type);
	}

	static boolean listShows(ListView list, String text) {
		// Each row is built afresh with no recycled view and searched as flattened text, so rows
		// that are off screen are checked too.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (rowText(list.getAdapter().getView(i, null, list)).contains(text)) {
				return true;
			}
		}
		return false;
	}

	private static String rowText(View v) {
		// Concatenates the text of every TextView in the subtree depth-first, each followed by a
		// bar; a row with a title view holding "a" and a count view holding "3" gives "a|3|".
		String s = v instanceof TextView ? ((TextView) v).getText() + "|" : "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s += rowText(((ViewGroup) v).getChildAt(i));
		}
		return s;
	}

	@Test
	public void readArticleShowsTitleDateCountAndBodyAndAgainWithServerDown() {
		ArticleActivity a = start(ArticleActivity.class, articleIntent("30101", "城市地铁新线今日开通运营", "2014-06-14 09:30:00"));
		assertEquals("城市地铁新线今日开通运营", text(a, R.id.layout_article_title));
		assertEquals("2014-06-14 09:30:00", text(a, R.id.layout_article_date));
		// Title and date come straight from the intent extras, while the body and a non-zero
		// comment count arrive later from the server, hence the wait.
		waitFor(() -> body(a).contains("新线全长二十八公里") && !text(a, R.id.layout_article_plcount).startsWith("0"));
		assertTrue(text(a, R.id.layout_article_plcount).matches("\\d+跟帖"));

		// With the stub stopped, the article already read is expected to show its body again. One
		// never loaded gets the network-error toast, an empty body and a hidden loading indicator.
		CmsServer.stop();
		ArticleActivity again = start(ArticleActivity.class, articleIntent("30101", "城市地铁新线今日开通运营", ""));
		waitFor(() -> body(again).contains("新线全长二十八公里"));
		ArticleActivity neverRead = start(ArticleActivity.class, articleIntent("30113", "博物馆新展开幕", ""));
		waitFor(() -> toast().contains("网络异常"));
		assertEquals("", body(neverRead));
		assertEquals(View.GONE, neverRead.findViewById(R.id.item_article_loading).getVisibility());
	}

	@Test
	public void rightMenuFontButtonsSetTheBodyTextSize() {
		NewSliderMenuMainActivity main = start(NewSliderMenuMainActivity.class, null);
		int[] buttons = { R.id.layout_drawer_right_text_lit, R.id.layout_drawer_right_text_big, R.id.layout_drawer_right_text_mid };
		int[] zooms = { 75, 150, 100 };
		// Each font button is clicked on the main screen before a new article screen opens, so the
		// choice must carry over between activities; zooms pairs with buttons by index.
		for (int i = 0; i < 3; i++) {
			main.findViewById(buttons[i]).performClick();
			ArticleActivity a = start(ArticleActivity.class, articleIntent("30104", "老旧小区改造今年覆盖百个社区", ""));
			assertEquals(zooms[i], ((WebView) a.findViewById(R.id.layout_article_webview)).getSettings().getTextZoom());
		}
	}

	@Test
	public void favouriteArticleIsListedInMyCollectAndASecondTapRemovesIt() {
		// Caches the article as a TopLine list row, which the javadoc on cacheAsList says 我的收藏
		// joins on.
		cacheAsList(Constant.ARTICLE_URL + "30102", "TopLine");
		ArticleActivity a = start(ArticleActivity.class, articleIntent("30102", "暴雨预警发布 多地启动防汛应急响应", ""));
		a.findViewById(R.id.layout_article_foot_favourite).performClick();
		assertEquals(a.getString(R.string.msg_add_collect_ok), toast());
		MyCollectActivity collect = start(MyCollectActivity.class, null);
		assertTrue(listShows((ListView) collect.findViewById(R.id.listView_favourite), "暴雨预警发布"));

		// The second tap happens on a fresh screen, so the favourite state must be read back from
		// storage rather than kept by the first screen.
		ArticleActivity reopened = start(ArticleActivity.class, articleIntent("30102", "暴雨预警发布 多地启动防汛应急响应", ""));
		reopened.findViewById(R.id.layout_article_foot_favourite).performClick();
		assertFalse(FavouriteBL.isFavourite("30102", AppContext.userName, "Article"));
	}

	@Test
	public void commentOnArticleIsKeptByServerListedByCommentsScreenAndMyComments() {
		ArticleActivity a = start(ArticleActivity.class, articleIntent("30103", "高考首日平稳有序", ""));
		a.findViewById(R.id.layout_article_foot_speak).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_article_messagebord).getVisibility());
		// Submitting an empty box only warns and leaves the board open; cancel then hides it.
		a.findViewById(R.id.layout_article_messagebord_submit).performClick();
		assertEquals(a.getString(R.string.msg_plz_input_sth), toast());
		a.findViewById(R.id.layout_article_messagebord_cancle).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.layout_article_messagebord).getVisibility());

		// The nanoTime suffix keeps the text unique, so it cannot match a comment left by another
		// test.
		String words = "考生加油" + System.nanoTime();
		speak(a, R.id.layout_article_foot_speak, words);
		assertEquals(a.getString(R.string.msg_comment_submit_ok), toast());
		assertEquals(View.GONE, a.findViewById(R.id.layout_article_messagebord).getVisibility());

		// Tapping the count starts the comment screen; the captured intent is replayed to build it
		// and must say the content is an Article.
		a.findViewById(R.id.layout_article_plcount).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals("Article", next.getStringExtra("ContentType"));
		CommentActivity pl = start(CommentActivity.class, next);
		ListView list = (ListView) pl.findViewById(R.id.listView_pinglun);
		waitFor(() -> listShows(list, words));
		MyCommentActivity mine = start(MyCommentActivity.class, null);
		assertTrue(listShows((ListView) mine.findViewById(R.id.listView_gt), words));
	}

	static Intent plIntent(String id, String type) {
		return new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class).putExtra("ContentID", id)
				.putExtra("ContentType", type).putExtra("ContentTitle", "t");
	}

	@Test
	public void commentsScreenLoadsPagesOf12NextPageAtTheFooterAndFavouritesTheThread() {
		String id = "pl" + System.nanoTime();
		// Thirteen comments under a fresh id is one more than a page, so the first load fills a
		// page and leaves exactly one for the footer load.
		for (int i = 0; i < 13; i++) {
			CommentBL.comment(id, "第" + i + "条", AppContext.userName, "Article");
		}
		CommentActivity pl = start(CommentActivity.class, plIntent(id, "Article"));
		ListViewWithFootViewOfLoadMore list = (ListViewWithFootViewOfLoadMore) pl.findViewById(R.id.listView_pinglun);
		// The list tag changes to LISTVIEW_LOAD_MORE once a full first page has arrived. The
		// adapter count includes the footer row, hence the minus one.
		waitFor(() -> Integer.valueOf(Constant.LISTVIEW_LOAD_MORE).equals(list.getTag()));
		assertEquals(12, list.getAdapter().getCount() - 1);
		// 第12条 is the last one posted and already sits on the first page, so the newest comments
		// come first.
		assertTrue(listShows(list, "第12条"));
		assertEquals(View.GONE, pl.findViewById(R.id.rl_pl_zd).getVisibility());

		// Simulates reaching the end, with first visible 0 and 13 of 13 items visible, then going
		// idle, which makes the footer ask for the next page. Afterwards all 13 comments show and
		// the tag changes to LISTVIEW_LOAD_FULL.
		list.onScroll(list, 0, 13, 13);
		list.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> list.getAdapter().getCount() - 1 == 13);
		assertTrue(listShows(list, "第0条"));
		assertEquals(Constant.LISTVIEW_LOAD_FULL, list.getTag());

		pl.findViewById(R.id.layout_pl_foot_favourite).performClick();
		assertEquals(pl.getString(R.string.msg_add_collect_ok), toast());
		DataTable fav = FavouriteBL.getFavouriteByTypePL(AppContext.userName);
		// Scans the stored comment-thread favourites for this id; an Article thread is expected to
		// store "A" in prop1.
		String type = null;
		for (int i = 0; i < fav.getRowCount(); i++) {
			type = id.equals(fav.getString(i, "FavoritesID")) ? fav.getString(i, "prop1") : type;
		}
		assertEquals("A", type);
	}

	@Test
	public void commentsScreenShowsEmptyHintReloadsAfterSpeakingAndSaysWhenServerIsDown() {
		String id = "pl" + System.nanoTime();
		CommentActivity pl = start(CommentActivity.class, plIntent(id, "Picture"));
		// A fresh id has no comments, so the empty hint shows and the list stays hidden.
		waitFor(() -> pl.findViewById(R.id.layout_pl_no_pinglun).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, pl.findViewById(R.id.listView_pinglun).getVisibility());

		speak(pl, R.id.layout_pl_foot_speak, "沙发");
		waitFor(() -> pl.findViewById(R.id.listView_pinglun).getVisibility() == View.VISIBLE);
		assertTrue(listShows((ListView) pl.findViewById(R.id.listView_pinglun), "沙发"));

		// With the stub down, reopening the thread must toast a network error without showing the
		// empty hint, since a failed load is not the same as no comments.
		CmsServer.stop();
		ShadowToast.reset();
		CommentActivity down = start(CommentActivity.class, plIntent(id, "Picture"));
		waitFor(() -> toast().contains("网络异常"));
		assertEquals(View.GONE, down.findViewById(R.id.layout_pl_no_pinglun).getVisibility());
	}
}
