/*
 * Shows news rows from a DataTable, each with a title, a summary and an optional thumbnail fetched
 * through an ImageLoader. The dtIsNull flag, set in the constructor and in setDataAndNotify, makes
 * the adapter report zero rows for an empty table. getView reads the LogoFile, title, Summary and
 * id columns, builds a thumbnail URL, and grays the titles that newsBL reports as read.
 */
package com.fenvoza.cms.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvoza.android.cache.ImageLoader;
import com.fenvoza.cms.app.R;
import com.fenvoza.cms.app.bl.newsBL;
import com.fenvoza.cms.app.utilty.ActivityUtils;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.utility.StringUtil;

public class NewsAdapter extends BaseAdapter {
	private Context mContext;
	private DataTable mListData;
	private LayoutInflater mLayoutInflate;
	private ImageLoader mImageLoader;
	
	private int mLayoutResId;
	
	private static final int MIN = 0;
	/**
	 * True when the current table has no rows. It must be recomputed whenever mListData changes,
	 * and setDataAndNotify does this before it notifies.
	 */
	private boolean dtIsNull;
	
	public NewsAdapter(Activity context, DataTable listItems, int resId) {
		mContext = context;
		mListData = listItems;
		mLayoutResId = resId;
		mLayoutInflate = LayoutInflater.from(context);
		mImageLoader = new ImageLoader(context);
		dtIsNull=listItems.getRowCount()==0;
	}
	
	/**
	 * 设置数据并刷新
	 */
	public void setDataAndNotify(DataTable dataTable) {
		mListData = dataTable;
		dtIsNull=mListData.getRowCount()==0;
		notifyDataSetChanged();
	}
	/**
	 * Gives callers the same loader this adapter fills, so they can reach its image cache.
	 */
	public ImageLoader getImageLoader(){
		return mImageLoader;
	}
	
	@Override
	public int getCount() {
		return dtIsNull?0:mListData.getRowCount();
	}
	
	@Override
	public Object getItem(int position) {
		return dtIsNull?0:mListData.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return dtIsNull?0:mListData.get(position).hashCode();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		Log.i("info", "position=" + position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflate.inflate(mLayoutResId, null);
			holder.title = (TextView) convertView.findViewById(R.id.item_topnews_title);
			holder.summary = (TextView) convertView.findViewById(R.id.item_topnews_content);
			holder.image=(ImageView) convertView.findViewById(R.id.item_topnews_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The image is reset first so a recycled row does not show the previous row's picture
		// while the new one loads.
		holder.image.setImageResource(R.drawable.loading_listview_bg);
		if (dtIsNull) {
			holder.image.setImageURI(null);
		} else {
			DataRow dr=mListData.getDataRow(position);
			// Builds the thumbnail name by replacing every ".jpg" with "_120x120.jpg". For
			// example, "a.jpg" becomes "a_120x120.jpg", which is then appended to the preview base
			// path.
			String thumbUrl=dr.getString("LogoFile").replace(".jpg", "_120x120.jpg");
			// A row passes only if its name is non-empty and ActivityUtils.containImage accepts
			// it. Any other row sets its image view to GONE instead of leaving the placeholder
			// showing.
			if (!StringUtil.isEmpty(thumbUrl)&&ActivityUtils.containImage(thumbUrl)) {
				thumbUrl="http://demo.cms.example/app/preview/News/"+thumbUrl;
				mImageLoader.DisplayImage(thumbUrl, holder.image, null,false,0);
				holder.image.setVisibility(View.VISIBLE);
			}else {
				holder.image.setVisibility(View.GONE);
			}
			holder.title.setText(dr.getString("title"));
			String status=newsBL.getNewStatus(dr.getString("id"));
			// Both branches set a color, because a recycled row would otherwise keep the gray
			// title of an earlier read item.
			if (!StringUtil.isNull(status)&&status.equals("readed")) {
				holder.title.setTextColor(mContext.getResources().getColor(R.color.gray));
			}else {
				holder.title.setTextColor(Color.BLACK);
			}
			holder.summary.setText(dr.getString("Summary"));
		}
		return convertView;
	}

	class ViewHolder {
		TextView title;
		TextView summary;
		ImageView image;
	}
	

}
