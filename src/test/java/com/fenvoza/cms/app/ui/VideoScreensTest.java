/*
 * Opens the video and ranking screens inside NewSliderMenuMainActivity. It checks list layout,
 * pull-to-refresh, failed loads, the film and TV-play detail screen, and ranking tabs switched by
 * tap or swipe. setUp starts CmsServer, builds a fresh database and creates the main screen;
 * openVideos or openRanking then switches its centre to the screen under test. shown and cell read
 * the list rows, three name cells to a row. pull and swipe feed it synthetic MotionEvents. detail
 * uses inDetail to remember that the main screen was paused for a detail, so it can resume it
 * before the next tap.
 */
package com.fenvoza.cms.app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvoza.android.utilty.FileManager;
import com.fenvoza.cms.app.AppThreads;
import com.fenvoza.cms.app.R;
import com.fenvoza.cms.stub.CmsServer;
import com.fenvoza.framework.data.DataRow;

import java.io.File;
import com.fenvoza.cms.app.Constant;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * 媒资 (VideoFragment, VideoDetailActivity) and 排行 (RankingFragment), opened from the main screen
 * with films and TV plays from the CMS stand-in's data.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoScreensTest {
	/**
	 * The three name cells of one list row, left to right; shown and cell look each of them up in
	 * every row.
	 */
	private static final int[] NAMES = { R.id.tv_item_meizi_movie_left, R.id.tv_item_meizi_movie_center,
			R.id.tv_item_meizi_movie_right };

	/**
	 * Kept so detail can pause and resume the main screen around each detail it opens.
	 */
	private ActivityController<NewSliderMenuMainActivity> mainScreen;
	private NewSliderMenuMainActivity main;
	/**
	 * True once detail has paused the main screen; the next detail call resumes it first.
	 */
	private boolean inDetail;
	/**
	 * Null until openVideos runs; detail uses that to decide whether the videos screen still has
	 * to be opened.
	 */
	private ListView list;

	@After
	public void tearDown() throws Exception {
		AppThreads.join();
	}

	@Before
	public void setUp() throws Exception {
		// The server runs before the main screen is built, so the loads it starts can reach it.
		CmsServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FileManager.initDir();
		new File(Constant.APP_DB_PATH + Constant.DBNAME).delete();
		FileManager.initDB(RuntimeEnvironment.getApplication());
		mainScreen = Robolectric.buildActivity(NewSliderMenuMainActivity.class).setup();
		main = mainScreen.get();
		// the top-line screen finishes its start before the user picks another one
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
	}

	@Test
	public void videosListFilmsAndTvPlaysInRowsOfThreeAndACellOpensItsDetail() throws Exception {
		openVideos();
		// 电影 (11230), newest first; a page shorter than 36 marks all loaded
		assertEquals("[追风少年, 远山的呼唤, 星海, 老街食堂, , ]", shown().toString());
		// The list carries tag 1001 once the films are shown.
		assertEquals(1001, list.getTag());
		// the empty cells of the last row take no room, so nothing there can be tapped
		View lastRow = (View) cell("老街食堂").getParent();
		assertTrue(cell("老街食堂").getHeight() > 0);
		assertEquals(0, lastRow.findViewById(R.id.rl_item_meizi_movie_center).getHeight());
		ImageView poster = (ImageView) cell("追风少年").findViewById(R.id.iv_item_meizi_movie_left);
		// Posters load in the background; this waitFor fails the test if no drawable arrives
		// within about 5 s.
		waitFor(() -> poster.getDrawable() != null);

		cell("星海").performClick();
		// A cell tap starts VideoDetailActivity with flag "MOVIE" and the film's DataRow under
		// "datarow"; its RunTime of 126 is what the detail later shows as 126分钟.
		Intent film = shadowOf(main).getNextStartedActivity();
		assertEquals(VideoDetailActivity.class.getName(), film.getComponent().getClassName());
		assertEquals("MOVIE", film.getStringExtra("flag"));
		assertEquals("126", ((DataRow) film.getSerializableExtra("datarow")).getString("RunTime"));

		// 电视剧 (11226) replaces the films
		main.findViewById(R.id.children_title_jrrp).performClick();
		// The TV plays load in the background, so the test waits until they replace the films.
		waitFor(() -> shown().contains("小巷人家"));
		assertEquals("[小巷人家, 青春纪事, 刑侦档案]", shown().toString());
		cell("刑侦档案").performClick();
		Intent play = shadowOf(main).getNextStartedActivity();
		assertEquals("TVPLAY", play.getStringExtra("flag"));
		assertEquals("12", ((DataRow) play.getSerializableExtra("datarow")).getString("count"));

		// Switching to the bzrw tab hides the video list.
		main.findViewById(R.id.children_title_bzrw).performClick();
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void videosPullReloadsInPlaceAndAFailedLoadKeepsTheRowsAndSaysSo() throws Exception {
		openVideos();
		// The refresh header, with its tips text, lives inside the list.
		TextView tips = (TextView) list.findViewById(R.id.head_tipsTextView);
		pull(list);
		// Right after the finger lifts, the header reads the refreshing label; it goes back to the
		// pull label once the reload ends.
		assertEquals(main.getString(R.string.pull_to_refresh_refreshing_label), tips.getText().toString());
		waitFor(() -> tips.getText().toString().equals(main.getString(R.string.pull_to_refresh_pull_label)));
		assertEquals("[追风少年, 远山的呼唤, 星海, 老街食堂, , ]", shown().toString());

		// With the server down, the next tab switch fails.
		CmsServer.stop();
		int toasts = ShadowToast.shownToastCount();
		main.findViewById(R.id.children_title_jrrp).performClick();
		// rl_topline_zd is shown while the load runs and hidden again when it fails.
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_topline_zd).getVisibility());
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, main.findViewById(R.id.rl_topline_zd).getVisibility());
		// A failed load leaves the films already shown in place.
		assertEquals("[追风少年, 远山的呼唤, 星海, 老街食堂, , ]", shown().toString());
		// a failed pull ends its refresh too
		pull(list);
		assertEquals(main.getString(R.string.pull_to_refresh_refreshing_label), tips.getText().toString());
		// toasts was counted before the failed tab switch, which added one toast, so the failed
		// pull must bring the count past toasts + 1.
		waitFor(() -> ShadowToast.shownToastCount() > toasts + 1);
		assertEquals(main.getString(R.string.pull_to_refresh_pull_label), tips.getText().toString());
		assertEquals("[追风少年, 远山的呼唤, 星海, 老街食堂, , ]", shown().toString());
		// No tearDown here restarts the server, so the test starts it again itself.
		CmsServer.start();
	}

	@Test
	public void filmDetailShowsTheFilmPlaysItsAddressAndTogglesLoveAndCollect() throws Exception {
		// Opens the films tab and taps 星海; detail pauses the main screen and builds the detail
		// from the intent the tap queued.
		VideoDetailActivity film = detail(R.id.children_title_jrrw, "星海", false);
		// texts joins the seven fields with single spaces, so they compare as one string.
		assertEquals("星海 126分钟 李建 何平、吴静 内地 科幻 2014",
				texts(film, R.id.tv_layout_meizi_detail_name, R.id.tv_layout_meizi_detail_totaltime,
						R.id.tv_layout_meizi_detail_directer, R.id.tv_layout_meizi_detail_actor,
						R.id.tv_layout_meizi_detail_area, R.id.tv_layout_meizi_detail_type,
						R.id.tv_layout_meizi_detail_showtime));
		WebView info = (WebView) film.findViewById(R.id.wb_layout_meizi_detail_info);
		// The description goes into the WebView through loadDataWithBaseURL.
		assertTrue(shadowOf(info).getLastLoadDataWithBaseURL().data.contains("宇航员在深空中寻找回家的路。"));
		assertEquals(View.VISIBLE, film.findViewById(R.id.iv_layout_meizi_detail_play).getVisibility());
		assertEquals(View.GONE, film.findViewById(R.id.ll_layout_meizi_detail_tvplay).getVisibility());

		// A poster tap opens an ACTION_VIEW intent on the film's MainCacheUrl address.
		film.findViewById(R.id.iv_layout_meizi_detail_pic).performClick();
		Intent view = shadowOf(film).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://172.16.189.1/media/50103.mp4", view.getDataString());

		ImageView love = (ImageView) film.findViewById(R.id.layout_meizi_detail_foot_love);
		// Each tap on love swaps between its two drawables.
		love.performClick();
		assertEquals(R.drawable.icon_r40_c19_s1, shadowOf(love.getDrawable()).getCreatedFromResId());
		love.performClick();
		assertEquals(R.drawable.icon_r35_c19_s1, shadowOf(love.getDrawable()).getCreatedFromResId());
		ImageView collect = (ImageView) film.findViewById(R.id.layout_meizi_detail_foot_collect);
		// The first collect tap swaps the icon and toasts msg_add_collect_ok; the second swaps it
		// back and shows no toast.
		collect.performClick();
		assertEquals(R.drawable.icon_r39_c23_s1, shadowOf(collect.getDrawable()).getCreatedFromResId());
		assertEquals(film.getString(R.string.msg_add_collect_ok), ShadowToast.getTextOfLatestToast());
		int toasts = ShadowToast.shownToastCount();
		collect.performClick();
		assertEquals(R.drawable.icon_r35_c23_s1, shadowOf(collect.getDrawable()).getCreatedFromResId());
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void posterTapSaysPathEmptyForAFilmWithoutAddressAndDoesNothingForATvPlay() throws Exception {
		// With MainCacheUrl cleared, a poster tap starts nothing and only toasts a message.
		VideoDetailActivity film = detail(R.id.children_title_jrrw, "老街食堂", true);
		film.findViewById(R.id.iv_layout_meizi_detail_pic).performClick();
		assertNull(shadowOf(film).getNextStartedActivity());
		assertEquals("路径为空", ShadowToast.getTextOfLatestToast());

		// On this second call list is set and inDetail is true, so detail resumes the main screen
		// before it taps the TV-play tab.
		VideoDetailActivity play = detail(R.id.children_title_jrrp, "小巷人家", false);
		// For a TV play a poster tap starts nothing and shows no toast.
		int toasts = ShadowToast.shownToastCount();
		play.findViewById(R.id.iv_layout_meizi_detail_pic).performClick();
		assertNull(shadowOf(play).getNextStartedActivity());
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void tvPlayDetailShowsEpisodesInRowsOfFiveAndItsTabsSwitchViews() throws Exception {
		VideoDetailActivity play = detail(R.id.children_title_jrrp, "小巷人家", false);
		assertEquals(View.GONE, play.findViewById(R.id.iv_layout_meizi_detail_play).getVisibility());
		assertEquals(View.GONE, play.findViewById(R.id.ll_layout_meizi_detail_movie).getVisibility());
		// Holds the episode buttons as rows of five.
		ViewGroup episodes = (ViewGroup) play.findViewById(R.id.mabl_layout_meizi_detail_tvplay_z);
		List<String> rows = new ArrayList<String>();
		for (int r = 0; r < episodes.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) episodes.getChildAt(r);
			StringBuilder sb = new StringBuilder();
			for (int b = 0; b < row.getChildCount(); b++) {
				TextView button = (TextView) row.getChildAt(b);
				// Each button's text is written out with a trailing "?" when it is not visible, so
				// hidden buttons that still hold places show in the string.
				sb.append(button.getText()).append(button.getVisibility() == View.VISIBLE ? " " : "? ");
			}
			// Rows with no buttons are left out of the result.
			if (row.getChildCount() > 0) {
				rows.add(sb.toString().trim());
			}
		}
		// 7 episodes: 8 to 10 keep their places but are unseen
		assertEquals("[1 2 3 4 5, 6 7 8? 9? 10?]", rows.toString());
		((ViewGroup) episodes.getChildAt(1)).getChildAt(1).performClick();
		// The main looper runs before the toast is read.
		ShadowLooper.idleMainLooper();
		assertEquals("播放第7集", ShadowToast.getTextOfLatestToast());

		int[] views = { R.id.view_layout_meizi_detail_tvplay_one, R.id.view_layout_meizi_detail_tvplay_two,
				R.id.view_layout_meizi_detail_tvplay_three };
		int[] tabs = { R.id.ll_layout_meizi_detail_tvplay_xiangqing, R.id.ll_layout_meizi_detail_tvplay_about,
				R.id.ll_layout_meizi_detail_tvplay_juji };
		// Row t lists the visibility of the three views in views order after tab t is tapped; for
		// example, the first tab leaves only the second view shown, and the third brings back the
		// first view.
		int[][] shownAfter = { { View.GONE, View.VISIBLE, View.GONE }, { View.GONE, View.GONE, View.VISIBLE },
				{ View.VISIBLE, View.GONE, View.GONE } };
		for (int t = 0; t < tabs.length; t++) {
			play.findViewById(tabs[t]).performClick();
			int[] visibility = new int[3];
			for (int v = 0; v < 3; v++) {
				visibility[v] = play.findViewById(views[v]).getVisibility();
			}
			assertArrayEquals(shownAfter[t], visibility);
		}
		// The second view is a WebView holding the play's description.
		WebView more = (WebView) play.findViewById(R.id.view_layout_meizi_detail_tvplay_two);
		assertTrue(shadowOf(more).getLastLoadDataWithBaseURL().data.contains("三户人家在同一条小巷里的悲欢离合。"));
	}

	@Test
	public void rankingTabsSwitchOnTapAndOnASwipeOfOver200pxAndTheIndicatorSlidesThere() throws Exception {
		ListView ranking = openRanking();
		// The ranking list has no rows.
		assertEquals(0, ranking.getCount());
		main.findViewById(R.id.children_title_bzrp).performClick();
		assertIndicatorOn(R.id.children_title_bzrp);
		// A 250 px move to the right goes back one tab, from bzrp to bzrw; the 250 px move left
		// below goes forward again.
		swipe(ranking, 100, 350);
		assertIndicatorOn(R.id.children_title_bzrw);
		swipe(ranking, 350, 100);
		assertIndicatorOn(R.id.children_title_bzrp);
		main.findViewById(R.id.children_title_jrrw).performClick();
		assertIndicatorOn(R.id.children_title_jrrw);
		// A left swipe from jrrw goes forward to jrrp.
		swipe(ranking, 350, 100);
		assertIndicatorOn(R.id.children_title_jrrp);
	}

	@Test
	public void rankingIgnoresSwipesOf200pxOrLessAndSwipesPastEitherEnd() throws Exception {
		ListView ranking = openRanking();
		// On the first tab a right swipe has nowhere to go: no slide starts and the indicator
		// keeps rank_today_rw.
		swipe(ranking, 100, 350);
		assertNull(indicator().getAnimation());
		assertEquals(main.getString(R.string.rank_today_rw), indicator().getText().toString());
		// A move of exactly 200 px is ignored; only moves over 200 px switch tabs.
		swipe(ranking, 300, 100);
		assertNull(indicator().getAnimation());
		// bzrp is the last tab, so a left swipe from it keeps the indicator there.
		main.findViewById(R.id.children_title_bzrp).performClick();
		swipe(ranking, 350, 100);
		assertIndicatorOn(R.id.children_title_bzrp);
	}

	private void openVideos() throws InterruptedException {
		// Switches the main screen's centre to the videos screen and lets the looper run the
		// switch.
		main.showMeiZiNews();
		ShadowLooper.idleMainLooper();
		list = (ListView) main.findViewById(R.id.lv_layout_drawer_center_meizi_movie);
		// Waits until the list is visible and has cells; this waitFor fails the test after about 5
		// s.
		waitFor(() -> list.getVisibility() == View.VISIBLE && !shown().isEmpty());
	}

	/** The detail a tap on the named cell of a tab opens, optionally with its address removed. */
	private VideoDetailActivity detail(int tab, String name, boolean withoutAddress) throws InterruptedException {
		if (list == null) {
			openVideos();
		} else if (inDetail) {
			mainScreen.resume();
		}
		main.findViewById(tab).performClick();
		// Lets the tab's background load finish before the list is polled.
		AppThreads.join();
		waitFor(() -> shown().contains(name));
		cell(name).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// The main screen is paused, as the detail covering it would do.
		mainScreen.pause();
		inDetail = true;
		if (withoutAddress) {
			DataRow row = (DataRow) intent.getSerializableExtra("datarow");
			row.set("MainCacheUrl", null);
			// The changed row is put back into the intent before the detail is built from it.
			intent.putExtra("datarow", row);
		}
		return Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
	}

	/** Names in the list's cells, row by row; an empty cell shows nothing. */
	private List<String> shown() {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			for (int id : NAMES) {
				TextView name = (TextView) row.findViewById(id);
				if (name != null) {
					// A hidden cell adds an empty string, so a row's count still shows in the
					// list.
					names.add(name.getVisibility() == View.VISIBLE ? name.getText().toString() : "");
				}
			}
		}
		return names;
	}

	private View cell(String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			for (int id : NAMES) {
				TextView text = (TextView) list.getChildAt(i).findViewById(id);
				if (text != null && name.equals(text.getText().toString())) {
					// Returns the cell layout holding the matching name, which is what a tap must
					// hit.
					return (View) text.getParent();
				}
			}
		}
		// A name not laid out in any row fails the test here.
		throw new AssertionError(name + " not shown");
	}

	private static String texts(VideoDetailActivity a, int... ids) {
		StringBuilder sb = new StringBuilder();
		for (int id : ids) {
			sb.append(' ').append(((TextView) a.findViewById(id)).getText());
		}
		// Each id adds a leading space, which substring(1) drops; with no ids the empty builder
		// makes substring(1) throw.
		return sb.substring(1);
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 100 rounds of 50 ms, about 5 s; unlike UserSetup.waitFor, this one asserts that
		// the condition holds at the end.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.getAsBoolean());
	}

	/** A finger drawn down the list in steps, as far as the screen goes, then lifted. */
	private static void pull(ListView view) {
		long t = SystemClock.uptimeMillis();
		// Down at y 10, then moves at y 40, 70, … 400, thirteen in all, each stamped t + y, then
		// up at y 400 at t + 500.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 40; y <= 400; y += 30) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	private ListView openRanking() {
		main.showRankingNews();
		ShadowLooper.idleMainLooper();
		return (ListView) main.findViewById(R.id.listView_rankingnews);
	}

	private static void swipe(View view, int fromX, int toX) {
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		// Down at fromX, one move at the midpoint, up at toX, all at y 100 and 20 ms apart; for
		// example, 100 to 350 passes through 225.
		int[] xs = { fromX, (fromX + toX) / 2, toX };
		for (int i = 0; i < 3; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], xs[i], 100, 0);
			view.dispatchTouchEvent(e);
			// Each event is recycled once it has been dispatched.
			e.recycle();
		}
		// Runs whatever the gesture posted, such as the tab switch and its slide.
		ShadowLooper.idleMainLooper();
	}

	private TextView indicator() {
		ViewGroup header = (ViewGroup) main.findViewById(R.id.layout_randing_children_header);
		// The indicator is the header's last child.
		return (TextView) header.getChildAt(header.getChildCount() - 1);
	}

	/** The indicator names the tab and its slide ends over it. */
	private void assertIndicatorOn(int tabId) {
		TextView tab = (TextView) main.findViewById(tabId);
		TextView indicator = indicator();
		assertEquals(tab.getText().toString(), indicator.getText().toString());
		Animation slide = indicator.getAnimation();
		assertTrue(slide.getFillAfter());
		// The slide runs off-screen: it is set up with the indicator's size, started at time 0 and
		// sampled at duration + 1, so the transformation taken is its final one.
		slide.initialize(indicator.getWidth(), indicator.getHeight(), 0, 0);
		slide.setStartTime(0);
		Transformation end = new Transformation();
		slide.getTransformation(slide.getDuration() + 1, end);
		float[] m = new float[9];
		end.getMatrix().getValues(m);
		// The final x translation must equal the tab's left edge to within 1 px.
		assertEquals(tab.getLeft(), m[Matrix.MTRANS_X], 1f);
	}
}
