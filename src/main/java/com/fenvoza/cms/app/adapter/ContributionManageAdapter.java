/*
 * Supplies a fixed list of four contribution states, each shown with a title and an icon. The
 * titles and icons sit in two parallel arrays filled by the constructor, and the count, item and
 * ID methods all read from those arrays. getView reuses recycled rows through a ViewHolder kept in
 * the view's tag. Only for the first row does it ask ContributeBL for the saved contributions, so
 * it can show how many there are.
 */
package com.fenvoza.cms.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvoza.cms.app.R;
import com.fenvoza.cms.app.bl.ContributeBL;
import com.fenvoza.framework.data.DataTable;

public class ContributionManageAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflate;
	private int mLayoutResId;
	private Context mContext;
	private int[] itemsPics;
	private String[] itemTitles;

	public ContributionManageAdapter(Activity context, int layoutResID) {
		mLayoutResId = layoutResID;
		mLayoutInflate = LayoutInflater.from(context);
		mContext = context;
		// The two arrays are parallel: index i in one belongs with index i in the other. Adding a
		// state means adding to both at the same place.
		itemTitles = new String[] { "初稿", "流转中", "已审核", "驳回" };
		itemsPics = new int[] { R.drawable.draft, R.drawable.flowing, R.drawable.select, R.drawable.reject };
	}

	@Override
	public int getCount() {
		return itemTitles.length;
	}

	@Override
	public Object getItem(int position) {
		return itemTitles[position];
	}

	@Override
	public long getItemId(int position) {
		// The ID is the title's hash, so a row keeps the same ID for as long as its title stays
		// the same.
		return itemTitles[position].hashCode();
	}

	class ViewHolder {
		TextView center;
		ImageView left;
		TextView count;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflate.inflate(mLayoutResId, null);
			holder.center = (TextView) convertView.findViewById(R.id.item_cm_title);
			holder.count = (TextView) convertView.findViewById(R.id.item_cm_count);
			holder.left = (ImageView) convertView.findViewById(R.id.item_cm_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.center.setText(itemTitles[position]);
		holder.left.setImageResource(itemsPics[position]);
		// The count is hidden by default, so a recycled view that showed row 0's count does not
		// show it on another row.
		holder.count.setVisibility(View.GONE);

		if (position == 0) {
			// This lookup runs on each bind of row 0. A null or empty table hides the count; a
			// table with 3 rows shows "(3)".
			DataTable dt = ContributeBL.getSaveContribute();
			if (dt == null || dt.getRowCount() == 0) {
				holder.count.setVisibility(View.GONE);
			} else {
				holder.count.setVisibility(View.VISIBLE);
				holder.count.setText("(" + dt.getRowCount() + ")");
			}
		}
		return convertView;
	}
}
