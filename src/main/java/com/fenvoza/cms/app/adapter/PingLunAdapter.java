/*
 * Shows comment rows from a DataTable, each with an avatar, a user name, a relative time and the
 * content. An empty table is reported as MIN rows, which is five, and getView fills those rows
 * only with the default user drawable, since binding needs at least one data row. For a non-empty
 * table, each row loads its avatar from the logofile column through the ImageLoader and turns
 * addtime into a relative time with DateUtil.getTimeDifferent.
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

import com.fenvoza.android.cache.ImageLoader;
import com.fenvoza.cms.app.R;
import com.fenvoza.cms.app.utilty.DateUtil;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;

public class PingLunAdapter extends BaseAdapter {
	private Context mContext;
    private DataTable mListData;
    private LayoutInflater mLayoutInflate;
    private ImageLoader mImageLoader;
    
    private int mLayoutResId;
    
    /**
     * Row count reported while the table is empty. getItem and getItemId also return this value in
     * that state.
     */
    private static final int MIN = 5;
    private boolean dtIsNull;
    
    public PingLunAdapter(Activity context,DataTable listItems,int resId){
    	mContext=context;
    	mListData=listItems;
    	mLayoutResId=resId;
    	mLayoutInflate=LayoutInflater.from(context);
    	mImageLoader=new ImageLoader(context);
    	dtIsNull=listItems.getRowCount()==0;
    }
    
	/**
	 * 设置数据并刷新
	 */
	public void setDataAndNotify(DataTable dataTable) {
		mListData = dataTable;
		dtIsNull=mListData.getRowCount()==0;
		// The flag is recomputed before notifying, so getCount switches between MIN and the real
		// row count on the same redraw.
		notifyDataSetChanged();
	}
	public ImageLoader getImageLoader(){
		return mImageLoader;
	}
    
	@Override
	public int getCount() {
		return dtIsNull?MIN:mListData.getRowCount();
	}

	@Override
	public Object getItem(int position) {
		return dtIsNull?MIN:mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return dtIsNull?MIN:mListData.get(position).hashCode();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		Log.i("info", "position=" + position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflate.inflate(mLayoutResId, null);
			holder.image = (ImageView) convertView.findViewById(R.id.item_pl_userimage);
			holder.username = (TextView) convertView.findViewById(R.id.item_pl_username);
			holder.time = (TextView) convertView.findViewById(R.id.item_pl_time);
			holder.city = (TextView) convertView.findViewById(R.id.item_pl_city);
			holder.content = (TextView) convertView.findViewById(R.id.item_pl_content);
			holder.ding = (TextView) convertView.findViewById(R.id.item_pl_ding);
			// Fake bold is set once at inflate time and stays with the view through recycling.
			holder.ding.getPaint().setFakeBoldText(true);
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder) convertView.getTag();
		}
		// The default avatar is set first. A recycled row shows it until the new image loads, and
		// rows of an empty table show only it.
		holder.image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.user));	
		// Checks the live table rather than dtIsNull. The two agree whenever the table was set
		// through the constructor or setDataAndNotify.
		if (mListData.getRowCount()!=0) {
			DataRow dr=mListData.get(position);
			holder.content.setText(dr.getString("content"));
			holder.username.setText(dr.getString("username"));
			holder.time.setText(DateUtil.getTimeDifferent(dr.getString("addtime")));
			// The avatar URL joins the preview base path with the raw logofile value, without the
			// thumbnail suffix that the news adapters add.
			String realUrl="http://demo.cms.example/app/preview/News/"+dr.getString("logofile"); 
			mImageLoader.DisplayImage(realUrl,holder.image, null, false,0);
		}
		
		return convertView;
	}

	
	class ViewHolder {
		ImageView image;
		TextView username;
		TextView time;
		TextView city;
		TextView content;
		TextView ding;
	}
	
}
