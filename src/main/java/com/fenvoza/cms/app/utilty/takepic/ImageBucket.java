/*
 * A picture folder: its display name, image count and images in media-store order.
 */
package com.fenvoza.cms.app.utilty.takepic;

import java.util.List;

/**
 * One folder of pictures. imageList is an ArrayList, so it can go into an Intent as it is.
 */
public class ImageBucket {
	public int count;
	public String bucketName;
	public List<ImageItem> imageList;
}
