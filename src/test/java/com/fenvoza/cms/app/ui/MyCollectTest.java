/*
 * Robolectric tests for the favourites screen that build a fresh local database, store favourites
 * with a chosen AddTime, then open MyCollectActivity and read back what its list, tabs, dialogs
 * and started intents show. Each test must seed the data before start(), since setup() creates,
 * starts and resumes the activity, which lists what is already stored. The helpers read adapter
 * views rather than pixels, so assertions compare short title strings. seed, news, ago,
 * holdFirstRow, rows and text are static so that MyCommentTest can reuse them with its own list.
 */
package com.fenvoza.cms.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvoza.android.utilty.FileManager;
import com.fenvoza.cms.app.AppContext;
import com.fenvoza.cms.app.Constant;
import com.fenvoza.cms.app.R;
import com.fenvoza.cms.app.bl.FavouriteBL;
import com.fenvoza.cms.app.bl.newsBL;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.QueryBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * 我的收藏: favourites kept as the article, picture and comments screens keep them.
 */
@RunWith(RobolectricTestRunner.class)
public class MyCollectTest {

	private ActivityController<MyCollectActivity> controller;
	private Activity act;
	private ListView list;

	@Before
	public void freshDatabase() {
		seed();
		// Article 3 is added here only, so the comment tests see just articles 1, 2 and group 50.
		news("TopLine", "3", "文三");
	}

	/** A fresh database, user alice, articles 1, 2 and picture group 50. */
	static void seed() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FileManager.initDir();
		// Removing the database file before initDB means rows from an earlier test never carry
		// into the next one.
		new File(Constant.APP_DB_PATH + Constant.DBNAME).delete();
		FileManager.initDB(RuntimeEnvironment.getApplication());
		AppContext.userName = "alice";
		news("TopLine", "1", "文一");
		news("TopLine", "2", "文二");
		news("JSZT", "50", "图组");
	}

	/** A list row kept by the news lists, as newsBL.insertNews keeps a page. */
	static void news(String type, String id, String title) {
		DataRow row = new DataRow();
		row.set("ID", id);
		row.set("Title", title);
		// Only the id's first character becomes the day. Id "2" gives 2015-03-02 10:00:00, and
		// "50" gives 2015-03-05, so ids 1 to 9 get distinct days.
		row.set("PublishDate", "2015-03-0" + id.charAt(0) + " 10:00:00");
		DataTable dt = new DataTable();
		dt.insertRow(row);
		newsBL.insertNews(dt, type);
	}

	/** The time the given hours ago, to date what was just saved. */
	static String ago(int hours) {
		// The long literal keeps the product in long arithmetic, so a large hour count cannot wrap
		// an int. For example, 72 hours is 259,200,000 ms back from now, formatted in the default
		// time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - hours * 3600000L));
	}

	private static void fav(String type, String id, String plType, int hours) {
		FavouriteBL.insertFavourite(type, id, plType);
		// AddTime is overwritten after the insert so that the newest-first order and the age text
		// are fixed by the test. The update matches on type and id, so the same type and id stored
		// twice would both be re-dated.
		new QueryBuilder("update zcmemberfavorites set AddTime=? where FavoritesType=? and FavoritesID=?", ago(hours),
				type, id).executeNoQuery();
	}

	/** A real long press on the first row: down, held past the long-press time, then up. */
	static void holdFirstRow(ListView list) {
		// getChildAt needs a laid-out list, and child 0 is row 0 only while the list is
		// unscrolled.
		View r = list.getChildAt(0);
		long t = SystemClock.uptimeMillis();
		float y = r.getTop() + r.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
		// Advancing the main looper a full second with the finger down lets the long-press timeout
		// fire before the UP event, which is stamped t + 1000 to match.
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 20, y, 0));
		// Runs work that the long press posted, such as showing the delete dialog.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void start() {
		controller = Robolectric.buildActivity(MyCollectActivity.class).setup();
		act = controller.get();
		list = (ListView) act.findViewById(R.id.listView_favourite);
	}

	private void click(int id) {
		act.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private View row(int i) {
		// The view is built fresh from the adapter, so it reflects the adapter's current state
		// even if the on-screen child was not redrawn.
		return list.getAdapter().getView(i, null, list);
	}

	private String rows() {
		return rows(list);
	}

	/** The shown list's row titles, each after "+" or "-" when its check box shows. */
	static String rows(ListView list) {
		String s = "";
		// A hidden list yields an empty string: an empty tab shows its hint instead of the list.
		for (int i = 0; list.isShown() && i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			CheckBox cb = v.findViewById(R.id.item_favourite_article_checkbox);
			TextView t = v.findViewById(R.id.item_favourite_article_title);
			// Comment-style rows use other view ids than article and picture rows, so the second
			// pair is tried when the first check box is missing.
			if (cb == null) {
				cb = v.findViewById(R.id.item_fav_pl_checkbox);
				t = v.findViewById(R.id.item_fav_pl_relatitle);
			}
			// A visible unchecked box gives " -文三", a checked one " +文三", and a hidden one " 文三".
			// trim() drops the first space, giving strings such as "-文三 -文二 -文一".
			s += (cb.getVisibility() == View.VISIBLE ? (cb.isChecked() ? " +" : " -") : " ") + t.getText();
		}
		return s.trim();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private Intent tap(int i) {
		// Position and id are both the row index. The result is null when the tap starts nothing,
		// as in edit mode, where a tap only toggles the check box.
		list.performItemClick(row(i), i, i);
		return shadowOf(act).getNextStartedActivity();
	}

	private void longPress(int i) {
		// Calls the long-click listener directly with no touch events, unlike holdFirstRow.
		list.getOnItemLongClickListener().onItemLongClick(list, row(i), i, i);
	}

	private String hint() {
		TextView hint = (TextView) act.findViewById(R.id.tvhint_favourite);
		// An empty string means the hint is hidden, that is, the tab has rows.
		return hint.isShown() ? hint.getText().toString() : "";
	}

	private void swipe(int fromX, int toX) {
		View hint = act.findViewById(R.id.tvhint_favourite);
		long t = SystemClock.uptimeMillis();
		// The swipe is dispatched to the hint view, which covers an empty tab: DOWN at fromX, then
		// UP at toX 100 ms later at the same height.
		hint.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 10, 0));
		hint.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 10, 0));
	}

	@Test
	public void tabsListFavouritesNewestFirstAndTapsOpenThem() {
		// Articles are stored 72 h and 2 h ago, so article 2 lists first. The comment-tab (PL)
		// favourites are 1 h and 30 h old, so the group precedes article 1.
		fav("Article", "1", "", 72);
		fav("Article", "2", "", 2);
		fav("Picture", "50", "", 5);
		fav("PL", "50", "P", 1);
		fav("PL", "1", "A", 30);
		start();
		assertEquals("我的收藏", text(act.getWindow().getDecorView(), R.id.textView_main_header));
		assertEquals("文二 文一", rows());
		// The date column shows the PublishDate that news() stored, not the favourite's AddTime.
		assertEquals("2015-03-02 10:00:00", text(row(0), R.id.item_favourite_article_date));
		Intent in = tap(0);
		assertEquals(ArticleActivity.class.getName(), in.getComponent().getClassName());
		assertEquals("2 文二 2015-03-02 10:00:00", in.getStringExtra("ArticleID") + " "
				+ in.getStringExtra("ArticleTitle") + " " + in.getStringExtra("ArticlePublishDate"));

		// children_title_tp switches to the pictures tab, and children_title_gt to the comments
		// tab.
		click(R.id.children_title_tp);
		assertEquals("图组", rows());
		in = tap(0);
		assertEquals(PictureBrowseActivity.class.getName(), in.getComponent().getClassName());
		assertEquals("50 图组", in.getStringExtra("PictureID") + " " + in.getStringExtra("PictureTitle"));

		click(R.id.children_title_gt);
		assertEquals("图组 文一", rows());
		// 1 hour shows as 1小时前, and 30 hours as 1天前, so days are whole days rounded down.
		assertEquals("图：1小时前", text(row(0), R.id.item_fav_pl_type) + text(row(0), R.id.item_fav_pl_date));
		assertEquals("文：1天前", text(row(1), R.id.item_fav_pl_type) + text(row(1), R.id.item_fav_pl_date));
		// A PL row's tap follows its kind: the 图 row opens the picture browser and the 文 row opens
		// the article.
		assertEquals("50", tap(0).getStringExtra("PictureID"));
		in = tap(1);
		assertEquals(ArticleActivity.class.getName(), in.getComponent().getClassName());
		assertEquals("1", in.getStringExtra("ArticleID"));
	}

	@Test
	public void aPublishDateKeptAsJsonShowsItsTime() {
		// PublishDate is stored as a JSON object holding epoch milliseconds. Timestamp.valueOf
		// reads the text in the local zone, so the screen's local formatting gives the same text
		// back.
		new QueryBuilder("update zcarticle set PublishDate=? where ID=?",
				"{\"time\":" + Timestamp.valueOf("2015-03-03 10:00:00").getTime() + "}", "3").executeNoQuery();
		fav("Article", "3", "", 1);
		start();
		assertEquals("2015-03-03 10:00:00", text(row(0), R.id.item_favourite_article_date));
	}

	@Test
	public void emptyTabsShowTheirHintAndASwipeOfOver200pxOnItSwitchesTabs() {
		// No favourites are stored, so every tab is empty.
		start();
		assertEquals("暂无收藏的文章", hint());
		click(R.id.favourite_edit);
		// Edit on an empty tab leaves the footer hidden.
		assertFalse(act.findViewById(R.id.linearlayout_fav_foot).isShown());
		swipe(300, 50);
		assertEquals("暂无收藏的图片", hint());
		swipe(300, 50);
		assertEquals("暂无跟帖", hint());
		// A further left swipe on the last tab stays put.
		swipe(300, 50);
		assertEquals("暂无跟帖", hint());
		// A move of exactly 200 px does not switch, while the 201 px move below does.
		swipe(50, 250);
		assertEquals("暂无跟帖", hint());
		swipe(50, 251);
		assertEquals("暂无收藏的图片", hint());
		swipe(10, 300);
		assertEquals("暂无收藏的文章", hint());
	}

	@Test
	public void editShowsCheckBoxesThatSelectAllInvertCancelAndDeleteTheChecked() {
		fav("Article", "1", "", 3);
		fav("Article", "2", "", 2);
		fav("Article", "3", "", 1);
		start();
		View foot = act.findViewById(R.id.linearlayout_fav_foot);
		click(R.id.favourite_edit);
		assertTrue(foot.isShown());
		assertEquals("-文三 -文二 -文一", rows());
		// In edit mode a tap checks the row and starts no activity.
		assertNull(tap(0));
		assertEquals("+文三 -文二 -文一", rows());
		// Invert flips every row, so the one checked row becomes the only unchecked one.
		click(R.id.fav_foot_fanxuan);
		assertEquals("-文三 +文二 +文一", rows());
		// Select-all checks every row and relabels itself 全不选. A second click unchecks them all
		// and, after cancel, the label is back to 全选.
		click(R.id.fav_foot_checkall_or_no);
		assertEquals("+文三 +文二 +文一", rows());
		assertEquals("全不选", text(foot, R.id.fav_foot_checkall_or_no));
		click(R.id.fav_foot_checkall_or_no);
		assertEquals("-文三 -文二 -文一", rows());
		click(R.id.fav_foot_cancle);
		assertFalse(foot.isShown());
		assertEquals("文三 文二 文一", rows());
		assertEquals("全选", text(foot, R.id.fav_foot_checkall_or_no));

		click(R.id.favourite_edit);
		// Checks 文三 and 文一, the first and last rows, before deleting.
		tap(0);
		tap(2);
		click(R.id.fav_foot_delete);
		assertFalse(foot.isShown());
		assertEquals("文二", rows());
		// Deleting also removes the favourite from the database, not only the row.
		assertFalse(FavouriteBL.isFavourite("3", "alice", "Article"));
		click(R.id.favourite_edit);
		click(R.id.fav_foot_checkall_or_no);
		click(R.id.fav_foot_delete);
		assertEquals("暂无收藏的文章", hint());
	}

	@Test
	public void longPressOffersToDeleteThatRowOnlyAndOpensNothing() {
		fav("Article", "1", "", 2);
		fav("Article", "2", "", 1);
		fav("PL", "1", "A", 1);
		start();
		// A real touch long press must not also count as a tap that opens the article.
		holdFirstRow(list);
		assertNull(shadowOf(act).getNextStartedActivity());
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("删除此条", text(d.getWindow().getDecorView(), R.id.btn_dialog_2v_up));
		// The lower dialog button dismisses the dialog and deletes nothing.
		d.findViewById(R.id.btn_dialog_2v_down).performClick();
		assertEquals("文二 文一", rows());

		longPress(1);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_2v_up).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("文二", rows());
		assertFalse(FavouriteBL.isFavourite("1", "alice", "Article"));

		// The only comment-tab row is the PL favourite for article 1. Deleting it leaves the
		// article 2 favourite in place.
		click(R.id.children_title_gt);
		longPress(0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_2v_up).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("暂无跟帖", hint());
		assertTrue(FavouriteBL.isFavourite("2", "alice", "Article"));
	}

	@Test
	public void returningToTheScreenShowsArticlesOutOfEditModeAndTheirTapsOpenArticles() {
		fav("Article", "1", "", 2);
		fav("Picture", "50", "", 1);
		start();
		click(R.id.children_title_tp);
		tap(0);
		// After leaving from the pictures tab and returning, the screen shows the articles tab
		// again.
		controller.pause().stop().restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("文一", rows());
		assertEquals(ArticleActivity.class.getName(), tap(0).getComponent().getClassName());

		click(R.id.favourite_edit);
		// Leaving in edit mode and coming back drops edit mode and its footer.
		controller.pause().stop().restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(act.findViewById(R.id.linearlayout_fav_foot).isShown());
		assertEquals("文一", rows());
	}
}
