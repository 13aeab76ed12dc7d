/*
 * Static helpers that start view animations on a given View. One is a 300 ms translation that
 * holds its end position. The other two play an animation resource and then set the view's
 * visibility straight away.
 */
package com.fenvoza.cms.app.utilty;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

/**
 * 控件的动画：滑动标签指示条，以及带动画地显示和隐藏控件
 */
public class WidgetAnimation {

	/**
	 * 把控件从(fromX, fromY)滑到(toX, toY)，结束后停在那里（坐标为相对控件原位置的像素）
	 */
	public static void SetImageSlide(View view, int fromX, int toX, int fromY, int toY) {
		TranslateAnimation animation = new TranslateAnimation(fromX, toX, fromY, toY);
		animation.setDuration(300);
		// fillAfter only keeps the drawn image at (toX, toY). The view's layout position does not
		// move, so touches still land where it started.
		animation.setFillAfter(true);
		view.startAnimation(animation);
	}

	/**
	 * 播放动画anim并显示控件
	 */
	public static void showWidget(Context context, int anim, View view) {
		view.startAnimation(AnimationUtils.loadAnimation(context, anim));
		// The animation starts before the visibility change, and both take effect in the same
		// frame.
		view.setVisibility(View.VISIBLE);
	}

	/**
	 * 播放动画anim并隐藏控件
	 */
	public static void hideWidget(Context context, int anim, View view) {
		view.startAnimation(AnimationUtils.loadAnimation(context, anim));
		view.setVisibility(View.GONE);
	}
}
