/*
 * Robolectric tests that drive NewSliderMenuMainActivity through its news lists: the top-line
 * carousel and list, the column and picture lists picked from the left menu, pull-to-refresh,
 * paging at the list footer, and ImageLoader. setUp gives every test an empty database and a
 * running CmsServer. tearDown waits on AppThreads so that no background work carries over into the
 * next test. Tests that stop the server start it again before they return. The private helpers
 * find views by id, fake touches and scroll states, and poll with waitUntil.
 */
package com.fenvoza.cms.app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvoza.android.cache.ImageLoader;
import com.fenvoza.android.utilty.FileManager;
import com.fenvoza.cms.app.AppThreads;
import com.fenvoza.cms.app.Constant;
import com.fenvoza.cms.app.R;
import com.fenvoza.cms.app.bl.newsBL;
import com.fenvoza.cms.app.ui.ArticleActivity;
import com.fenvoza.cms.app.ui.NewSliderMenuMainActivity;
import com.fenvoza.cms.app.ui.PictureBrowseActivity;
import com.fenvoza.cms.app.utilty.Config;
import com.fenvoza.cms.stub.CmsServer;
import com.fenvoza.framework.data.DataTableUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NewsListsTest {
	/**
	 * Title at adapter position 2 once page 0 of the top line is shown, and the title that tapping
	 * that row hands to the article.
	 */
	private static final String PAGE0_ROW1 = "夏季用电高峰将至 电网完成迎峰度夏准备";
	private NewSliderMenuMainActivity main;

	@After
	public void tearDown() throws Exception {
		// Background work started through AppThreads finishes here, before the next setUp deletes
		// and recreates the database under it.
		AppThreads.join();
	}

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FileManager.initDir();
		// Deleting the database file before initDB gives every test an empty news cache, so the
		// first test sees only the four rows it inserts.
		new File(Constant.APP_DB_PATH + Constant.DBNAME).delete();
		FileManager.initDB(RuntimeEnvironment.getApplication());
		// Returns at once when a server from an earlier test is still running.
		CmsServer.start();
	}

	@Test
	public void topLineShowsCacheThenPagesInCarouselAndListReloadsOnAPullAndTapsOpenArticles() throws Exception {
		String rows = "";
		for (int i = 1; i <= 4; i++) {
			// Builds four cached rows, IDs 90001 to 90004, titled 旧闻1 to 旧闻4, with no logo file.
			rows += (i == 1 ? "" : ",") + "{\"ID\":\"9000" + i + "\",\"Title\":\"旧闻" + i + "\",\"LogoFile\":\"\"}";
		}
		// Seeds the TopLine cache, which start() shows before any answer from the server arrives.
		newsBL.insertNews(DataTableUtil.string2DataTable("{\"Rows\":[" + rows + "]}"), "TopLine");
		ListView list = start();
		// Of the four cached rows, three fill the carousel and one goes to the list. That is why
		// the slide title is 旧闻1, the list holds one row, and 旧闻4 sits at position 2 after two
		// header views.
		assertEquals("旧闻1", text(R.id.tvSlideTitle));
		assertEquals(1, rows(list));
		assertEquals("旧闻4", rowTitle(list, 2));

		// Page 0 replaces the cache. Its 12 rows give 3 carousel pages (the 3 dots below) and 9
		// list rows.
		waitUntil(() -> "城市地铁新线今日开通运营".equals(text(R.id.tvSlideTitle)));
		assertEquals(9, rows(list));
		assertEquals(PAGE0_ROW1, rowTitle(list, 2));
		ViewGroup dots = (ViewGroup) main.findViewById(R.id.layout_circle_images);
		assertEquals(3, dots.getChildCount());
		assertEquals(R.drawable.dot_selected, dotRes(dots, 0));
		assertTrue(text(R.id.head_lastUpdatedTextView).startsWith("最近更新："));

		ViewPager pager = (ViewPager) main.findViewById(R.id.image_slide_page);
		// Changes the page without animation; idle() then lets the page listener update the title
		// and the dots.
		pager.setCurrentItem(1, false);
		idle();
		assertEquals("暴雨预警发布 多地启动防汛应急响应", text(R.id.tvSlideTitle));
		assertEquals(R.drawable.dot_selected, dotRes(dots, 1));
		assertEquals(R.drawable.dot_none, dotRes(dots, 0));
		// The ViewPager also keeps its neighbouring pages as children, so only the child whose
		// left edge equals the scroll offset is the page on screen.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				pager.getChildAt(i).performClick();
			}
		}
		assertEquals("30102", shadowOf(main).getNextStartedActivity().getStringExtra("ArticleID"));

		// Stopping at the footer asks for the next page, and the footer hint reads as loading
		// while it does.
		stopAtFooter(list);
		assertEquals("12条载入中...", text(R.id.listview_footer_hint_loadmore));
		// The second page holds 2 rows, so the count goes from 9 to 11. The last row is at
		// position 12, which is 2 header positions plus 10.
		waitUntil(() -> rows(list) == 11);
		assertEquals("全市开展夏季消防安全检查", rowTitle(list, 12));
		// Once the short second page is in, stopping at the footer again reports that all data is
		// loaded instead of loading more.
		stopAtFooter(list);
		assertEquals("已加载所有数据", text(R.id.listview_footer_hint_loadmore));

		list.setSelection(0);
		idle();
		// A 30 px pull is too short to refresh. The looper run and the real sleep that follow give
		// a refresh time to show if one were started, and the row count must stay at 11.
		pull(list, 30);
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		Thread.sleep(300);
		idle();
		assertEquals(11, rows(list));
		assertEquals("下拉可以刷新", text(R.id.head_tipsTextView));
		// A 400 px pull passes the refresh threshold.
		pull(list, 400);
		assertEquals("正在刷新…", text(R.id.head_tipsTextView));
		// A refresh reloads page 0 alone, so the two rows from page 1 are dropped and the count
		// goes from 11 back to 9.
		waitUntil(() -> rows(list) == 9);
		assertEquals("下拉可以刷新", text(R.id.head_tipsTextView));
		// A negative top padding means the pull header has been hidden again.
		assertTrue(main.findViewById(R.id.head_rootLayout).getPaddingTop() < 0);

		Intent article = tapRow(list, 2);
		assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("30105", article.getStringExtra("ArticleID"));
		assertEquals(PAGE0_ROW1, article.getStringExtra("ArticleTitle"));
		assertEquals("2014-06-11 16:45:00", article.getStringExtra("ArticlePublishDate"));
		// The tapped row's title turns gray once its article has been opened.
		assertEquals(main.getResources().getColor(R.color.gray), titleColor(list, 2));
	}

	@Test
	public void savedTopLineComesBackNewestFirstAfterPageZeroIsFetchedAgain() throws Exception {
		ListView list = start();
		waitUntil(() -> rows(list) == 9);
		stopAtFooter(list);
		waitUntil(() -> rows(list) == 11);
		// Lets the saving of the fetched pages finish before the same screen is built again.
		AppThreads.join();
		ListView again = start();
		waitUntil(() -> rows(again) == 9);
		AppThreads.join();

		// With the server stopped, the third start can show only the cache. It holds 11 rows, with
		// page 0 newest first after the second fetch.
		CmsServer.stop();
		ListView saved = start();
		assertEquals("城市地铁新线今日开通运营", text(R.id.tvSlideTitle));
		assertEquals(11, rows(saved));
		assertEquals(PAGE0_ROW1, rowTitle(saved, 2));
		pullWithServerDown(saved);
		assertEquals(11, rows(saved));
	}

	@Test
	public void aCacheOfOneRowMakesACarouselOfOnePage() {
		// With the server down, only the single cached row below can fill the screen.
		CmsServer.stop();
		newsBL.insertNews(DataTableUtil.string2DataTable("{\"Rows\":[{\"ID\":\"90001\",\"Title\":\"旧闻1\",\"LogoFile\":\"\"}]}"), "TopLine");
		start();
		ViewPager pager = (ViewPager) main.findViewById(R.id.image_slide_page);
		assertEquals(1, pager.getAdapter().getCount());
		assertEquals(1, ((ViewGroup) main.findViewById(R.id.layout_circle_images)).getChildCount());
		assertEquals("旧闻1", text(R.id.tvSlideTitle));
		// Restarts the server for later tests; CmsServer.start returns early if it is already
		// running.
		CmsServer.start();
	}

	@Test
	public void withTheServerDownTheTopLineSaysTheNetworkFailed() throws Exception {
		CmsServer.stop();
		ListView list = start();
		// When the server is down, the top line shows the rl_topline_zd view in place of its list.
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_topline_zd).getVisibility());
		assertEquals(View.GONE, list.getVisibility());
		waitUntil(() -> "网络异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		CmsServer.start();
	}

	@Test
	public void columnsShowTheirCatalogsWithOwnCacheAndUpdateTime() throws Exception {
		main = Robolectric.buildActivity(NewSliderMenuMainActivity.class).setup().get();
		// the top line and 财经 are left before they have set themselves up (200 ms)
		chooseInLeftMenu("财经", R.id.listView_soprt_news);
		// All columns share the list id listView_soprt_news, so the list returned is the one on
		// screen after the last menu choice.
		ListView list = chooseInLeftMenu("体育", R.id.listView_soprt_news);
		assertEquals("体育", text(R.id.textView_main_header));
		// Three rows is less than one page, which is why the footer already reports all data
		// loaded.
		waitUntil(() -> rows(list) == 3);
		assertEquals("市马拉松赛报名人数创新高", rowTitle(list, 1));
		assertEquals("已加载所有数据", text(R.id.listview_footer_hint_loadmore));
		// Each column stores its own last-update time in Config under its own key, sportlu here
		// and enterlu below.
		assertTrue(Config.getStringValue(main, "sportlu").length() > 0);
		assertEquals("30201", tapRow(list, 1).getStringExtra("ArticleID"));
		assertEquals(main.getResources().getColor(R.color.gray), titleColor(list, 1));

		ListView ent = chooseInLeftMenu("娱乐", R.id.listView_soprt_news);
		assertEquals("娱乐", text(R.id.textView_main_header));
		waitUntil(() -> rows(ent) == 3);
		assertEquals("暑期档电影片单公布", rowTitle(ent, 1));
		assertTrue(Config.getStringValue(main, "enterlu").length() > 0);
		// The sport rows stay cached under "Sport" after switching to 娱乐, because each column
		// keeps its own cache.
		assertEquals(3, newsBL.getLocalNews("Sport").getRowCount());
		pullWithServerDown(ent);
		// The failed refresh leaves the cached rows in place.
		assertEquals(3, rows(ent));
	}

	@Test
	public void pictureNewsListsTheImageGroupsAndATapOpensTheBrowser() throws Exception {
		start();
		ListView list = chooseInLeftMenu("图集", R.id.listView_picture_news);
		assertEquals("图集", text(R.id.textView_main_header));
		waitUntil(() -> rows(list) == 4);
		assertEquals("夏日荷塘", rowTitle(list, 1));
		// Position 2 is the second picture group, 40102; position 1 is 夏日荷塘.
		Intent browse = tapRow(list, 2);
		assertEquals(PictureBrowseActivity.class.getName(), browse.getComponent().getClassName());
		assertEquals("40102", browse.getStringExtra("PictureID"));
		assertEquals("城市夜景", browse.getStringExtra("PictureTitle"));
		assertEquals(main.getResources().getColor(R.color.gray), titleColor(list, 2));
		pullWithServerDown(list);
		assertEquals(4, rows(list));
	}

	@Test
	public void imageLoaderKeepsFilesForTheServerDownAndHidesTheProgress() throws Exception {
		ListView list = start();
		// Waiting for the thumbnail keeps the server up while ImageLoader fetches it.
		waitUntil(() -> rows(list) == 9);
		ImageView thumb = (ImageView) list.getChildAt(2 - list.getFirstVisiblePosition())
				.findViewById(R.id.item_topnews_image);
		waitUntil(() -> thumb.getDrawable() != null);

		CmsServer.stop();
		String url = "http://demo.cms.example/app/preview/News/upload/yellow.png";
		ImageView view = new ImageView(main);
		ProgressBar progress = new ProgressBar(main);
		new ImageLoader(main).DisplayImage(url, view, progress, false, 0);
		// The server is down, so this drawable can only come from a file ImageLoader stored while
		// the server was up.
		waitUntil(() -> view.getDrawable() != null);
		assertEquals(View.GONE, progress.getVisibility());

		// This address was never stored. The progress bar shows while the load is tried, hides
		// when it fails, and no drawable is set.
		new ImageLoader(main).DisplayImage(url + "x", view, progress, false, 1);
		assertEquals(View.VISIBLE, progress.getVisibility());
		waitUntil(() -> progress.getVisibility() == View.GONE);
		assertNull(view.getDrawable());
		CmsServer.start();
	}

	/**
	 * Builds the activity and runs the main looper for 300 ms. That is long enough to show cached
	 * rows, but not to wait for the network. Returns the top-line list.
	 */
	private ListView start() {
		main = Robolectric.buildActivity(NewSliderMenuMainActivity.class).setup().get();
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		return (ListView) main.findViewById(R.id.listview_drawer_center_topline);
	}

	/**
	 * Only rows of the left menu that are currently laid out are searched. The list is returned
	 * whether or not a row matched, so a missing name shows up only as later failures.
	 */
	private ListView chooseInLeftMenu(String name, int listId) {
		main.showLeft();
		idle();
		ListView menu = (ListView) main.findViewById(R.id.listView_drawer_left);
		for (int i = 0; i < menu.getChildCount(); i++) {
			View row = menu.getChildAt(i);
			if (name.equals(((TextView) row.findViewById(R.id.text_item_drawer_left_center)).getText().toString())) {
				menu.performItemClick(row, i, 0);
			}
		}
		idle();
		return (ListView) main.findViewById(listId);
	}

	private String text(int id) {
		// Throws NullPointerException when the id is not in the current layout, because
		// findViewById gives null.
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/**
	 * pos is an adapter position, headers included. The row must be on screen, or getChildAt gives
	 * null. Returns the next started intent, which is null when the tap started nothing.
	 */
	private Intent tapRow(ListView list, int pos) {
		list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, 0);
		idle();
		return shadowOf(main).getNextStartedActivity();
	}

	/**
	 * Counts only data rows by leaving out header and footer views; the count is 0 before an
	 * adapter is set.
	 */
	private static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount()
				- list.getFooterViewsCount();
	}

	private static String rowTitle(ListView list, int pos) {
		// The adapter builds a fresh row view, so this works for rows off screen. titleColor
		// cannot do that, because the colour is set only on the row that is laid out.
		View view = list.getAdapter().getView(pos, null, list);
		return ((TextView) view.findViewById(R.id.item_topnews_title)).getText().toString();
	}

	private static int titleColor(ListView list, int pos) {
		View row = list.getChildAt(pos - list.getFirstVisiblePosition());
		return ((TextView) row.findViewById(R.id.item_topnews_title)).getCurrentTextColor();
	}

	private static int dotRes(ViewGroup dots, int i) {
		// Each dot is a group whose first child carries the background; the shadow tells which
		// drawable resource that background was made from.
		View dot = ((ViewGroup) dots.getChildAt(i)).getChildAt(0);
		return shadowOf(dot.getBackground()).getCreatedFromResId();
	}

	/** The list scrolled to its end and left there, as a fling ends. */
	private static void stopAtFooter(ListView list) {
		// Selecting the last position, the footer, does not fire a scroll-state change here. The
		// list's own scroll listener is therefore called directly with SCROLL_STATE_IDLE, and the
		// cast needs the list itself to implement it.
		list.setSelection(list.getCount() - 1);
		idle();
		((AbsListView.OnScrollListener) list).onScrollStateChanged(list,
				AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** A pull while the stand-in is down: the refresh says the network failed and ends. */
	private void pullWithServerDown(ListView list) throws Exception {
		CmsServer.stop();
		// The toast count is taken before the pull so that the wait below needs a new toast, not
		// one left from an earlier step.
		int toasts = ShadowToast.shownToastCount();
		pull(list, 400);
		assertEquals("正在刷新…", text(R.id.head_tipsTextView));
		waitUntil(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
		assertEquals("下拉可以刷新", text(R.id.head_tipsTextView));
		CmsServer.start();
	}

	/** A finger put on the list and drawn down by the given pixels, in steps, then lifted. */
	private static void pull(ListView list, int distance) {
		// Moves go down from y = 100 in 10 px steps up to distance + 10, and the finger lifts
		// there. For distance 30 the moves reach 110, 120, 130 and 140, and the lift is at 140.
		long t = SystemClock.uptimeMillis();
		int x = list.getWidth() / 2, y = 100;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int d = 10; d <= distance + 10; d += 10) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + d, MotionEvent.ACTION_MOVE, x, y + d, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + distance + 20, MotionEvent.ACTION_UP, x,
				y + distance + 10, 0));
	}

	private static void idle() {
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
	}

	/**
	 * Each of up to 100 rounds sleeps 50 ms of real time and runs 100 ms of the main looper, so
	 * both background threads and posted UI work can advance. A condition still false after that
	 * fails the final assert.
	 */
	private static void waitUntil(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 100 && !condition.call(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		assertTrue(condition.call());
	}
}
