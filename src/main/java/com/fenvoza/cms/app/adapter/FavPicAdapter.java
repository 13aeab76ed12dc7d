/*
 * Lists favorite picture sets. Each DataRow carries a title and an "images" field that holds a
 * serialized table of image rows. getView strips backslashes from that field and parses it with
 * DataTableUtil. It then builds preview URLs from each image's path and filename for up to three
 * thumbnails, loads them through one ImageLoader, and shows the total number of pictures. The
 * setters swap the table, the checkbox mode or the checkbox states, and each one triggers a
 * redraw.
 */
package com.fenvoza.cms.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvoza.android.cache.ImageLoader;
import com.fenvoza.cms.app.R;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.DataTableUtil;

import java.util.ArrayList;

/*
 * 功 能:收藏—图列表Adapter								
 */

public class FavPicAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflate;
	private int mLayoutResId;
	private DataTable mData;
	private Context mContext;
	private boolean showCB;
	private ArrayList<Boolean> checkBoxStatusList;
	/**
	 * One loader is created in the constructor and used for every row; getImageLoader hands it out
	 * to the owner.
	 */
	private ImageLoader mImageLoader;

	public FavPicAdapter(Activity context, final DataTable listItems, int layoutResID, boolean sCB) {
		mContext = context;
		mData = listItems;
		mLayoutResId = layoutResID;
		showCB = sCB;
		mLayoutInflate = LayoutInflater.from(context);
		mImageLoader = new ImageLoader(context);
	}

	public void setDataAndNotify(final DataTable listItems) {
		mData = listItems;
		notifyDataSetChanged();
	}

	public void setDataAndNotify(final DataTable dataTable, boolean sCB) {
		mData = dataTable;
		showCB = sCB;
		notifyDataSetChanged();
	}

	public void setCBStatusAndNotify(ArrayList<Boolean> cBoxStatusList) {
		checkBoxStatusList = cBoxStatusList;
		notifyDataSetChanged();
	}

	public void setCBStatusAndNotify(boolean sCB) {
		showCB = sCB;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.getRowCount();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mData.get(position).hashCode();
	}

	class ViewHolder {
		TextView title; // 标题
		TextView imageCount;// 图片数
		TextView pl;
		ImageView left;
		ImageView center;
		ImageView right;
		CheckBox cbBox;
	}

	public ImageLoader getImageLoader(){
		return mImageLoader;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflate.inflate(mLayoutResId, null);
			holder.title = (TextView) convertView.findViewById(R.id.item_fav_pic_title);
			holder.imageCount = (TextView) convertView.findViewById(R.id.item_fav_pic_imageconut);
			holder.pl = (TextView) convertView.findViewById(R.id.item_fav_pic_pl);
			holder.left = (ImageView) convertView.findViewById(R.id.item_fav_pic_image1);
			holder.center = (ImageView) convertView.findViewById(R.id.item_fav_pic_image2);
			holder.right = (ImageView) convertView.findViewById(R.id.item_fav_pic_image3);
			holder.cbBox = (CheckBox) convertView.findViewById(R.id.item_fav_pic_checkbox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		DataRow dr = mData.getDataRow(position);
		// 加载图片
		String imagesJson = dr.getString("images").replace("\\", "");
		DataTable dTable = DataTableUtil.string2DataTable(imagesJson);
		// Only the first three rows fill the three image slots; the rest are only counted. All three
		// slots are emptied first, so a recycled view keeps none of the previous row's pictures in
		// a slot this row does not fill. Each filled slot gets the loading placeholder first.
		holder.left.setImageDrawable(null);
		holder.center.setImageDrawable(null);
		holder.right.setImageDrawable(null);
		// The loop visits every image row, but only indexes 0, 1 and 2 set a slot.
		for (int i = 0; i < dTable.getRowCount(); i++) {
			if (i == 0) {
				// The URL is the fixed preview base, then path, then filename. No separator is
				// added between path and filename.
				String s = "http://demo.cms.example/app/preview/News/" + dTable.getString(0, "path") + dTable.getString(0, "filename");
				holder.left.setImageResource(R.drawable.loading_listview_bg);
				mImageLoader.DisplayImage(s, holder.left, null, false, 0);
			}
			if (i == 1) {
				String s = "http://demo.cms.example/app/preview/News/" + dTable.getString(1, "path") + dTable.getString(1, "filename");
				holder.center.setImageResource(R.drawable.loading_listview_bg);
				mImageLoader.DisplayImage(s, holder.center, null, false, 0);
			}
			if (i == 2) {
				String s = "http://demo.cms.example/app/preview/News/" + dTable.getString(2, "path") + dTable.getString(2, "filename");
				holder.right.setImageResource(R.drawable.loading_listview_bg);
				mImageLoader.DisplayImage(s, holder.right, null, false, 0);
			}

		}
		holder.title.setText(dr.getString("title"));
		// The count covers all images. For example, 5 images fill three thumbnails and show "5幅图".
		holder.imageCount.setText(dTable.getRowCount() + "幅图");
		// 显示或隐藏checkbox
		if (showCB) {
			holder.cbBox.setVisibility(View.VISIBLE);
			// Entry i of the status list is the checked state of row i, so the list must be set
			// whenever showCB is true.
			holder.cbBox.setChecked(checkBoxStatusList.get(position));
		} else {
			holder.cbBox.setVisibility(View.GONE);
		}
		return convertView;
	}
}
