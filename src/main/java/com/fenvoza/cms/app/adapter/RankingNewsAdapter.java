/*
 * getView binds each row's title and commentcount columns into a recycled layout whose TextViews
 * are kept in a ViewHolder in the row's tag. The table is set once in the constructor, and nothing
 * here replaces it.
 */
package com.fenvoza.cms.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvoza.cms.app.R;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;

/**
 * 排行列表：每行一条新闻的标题和评论数。没有表（null）时没有行。
 */
public class RankingNewsAdapter extends BaseAdapter {
	private DataTable mListData;
	private LayoutInflater mLayoutInflate;
	private int mLayoutResId;

	public RankingNewsAdapter(Activity context, DataTable listItems, int resId) {
		mListData = listItems;
		mLayoutResId = resId;
		mLayoutInflate = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// With a zero count for a null table, the list asks getItem and getView for no rows.
		return mListData == null ? 0 : mListData.getRowCount();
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
			convertView = mLayoutInflate.inflate(mLayoutResId, null);
			// The layout passed in must contain these two ids.
			holder.title = (TextView) convertView.findViewById(R.id.item_rank_title);
			holder.commentCount = (TextView) convertView.findViewById(R.id.item_rank_commenetcount);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DataRow dr = mListData.get(position);
		holder.title.setText(dr.getString("title"));
		// The count is shown as the string the row holds, without formatting.
		holder.commentCount.setText(dr.getString("commentcount"));
		return convertView;
	}

	class ViewHolder {
		TextView title;
		TextView commentCount;
	}
}
