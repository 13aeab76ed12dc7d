package com.fenvoza.cms.app.adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenvoza.android.cache.ImageLoader;
import com.fenvoza.cms.app.utilty.takepic.ImageBucket;
import com.fenvoza.cms.app.utilty.takepic.ImageItem;
import com.fenvoza.framework.data.DataTable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageGridAdapter extends BaseAdapter {
	// TODO
	public ImageGridAdapter(Activity activity, List<ImageItem> items, Handler handler) {
	}
	public Map<String, String> map = new HashMap<String, String>();

	public interface TextCallback {
		void onListen(int count);
	}

	public void setTextCallback(TextCallback callback) {
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return convertView;
	}
}
