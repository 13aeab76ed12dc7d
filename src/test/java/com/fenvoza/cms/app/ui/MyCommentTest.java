/*
 * Robolectric tests for MyCommentActivity, which lists the signed-in user's locally kept comments
 * newest first and has an edit mode to check and delete them. Each test starts from
 * MyCollectTest.seed(), writes comments through CommentBL, backdates them, and then opens the
 * screen. Entering or leaving edit mode animates the four ANIM buttons, and the FOOT buttons only
 * show once those animations end, so endAnimations() must run before the footer is used. Row
 * reading and title lookup are shared with MyCollectTest.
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
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ListView;

import com.fenvoza.cms.app.R;
import com.fenvoza.cms.app.bl.CommentBL;
import com.fenvoza.cms.app.bl.MemberBL;
import com.fenvoza.framework.data.QueryBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * 我的跟帖: the comments the article and picture screens keep locally.
 */
@RunWith(RobolectricTestRunner.class)
public class MyCommentTest {

	/**
	 * The ANIM and FOOT arrays are read by shown(), one character per id in array order.
	 */
	private static final int[] ANIM = { R.id.gt_btn_anim1, R.id.gt_btn_anim2, R.id.gt_btn_anim3, R.id.gt_btn_anim4 };
	private static final int[] FOOT = { R.id.gt_foot_fanxuan, R.id.gt_foot_delete, R.id.gt_foot_cancle,
			R.id.gt_foot_checkall_or_no };

	private ActivityController<MyCommentActivity> controller;
	private Activity act;
	private ListView list;

	@Before
	public void freshDatabase() {
		// Seeds only articles 1, 2 and group 50, with user alice.
		MyCollectTest.seed();
	}

	/** A comment kept as CommentBL.comment keeps it, sent the given hours ago. */
	private static void comment(String user, String id, String text, String type, int hours) {
		CommentBL.setPLToLocal(user, MemberBL.getID(user), id, text, type);
		// The update re-dates every comment by this user on that RelaID.
		new QueryBuilder("update zccomment set AddTime=? where RelaID=? and AddUser=?", MyCollectTest.ago(hours), id,
				user).executeNoQuery();
	}

	private void start() {
		controller = Robolectric.buildActivity(MyCommentActivity.class).setup();
		act = controller.get();
		list = (ListView) act.findViewById(R.id.listView_gt);
	}

	private void click(int id) {
		act.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		return MyCollectTest.text(act.getWindow().getDecorView(), id);
	}

	private String rows() {
		return MyCollectTest.rows(list);
	}

	private Intent tap(int i) {
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		return shadowOf(act).getNextStartedActivity();
	}

	/** Lets the fly-in or fly-out animations of the four buttons run to their end. */
	private void endAnimations() {
		for (int id : ANIM) {
			Animation a = act.findViewById(id).getAnimation();
			// Asking for the transformation 5 s past now drives each animation to its end, so its
			// end handling runs at once. Every button must have an animation set, so call this
			// only after edit mode was toggled.
			a.getTransformation(AnimationUtils.currentAnimationTimeMillis() + 5000, new Transformation());
		}
	}

	private String shown(int[] ids) {
		String s = "";
		for (int id : ids) {
			// "V" for visible and "-" otherwise, so "VVVV" means all four are shown.
			s += act.findViewById(id).getVisibility() == View.VISIBLE ? "V" : "-";
		}
		return s;
	}

	@Test
	public void commentsListNewestFirstWithTypeTitleTextAndAgeAndTapsOpenThem() {
		// Ages of 50 h and 3 h show as 2天前 and 3小时前. Bob's comment is left off alice's list.
		comment("alice", "1", "好文", "Article", 50);
		comment("alice", "50", "好图", "Picture", 3);
		comment("bob", "2", "别人的", "Article", 1);
		start();
		assertEquals("我的跟帖", text(R.id.textView_main_header));
		// Titles come from the seeded news rows that match each comment's RelaID.
		assertEquals("图组 文一", rows());
		for (int i = 0; i < 2; i++) {
			View r = list.getAdapter().getView(i, null, list);
			assertEquals(i == 0 ? "图：好图3小时前" : "文：好文2天前", MyCollectTest.text(r, R.id.item_fav_pl_type)
					+ MyCollectTest.text(r, R.id.item_fav_pl_content) + MyCollectTest.text(r, R.id.item_fav_pl_date));
		}

		Intent in = tap(0);
		assertEquals(PictureBrowseActivity.class.getName(), in.getComponent().getClassName());
		assertEquals("50 图组", in.getStringExtra("PictureID") + " " + in.getStringExtra("PictureTitle"));
		in = tap(1);
		assertEquals(ArticleActivity.class.getName(), in.getComponent().getClassName());
		assertEquals("1 文一 2015-03-01 10:00:00", in.getStringExtra("ArticleID") + " "
				+ in.getStringExtra("ArticleTitle") + " " + in.getStringExtra("ArticlePublishDate"));
	}

	@Test
	public void editFliesInTheButtonsThatSelectInvertCancelAndDeleteTheChecked() {
		comment("alice", "1", "a", "Article", 3);
		comment("alice", "2", "b", "Article", 2);
		comment("alice", "50", "c", "Picture", 1);
		start();
		click(R.id.favourite_edit);
		assertTrue(act.findViewById(R.id.linearlayout_gt_foot).isShown());
		// Right after edit, the animated buttons are showing and the footer is not. After the
		// animations end, the two swap.
		assertEquals("VVVV", shown(ANIM));
		assertEquals("----", shown(FOOT));
		endAnimations();
		assertEquals("----", shown(ANIM));
		assertEquals("VVVV", shown(FOOT));
		assertEquals("-图组 -文二 -文一", rows());

		// The tap checks row 1 (文二) and starts nothing.
		assertNull(tap(1));
		assertEquals("-图组 +文二 -文一", rows());
		click(R.id.gt_foot_fanxuan);
		assertEquals("+图组 -文二 +文一", rows());
		click(R.id.gt_foot_checkall_or_no);
		assertEquals("+图组 +文二 +文一", rows());
		click(R.id.gt_foot_checkall_or_no);
		assertEquals("-图组 -文二 -文一", rows());
		// Cancel hides the footer at once and flies the animated buttons out again.
		click(R.id.gt_foot_cancle);
		assertEquals("----", shown(FOOT));
		endAnimations();
		assertEquals("----", shown(ANIM));
		assertFalse(act.findViewById(R.id.linearlayout_gt_foot).isShown());
		assertEquals("图组 文二 文一", rows());

		click(R.id.favourite_edit);
		endAnimations();
		tap(0);
		tap(2);
		click(R.id.gt_foot_delete);
		assertFalse(act.findViewById(R.id.linearlayout_gt_foot).isShown());
		assertEquals("文二", rows());
		// Only one of alice's comments remains in the database.
		assertEquals(1, CommentBL.getAllPL("alice").getRowCount());
		// 编辑 enters edit mode again after a delete, and leaves it on the next tap.
		click(R.id.favourite_edit);
		assertEquals("-文二", rows());
		click(R.id.favourite_edit);
		assertEquals("文二", rows());
	}

	@Test
	public void longPressOffersToDeleteThatCommentAndNoneLeftShowsTheHint() {
		comment("alice", "1", "a", "Article", 2);
		comment("alice", "2", "b", "Article", 1);
		start();
		MyCollectTest.holdFirstRow(list);
		assertNull(shadowOf(act).getNextStartedActivity());
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("删除此条", MyCollectTest.text(d.getWindow().getDecorView(), R.id.btn_dialog_2v_up));
		d.findViewById(R.id.btn_dialog_2v_up).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("文一", rows());

		// A long press sent straight to the listener for the on-screen first child.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_2v_up).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// With no comments left, the list hides and the hint shows in its place. Edit then shows
		// no footer.
		assertFalse(list.isShown());
		assertEquals("暂无跟帖", text(R.id.tvhint_gt));
		assertTrue(act.findViewById(R.id.tvhint_gt).isShown());
		click(R.id.favourite_edit);
		assertFalse(act.findViewById(R.id.linearlayout_gt_foot).isShown());
	}

	@Test
	public void commentsAddedWhileAwayCanBeCheckedOnReturn() {
		comment("alice", "1", "a", "Article", 2);
		start();
		controller.pause().stop();
		// A comment added while the screen is stopped.
		comment("alice", "2", "b", "Article", 1);
		// The restart reloads the list, so the comment added while away shows and can be checked.
		controller.restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
		click(R.id.favourite_edit);
		endAnimations();
		click(R.id.gt_foot_checkall_or_no);
		assertEquals("+文二 +文一", rows());
		// Leaving in edit mode and coming back drops it: no footer to delete the checked rows.
		controller.pause().stop().restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(act.findViewById(R.id.linearlayout_gt_foot).isShown());
		assertEquals("文二 文一", rows());
	}
}
