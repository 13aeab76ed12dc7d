/*
 * Checks the left drawer of NewSliderMenuMainActivity. Its rows come from the saved "classlist_b"
 * value in Config; tapping one switches the centre screen. It also checks edit mode with its
 * delete marks, and the subscribe dialog LeftAlertDialogActivity, whose result changes the rows.
 * open builds the main screen and shows the drawer; tap, rows, title and del read or click the
 * laid-out rows of its ListView. openSubscribe builds the dialog from the intent the main screen
 * queued, and returnResult hands the dialog's result back to the main screen with receiveResult.
 */
package com.fenvoza.cms.app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvoza.android.utilty.FileManager;
import com.fenvoza.cms.app.AppThreads;
import com.fenvoza.cms.app.R;
import com.fenvoza.cms.app.ui.LeftAlertDialogActivity;
import com.fenvoza.cms.app.ui.NewSliderMenuMainActivity;
import com.fenvoza.cms.app.utilty.Config;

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

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LeftMenuTest {
	/**
	 * The eight default rows in order.
	 */
	private static final String ALL = "头条,体育,娱乐,财经,科技,专题,图集,排行";
	private NewSliderMenuMainActivity main;
	private ListView menu;

	@After
	public void tearDown() throws Exception {
		AppThreads.join();
	}

	@Before
	public void setUp() {
		// Storage is reported mounted before FileManager sets up its directories and database.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FileManager.initDir();
		FileManager.initDB(RuntimeEnvironment.getApplication());
	}

	@Test
	public void rowsComeFromNewsClassAndATapSwitchesTheCentreAndHighlightsTheRow() {
		open();
		assertEquals(ALL, rows());
		// The saved value holds one more category, 媒资, than the menu shows.
		assertEquals(ALL + ",媒资", Config.getStringValue(main, "classlist_b"));
		// At start the first row is highlighted white.
		assertEquals(Color.WHITE, title(0).getCurrentTextColor());

		// Tapping 科技 switches the centre header and closes the drawer; once reopened, row 4 is
		// white and row 0 falls back to text_light_grey.
		tap("科技");
		assertEquals("科技", header());
		assertFalse(menu.isShown());
		main.showLeft();
		idle();
		assertEquals(Color.WHITE, title(4).getCurrentTextColor());
		assertEquals(main.getResources().getColor(R.color.text_light_grey), title(0).getCurrentTextColor());

		// 专题 and 排行 only raise a toast and leave the drawer open.
		tap("专题");
		assertEquals("专题新闻,二期实现。", ShadowToast.getTextOfLatestToast());
		assertTrue(menu.isShown());
		tap("排行");
		assertEquals("新闻排行,二期实现。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void editShowsShakingDeleteMarksButOnTheFirstRowAndADeleteIsSaved() {
		open();
		TextView edit = (TextView) main.findViewById(R.id.btn_drawer_left_edit);
		edit.performClick();
		idle();
		// In edit mode the button reads 完成 and the subscribe button is hidden.
		assertEquals("完成", edit.getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.btn_drawer_left_dy).getVisibility());
		// The first row never gets a delete mark; every other row gets one with an animation
		// running.
		assertEquals(View.GONE, del(0).getVisibility());
		for (int i = 1; i < menu.getChildCount(); i++) {
			assertEquals(View.VISIBLE, del(i).getVisibility());
			assertNotNull(del(i).getAnimation());
		}
		// In edit mode a row tap does not switch the centre screen.
		tap("财经");
		assertEquals("头条", header());

		// Deleting row 2, 娱乐, removes it from the rows and rewrites the saved value, which then
		// also no longer holds 媒资.
		del(2).performClick();
		idle();
		assertEquals("头条,体育,财经,科技,专题,图集,排行", rows());
		assertEquals("头条,体育,财经,科技,专题,图集,排行", Config.getStringValue(main, "classlist_b"));

		// A second click leaves edit mode and brings the subscribe button back.
		edit.performClick();
		idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.btn_drawer_left_dy).getVisibility());
		assertEquals(View.GONE, del(1).getVisibility());
	}

	@Test
	public void subscribeTicksCategoriesOkSavesThemAndTheMenuShowsThem() {
		open();
		LeftAlertDialogActivity dialog = openSubscribe();
		ListView list = (ListView) dialog.findViewById(R.id.layout_left_alertview_lv);
		// The dialog lists all eight categories.
		assertEquals(8, list.getCount());

		// The first row cannot be unticked; the tap only toasts and the box stays ticked.
		tapRow(list, 0);
		assertEquals("首项新闻不可取消", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.box_yes, res(list, R.id.item_left_alertview_selectiv, 0));
		// Row 1 is unticked, while row 5, tapped twice, ends ticked again.
		tapRow(list, 1);
		tapRow(list, 5);
		assertEquals(R.drawable.box_no, res(list, R.id.item_left_alertview_selectiv, 1));
		tapRow(list, 5);
		assertEquals(R.drawable.box_yes, res(list, R.id.item_left_alertview_selectiv, 5));
		dialog.findViewById(R.id.layout_left_alertview_okbtn).performClick();

		// OK returns result code 999 with the ticked names, in order, under "zulei", and saves
		// them at once.
		assertEquals(999, shadowOf(dialog).getResultCode());
		assertEquals("头条,娱乐,财经,科技,专题,图集,排行", shadowOf(dialog).getResultIntent().getStringExtra("zulei"));
		assertEquals("头条,娱乐,财经,科技,专题,图集,排行", Config.getStringValue(main, "classlist_b"));
		returnResult(dialog);
		assertEquals("头条,娱乐,财经,科技,专题,图集,排行", rows());
		// The list's height fits exactly its seven rows plus 8 + 6 px.
		assertEquals(7 * menu.getChildAt(0).getHeight() + 8 + 6, menu.getHeight());
	}

	@Test
	public void theSavedOrderIsShownAndBackOrCancelInTheSubscribeDialogChangesNothing() {
		// The value is saved before the main screen is built, so the menu opens with it.
		Config.setStringValue(RuntimeEnvironment.getApplication(), "classlist_b", "头条,体育,图集");
		open();
		assertEquals("头条,体育,图集", rows());
		int[] buttons = { R.id.layout_left_alertview_cancelbtn, R.id.layout_left_alertview_backbtn };
		// Cancel and back both end with RESULT_CANCELED and change neither the rows nor the saved
		// value, even after rows were tapped.
		for (int button : buttons) {
			LeftAlertDialogActivity dialog = openSubscribe();
			ListView list = (ListView) dialog.findViewById(R.id.layout_left_alertview_lv);
			// Row 2, 娱乐, is not in the saved value, so it opens unticked, next to its own icon.
			assertEquals(R.drawable.box_no, res(list, R.id.item_left_alertview_selectiv, 2));
			assertEquals(R.drawable.left_icon_entertainment_selecter, res(list, R.id.item_left_alertview_hintiv, 2));
			tapRow(list, 1);
			tapRow(list, 2);
			dialog.findViewById(button).performClick();
			assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
			returnResult(dialog);
			assertEquals("头条,体育,图集", rows());
			assertEquals("头条,体育,图集", Config.getStringValue(main, "classlist_b"));
		}
	}

	private void open() {
		main = Robolectric.buildActivity(NewSliderMenuMainActivity.class).setup().get();
		// The first centre screen finishes starting before the drawer is shown.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		main.showLeft();
		idle();
		menu = (ListView) main.findViewById(R.id.listView_drawer_left);
	}

	private LeftAlertDialogActivity openSubscribe() {
		main.findViewById(R.id.btn_drawer_left_dy).performClick();
		// Only peeks, so the request stays queued for returnResult to take later.
		Intent intent = shadowOf(main).peekNextStartedActivityForResult().intent;
		assertEquals(LeftAlertDialogActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(LeftAlertDialogActivity.class, intent).setup().get();
	}

	private void returnResult(LeftAlertDialogActivity dialog) {
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		// Hands the dialog's code and intent to the main screen as the answer to that request,
		// then idles so the menu rebuilds.
		shadowOf(main).receiveResult(request, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		idle();
	}

	private String rows() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < menu.getChildCount(); i++) {
			// Titles of the rows currently laid out, comma separated.
			sb.append(i == 0 ? "" : ",").append(title(i).getText());
		}
		return sb.toString();
	}

	private TextView title(int i) {
		return (TextView) menu.getChildAt(i).findViewById(R.id.text_item_drawer_left_center);
	}

	private ImageView del(int i) {
		return (ImageView) menu.getChildAt(i).findViewById(R.id.icon_item_drawer_left_del);
	}

	private void tap(String name) {
		for (int i = 0; i < menu.getChildCount(); i++) {
			if (name.equals(title(i).getText().toString())) {
				// Every row whose title matches is clicked; a name not shown clicks nothing.
				menu.performItemClick(menu.getChildAt(i), i, 0);
			}
		}
		idle();
	}

	private static void tapRow(ListView list, int i) {
		list.performItemClick(list.getChildAt(i), i, 0);
	}

	private static int res(ListView list, int id, int row) {
		// The resource id the row's drawable was created from.
		return shadowOf(((ImageView) list.getChildAt(row).findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private String header() {
		return ((TextView) main.findViewById(R.id.textView_main_header)).getText().toString();
	}

	private static void idle() {
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
	}
}
