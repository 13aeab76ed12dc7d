/*
 * Drives the login, account-manager, about, feedback and registration screens under Robolectric
 * and checks what they show, the toasts they raise and the login state they leave in AppContext
 * and MemberBL. Every test starts from UserSetup.prepare, so it gets a fresh database and a
 * running CmsServer. Login tests go through submit, which fills both fields, clicks the button and
 * polls the main looper until a new toast appears, then returns that toast's text. tearDown waits
 * for background work and restarts the server, so one test's state does not leak into the next.
 */
package com.fenvoza.cms.app.ui;

import static com.fenvoza.cms.app.ui.UserSetup.EMAIL;
import static com.fenvoza.cms.app.ui.UserSetup.NAME;
import static com.fenvoza.cms.app.ui.UserSetup.PASSWORD;
import static com.fenvoza.cms.app.ui.UserSetup.text;
import static com.fenvoza.cms.app.ui.UserSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.fenvoza.cms.app.AppThreads;
import com.fenvoza.cms.app.AppContext;
import com.fenvoza.cms.app.R;
import com.fenvoza.cms.app.bl.MemberBL;
import com.fenvoza.cms.app.utilty.Config;
import com.fenvoza.cms.stub.CmsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserScreensTest {

	@Before
	public void setUp() {
		UserSetup.prepare();
	}

	@After
	public void tearDown() throws Exception {
		// Background work started by the screens ends here, before the next setUp deletes and
		// re-creates the database under it.
		AppThreads.join();
		// Brings the server back for tests that stopped it, such as the server-down login test.
		CmsServer.start();
	}

	/** Fills the fields, taps 登录 and waits for the toast it leads to. */
	private String submit(LoginActivity login, String name, String password) throws Exception {
		// The count before the click lets waitFor tell a new toast from older ones; for example,
		// after two refused submits the count is 2, so the third submit waits until it reaches 3.
		int toasts = ShadowToast.shownToastCount();
		((EditText) login.findViewById(R.id.login_username)).setText(name);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_sumbmit).performClick();
		// UserSetup.waitFor returns quietly after 5 s, so if no toast comes the latest older toast
		// is returned and the caller's assertEquals fails there.
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void loginWithRightPasswordKeepsMemberLogsInAndCloses() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("登录", text(login, R.id.loginandreg_title));
		assertEquals(login.getString(R.string.msg_login_ok), submit(login, NAME, PASSWORD));
		// A successful login closes the screen on its own.
		assertTrue(login.isFinishing());
		assertTrue(AppContext.isLogin);
		assertEquals(NAME, AppContext.userName);
		assertEquals(EMAIL, MemberBL.getEmail(NAME));

		// A second login screen comes up already filled from the member the first login stored.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(NAME, text(again, R.id.login_username));
		assertEquals(PASSWORD, text(again, R.id.login_password));
	}

	@Test
	public void loginRefusesEmptyFieldsAndWrongPasswordAndStaysOpen() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The registration link on the login screen is not clickable.
		assertFalse(login.findViewById(R.id.login_regedit).isClickable());
		// A name of a single space is refused like an empty one.
		assertEquals(login.getString(R.string.msg_username_is_null), submit(login, " ", PASSWORD));
		assertEquals(login.getString(R.string.msg_password_is_null), submit(login, NAME, ""));

		String refused = submit(login, NAME, "wrong");
		// On a wrong password the toast is the server's own message, not an app string.
		assertEquals(UserSetup.WRONG_PASSWORD_MESSAGE, refused);
		assertEquals(View.INVISIBLE, login.findViewById(R.id.login_zd).getVisibility());
		assertFalse(login.isFinishing());
		assertFalse(AppContext.isLogin);
		// A refused login stores no member row.
		assertEquals(0, MemberBL.getLastMember().getRowCount());
	}

	@Test
	public void loginWithServerDownSaysNetworkIsNotGood() throws Exception {
		// The server is stopped before the screen is built, so the login call itself fails;
		// tearDown starts it again.
		CmsServer.stop();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(login.getString(R.string.msg_net_not_good), submit(login, NAME, PASSWORD));
		assertFalse(login.isFinishing());
		assertFalse(AppContext.isLogin);
	}

	@Test
	public void accountManagerShowsMemberAndReleaseLogsOutSoRightMenuAsksToLogin() throws Exception {
		// The stored member lets the main screen log in on its own, which the waitFor below checks
		// through isLogin and the right drawer's name.
		UserSetup.saveMember();
		ActivityController<NewSliderMenuMainActivity> main = Robolectric.buildActivity(NewSliderMenuMainActivity.class).setup();
		NewSliderMenuMainActivity menu = main.get();
		waitFor(() -> AppContext.isLogin && text(menu, R.id.layout_drawer_right_head_name).equals(NAME));
		menu.findViewById(R.id.layout_drawer_right_accountmanage).performClick();
		// The intent queued by the click carries the extras the account screen is then built with.
		Intent intent = shadowOf(menu).getNextStartedActivity();
		AccountManagerActivity account = Robolectric.buildActivity(AccountManagerActivity.class, intent).setup().get();
		assertEquals("账号管理", text(account, R.id.loginandreg_title));
		assertEquals(NAME, text(account, R.id.nouse_accman_am));

		// Releasing the account logs out and resets userName to "Android".
		account.findViewById(R.id.acc_mana_btn_release).performClick();
		assertTrue(account.isFinishing());
		assertFalse(AppContext.isLogin);
		assertEquals("Android", AppContext.userName);
		// Pausing and resuming the main screen makes it re-read the login state, so the right
		// drawer goes back to the login prompt, an empty email and the default user picture.
		main.pause().resume();
		assertEquals("点击登录", text(menu, R.id.layout_drawer_right_head_name));
		assertEquals("", text(menu, R.id.layout_drawer_right_head_email));
		ImageView picture = (ImageView) menu.findViewById(R.id.layout_drawer_right_head_image);
		assertEquals(R.drawable.user, shadowOf(picture.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aboutShowsVersionAndNewVersionMarkOnlyForYesAndBackCloses() {
		// The new-version mark is shown only for "YES"; "NO" below hides it with GONE.
		Config.setStringValue(AppContext.getContext(), "have_new_version", "YES");
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("关于", text(about, R.id.loginandreg_title));
		assertEquals("1.0", text(about, R.id.layout_about_current));
		assertEquals(View.VISIBLE, about.findViewById(R.id.layout_about_current_new_icon).getVisibility());
		about.findViewById(R.id.loginandreg_back).performClick();
		assertTrue(about.isFinishing());

		Config.setStringValue(AppContext.getContext(), "have_new_version", "NO");
		about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals(View.GONE, about.findViewById(R.id.layout_about_current_new_icon).getVisibility());
	}

	@Test
	public void feedbackShowsMemberEmailAndSendOrBackCloses() {
		UserSetup.saveMember();
		// Login state is set directly instead of logging in; the feedback screen takes the email
		// of the stored member named by userName.
		AppContext.isLogin = true;
		AppContext.userName = NAME;
		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		assertEquals("意见反馈", text(feedback, R.id.loginandreg_title));
		assertEquals(EMAIL, text(feedback, R.id.layout_feedback_email));
		feedback.findViewById(R.id.layout_feedback_send).performClick();
		assertTrue(feedback.isFinishing());

		// Not logged in, the email field stays empty.
		AppContext.isLogin = false;
		feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		assertEquals("", text(feedback, R.id.layout_feedback_email));
		feedback.findViewById(R.id.loginandreg_back).performClick();
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void registrationOpensWithItsTitleAndBackCloses() {
		RegeditActivity regedit = Robolectric.buildActivity(RegeditActivity.class).setup().get();
		assertEquals("注册", text(regedit, R.id.loginandreg_title));
		assertEquals(View.INVISIBLE, regedit.findViewById(R.id.regedit_zd).getVisibility());
		regedit.findViewById(R.id.loginandreg_back).performClick();
		assertTrue(regedit.isFinishing());
	}
}
