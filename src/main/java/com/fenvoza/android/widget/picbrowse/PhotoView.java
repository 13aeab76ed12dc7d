/*
 * The gesture detector receives every touch: a single tap becomes a click, and a double tap starts
 * an AnimatedZoomRunnable that scales the view itself around the tapped point. The runnable
 * reposts itself through postOnAnimationCompat each frame until ZOOM_DURATION has passed.
 */
package com.fenvoza.android.widget.picbrowse;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 可缩放的图片控件：双击以点击处为中心放大，再次双击还原；单击当作一次点击(onClick)。
 * 缩放逐帧完成，动画帧在 API 16 以上由 SDK16.postOnAnimation 安排。
 */
public class PhotoView extends ImageView {
	private static final float MAX_SCALE = 2.5f;// 双击放大的倍数
	private static final long ZOOM_DURATION = 200;// 缩放动画时长(毫秒)
	private GestureDetector mGestureDetector;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event is what lets the detector see the rest of the gesture,
				// including the second tap.
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// Fires only once the double-tap window has passed, so a double tap does not also
				// click.
				return performClick();
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// 已放大则还原，否则以点击处为中心放大
				float target = getScaleX() > 1f ? 1f : MAX_SCALE;
				// The pivot is in view coordinates, so the tapped point stays in place while the
				// view scales.
				setPivotX(e.getX());
				setPivotY(e.getY());
				postOnAnimationCompat(new AnimatedZoomRunnable(target));
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	private void postOnAnimationCompat(Runnable action) {
		if (Build.VERSION.SDK_INT >= 16) {
			SDK16.postOnAnimation(this, action);
		} else {
			// Below API 16, each frame is a fixed 16 ms delay.
			postDelayed(action, 16);
		}
	}

	/**
	 * 每帧把缩放比例向目标推进一步，到时长为止
	 */
	private class AnimatedZoomRunnable implements Runnable {
		private final float mZoomStart;
		private final float mZoomEnd;
		private final long mStartTime;

		public AnimatedZoomRunnable(float zoomEnd) {
			mZoomStart = getScaleX();
			mZoomEnd = zoomEnd;
			mStartTime = SystemClock.uptimeMillis();
		}

		@Override
		public void run() {
			// Linear interpolation. From 1 to 2.5, at 100 ms t is 0.5 and the scale is 1.75. t
			// clamps to 1, so the last frame lands exactly on the target.
			float t = Math.min(1f, (SystemClock.uptimeMillis() - mStartTime) / (float) ZOOM_DURATION);
			float scale = mZoomStart + (mZoomEnd - mZoomStart) * t;
			setScaleX(scale);
			setScaleY(scale);
			if (t < 1f) {
				postOnAnimationCompat(this);
			}
		}
	}
}
