/*
 * Adds nothing of its own: construction goes straight to ListViewWithHeadAndFoot, so the header,
 * pull handling and footer behave the same.
 */
package com.fenvoza.android.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The top-line list: the same refresh header and footer as ListViewWithHeadAndFoot. The fragment
 * adds its carousel as a second header, so its rows start at position 2.
 */
public class ListViewWithHeadAndFootForTopLine extends ListViewWithHeadAndFoot {
	public ListViewWithHeadAndFootForTopLine(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
