package com.fenvoza.cms.app.utilty.takepic;

import java.util.List;

public class ImageBucket {
	// TODO(issue 11)
	public int count;
	public String bucketName;
	public List<ImageItem> imageList;
}
