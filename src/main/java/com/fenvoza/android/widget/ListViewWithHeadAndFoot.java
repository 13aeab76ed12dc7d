/*
 * onTouchEvent turns a downward drag that starts with the first row visible into a state and a top
 * padding for the header, and changeHeaderView shows the label, arrow or spinner for that state. A
 * release past the header's height moves to REFRESHING and calls the listener. The header then
 * stays open until the owner calls onRefreshComplete. Every event is still passed on to the list's
 * own touch handling, so the list scrolls as usual.
 */
package com.fenvoza.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvoza.cms.app.R;

/**
 * 下拉刷新、滚动到底部加载更多的listview
 * The refresh header is added in the constructor, so it is position 0 and the caller's own headers
 * and rows follow it. The footer is ListViewWithFootViewOfLoadMore's.
 */
public class ListViewWithHeadAndFoot extends ListViewWithFootViewOfLoadMore {
	// 下拉距离与头部移动距离的比例
	private static final int RATIO = 3;
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	private OnRefreshListener refreshListener;

	private View headView;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	private ImageView arrowImageView;
	private ProgressBar headProgressBar;
	private int headHeight;
	private int state = DONE;
	private boolean isRecored;// 是否已记录下拉起点
	private int startY;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public ListViewWithHeadAndFoot(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);

		headView = inflater.inflate(R.layout.listview_header, null);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		headProgressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		// Measured with an unspecified spec, because headHeight is needed before the list has laid
		// the header out.
		headView.measure(0, 0);
		headHeight = headView.getMeasuredHeight();
		// 头部向上移出自身高度，即隐藏
		headView.setPadding(0, -headHeight, 0, 0);
		// Added as not selectable, so the header never acts as a tappable row.
		addHeaderView(headView, null, false);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	/**
	 * 刷新结束，收起头部
	 */
	public void onRefreshComplete() {
		// Must follow every onRefresh call. Until it runs, the state stays REFRESHING and further
		// drags are ignored.
		state = DONE;
		changeHeaderView();
	}

	public void setLastUpdatedTextView(String text) {
		lastUpdatedTextView.setText(getResources().getString(R.string.pull_to_refresh_update) + text);
	}

	public void removeFootView() {
		// footView is the parent class's footer.
		removeFooterView(footView);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A drag counts only if it begins with position 0, the refresh header, on screen.
			if (getFirstVisiblePosition() == 0) {
				isRecored = true;
				startY = (int) ev.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int y = (int) ev.getY();
			// 滚动到顶部时才开始记录下拉起点
			if (!isRecored && getFirstVisiblePosition() == 0) {
				isRecored = true;
				startY = y;
			}
			// Moves during a refresh leave the open header alone.
			if (isRecored && state != REFRESHING) {
				// Example with headHeight 60: a 120 px drag gives pull 40, PULL_TO_REFRESH and top
				// padding -20, so 40 px of the header show. A 180 px drag gives pull 60,
				// RELEASE_TO_REFRESH and padding 0.
				int pull = (y - startY) / RATIO;
				if (pull <= 0) {
					state = DONE;
				} else if (pull >= headHeight) {
					state = RELEASE_TO_REFRESH;
				} else {
					state = PULL_TO_REFRESH;
				}
				changeHeaderView();
				// For DONE, changeHeaderView has already reset the padding to -headHeight, so only
				// the pulling states set it here.
				if (state != DONE) {
					headView.setPadding(0, pull - headHeight, 0, 0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isRecored = false;
			// A release short of the threshold collapses the header without refreshing.
			if (state == RELEASE_TO_REFRESH) {
				state = REFRESHING;
				changeHeaderView();
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else if (state == PULL_TO_REFRESH) {
				state = DONE;
				changeHeaderView();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 按状态更新头部的提示、箭头和进度
	 */
	private void changeHeaderView() {
		switch (state) {
		// The pulling states leave the padding to onTouchEvent, which sets it right after this
		// call.
		case PULL_TO_REFRESH:
			tipsTextView.setText(R.string.pull_to_refresh_pull_label);
			arrowImageView.setVisibility(View.VISIBLE);
			headProgressBar.setVisibility(View.GONE);
			break;
		case RELEASE_TO_REFRESH:
			tipsTextView.setText(R.string.pull_to_refresh_release_label);
			arrowImageView.setVisibility(View.VISIBLE);
			headProgressBar.setVisibility(View.GONE);
			break;
		case REFRESHING:
			// Pins the header fully open during the refresh, whatever padding the drag left.
			headView.setPadding(0, 0, 0, 0);
			tipsTextView.setText(R.string.pull_to_refresh_refreshing_label);
			arrowImageView.setVisibility(View.GONE);
			headProgressBar.setVisibility(View.VISIBLE);
			break;
		default:
			headView.setPadding(0, -headHeight, 0, 0);
			tipsTextView.setText(R.string.pull_to_refresh_pull_label);
			arrowImageView.setVisibility(View.VISIBLE);
			headProgressBar.setVisibility(View.GONE);
			break;
		}
	}
}
