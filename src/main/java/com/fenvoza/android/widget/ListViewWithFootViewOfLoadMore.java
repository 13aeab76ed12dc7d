package com.fenvoza.android.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvoza.cms.app.Constant;

import com.fenvoza.cms.app.R;
import com.fenvoza.cms.app.ui.CommentActivity;

/**
 * ListView with a fixed footer that asks for the next page when the user stops scrolling at the
 * bottom. onScroll records the last visible index, and onScrollStateChanged compares it with the
 * footer position once scrolling is idle. It then either marks the list complete or shows the
 * progress bar and sends Constant.MSG_NEWS_LIST_LOADING to the handler. setAdapterAndHandler must
 * be called, and the view's tag set to an Integer, before the user reaches the footer, since both
 * are read there.
 */
public class ListViewWithFootViewOfLoadMore extends ListView  implements AbsListView.OnScrollListener{
	private Context context;
	private LayoutInflater inflater; 
	private Handler handler; 
	/**
	 * Only its count is used, to locate the footer; it is the adapter passed to
	 * setAdapterAndHandler, not necessarily the one set on the list.
	 */
	private Adapter newsAdapter;
	protected View footView;
	private int lastVisibleIndex;//当前最后一条可见的条目
	private int firstItem;
	private RelativeLayout foot_view;
	private TextView footer_view_loadmoreTV;
	private ProgressBar footer_view_pb;   
	  
	public ListViewWithFootViewOfLoadMore(Context context,AttributeSet attrs,int defStyle) {
		super(context,attrs,defStyle);
		init(context);
	}
	public ListViewWithFootViewOfLoadMore(Context context,AttributeSet attrs) {   
		super(context,attrs);
		init(context);
	} 
	public ListViewWithFootViewOfLoadMore(Context context) {
		super(context);
		init(context);
	}
	
	public void setAdapterAndHandler(Adapter adapter,Handler handler){
		this.newsAdapter = adapter;
		this.handler = handler;
	}
	/**
	 * Both footer setters change only the text and the progress bar; the footer view itself stays
	 * in the list.
	 */
	public void setLoadedAll(){
		footer_view_loadmoreTV.setText("已加载所有数据");
		footer_view_pb.setVisibility(View.GONE);
	}
	public void hideLoadMoreTV(){
		footer_view_loadmoreTV.setText("");
		footer_view_pb.setVisibility(View.GONE);
	}
	private void init(Context context){ 
		this.context = context;
		inflater = LayoutInflater.from(context);
		// The footer is added here, so it sits after the headers and the adapter's rows. For
		// example, with no header and 12 rows the footer is index 12.
		footView = inflater.inflate(R.layout.listview_footer, null);
		addFooterView(footView);   

		foot_view=(RelativeLayout)footView.findViewById(R.id.layout_listview_foot);
		// The footer background changes only when the list lives in a CommentActivity.
		if (this.context instanceof CommentActivity) {
			foot_view.setBackgroundResource(R.color.c_eee);
		}
		footer_view_loadmoreTV = (TextView)footView.findViewById(R.id.listview_footer_hint_loadmore);
		footer_view_pb = (ProgressBar)footView.findViewById(R.id.listview_footer_pg); 
		setOnScrollListener(this);
	} 
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: first visible 5 with 8 visible rows gives last index 12, which is the footer
		// when there is no header and the adapter has 12 rows.
		this.lastVisibleIndex=firstVisibleItem+visibleItemCount-1;
		this.firstItem = firstVisibleItem;
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Runs only when scrolling settles to idle, not on every onScroll callback; each separate
		// stop at the footer sends another request.
		if(scrollState==OnScrollListener.SCROLL_STATE_IDLE && lastVisibleIndex==getHeaderViewsCount()+newsAdapter.getCount()){
//			看哪里调用了此控件，根据那里定义此tag并在这里做判断即可实现tag不同不同处理
			if ((Integer)view.getTag() == Constant.LISTVIEW_LOAD_FULL) {//评论控件不需要加载下一页了
				setLoadedAll();
			}else{
				footer_view_pb.setVisibility(View.VISIBLE);
				footer_view_loadmoreTV.setText("12条载入中...");
				handler.sendEmptyMessage(Constant.MSG_NEWS_LIST_LOADING);
			}
		}
		
		if (firstItem == 0 && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			Log.i("info", "header");
		}
	}
}
