/*
 * Robolectric tests for PictureBrowseActivity against the stub CmsServer, reusing
 * ArticleScreenTest's setup and helpers for starting screens, waiting, reading text and toasts.
 * browse() opens a picture group with the same extras the gallery passes and waits until the pager
 * holds pages. The tests then drive paging, taps, favourites, downloads and comments, and check
 * how other screens list the results. Tests that stop the server rely on tearDown to restart it
 * for the next test.
 */
package com.fenvoza.cms.app.ui;

import static com.fenvoza.cms.app.ui.ArticleScreenTest.listShows;
import static com.fenvoza.cms.app.ui.ArticleScreenTest.start;
import static com.fenvoza.cms.app.ui.ArticleScreenTest.text;
import static com.fenvoza.cms.app.ui.ArticleScreenTest.toast;
import static com.fenvoza.cms.app.ui.ArticleScreenTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.fenvoza.cms.app.Constant;
import com.fenvoza.cms.app.R;
import com.fenvoza.cms.stub.CmsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PictureBrowseTest {

	@Before
	public void setUp() {
		new ArticleScreenTest().setUp();
	}

	@After
	public void tearDown() {
		// Restarts the stub server because serverDownSaysTheNetworkFailed stops it.
		CmsServer.start();
	}

	/** Opens a group as 图集 does and waits for its pictures. */
	private static PictureBrowseActivity browse(String id, String title) {
		PictureBrowseActivity p = start(PictureBrowseActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PictureBrowseActivity.class).putExtra("PictureID", id)
						.putExtra("PictureTitle", title));
		// Pages load asynchronously, so this waits for at least one. It would never finish with
		// the server down.
		waitFor(() -> pager(p).getAdapter().getCount() > 0);
		return p;
	}

	private static ViewPager pager(PictureBrowseActivity p) {
		return (ViewPager) p.findViewById(R.id.picture_browse_vp);
	}

	private static void touch(View v, long at, int action) {
		MotionEvent e = MotionEvent.obtain(at, at, action, 50, 50, 0);
		v.dispatchTouchEvent(e);
		// The event is recycled once dispatched, since it was obtained from the pool.
		e.recycle();
	}

	private static void tap(View v, long at) {
		touch(v, at, MotionEvent.ACTION_DOWN);
		// An UP 50 ms after the DOWN at the same point forms one tap.
		touch(v, at + 50, MotionEvent.ACTION_UP);
	}

	@Test
	public void browseGroupPageByPageWithIndexAndCaptionsAndATapTogglesThePanel() {
		PictureBrowseActivity p = browse("40101", "夏日荷塘");
		assertEquals(4, pager(p).getAdapter().getCount());
		assertEquals("1/4", text(p, R.id.picturebrowse_foot_index));
		assertEquals("夏日荷塘", text(p, R.id.picturebrowse_foot_title));
		assertEquals("荷叶连片", text(p, R.id.picturebrowse_foot_content));
		pager(p).setCurrentItem(1);
		assertEquals("2/4", text(p, R.id.picturebrowse_foot_index));
		assertEquals("荷花初放", text(p, R.id.picturebrowse_foot_content));

		View photo = pager(p).findViewById(R.id.item_picture_pagerimage);
		View panel = p.findViewById(R.id.layout_picturebrowse_foot_titleandcoutent);
		tap(photo, SystemClock.uptimeMillis());
		// Idling 400 ms lets the tap be confirmed as single once no second tap follows. Only then
		// does the panel toggle.
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		assertEquals(View.GONE, panel.getVisibility());
		tap(photo, SystemClock.uptimeMillis());
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		assertEquals(View.VISIBLE, panel.getVisibility());
	}

	@Test
	public void doubleTapZoomsThePictureInAndOutWithoutCountingAsATap() {
		PictureBrowseActivity p = browse("40102", "城市夜景");
		View photo = pager(p).findViewById(R.id.item_picture_pagerimage);
		long t = SystemClock.uptimeMillis();
		tap(photo, t);
		// A second tap 100 ms after the first makes a double tap. It zooms to 2.5 and leaves the
		// panel as it was.
		tap(photo, t + 100);
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		assertEquals(2.5f, photo.getScaleX(), 0.001f);
		assertEquals(View.VISIBLE, p.findViewById(R.id.layout_picturebrowse_foot_titleandcoutent).getVisibility());
		t = SystemClock.uptimeMillis();
		tap(photo, t);
		tap(photo, t + 100);
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		assertEquals(1f, photo.getScaleY(), 0.001f);
	}

	@Test
	public void favouriteGroupIsListedInMyCollectPictures() {
		// Stores a list row for the group under JSZT, which is where the favourites screen takes
		// its title from.
		ArticleScreenTest.cacheAsList(Constant.PICTURE_BODY_URL + "40103", "JSZT");
		PictureBrowseActivity p = browse("40103", "麦收时节");
		p.findViewById(R.id.picturebrowse_foot_shoucang).performClick();
		assertEquals(p.getString(R.string.msg_add_collect_ok), toast());
		MyCollectActivity collect = start(MyCollectActivity.class, null);
		collect.findViewById(R.id.children_title_tp).performClick();
		assertTrue(listShows((ListView) collect.findViewById(R.id.listView_favourite), "麦收时节"));
	}

	@Test
	public void downloadSavesThePictureShownIntoTheDownloadFolder() {
		PictureBrowseActivity p = browse("40102", "城市夜景");
		pager(p).setCurrentItem(2);
		// Page 2 of this group is orange.png. The old copy is removed so the size check proves a
		// fresh write.
		File file = new File(Constant.APP_IMAGEDOWNLOAD_PATH + "orange.png");
		file.delete();
		p.findViewById(R.id.picturebrowse_foot_download).performClick();
		waitFor(() -> toast().startsWith(p.getString(R.string.msg_download_pic_ok)));
		assertEquals(p.getString(R.string.msg_download_pic_ok) + file.getPath(), toast());
		// The saved file must match the stub server's file byte for byte in length.
		assertEquals(new File("stubs/cms-pictures/upload/orange.png").length(), file.length());
	}

	@Test
	public void commentOnGroupIsListedByCommentsScreenAndMyComments() {
		ArticleScreenTest.cacheAsList(Constant.PICTURE_BODY_URL + "40104", "JSZT");
		PictureBrowseActivity p = browse("40104", "雨后彩虹");
		// The nanoTime suffix makes the text unique, so no earlier comment can satisfy the list
		// checks.
		String words = "真美" + System.nanoTime();
		ArticleScreenTest.speak(p, R.id.picturebrowse_foot_speak, words);
		assertEquals(p.getString(R.string.msg_comment_submit_ok), toast());
		p.findViewById(R.id.picture_browse_pl).performClick();
		Intent next = shadowOf(p).getNextStartedActivity();
		// The comments screen is opened with ContentType Picture for a group.
		assertEquals("Picture", next.getStringExtra("ContentType"));
		CommentActivity pl = start(CommentActivity.class, next);
		waitFor(() -> listShows((ListView) pl.findViewById(R.id.listView_pinglun), words));
		MyCommentActivity mine = start(MyCommentActivity.class, null);
		assertTrue(listShows((ListView) mine.findViewById(R.id.listView_gt), words));
	}

	@Test
	public void serverDownSaysTheNetworkFailed() {
		CmsServer.stop();
		// Built directly rather than through browse(), whose wait for pages would never end.
		PictureBrowseActivity p = start(PictureBrowseActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PictureBrowseActivity.class).putExtra("PictureID", "40101"));
		waitFor(() -> toast().contains("网络异常"));
		assertEquals(0, pager(p).getAdapter().getCount());
		// After the failure the progress bar hides, the pager stays empty and download only
		// repeats the network error.
		assertEquals(View.GONE, p.findViewById(R.id.picture_browse_pb).getVisibility());
		p.findViewById(R.id.picturebrowse_foot_download).performClick();
		assertTrue(toast().contains("网络异常"));
	}
}
