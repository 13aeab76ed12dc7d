/*
 * Lists favorite articles from a DataTable, one row per DataRow, showing a title and a publish
 * date, plus a checkbox in selection mode. Callers swap the table or the checkbox mode through the
 * setters, and each setter triggers a redraw. Checkbox states come from a separate Boolean list
 * given through setCBStatusAndNotify. That list is read by row position whenever checkboxes are
 * shown, so it needs an entry for each row before the mode is turned on.
 */
package com.fenvoza.cms.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenvoza.cms.app.R;
import com.fenvoza.cms.app.utilty.DateUtil;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 功 能:	我的收藏—文章适配器									 						
 */

public class FavArticleAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflate;
	private int mLayoutResId;
	private DataTable mListData;
	private Context mContext;
	private boolean showCB;
	/**
	 * Entry i holds the checked state of row i. The field stays null until a list is passed in.
	 */
	private ArrayList<Boolean> checkBoxStatusList;

	public FavArticleAdapter(Activity context, final DataTable listItems, int layoutResID, boolean sCB) {
		mContext = context;
		mListData = listItems;
		mLayoutResId = layoutResID;
		showCB = sCB;
		mLayoutInflate = LayoutInflater.from(context);
	}

	public void setDataAndNotify(final DataTable listItems) {
		mListData = listItems;
		notifyDataSetChanged();
	}

	public void setDataAndNotify(final DataTable dataTable, boolean sCB) {
		mListData = dataTable;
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
		// The table is used directly, so it has to be non-null before the list asks for a count.
		return mListData.getRowCount();
	}

	@Override
	public Object getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mListData.get(position).hashCode();
	}

	class ViewHolder {
		TextView title; // 标题
		TextView date;// 发布日期
		CheckBox cBox;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflate.inflate(mLayoutResId, null);
			holder.title = (TextView) convertView.findViewById(R.id.item_favourite_article_title);
			holder.date = (TextView) convertView.findViewById(R.id.item_favourite_article_date);
			holder.cBox = (CheckBox) convertView.findViewById(R.id.item_favourite_article_checkbox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DataRow dr = mListData.getDataRow(position);

		holder.title.setText(dr.getString("title"));
		// publishdate is shown as a plain string, unless it is kept as a JSON object: then the JSON
		// branch reads its "time" field as milliseconds and formats it. Any further failure shows a
		// fixed error label.
		try {
			// Throwing here sends any value that starts with "{" into the JSON branch, while a
			// plain value is shown as it is.
			if (dr.getString("publishdate") != null && dr.getString("publishdate").startsWith("{"))
				throw new JSONException(dr.getString("publishdate"));
			holder.date.setText(dr.getString("publishdate"));
		} catch (Exception e) {
			try {
				JSONObject jsonObject = new JSONObject(dr.getString("publishdate"));
				long time2 = Long.parseLong(jsonObject.getString("time"));
				holder.date.setText(DateUtil.formatTime(time2));
			} catch (Exception e1) {
				// Also reached when the JSON has no "time" field or the field is not a whole
				// number.
				holder.date.setText("格式错误");
			}

		}

		// Visibility is set on every bind, so a recycled view always matches the current mode.
		if (showCB) {
			holder.cBox.setVisibility(View.VISIBLE);
			holder.cBox.setChecked(checkBoxStatusList.get(position));
		} else {
			holder.cBox.setVisibility(View.GONE);
		}
		return convertView;
	}
}
