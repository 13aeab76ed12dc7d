/*
 * The tick state lives on each ImageItem, so getView draws the right box for recycled cells. The
 * click listener flips the state, updates map and reports map's size to the TextCallback. map
 * holds only the paths ticked in this grid, while Bimp.selectedPaths holds the ones chosen before,
 * and both count toward the limit.
 */
package com.fenvoza.cms.app.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fenvoza.cms.app.R;
import com.fenvoza.cms.app.utilty.takepic.Bimp;
import com.fenvoza.cms.app.utilty.takepic.ImageItem;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A folder's pictures. A tap on a picture ticks or unticks it; map holds the ticked paths in the
 * order they were ticked. Ticking past the room left in Bimp.selectedPaths (9 in all) sends message 0 to
 * the handler instead.
 */
public class ImageGridAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflate;
	private List<ImageItem> dataList;
	private Handler mHandler;
	private TextCallback textcallback;
	/**
	 * Keys and values are both the picture's path.
	 */
	public Map<String, String> map = new LinkedHashMap<String, String>();

	public ImageGridAdapter(Activity activity, List<ImageItem> items, Handler handler) {
		mLayoutInflate = LayoutInflater.from(activity);
		dataList = items;
		mHandler = handler;
	}

	public interface TextCallback {
		void onListen(int count);
	}

	public void setTextCallback(TextCallback callback) {
		textcallback = callback;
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
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflate.inflate(R.layout.item_image_grid, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.image);
			holder.selected = (ImageView) convertView.findViewById(R.id.isselected);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ImageItem item = dataList.get(position);
		// The thumbnail is preferred over the full path, and it is decoded again with 160 on every
		// bind.
		Bitmap bm = Bimp.decode(item.thumbnailPath != null ? item.thumbnailPath : item.imagePath, 160);
		if (bm == null) {
			holder.iv.setImageResource(R.drawable.loading_listview_bg);
		} else {
			holder.iv.setImageBitmap(bm);
		}
		holder.selected.setImageResource(item.isSelected ? R.drawable.box_yes : R.drawable.box_no);
		// Replaced on every bind, so a recycled cell acts on the item it now shows. holder is
		// final so that the listener can redraw its box.
		holder.iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unticking is always allowed. For example, with 6 earlier picks and 3 ticked
				// here, a fourth tick is refused and message 0 is sent instead.
				if (!item.isSelected && Bimp.selectedPaths.size() + map.size() >= 9) {
					mHandler.sendEmptyMessage(0);
					return;
				}
				item.isSelected = !item.isSelected;
				if (item.isSelected) {
					map.put(item.imagePath, item.imagePath);
				} else {
					// Unticking and ticking a path again moves it to the end of map's order.
					map.remove(item.imagePath);
				}
				holder.selected.setImageResource(item.isSelected ? R.drawable.box_yes : R.drawable.box_no);
				if (textcallback != null) {
					// Reports only this grid's ticks, not those in Bimp.selectedPaths.
					textcallback.onListen(map.size());
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView iv;
		ImageView selected;
	}
}
