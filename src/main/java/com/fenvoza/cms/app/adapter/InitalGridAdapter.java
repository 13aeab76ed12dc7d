/*
 * addPath splits a draft's joined path string and appends the paths. getView decodes each path
 * with Bimp.decode and 120 on every bind, and shows a placeholder when decoding fails.
 */
package com.fenvoza.cms.app.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fenvoza.cms.app.R;
import com.fenvoza.cms.app.utilty.takepic.Bimp;
import com.fenvoza.framework.utility.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The pictures of a saved draft. Its Prop3 column holds their paths joined by SEPARATOR.
 */
public class InitalGridAdapter extends BaseAdapter {
	public static final String SEPARATOR = ";";
	private List<String> paths = new ArrayList<String>();

	public InitalGridAdapter() {
	}

	public void addPath(String paths) {
		// Null or empty input adds nothing and does not notify.
		if (StringUtil.isEmpty(paths)) {
			return;
		}
		// Appends rather than replaces, so the same string added twice shows its pictures twice.
		// For example, "a.jpg;b.jpg" adds two entries, and a trailing separator adds none because
		// split drops trailing empty strings.
		this.paths.addAll(Arrays.asList(paths.split(SEPARATOR)));
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return paths.size();
	}

	@Override
	public Object getItem(int position) {
		return paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against parent without attaching it, so the grid's layout params apply.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_initial, parent, false);
		}
		ImageView iv = (ImageView) convertView.findViewById(R.id.initalItemImg);
		Bitmap bm = Bimp.decode(paths.get(position), 120);
		if (bm == null) {
			iv.setImageResource(R.drawable.loading_listview_bg);
		} else {
			iv.setImageBitmap(bm);
		}
		return convertView;
	}
}
