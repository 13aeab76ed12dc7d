package com.fenvoza.cms.app.utilty;

import android.content.Context;
import android.view.View;

public class WidgetAnimation {
	// TODO(issue 8)
	public static void SetImageSlide(View view, int fromX, int toX, int fromY, int toY) {
	}

	public static void showWidget(Context context, int anim, View view) {
		view.setVisibility(View.VISIBLE);
	}

	public static void hideWidget(Context context, int anim, View view) {
		view.setVisibility(View.GONE);
	}
}
