/*
 * Feeds a ViewPager with one PhotoView page for each PictureInformation in a list. instantiateItem
 * inflates the page, starts an ImageLoader fetch of the picture URL together with the page's
 * progress bar, and adds the page to the pager. It returns the page view itself as the key, which
 * is why isViewFromObject compares the view with that key and destroyItem removes the key as a
 * view. A tap on a picture is passed on as a message to the handler given to the constructor.
 */
package com.fenvoza.cms.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.fenvoza.android.cache.ImageLoader;
import com.fenvoza.android.widget.picbrowse.PhotoView;
import com.fenvoza.cms.app.Constant;
import com.fenvoza.cms.app.R;
import com.fenvoza.cms.app.model.PictureInformation;

import java.util.List;

public class PictureBrowseAdapter extends PagerAdapter {
	private Context mContext;
	private List<PictureInformation> imageInfosShow;
	private LayoutInflater mLayoutInflate;
	private ImageLoader mImageLoader;
	private Handler fatherHandler;

	public PictureBrowseAdapter(Activity context, List<PictureInformation> pictures, Handler handler) {
		this.mContext = context;
		this.imageInfosShow = pictures;
		mLayoutInflate = LayoutInflater.from(context);
		mImageLoader = new ImageLoader(context);
		this.fatherHandler = handler;
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}

	/**
	 * 设置数据并刷新
	 * */
	public void setDataAndNotify(List<PictureInformation> pictures) {
		// Only the list reference changes. With PagerAdapter's default getItemPosition, pages that
		// are already built keep their images, and only the page count is refreshed.
		this.imageInfosShow = pictures;
		notifyDataSetChanged();
	}

	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
		Log.i("info", "remove:" + position + "1");
	}

	@Override
	public int getCount() {
		return imageInfosShow.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	@Override
	public Object instantiateItem(View view, int position) {
		PictureInformation item = imageInfosShow.get(position);
		View imageLayout = mLayoutInflate.inflate(R.layout.item_picture_image, null);
		PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.item_picture_pagerimage);
		final ProgressBar progressBar = (ProgressBar) imageLayout.findViewById(R.id.item_picture_loading);

		final String imgUrl = item.getpUrl();
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends PICTURE_BROWSER_CLICKED with no data; the handler decides what a tap does.
				fatherHandler.sendEmptyMessage(Constant.PICTURE_BROWSER_CLICKED);
			}
		});
		// The black background is set first so the page stays dark until the loader draws the
		// picture.
		imageView.setImageResource(R.drawable.bg_black);
		mImageLoader.DisplayImage(imgUrl, imageView, progressBar, false, 1);

		((ViewPager) view).addView(imageLayout, 0);
		// The page was added to the pager at index 0 and is returned as the key object for this
		// position.
		return imageLayout;
	}

}
