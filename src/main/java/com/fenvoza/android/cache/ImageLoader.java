/*
 * DisplayImage shows a bitmap from memory at once, or hands the request to a PhotoLoader on a
 * shared three-thread pool. PhotoLoader reads the disk file, or downloads it through NetworkUtil,
 * and decodes it scaled down. It then stores the bitmap in the memory cache and posts it to the
 * main thread. imageViews links both sides: DisplayImage writes the newest address for a view, and
 * imageViewReused checks it before and after the work, so only the latest request reaches the
 * view.
 */
package com.fenvoza.android.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.fenvoza.android.utilty.FileManager;
import com.fenvoza.cms.app.utilty.NetworkUtil;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载图片：先查内存缓存，再查文件缓存（FileManager.getSaveFilePath()），最后联网下载。
 * Pictures are fetched and decoded off the UI thread and set on the view on the UI thread. kind 0
 * is a list thumbnail and is decoded smaller; kind 1 is a full picture.
 */
public class ImageLoader {
	private static final int THUMBNAIL_SIZE = 120;
	private static final int PICTURE_SIZE = 2048;

	/**
	 * The limit is in bytes: one eighth of the VM's maximum heap, against the pixel bytes of each
	 * bitmap. For example, a 240x180 ARGB_8888 bitmap counts 960*180 = 172800.
	 */
	private LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	};
	// 记录每个ImageView最后请求的地址，复用的行不会显示迟到的旧图
	private Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * Static, so every ImageLoader shares these three threads, while each instance keeps its own
	 * memory cache.
	 */
	private static ExecutorService executorService = Executors.newFixedThreadPool(3);
	/**
	 * Bound to the main looper, so PhotoLoader's result callback touches views on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	/**
	 * The boolean is passed false by every caller and not used.
	 */
	public void DisplayImage(String url, ImageView imageView, ProgressBar progressBar, boolean b, int kind) {
		// Recorded first, so a load still running for an older address sees this view as reused.
		imageViews.put(imageView, url);
		// The key prefixes kind to the address ("0…" or "1…"), so a thumbnail and the full picture
		// of one address are cached apart.
		Bitmap bitmap = memoryCache.get(kind + url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
			return;
		}
		// 复用的行先清空，不显示上一行的图
		imageView.setImageDrawable(null);
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
		executorService.submit(new PhotoLoader(url, imageView, progressBar, kind));
	}

	public void clearCache() {
		memoryCache.evictAll();
	}

	private Bitmap getBitmap(String url, int kind) {
		File dir = new File(FileManager.getSaveFilePath());
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The name is the address's hash code, and a file already on disk is decoded without
		// downloading it again.
		File f = new File(dir, String.valueOf(url.hashCode()));
		if (!f.exists() && !NetworkUtil.download(url, f)) {
			return null;
		}
		return decodeFile(f, kind == 0 ? THUMBNAIL_SIZE : PICTURE_SIZE);
	}

	/**
	 * 按需要的尺寸缩小解码，例如 480x360 的图按缩略图解码为 240x180
	 */
	private Bitmap decodeFile(File f, int requiredSize) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.getPath(), o);
		int scale = 1;
		// Doubles only while both halved sides stay at least requiredSize. For example, a
		// 4096x3072 full picture stays at scale 1, because 3072/2 is under 2048.
		while (o.outWidth / (scale * 2) >= requiredSize && o.outHeight / (scale * 2) >= requiredSize) {
			scale *= 2;
		}
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		return BitmapFactory.decodeFile(f.getPath(), o2);
	}

	private boolean imageViewReused(String url, ImageView imageView) {
		String tag = imageViews.get(imageView);
		return tag == null || !tag.equals(url);
	}

	private class PhotoLoader implements Runnable {
		private String url;
		private ImageView imageView;
		private ProgressBar progressBar;
		private int kind;

		PhotoLoader(String url, ImageView imageView, ProgressBar progressBar, int kind) {
			this.url = url;
			this.imageView = imageView;
			this.progressBar = progressBar;
			this.kind = kind;
		}

		@Override
		public void run() {
			// Skips the disk and network work when the row was reused before this task started.
			if (imageViewReused(url, imageView)) {
				return;
			}
			final Bitmap bitmap = getBitmap(url, kind);
			if (bitmap != null) {
				memoryCache.put(kind + url, bitmap);
			}
			// Posted even when the bitmap is null, so the progress bar is hidden after a failed
			// load too. The second reuse check drops a result for a view that has moved on.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (progressBar != null) {
						progressBar.setVisibility(View.GONE);
					}
					if (bitmap != null && !imageViewReused(url, imageView)) {
						imageView.setImageBitmap(bitmap);
					}
				}
			});
		}
	}
}
