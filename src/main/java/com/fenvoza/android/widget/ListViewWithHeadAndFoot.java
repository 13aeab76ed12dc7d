package com.fenvoza.android.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.Adapter;
import android.widget.ListView;

public class ListViewWithHeadAndFoot extends ListView {
	// TODO(issue 5)
	public interface OnRefreshListener {
		void onRefresh();
	}

	public ListViewWithHeadAndFoot(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAH(Adapter adapter, Handler handler) {
	}

	public void setonRefreshListener(OnRefreshListener listener) {
	}

	public void onRefreshComplete() {
	}

	public void setLastUpdatedTextView(String text) {
	}

	public void setLoadedAll() {
	}

	public void hideLoadMoreTV() {
	}

	public void removeFootView() {
	}
}
