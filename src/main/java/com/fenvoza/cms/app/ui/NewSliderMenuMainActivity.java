/*
 * Hosts the main screen: a SlidingMenu with left and right menu fragments around a content area
 * that the show methods fill with headline, column, picture, ranking or video fragments. Fragments
 * reach it through its public methods and shared AppContext fields. dispatchTouchEvent recomputes
 * the menu swipe mode on every touch from AppContext.fragmentFlag, rankFragmentChildFlag and
 * isDYEdit. onKeyDown uses fragmentFlag so that the back key first closes an open menu, then
 * returns to headline news, then exits after a second press.
 */
package com.fenvoza.cms.app.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.fenvoza.cms.app.AppContext;
import com.fenvoza.cms.app.R;
import com.fenvoza.cms.app.ui.fragment.ColumnNewsFragment;
import com.fenvoza.cms.app.ui.fragment.LeftFragment;
import com.fenvoza.cms.app.ui.fragment.PictureFragment;
import com.fenvoza.cms.app.ui.fragment.RankingFragment;
import com.fenvoza.cms.app.ui.fragment.RightFragment;
import com.fenvoza.cms.app.ui.fragment.TopLineNewsFragment;
import com.fenvoza.cms.app.ui.fragment.VideoFragment;
import com.fenvoza.cms.app.utilty.ToastUtils;

/**
 * 主页面，采用了SlidingMenu开源框架，右侧多功能菜单和左侧多功能菜单
 */
public class NewSliderMenuMainActivity extends FragmentActivity {
	private ColumnNewsFragment columnNewsFragment;
	private TopLineNewsFragment firstFragment;
	private RankingFragment rankingFragment;
	private PictureFragment imageFragment;
	private VideoFragment meiZiFragment;
	private LeftFragment leftFragment;
	private RightFragment rightFragment;

	private SlidingMenu menu;

	private static final int MSG_MESSAGECOUNT_LOAD_OK = 0x0010;

	/**
	 * Time of the last back press that showed the exit toast; starting at 0 makes the first press
	 * always show it.
	 */
	private long exitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_newslider_content);
		// Resets the shared session fields each time this screen is created; other screens read
		// AppContext.userName, e.g. to load comments.
		AppContext.userName = "Android";
		AppContext.isLogin = false;
		initView();
	}

	public void initView() {
		leftFragment = new LeftFragment();
		rightFragment = new RightFragment();
		// configure the SlidingMenu
		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT_RIGHT);// 菜单左右都有
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);// 全屏触摸模式
		// 增加阴影，图片已制作好，放于drawable
		menu.setShadowDrawable(R.drawable.shadow_left);// 左菜单阴影图
		menu.setShadowWidthRes(R.dimen.shadow_width);
		// 设定侧滑菜单时，内容向右滑动的距离
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		// 内容衰减值
		menu.setFadeDegree(0.5f);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);

		menu.setMenu(R.layout.layout_newslider_menu);
		menu.setSecondaryMenu(R.layout.layout_newslider_right);
		menu.setSecondaryShadowDrawable(R.drawable.shadow_right);// 右菜单阴影图

		getSupportFragmentManager().beginTransaction().replace(R.id.layout_menu, leftFragment).commit();
		getSupportFragmentManager().beginTransaction().replace(R.id.layout_right, rightFragment).commit();

		showTopLineNews();
	}

	/**
	 * dispatchTouchEvent resets the touch mode on every touch event, so the mode set here and in
	 * disableMenuSwipe lasts only until the next touch.
	 */
	public void enableMenuSwipe() {
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}

	public void disableMenuSwipe() {
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
	}

	public void addIgnoredView(ViewPager viewPager) {
		menu.addIgnoredView(viewPager);
	}

	/**
	 * 显示左菜单
	 */
	public void showLeft() {
		hideSoftKeyboard();
		menu.showMenu();
	}

	/**
	 * 显示右菜单
	 */
	public void showRight() {
		hideSoftKeyboard();
		menu.showSecondaryMenu();
	}

	/**
	 * 显示中间页面
	 */
	public void showCenter() {
		menu.showContent();
	}

	/**
	 * 显示头条新闻 TopLineNewsFragment
	 */
	public void showTopLineNews() {
		// A new fragment is built on every call, so headline and column news reload each time,
		// while the picture, ranking and video fragments below are created once and reused;
		// showContent(true) closes any open menu with animation.
		firstFragment = new TopLineNewsFragment();
		if (!firstFragment.isVisible()) {
			getSupportFragmentManager().beginTransaction().replace(R.id.layout_content, firstFragment).commit();
		}

		menu.showContent(true);
	}

	/**
	 * 显示栏目新闻 ColumnNewsFragment
	 */
	public void showColumnNews() {
		columnNewsFragment = new ColumnNewsFragment();
		if (!columnNewsFragment.isVisible()) {
			getSupportFragmentManager().beginTransaction().replace(R.id.layout_content, columnNewsFragment).commit();
		}
		menu.showContent(true);
	}

	/**
	 * 显示ImageFragment 图片
	 */
	public void showImageNews() {
		if (imageFragment == null) {
			imageFragment = new PictureFragment();
		}
		if (!imageFragment.isVisible()) {
			getSupportFragmentManager().beginTransaction().replace(R.id.layout_content, imageFragment).commit();
		}
		menu.showContent(true);

	}

	/**
	 * 显示RankingFragment 排行
	 */
	public void showRankingNews() {
		if (rankingFragment == null) {
			rankingFragment = new RankingFragment();
		}

		if (!rankingFragment.isVisible()) {
			getSupportFragmentManager().beginTransaction().replace(R.id.layout_content, rankingFragment).commit();
		}
		menu.showContent(true);
	}

	/**
	 * 显示VideoFragment 视频
	 */
	public void showMeiZiNews() {
		if (meiZiFragment == null) {
			meiZiFragment = new VideoFragment();
		}

		if (!meiZiFragment.isVisible()) {
			getSupportFragmentManager().beginTransaction().replace(R.id.layout_content, meiZiFragment).commit();
		}
		menu.showContent(true);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (menu.isMenuShowing()) {
				menu.showContent();
			} else {
				// From any other content the flag is set to "TopLineNews" first, so the next back
				// press reaches the exit check.
				if (!AppContext.fragmentFlag.equals("TopLineNews")) {
					AppContext.fragmentFlag = "TopLineNews";
					showTopLineNews();
				} else {
					// Two presses within 2000 ms exit: presses at 0 and 1500 ms end the app, while
					// a second press at 2500 ms only shows the toast again and restarts the
					// window.
					if ((System.currentTimeMillis() - exitTime) > 2000) {
						ToastUtils.showShort(getApplicationContext(), getString(R.string.msg_twice_to_finish));
						exitTime = System.currentTimeMillis();
					} else {
						this.finish();
						System.exit(0);
					}
				}
			}
			// Every back press is consumed here, so the default back behaviour never runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void hideSoftKeyboard() {
		View v = getWindow().peekDecorView();
		// peekDecorView gives null if the window has no decor yet, and the token is null before
		// the view is attached; either case skips hiding.
		if (v != null && v.getWindowToken() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On headline news, touches above a threshold that shrinks as the list scrolls turn swipe
		// off, e.g. SCREEN_WIDTH 720 and no scroll give 432+80+88 = 600, so a touch at y=500
		// cannot open a menu.
		if (AppContext.fragmentFlag.equals("TopLineNews")) {
			int scrollY = AppContext.listViewForTopLine.getListViewScrollY();
			if (ev.getY() < AppContext.SCREEN_WIDTH * 3 / 5 + 80 + 88 - scrollY) {
				menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
			} else {
				menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			}
		} else {
			menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		}

		// These checks run after the headline rule and override it: ranking news with child flag
		// "BAN", or AppContext.isDYEdit, each turn swipe off.
		if (AppContext.fragmentFlag.equals("RankingNews") && AppContext.rankFragmentChildFlag.equals("BAN")) {
			menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		}

		if (AppContext.isDYEdit) {
			menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		}

		// The mode is set before the event is passed on, so it already applies to this touch.
		return super.dispatchTouchEvent(ev);
	}

}
