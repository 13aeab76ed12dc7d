/*
 * ListView that lets vertical drags scroll it but hands horizontal drags to its children. A
 * gesture detector drives the shared canScrollV flag: onScroll clears it once horizontal motion
 * dominates, and only onFling sets it back. onInterceptTouchEvent skips the list's own
 * interception while the flag is clear. getListViewScrollY estimates the scroll offset from row
 * heights cached as rows reach the top.
 */
package com.fenvoza.android.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.fenvoza.cms.app.AppContext;

import java.util.Dictionary;
import java.util.Hashtable;

public class TopLineListView extends ListViewWithHeadAndFootForTopLine {
	private GestureDetector mGestureDetector;
	View.OnTouchListener mGestureListener;
	boolean canScrollV = true;
	/**
	 * 存储各条目高度的集合
	 */
	private Dictionary<Integer, Integer> listViewItemHeights = new Hashtable<Integer, Integer>();
	private ViewPager viewPager;


	class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {

			boolean result = false;
			if (canScrollV) {
				if (Math.abs(distanceY) >= Math.abs(distanceX)) {
					result = true;
				} else {
					canScrollV = false;
				}
			}
			return result;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			canScrollV = true;
			return super.onFling(e1, e2, velocityX, velocityY);
		}

	}

	public TopLineListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(new YScrollDetector());
	}

	public void setViewPager(ViewPager viewPager) {
		this.viewPager =  viewPager;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (canScrollV) {
			super.onInterceptTouchEvent(ev);
		}
		// The return comes from the detector: onScroll answers true only for a mostly vertical
		// move while canScrollV holds, and that true makes the list take the gesture from its
		// children.
		return mGestureDetector.onTouchEvent(ev);
	}
	
	/**
	 * 获取listView已滑动距离
	 */
	public int getListViewScrollY() {
		// Adds the cached heights of the rows above the first visible one, and rows never cached
		// count as zero; top -30 at position 2 with cached heights 100 and 80 gives 210. The
		// position comes from AppContext.listViewForTopLine, not this list, and having no child
		// leads to 0 through the catch.
		int scrollY;
		try {
			View c = this.getChildAt(0);
				scrollY = -c.getTop();
				listViewItemHeights.put(AppContext.listViewForTopLine
						.getFirstVisiblePosition(), c.getHeight());
				for (int i = 0; i < AppContext.listViewForTopLine
						.getFirstVisiblePosition(); i++) {
					if (listViewItemHeights.get(i) != null)
						scrollY += listViewItemHeights.get(i);
				}
			return scrollY;
		} catch (Exception e) {
			scrollY = 0;
		}
		return scrollY;
	}
}
