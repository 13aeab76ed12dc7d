/*
 * getView fills rows from a DataTable that setDataAndNotify can replace. Found views are kept in a
 * ViewHolder in the row's tag, so recycled rows skip the lookups. The table must not be null,
 * because getCount reads it directly.
 */
package com.fenvoza.cms.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvoza.android.cache.ImageLoader;
import com.fenvoza.cms.app.R;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;

/**
 * Drafts list: each row shows a draft's title and summary. The drafts' logos are local files, so
 * the row's image stays hidden and the adapter keeps no ImageLoader.
 */
public class ContributionChildListAdapter extends BaseAdapter {
	private DataTable mListData;
	private LayoutInflater mLayoutInflate;
	private int mLayoutResId;

	public ContributionChildListAdapter(Activity activity, DataTable table, int layout) {
		mListData = table;
		mLayoutResId = layout;
		mLayoutInflate = LayoutInflater.from(activity);
	}

	/**
	 * 设置数据并刷新
	 */
	public void setDataAndNotify(DataTable table) {
		mListData = table;
		notifyDataSetChanged();
	}

	public ImageLoader getImageLoader() {
		// Always null, so callers must check the result before using it.
		return null;
	}

	@Override
	public int getCount() {
		return mListData.getRowCount();
	}

	@Override
	public Object getItem(int position) {
		return mListData.get(position);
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
			// The layout passed to the constructor must contain the three item_topnews ids, or the
			// holder's views are null.
			convertView = mLayoutInflate.inflate(mLayoutResId, null);
			holder.title = (TextView) convertView.findViewById(R.id.item_topnews_title);
			holder.summary = (TextView) convertView.findViewById(R.id.item_topnews_content);
			holder.image = (ImageView) convertView.findViewById(R.id.item_topnews_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DataRow dr = mListData.getDataRow(position);
		// Hidden again on every bind, because recycled rows reuse the same holder.
		holder.image.setVisibility(View.GONE);
		holder.title.setText(dr.getString("Title"));
		holder.summary.setText(dr.getString("Summary"));
		return convertView;
	}

	class ViewHolder {
		TextView title;
		TextView summary;
		ImageView image;
	}
}
