/*
 * Backs a drawer's column list with the shared static AppContext.leftRealList, not with the array
 * passed to the constructor. Each row shows a column name and an icon chosen by matching that name
 * against string resources. In delete mode, every row but the first also shows a shaking delete
 * button. A delete removes the name from the shared list, stores the list as one comma-joined
 * string under "classlist_b" through Config, and redraws. The row whose name matches the current
 * AppContext.fragmentFlag is drawn highlighted. Because the list is shared, other code that
 * changes it has to notify this adapter so that getCount stays in step.
 */
package com.fenvoza.cms.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvoza.cms.app.AppContext;
import com.fenvoza.cms.app.R;
import com.fenvoza.cms.app.utilty.Config;

import java.util.ArrayList;

/*
 * 功 能:抽屉的toplinelistview adapaer	
 */

public class DrawerLeftAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflate;
	private int mLayoutResId;
	private Context mContext;
	private boolean showDelBtn;

	/**
	 * listItems is not kept: every row is read from AppContext.leftRealList.
	 */
	public DrawerLeftAdapter(Activity context, final String[] listItems, int layoutResID,boolean showDelBtn) {
		mLayoutResId = layoutResID;
		mLayoutInflate = LayoutInflater.from(context);
		mContext = context;
		this.showDelBtn=showDelBtn;
	}

	/**
	 * Switches delete mode; the redraw shows or hides the delete button on every visible row.
	 */
	public void setDataAndNotify(boolean showDelBtn) {
		this.showDelBtn=showDelBtn;
		notifyDataSetChanged();
	}
	/**
	 * The array is ignored; the call only redraws from the shared list.
	 */
	public void setDataAndNotify(final String[] dt) {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return AppContext.leftRealList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	class ViewHolder {
		ImageView left;
		TextView center;
		ImageView right;
		ImageView del;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflate.inflate(mLayoutResId, null);
			holder.center = (TextView) convertView.findViewById(R.id.text_item_drawer_left_center);
			holder.left = (ImageView) convertView.findViewById(R.id.icon_item_drawer_left_left);
			holder.right = (ImageView) convertView.findViewById(R.id.icon_item_drawer_left_right);
			holder.del = (ImageView) convertView.findViewById(R.id.icon_item_drawer_left_del);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Position 0 never gets a delete button, so the first column cannot be removed from this
		// list. On the else branch, clearAnimation stops a shake carried over by a recycled view.
		if (showDelBtn&&position!=0) {
			holder.del.setVisibility(View.VISIBLE);
			Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.shake);  
			holder.del.startAnimation(shake); 
		} else {
			holder.del.setVisibility(View.GONE);
			holder.del.clearAnimation();

		}

		holder.center.setText(AppContext.leftRealList.get(position));

		// 添加del事件，删除栏目
		holder.del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				deleteItems(position);
			}

		});
		// Each call that does not match repaints the row as unselected, and the chain stops at the
		// first match, so that match's highlighted look is the one kept. For example, with
		// fragmentFlag "SportNews" on a row named class_sport, the TopLineNews call paints it
		// unselected, then the SportNews call highlights it and returns true, and the later calls
		// are skipped. If nothing matches, the last call leaves the row unselected.
		boolean selected = setClickDraw("TopLineNews", R.string.class_topline, holder, convertView, position, R.drawable.icon_r5_c33_s1);
		if (!selected)
			selected = setClickDraw("SportNews", R.string.class_sport, holder, convertView, position, R.drawable.icon_r7_c34_s1);
		if (!selected)
			selected = setClickDraw("EntertainmentNews", R.string.class_entertainment, holder, convertView, position, R.drawable.icon_r15_c35_s1);
		if (!selected)
			selected = setClickDraw("EconomicsNews", R.string.class_economics, holder, convertView, position, R.drawable.icon_r19_c34_s1);
		if (!selected)
			selected = setClickDraw("ScienceNews", R.string.class_science, holder, convertView, position, R.drawable.icon_r21_c33_s1);
		if (!selected)
			selected = setClickDraw("PictureNews", R.string.class_picture, holder, convertView, position, R.drawable.icon_r25_c34_s1);
		if (!selected)
			selected = setClickDraw("MeiZiNews", R.string.class_meizi, holder, convertView, position, R.drawable.icon_meizi);

		return convertView;
	}

	/*
	 * 功能：删除listview的中的某个item
	 * 参数：position item位置
	 */
	private void deleteItems(final int position) {

		// Removing a row shifts every later row up by one. The shortened list is then stored
		// before the redraw.
		AppContext.leftRealList.remove(position);
		Config.setStringValue(mContext, "classlist_b", arrList2String(AppContext.leftRealList));
		notifyDataSetChanged();
	}

	/**
	 * Joins the names with commas. For example, ["A","B"] builds "A,B," and the final comma is
	 * cut, giving "A,B". A null or empty list gives "".
	 */
	private static String arrList2String(ArrayList<String> arr) {
		if (arr == null || arr.size() <= 0) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < arr.size(); i++) {
			sb.append(arr.get(i)).append(",");
		}
		return sb.toString().substring(0, (sb.length() - 1));
	}

	/*
	 * 功能：设置非选中状态 的左边ICON
	 */
	private void setLeftImage(int position, ViewHolder holder) {
		// Compares the row's name with each column string in turn, and the first equal one picks
		// the unselected selector icon. A name that matches none gets the launcher icon. The
		// special and rank columns are covered here, although the selection chain in getView never
		// highlights them.
		if (AppContext.leftRealList.get(position).equals(mContext.getResources().getString(R.string.class_topline))) {
			holder.left.setImageResource(R.drawable.left_icon_topline_selecter);
		} else if (AppContext.leftRealList.get(position).equals(mContext.getResources().getString(R.string.class_sport))) {
			holder.left.setImageResource(R.drawable.left_icon_sport_selecter);
		} else if (AppContext.leftRealList.get(position).equals(mContext.getResources().getString(R.string.class_entertainment))) {
			holder.left.setImageResource(R.drawable.left_icon_entertainment_selecter);
		} else if (AppContext.leftRealList.get(position).equals(mContext.getResources().getString(R.string.class_economics))) {
			holder.left.setImageResource(R.drawable.left_icon_economic_selecter);
		} else if (AppContext.leftRealList.get(position).equals(mContext.getResources().getString(R.string.class_science))) {
			holder.left.setImageResource(R.drawable.left_icon_science_selecter);
		} else if (AppContext.leftRealList.get(position).equals(mContext.getResources().getString(R.string.class_speical))) {
			holder.left.setImageResource(R.drawable.left_icon_speical_selecter);
		} else if (AppContext.leftRealList.get(position).equals(mContext.getResources().getString(R.string.class_picture))) {
			holder.left.setImageResource(R.drawable.left_icon_picture_selecter);
		} else if (AppContext.leftRealList.get(position).equals(mContext.getResources().getString(R.string.class_rank))) {
			holder.left.setImageResource(R.drawable.left_icon_rank_selecter);
		} else if (AppContext.leftRealList.get(position).equals(mContext.getResources().getString(R.string.class_meizi))) {
			holder.left.setImageResource(R.drawable.left_icon_meizi_selecter);
		} else {
			holder.left.setImageResource(R.drawable.ic_launcher);
		}
	}

	/*
	 * return: 如果selected是true,当前字段处于选中状态
	 */
	private boolean setClickDraw(String clssName, int stringId, ViewHolder holder, View convertView, int position, int id) {
		// A row counts as selected only when the fragment flag equals clssName and the row's name
		// equals the text of stringId. Otherwise the row is reset to grey text, the selector
		// background and the icon from setLeftImage.
		boolean selected = false;
		if (AppContext.fragmentFlag.equals(clssName) && AppContext.leftRealList.get(position).equals(mContext.getResources().getString(stringId))) {
			holder.center.setTextColor(Color.WHITE);
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.c_333));
			holder.left.setImageDrawable(mContext.getResources().getDrawable(id));
			selected = true;
		} else {
			holder.center.setTextColor(mContext.getResources().getColor(R.color.text_light_grey));
			holder.center.setHighlightColor(Color.WHITE);
			convertView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.left_listview_bg_selecter));
			setLeftImage(position, holder);
		}
		return selected;
	}

}
