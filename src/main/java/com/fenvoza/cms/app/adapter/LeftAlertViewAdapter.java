/*
 * Backs a list of category rows, each showing a name, a category icon and a checked or unchecked
 * box. Names come from a string array and check states from a boolean array read at the same
 * position, so the boolean array must be at least as long as the name array. getView inflates each
 * row once, keeps its child views in a ViewHolder stored as the row's tag, and rebinds the text,
 * icon and box on every call, with setLeftImage choosing the icon from the row's name. Passing new
 * check states to setDataAndNotify(boolean[]) swaps the array and redraws the list.
 */
package com.fenvoza.cms.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvoza.cms.app.AppContext;
import com.fenvoza.cms.app.R;

public class LeftAlertViewAdapter extends BaseAdapter {
	private String[] items;
	/**
	 * Check state per row, read at the row's position: true shows the box_yes drawable and false
	 * shows box_no.
	 */
	private boolean[] selectCols;
	private LayoutInflater mLayoutInflate;
	private Context mContext;
	private int mLayoutResId;


	public LeftAlertViewAdapter(Activity context, String[] listItems, boolean[] selectCols, int resId) {
		mLayoutResId = resId;
		mLayoutInflate = LayoutInflater.from(context);
		this.mContext = context;
		items = listItems;
		this.selectCols = selectCols;
	}

	public void setDataAndNotify(boolean showDelBtn) {
		notifyDataSetChanged();
	}
	

	/**
	 * Stores the caller's array reference as given, so later changes the caller makes to that
	 * array appear on the next redraw.
	 */
	public void setDataAndNotify(boolean[] sels) {
		this.selectCols = sels;
		notifyDataSetChanged();
	}

	public int getCount() {
		// The row count comes only from the names, so a check array shorter than the name array
		// fails once getView reaches a position past its end.
		return items.length;
	}

	public Object getItem(int position) {
		return items[position];
	}

	/**
	 * Ids come from the name's hash, so two rows with the same name share an id.
	 */
	public long getItemId(int position) {
		return items[position].hashCode();
	}


	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		Log.i("info", "position=" + position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflate.inflate(mLayoutResId, null);
			holder.center = (TextView) convertView.findViewById(R.id.item_left_alertview_hinttitle);
			holder.left = (ImageView) convertView.findViewById(R.id.item_left_alertview_hintiv);
			holder.right = (ImageView) convertView.findViewById(R.id.item_left_alertview_selectiv);
			holder.right.setTag("update");

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field is set on each call, because a recycled row still holds the previous
		// position's name, icon and box.
		holder.center.setText(items[position]);
		// 设置左边的小图标
		setLeftImage(position, holder);
		// 设置选择框
		if (selectCols[position]) {
			holder.right.setImageDrawable(mContext.getResources().getDrawable(R.drawable.box_yes));
		} else {
			holder.right.setImageDrawable(mContext.getResources().getDrawable(R.drawable.box_no));
		}

		return convertView;
	}

	/**
	 * The icon is picked by the row's name, compared against the category string resources.
	 */
	private void setLeftImage(int position, ViewHolder holder) {
		// Names are compared with equals against each category string in turn and the first match
		// wins. A name that matches none gets ic_launcher. For example, a row whose name equals
		// R.string.class_sport gets left_icon_sport_selecter.
		if (position < items.length) {
			if (items[position].equals(mContext.getResources().getString(R.string.class_topline))) {
				holder.left.setImageResource(R.drawable.left_icon_topline_selecter);
			} else if (items[position].equals(mContext.getResources().getString(R.string.class_sport))) {
				holder.left.setImageResource(R.drawable.left_icon_sport_selecter);
			} else if (items[position].equals(mContext.getResources().getString(R.string.class_entertainment))) {
				holder.left.setImageResource(R.drawable.left_icon_entertainment_selecter);
			} else if (items[position].equals(mContext.getResources().getString(R.string.class_economics))) {
				holder.left.setImageResource(R.drawable.left_icon_economic_selecter);
			} else if (items[position].equals(mContext.getResources().getString(R.string.class_science))) {
				holder.left.setImageResource(R.drawable.left_icon_science_selecter);
			} else if (items[position].equals(mContext.getResources().getString(R.string.class_speical))) {
				holder.left.setImageResource(R.drawable.left_icon_speical_selecter);
			} else if (items[position].equals(mContext.getResources().getString(R.string.class_picture))) {
				holder.left.setImageResource(R.drawable.left_icon_picture_selecter);
			} else if (items[position].equals(mContext.getResources().getString(R.string.class_rank))) {
				holder.left.setImageResource(R.drawable.left_icon_rank_selecter);
			} else if (items[position].equals(mContext.getResources().getString(R.string.class_meizi))) {
				holder.left.setImageResource(R.drawable.left_icon_meizi_selecter);
			} else {
				holder.left.setImageResource(R.drawable.ic_launcher);
			}
		}
	}

	/**
	 * Holds the three child views found at inflate time, so rebinding a recycled row skips
	 * findViewById.
	 */
	class ViewHolder {
		ImageView left;
		TextView center;
		ImageView right;
	}
}
