package com.fenvoza.android.widget;

import android.content.Context;
import android.util.AttributeSet;

public class ListViewWithHeadAndFootForTopLine extends ListViewWithHeadAndFoot {
	// TODO(issue 5)
	public ListViewWithHeadAndFootForTopLine(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
