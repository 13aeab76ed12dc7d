/*
 * Each bind decodes the first picture of the bucket at that position through Bimp.decode with 160,
 * on the calling thread and with no cache here. The ViewHolder kept in the row's tag spares the
 * view lookups on recycled rows.
 */
package com.fenvoza.cms.app.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvoza.cms.app.R;
import com.fenvoza.cms.app.utilty.takepic.Bimp;
import com.fenvoza.cms.app.utilty.takepic.ImageBucket;
import com.fenvoza.cms.app.utilty.takepic.ImageItem;

import java.util.List;

/**
 * The album's folders: the first picture, the folder's name and how many pictures it holds.
 */
public class ImageBucketAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflate;
	private List<ImageBucket> dataList;

	public ImageBucketAdapter(Activity activity, List<ImageBucket> buckets) {
		mLayoutInflate = LayoutInflater.from(activity);
		dataList = buckets;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflate.inflate(R.layout.item_image_bucket, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.image);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.count = (TextView) convertView.findViewById(R.id.count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageBucket bucket = dataList.get(position);
		holder.name.setText(bucket.bucketName);
		// Shown in parentheses, so a count of 12 reads (12).
		holder.count.setText("(" + bucket.count + ")");
		// Every bucket must hold at least one picture, or get(0) throws.
		ImageItem item = bucket.imageList.get(0);
		// The thumbnail path is used when the item has one, and the full picture's path otherwise.
		Bitmap bm = Bimp.decode(item.thumbnailPath != null ? item.thumbnailPath : item.imagePath, 160);
		// A failed decode shows the loading placeholder, which also replaces the picture a
		// recycled row still held.
		if (bm == null) {
			holder.iv.setImageResource(R.drawable.loading_listview_bg);
		} else {
			holder.iv.setImageBitmap(bm);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView iv;
		TextView name;
		TextView count;
	}
}
