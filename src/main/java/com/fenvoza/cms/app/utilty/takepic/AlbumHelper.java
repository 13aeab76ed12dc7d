/*
 * Builds, on demand, a cached list of picture folders from the external media store. A caller
 * takes the single instance and calls init with a Context so the queries have a ContentResolver.
 * It then calls getImagesBucketList. The first call, or any refresh, first reads every thumbnail
 * into an image-ID map. It then walks every image, grouping images by bucket and attaching each
 * one's thumbnail path from that map. Later calls without refresh reuse the same buckets and never
 * query again.
 */
package com.fenvoza.cms.app.utilty.takepic;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Images.Thumbnails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Reads the device's pictures from the media store and groups them by folder. The list is built
 * once and kept until getImagesBucketList(true) asks for it again.
 */
public class AlbumHelper {
	/**
	 * Lazily created by getHelper and shared by every caller. The bucket cache therefore lives as
	 * long as the process.
	 */
	private static AlbumHelper instance;
	private ContentResolver cr;
	// 缩略图 image_id -> 路径
	private HashMap<String, String> thumbnailList = new HashMap<String, String>();
	// 相册 bucket_id -> 相册，按读到的先后排列
	private LinkedHashMap<String, ImageBucket> bucketList = new LinkedHashMap<String, ImageBucket>();
	/**
	 * Set after the first build, so later non-refresh calls skip the media-store queries.
	 */
	private boolean hasBuildImagesBucketList = false;

	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	/**
	 * Must run before the first getImagesBucketList, because cr stays null until then.
	 */
	public void init(Context context) {
		cr = context.getContentResolver();
	}

	/**
	 * 缩略图
	 */
	private void getThumbnail() {
		String[] projection = { Thumbnails.IMAGE_ID, Thumbnails.DATA };
		Cursor cur = cr.query(Thumbnails.EXTERNAL_CONTENT_URI, projection, null, null, null);
		if (cur == null) {
			return;
		}
		while (cur.moveToNext()) {
			// Keyed by image ID as text, so buildImagesBucketList can match each image's _ID
			// column directly.
			thumbnailList.put(cur.getString(0), cur.getString(1));
		}
		cur.close();
	}

	/**
	 * 得到图片集
	 */
	private void buildImagesBucketList() {
		// Both maps are emptied first, so a refresh drops folders and thumbnails that have gone
		// from the store.
		thumbnailList.clear();
		bucketList.clear();
		getThumbnail();
		String[] columns = { Media._ID, Media.BUCKET_ID, Media.DATA, Media.BUCKET_DISPLAY_NAME };
		Cursor cur = cr.query(Media.EXTERNAL_CONTENT_URI, columns, null, null, null);
		if (cur != null) {
			while (cur.moveToNext()) {
				String id = cur.getString(0);
				String bucketId = cur.getString(1);
				// The first image seen for a bucket creates it and fixes its name. The
				// LinkedHashMap keeps folders in the order their first image appeared.
				ImageBucket bucket = bucketList.get(bucketId);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = cur.getString(3);
					bucket.imageList = new ArrayList<ImageItem>();
					bucketList.put(bucketId, bucket);
				}
				bucket.count++;
				ImageItem item = new ImageItem();
				item.imageId = id;
				item.imagePath = cur.getString(2);
				// Null when the thumbnail query gave no row for this image ID.
				item.thumbnailPath = thumbnailList.get(id);
				bucket.imageList.add(item);
			}
			cur.close();
		}
		// Set even when the query gave no cursor, so an unreadable store yields an empty list
		// until a refresh is asked for.
		hasBuildImagesBucketList = true;
	}

	/**
	 * 得到图片集，refresh 为 true 时重新读取
	 */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		if (refresh || !hasBuildImagesBucketList) {
			buildImagesBucketList();
		}
		// A new list each call. The ImageBucket objects in it are the cached ones, not copies.
		return new ArrayList<ImageBucket>(bucketList.values());
	}
}
