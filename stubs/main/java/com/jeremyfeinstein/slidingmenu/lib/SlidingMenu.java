/*
 * Stand-in for the SlidingMenu view of the SlidingMenu library, which no registry serves here: only
 * the members this app calls. It takes over the activity's content and lays a left and a right menu
 * over it; showMenu, showSecondaryMenu and showContent show one of the three, and a sideways swipe
 * does the same while the touch mode allows it and the swipe does not start on an ignored view.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int LEFT_RIGHT = 2;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;
	public static final int SLIDING_WINDOW = 0;
	public static final int SLIDING_CONTENT = 1;

	private static final int SWIPE_DISTANCE = 100;

	private final FrameLayout content;
	private final LinearLayout menu;
	private final LinearLayout secondaryMenu;
	private final FrameLayout menuHolder;
	private final FrameLayout secondaryMenuHolder;
	private final View shadow;
	private final View secondaryShadow;
	private final List<View> ignoredViews = new ArrayList<View>();
	private int mode = LEFT;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private int behindOffset;
	private float fadeDegree;
	private float downX, downY;
	private boolean swipeAllowed;

	public SlidingMenu(Activity activity) {
		super(activity);
		content = new FrameLayout(activity);
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		menuHolder = new FrameLayout(activity);
		shadow = new View(activity);
		menu = side(activity, menuHolder, shadow, Gravity.LEFT);
		secondaryMenuHolder = new FrameLayout(activity);
		secondaryShadow = new View(activity);
		secondaryMenu = side(activity, secondaryMenuHolder, secondaryShadow, Gravity.RIGHT);
	}

	/** A menu's column: its holder, and its shadow on the side that faces the content. */
	private LinearLayout side(Activity activity, FrameLayout holder, View shadowView, int gravity) {
		LinearLayout column = new LinearLayout(activity);
		column.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams holderParams = new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT, 1);
		LinearLayout.LayoutParams shadowParams = new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT);
		if (gravity == Gravity.LEFT) {
			column.addView(holder, holderParams);
			column.addView(shadowView, shadowParams);
		} else {
			column.addView(shadowView, shadowParams);
			column.addView(holder, holderParams);
		}
		column.setVisibility(View.GONE);
		addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, gravity));
		return column;
	}

	/** Moves the activity's content into this view and puts this view in its place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		// slideStyle is ignored, and the first child of android.R.id.content is always moved. In
		// SlidingMenu, SLIDING_WINDOW moves the decor view's content instead, title bar included.
		ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		View activityContent = contentParent.getChildAt(0);
		contentParent.removeView(activityContent);
		content.addView(activityContent, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		contentParent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutId) {
		menuHolder.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutId, menuHolder, true);
	}

	public void setSecondaryMenu(int layoutId) {
		secondaryMenuHolder.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutId, secondaryMenuHolder, true);
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setTouchModeAbove(int touchModeAbove) {
		this.touchModeAbove = touchModeAbove;
	}

	public void addIgnoredView(View view) {
		ignoredViews.add(view);
	}

	public void setShadowDrawable(int resId) {
		shadow.setBackgroundResource(resId);
	}

	public void setSecondaryShadowDrawable(int resId) {
		secondaryShadow.setBackgroundResource(resId);
	}

	public void setShadowWidthRes(int resId) {
		int width = getResources().getDimensionPixelSize(resId);
		shadow.getLayoutParams().width = width;
		secondaryShadow.getLayoutParams().width = width;
	}

	/** The menus leave this much of the content uncovered. */
	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		((LayoutParams) menu.getLayoutParams()).rightMargin = behindOffset;
		((LayoutParams) secondaryMenu.getLayoutParams()).leftMargin = behindOffset;
		requestLayout();
	}

	/** How far the content darkens while a menu shows, from 0 to 1. */
	public void setFadeDegree(float fadeDegree) {
		this.fadeDegree = fadeDegree;
	}

	public void showMenu() {
		show(menu);
	}

	public void showSecondaryMenu() {
		show(secondaryMenu);
	}

	public void showContent() {
		show(null);
	}

	public void showContent(boolean animate) {
		// animate is ignored, and every show takes effect at once, without the slide the library
		// animates.
		show(null);
	}

	public boolean isMenuShowing() {
		return menu.getVisibility() == View.VISIBLE
				|| secondaryMenu.getVisibility() == View.VISIBLE;
	}

	private void show(View shown) {
		menu.setVisibility(shown == menu ? View.VISIBLE : View.GONE);
		secondaryMenu.setVisibility(shown == secondaryMenu ? View.VISIBLE : View.GONE);
		content.setAlpha(shown == null ? 1f : 1f - fadeDegree);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			swipeAllowed = isMenuShowing() || (touchModeAbove != TOUCHMODE_NONE
					&& (touchModeAbove == TOUCHMODE_FULLSCREEN || nearEdge(downX))
					&& !onIgnoredView(ev));
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			if (swipeAllowed && Math.abs(dx) > SWIPE_DISTANCE
					&& Math.abs(dx) > Math.abs(ev.getY() - downY)) {
				swipeAllowed = false;
				swipe(dx > 0);
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		onInterceptTouchEvent(ev);
		return true;
	}

	/** A swipe to the right opens the left menu or closes the right one, and the reverse. */
	private void swipe(boolean toRight) {
		if (isMenuShowing()) {
			boolean leftShown = menu.getVisibility() == View.VISIBLE;
			if (leftShown != toRight) {
				showContent();
			}
		} else if (toRight && mode != RIGHT) {
			showMenu();
		} else if (!toRight && mode != LEFT) {
			showSecondaryMenu();
		}
	}

	private boolean nearEdge(float x) {
		int margin = getWidth() / 10;
		return x < margin || x > getWidth() - margin;
	}

	private boolean onIgnoredView(MotionEvent ev) {
		Rect rect = new Rect();
		for (View view : ignoredViews) {
			if (view.isShown() && view.getGlobalVisibleRect(rect)
					&& rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
				return true;
			}
		}
		return false;
	}
}
