package com.fenvoza.cms.app.utilty.takepic;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AlbumHelper {
	// TODO(issue 11)
	private static AlbumHelper instance;

	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
	}

	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		return new ArrayList<ImageBucket>();
	}
}
