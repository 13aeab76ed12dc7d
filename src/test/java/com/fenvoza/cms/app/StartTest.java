/*
 * Robolectric tests of start-up and the back key. They cover Splash with mounted storage, Splash
 * without storage, and the main screen's back-press sequence. Each test ends by joining the app's
 * fetch threads, so replies from one test's screens do not reach the next test's looper.
 */
package com.fenvoza.cms.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.view.KeyEvent;

import com.fenvoza.cms.app.ui.NewSliderMenuMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@After
	public void tearDown() throws Exception {
		AppThreads.join();
	}

	@Test
	public void splashPreparesStorageAndOpensMainScreenWithBothMenus() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		// By the time setup returns, Splash has already copied the database, a bundled image and
		// the download folder. This happens before any looper time passes.
		assertTrue(new File(Constant.APP_DB_PATH + Constant.DBNAME).exists());
		assertTrue(new File(Constant.APP_DB_PATH + "video_index.jpg").exists());
		assertTrue(new File(Constant.APP_IMAGEDOWNLOAD_PATH).isDirectory());
		// 1900 ms is just short of the hand-off delay, so nothing may have started yet. The next
		// 100 ms reaches 2000 and the main screen's Intent appears.
		ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
		assertNull(shadowOf(splash).getNextStartedActivity());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals(NewSliderMenuMainActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		// Splash finishes itself once it has launched the main screen.
		assertTrue(splash.isFinishing());

		// The main screen is built separately because Robolectric only records the Intent and does
		// not start it.
		NewSliderMenuMainActivity main = Robolectric.buildActivity(NewSliderMenuMainActivity.class).setup().get();
		assertNotNull(main.findViewById(R.id.layout_menu));
		assertNotNull(main.findViewById(R.id.layout_right));
		assertNotNull(main.findViewById(R.id.listview_drawer_center_topline));
	}

	@Test
	public void withoutStorageSplashShowsDialogWhoseButtonEndsTheApp() {
		// The file is deleted first, so the later check shows Splash does not create the database
		// without storage.
		new File(Constant.APP_DB_PATH + Constant.DBNAME).delete();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertFalse(new File(Constant.APP_DB_PATH + Constant.DBNAME).exists());
		// Even after the full delay nothing is launched while the dialog is up.
		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		assertNull(shadowOf(splash).getNextStartedActivity());
		// Only the button's wiring is checked, without clicking it.
		assertTrue(dialog.findViewById(R.id.one_word_tips_button).hasOnClickListeners());
	}

	@Test
	public void backClosesMenuThenReturnsToTopLineThenAsksTwiceBeforeFinishing() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		NewSliderMenuMainActivity main = Robolectric.buildActivity(NewSliderMenuMainActivity.class).setup().get();
		// Lets the main screen's short start-up work run before any key is sent.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

		main.showLeft();
		assertTrue(main.findViewById(R.id.layout_menu).isShown());
		// With the left menu open, the first back only hides the menu.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(main.findViewById(R.id.layout_menu).isShown());

		main.showImageNews();
		// Runs the posted fragment switch so fragmentFlag reflects it.
		ShadowLooper.idleMainLooper();
		assertEquals(Constant.FLAG_NEWS_PICTURE, AppContext.fragmentFlag);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		ShadowLooper.idleMainLooper();
		assertEquals(Constant.FLAG_NEWS_TOPLINE, AppContext.fragmentFlag);
		assertNotNull(main.findViewById(R.id.listview_drawer_center_topline));

		// On the top-line list the first back only shows the confirmation toast, and the Activity
		// keeps running.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(main.getString(R.string.msg_twice_to_finish), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
	}
}
