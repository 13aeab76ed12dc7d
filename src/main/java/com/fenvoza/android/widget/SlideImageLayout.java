package com.fenvoza.android.widget;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvoza.framework.data.DataTable;

public class SlideImageLayout {
	// TODO(issue 5)
	private final Activity activity;

	public SlideImageLayout(Activity activity, DataTable table) {
		this.activity = activity;
	}

	public void setCircleImageLayout(int n) {
	}

	public View getSlideImageLayout(int i) {
		return new ImageView(activity);
	}

	public ImageView getCircleImageLayout(int i) {
		return new ImageView(activity);
	}

	public View getLinearLayout(View view, int width, int height) {
		return new LinearLayout(activity);
	}

	public void setTop3(DataTable table) {
	}

	public void setPageIndex(int i) {
	}
}
