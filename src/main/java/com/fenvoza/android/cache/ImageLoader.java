package com.fenvoza.android.cache;

import android.content.Context;
import android.widget.ImageView;
import android.widget.ProgressBar;

public class ImageLoader {
	// TODO(issue 5)
	public ImageLoader(Context context) {
	}

	public void DisplayImage(String url, ImageView imageView, ProgressBar progressBar, boolean b, int kind) {
	}

	public void clearCache() {
	}
}
