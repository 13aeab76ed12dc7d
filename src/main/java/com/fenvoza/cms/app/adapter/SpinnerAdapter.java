/*
 * Lists the value column of each DataTable row in a single TextView, one list row per table row.
 * BaseAdapter's getDropDownView calls getView, so the closed spinner and its drop-down share this
 * layout and binding. setDataAndNotify replaces the table and redraws.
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

public class SpinnerAdapter extends BaseAdapter {
	private int mLayoutResId;
	private LayoutInflater mLayoutInflate;

	private DataTable mDataTable;

	public SpinnerAdapter(Activity context, DataTable listItems, int resId) {
		mLayoutResId = resId;
		mLayoutInflate=LayoutInflater.from(context);
		this.mDataTable=listItems;
	}
	
	public void setDataAndNotify(DataTable listItems){
		this.mDataTable=listItems;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// The count follows the current table, so the spinner shows exactly as many entries as the
		// table has rows.
		return mDataTable.getRowCount();
	}

	@Override
	public Object getItem(int position) {
		// Returns null as the item and 0 as the id for every position, so callers must read the
		// selected row from their own table by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflate.inflate(mLayoutResId, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.item_myspinner2_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The row is looked up by position on each call, so a recycled view always shows the
		// current table's value for that position.
		DataRow dRow = mDataTable.get(position);// 获得指定position的行数据
		holder.tvName.setText(dRow.getString("value"));

		return convertView;
	}

	class ViewHolder {
		TextView tvName;
	}
}
