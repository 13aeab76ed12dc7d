/*
 * One adapter serves two screens and picks its field names from the type of the hosting Context.
 * Under MyCollectActivity, rows are favorites read through prop1 and FavoritesID. Under
 * MyCommentActivity, rows are comments read through type, content and relaID. Each row shows a
 * type prefix, the related title from newsBL.getTitleByID, a relative time from addtime, and a
 * checkbox in selection mode. The setters swap the data or the checkbox state and trigger a
 * redraw.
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

import com.fenvoza.android.cache.ImageLoader;
import com.fenvoza.cms.app.R;
import com.fenvoza.cms.app.bl.newsBL;
import com.fenvoza.cms.app.ui.MyCollectActivity;
import com.fenvoza.cms.app.ui.MyCommentActivity;
import com.fenvoza.cms.app.utilty.DateUtil;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;

import java.util.ArrayList;

/*
 * 功 能:我的收藏—评论列表							 						
 */
 
public class  FavPingLunAdapter extends BaseAdapter{
	private LayoutInflater mLayoutInflate;
	private int mLayoutResId;
	private DataTable mData;
	private Context mContext;
	private boolean showCB;
	private ArrayList<Boolean> checkBoxStatusList;
	private ImageLoader mImageLoader;
	
	
	public FavPingLunAdapter(Activity context,DataTable dt,int layoutResID,boolean sCB){
		mContext=context;
		mData=dt;
		mLayoutResId=layoutResID;
		showCB=sCB;
		mLayoutInflate = LayoutInflater.from(context);
		mImageLoader = new ImageLoader(context);
	}
		
	
	public void setDataAndNotify(final DataTable listItems){
		mData = listItems;
		notifyDataSetChanged();
	}
	
	public void setDataAndNotify(final DataTable dataTable,boolean sCB) {
		mData = dataTable;
		showCB=sCB;
		notifyDataSetChanged();
	}
	public void setCBStatusAndNotify(ArrayList<Boolean> cBoxStatusList){
		checkBoxStatusList=cBoxStatusList;
		notifyDataSetChanged();
	}
	public void setCBStatusAndNotify(boolean sCB){
		showCB=sCB;
		notifyDataSetChanged();
	}

	public ImageLoader getImageLoader(){
		return mImageLoader;
	}
	
	@Override
	public int getCount() {
		return mData.getRowCount();
	}
		
	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}
	@Override
	public long getItemId(int position) {
		return mData.get(position).hashCode();
	}
	
	
    class ViewHolder{
		TextView type;   //评论类型
		TextView relaTitle; //标题
		TextView content;//评论内容
		TextView date;
		CheckBox cbBox;
	}
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
        	holder = new ViewHolder();
            convertView =mLayoutInflate.inflate(mLayoutResId, null);
            holder.type=(TextView) convertView.findViewById(R.id.item_fav_pl_type);
            holder.relaTitle=(TextView) convertView.findViewById(R.id.item_fav_pl_relatitle);
            holder.content=(TextView) convertView.findViewById(R.id.item_fav_pl_content);
            holder.date=(TextView) convertView.findViewById(R.id.item_fav_pl_date);
            holder.cbBox=(CheckBox) convertView.findViewById(R.id.item_fav_pl_checkbox);
            // Bold is set once at inflation, because the reused view keeps it.
            holder.type.getPaint().setFakeBoldText(true);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        String type ;
        
        //我的收藏中显示
        if(mContext instanceof MyCollectActivity){
        DataRow dr=mData.get(position);
        type=dr.getString("prop1");
       // "A" gives the article prefix and "P" gives the picture prefix; any other value falls
       // through to "M：".
       if(type.equals("A")){
    	   holder.type.setText("文：");
       }else if(type.equals("P")){
    	   holder.type.setText("图：");
       }else{
    	   holder.type.setText("M：");
       }
        //收藏条目不显示内容
       holder.content.setText("");
        //时间差
    	holder.date.setText(DateUtil.getTimeDifferent(dr.getString("addtime")));
        //根据类型和ID查找title
        holder.relaTitle.setText(newsBL.getTitleByID(dr.getString("FavoritesID"),type));
        }
       
        //我的评论
        if(mContext instanceof MyCommentActivity){
        	 DataRow dr=mData.get(position);
        	 // The raw type is passed on to getTitleByID. That lookup therefore gets "Article" or
        	 // "Picture" here, but "A" or "P" on the favorites screen.
        	 type=dr.getString("type");
        	 if(type.equals("Article")){
        	   holder.type.setText("文：");
        	  }else if(type.equals("Picture")){
        	   holder.type.setText("图：");
        	  }else{
        	   holder.type.setText("M：");
        	  }
        	 //评论内容
        	 holder.content.setText(dr.getString("content"));
        	 //时间差
        	 holder.date.setText(DateUtil.getTimeDifferent(dr.getString("addtime")));
             //根据类型和ID查找title
             holder.relaTitle.setText(newsBL.getTitleByID(dr.getString("relaID"),type));
        }
       
        //显示或隐藏checkbox
        if(showCB){
        	holder.cbBox.setVisibility(View.VISIBLE);
        	// Entry i of the status list is the checked state of row i, read only while checkboxes
        	// are shown.
        	holder.cbBox.setChecked(checkBoxStatusList.get(position));
        }
        else holder.cbBox.setVisibility(View.GONE);
        
        return convertView;
	}
}
