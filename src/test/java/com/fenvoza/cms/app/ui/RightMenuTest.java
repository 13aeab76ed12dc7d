/*
 * Robolectric tests for the right-hand drawer of NewSliderMenuMainActivity: the last saved member
 * is logged in and shown, each entry opens its screen, and font buttons, the cache hint with its
 * clean dialog and the new-version mark follow stored state. UserSetup.prepare() runs before each
 * test, and anything a test saves must be in place before start(), which sets up the activity and
 * opens the drawer. tearDown waits for AppThreads so background work cannot spill into the next
 * test, then restarts the stub server.
 */
package com.fenvoza.cms.app.ui;

import static com.fenvoza.cms.app.ui.UserSetup.EMAIL;
import static com.fenvoza.cms.app.ui.UserSetup.NAME;
import static com.fenvoza.cms.app.ui.UserSetup.text;
import static com.fenvoza.cms.app.ui.UserSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvoza.cms.app.AppThreads;
import com.fenvoza.cms.app.AppContext;
import com.fenvoza.cms.app.Constant;
import com.fenvoza.cms.app.R;
import com.fenvoza.cms.app.utilty.Config;
import com.fenvoza.cms.stub.CmsServer;
import com.fenvoza.framework.utility.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class RightMenuTest {
	private ActivityController<NewSliderMenuMainActivity> controller;
	private NewSliderMenuMainActivity main;

	@Before
	public void setUp() {
		UserSetup.prepare();
	}

	@After
	public void tearDown() throws Exception {
		AppThreads.join();
		CmsServer.start();
	}

	private void start() {
		controller = Robolectric.buildActivity(NewSliderMenuMainActivity.class).setup();
		main = controller.get();
		// Opens the right drawer so its entries can be clicked.
		main.showRight();
	}

	/** Taps an entry of the right menu and gives the screen it starts. */
	private String open(int id) {
		main.findViewById(id).performClick();
		// Returns the class the tap started. It throws if nothing was started.
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void logsInLastMemberShowsItAndEachEntryOpensItsScreen() throws Exception {
		UserSetup.saveMember();
		start();
		// Login runs in the background, so this waits for both the login flag and the drawer's
		// name text.
		waitFor(() -> AppContext.isLogin && text(main, R.id.layout_drawer_right_head_name).equals(NAME));
		assertEquals(NAME, AppContext.userName);
		assertEquals(EMAIL, text(main, R.id.layout_drawer_right_head_email));
		ImageView picture = (ImageView) main.findViewById(R.id.layout_drawer_right_head_image);
		// The head picture loads asynchronously, so this waits for the 48 px wide bitmap before
		// checking its height.
		waitFor(() -> picture.getDrawable() != null && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 48);
		assertEquals(36, ((BitmapDrawable) picture.getDrawable()).getBitmap().getHeight()); // upload/teal.png

		assertEquals(AccountManagerActivity.class.getName(), open(R.id.layout_drawer_right_accountmanage));
		assertEquals(FeedBackActivity.class.getName(), open(R.id.layout_drawer_right_feedback));
		assertEquals(MyCollectActivity.class.getName(), open(R.id.layout_drawer_right_myhouse));
		assertEquals(MyCommentActivity.class.getName(), open(R.id.layout_drawer_right_myfollow));
		assertEquals(AboutActivity.class.getName(), open(R.id.layout_drawer_right_about));
		assertEquals(ContributionManageActivity.class.getName(), open(R.id.layout_right_header_contribute));
		// The user-info row opens LoginActivity even when a member is logged in.
		assertEquals(LoginActivity.class.getName(), open(R.id.layout_drawer_right_userinforl));
	}

	@Test
	public void withoutSavedMemberAsksToLoginAndAccountAndFeedbackGoToLogin() {
		start();
		assertFalse(AppContext.isLogin);
		assertEquals("点击登录", text(main, R.id.layout_drawer_right_head_name));
		assertEquals(LoginActivity.class.getName(), open(R.id.layout_drawer_right_accountmanage));
		assertEquals(LoginActivity.class.getName(), open(R.id.layout_drawer_right_feedback));
	}

	private int icon(int id) {
		// Gives the resource id the button's drawable was created from.
		return shadowOf(((ImageButton) main.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private void assertFont(int font, int hint, int little, int middle, int large) {
		assertEquals(font, AppContext.articleBodyFont);
		assertEquals(main.getString(hint), text(main, R.id.layout_drawer_right_textsizehint));
		assertEquals(little, icon(R.id.layout_drawer_right_text_lit));
		assertEquals(middle, icon(R.id.layout_drawer_right_text_mid));
		assertEquals(large, icon(R.id.layout_drawer_right_text_big));
	}

	@Test
	public void fontButtonsSetBodySizeTheirIconsAndHint() {
		start();
		main.findViewById(R.id.layout_drawer_right_text_lit).performClick();
		// The selected size button shows its r2 icon and the others their r4 icons. Small sets
		// body font 2, large 4 and medium 3.
		assertFont(2, R.string.right_font_s, R.drawable.textsize_r2_c4, R.drawable.textsize_r4_c3, R.drawable.textsize_r4_c2);
		main.findViewById(R.id.layout_drawer_right_text_big).performClick();
		assertFont(4, R.string.right_font_l, R.drawable.textsize_r4_c4, R.drawable.textsize_r4_c3, R.drawable.textsize_r2_c2);
		main.findViewById(R.id.layout_drawer_right_text_mid).performClick();
		assertFont(3, R.string.right_font_m, R.drawable.textsize_r4_c4, R.drawable.textsize_r2_c3, R.drawable.textsize_r4_c2);
	}

	@Test
	public void cacheHintShowsPictureCacheSizeAndCleanAsksBeforeEmptyingIt() throws Exception {
		CmsServer.stop(); // no news pictures join the cache
		File cache = new File(Constant.APP_IMAGECACHE_PATH);
		cache.mkdirs();
		FileUtil.deleteFromDir(cache);
		File picture = new File(cache, "a.jpg");
		FileOutputStream out = new FileOutputStream(picture);
		// 2048 bytes are shown as 2.00K, that is 2048 / 1024 with two decimals.
		out.write(new byte[2048]);
		out.close();
		start();
		assertEquals("缓存:2.00K", text(main, R.id.layout_drawer_right_cachehint));

		main.findViewById(R.id.layout_drawer_right_cleancache).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.alert_clean_all_cache),
				((TextView) ask.findViewById(R.id.one_word_two_button_text)).getText().toString());
		// The right button closes the dialog and keeps the cache.
		ask.findViewById(R.id.one_word_two_button_btright).performClick();
		assertFalse(ask.isShowing());
		assertTrue(picture.exists());

		main.findViewById(R.id.layout_drawer_right_cleancache).performClick();
		ask = ShadowDialog.getLatestDialog();
		// The left button empties the cache, shows the success toast and resets the hint to 0B.
		ask.findViewById(R.id.one_word_two_button_btleft).performClick();
		assertFalse(picture.exists());
		assertEquals(main.getString(R.string.msg_clean_ok), ShadowToast.getTextOfLatestToast());
		assertEquals("缓存:0B", text(main, R.id.layout_drawer_right_cachehint));
	}

	@Test
	public void newVersionMarkFollowsConfigOnResume() {
		// Stored before start() so the first resume shows the mark.
		Config.setStringValue(AppContext.getContext(), "have_new_version", "YES");
		start();
		View mark = main.findViewById(R.id.layout_drawer_right_about_new_icon);
		assertEquals(View.VISIBLE, mark.getVisibility());
		Config.setStringValue(main, "have_new_version", "NO");
		// Pause and resume re-read the flag and hide the mark.
		controller.pause().resume();
		assertEquals(View.GONE, mark.getVisibility());
	}
}
