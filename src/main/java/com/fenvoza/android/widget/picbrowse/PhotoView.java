package com.fenvoza.android.widget.picbrowse;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {
	// TODO(issue 7)
	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
