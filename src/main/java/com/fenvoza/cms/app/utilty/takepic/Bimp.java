/*
 * Holds the shared list of chosen picture paths and decodes pictures at reduced size.
 */
package com.fenvoza.cms.app.utilty.takepic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The paths of the pictures chosen for a contribution.
 */
public class Bimp {
	public static List<String> selectedPaths = new ArrayList<String>();

	/**
	 * Decodes the picture at path scaled down to about size pixels on its longer side; null when
	 * it can't be read.
	 */
	public static Bitmap decode(String path, int size) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// For example, a 4000x3000 picture with size 1000 gives a sample size of 4, so it decodes
		// to 1000x750. An unreadable file reports -1 bounds, and max(1, …) keeps the value at 1.
		opts.inSampleSize = Math.max(1, Math.max(opts.outWidth, opts.outHeight) / size);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}
}
