/*
 * Shows one news column's article list in a pull-to-refresh list. It fills the list first from
 * news stored locally for the column named by AppContext.fragmentFlag, then fetches pages from the
 * server on a background thread. The worker thread posts its outcome as a Message to mHandler,
 * which runs on the main thread. There the reply's rows are stored locally and appended to
 * columnDT, the update time is recorded, and the list's tag is set to load-more or load-full.
 * Setup runs in order: initView when the view is created, then 200 ms later initHandler,
 * initListener and initData, which starts the first online fetch after a further 500 ms.
 */
package com.fenvoza.cms.app.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.fenvoza.android.cache.ImageLoader;
import com.fenvoza.android.widget.ListViewWithHeadAndFoot;
import com.fenvoza.cms.app.AppContext;
import com.fenvoza.cms.app.Constant;
import com.fenvoza.cms.app.R;
import com.fenvoza.cms.app.adapter.NewsAdapter;
import com.fenvoza.cms.app.bl.newsBL;
import com.fenvoza.cms.app.ui.ArticleActivity;
import com.fenvoza.cms.app.ui.NewSliderMenuMainActivity;
import com.fenvoza.cms.app.utilty.ActivityUtils;
import com.fenvoza.cms.app.utilty.Config;
import com.fenvoza.cms.app.utilty.NetworkUtil;
import com.fenvoza.cms.app.utilty.ToastUtils;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.DataTableUtil;
import com.fenvoza.framework.utility.StringUtil;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ColumnNewsFragment extends Fragment{
	/**
	 * Column key copied from AppContext.fragmentFlag once in initView and compared with the shared
	 * flag later. Only SportNews, EntertainmentNews, EconomicsNews and ScienceNews are handled;
	 * any other value gets no header text, no stored news and an empty request JSON.
	 */
	private String columnFlag;
	private View selfView;
	/**
	 * This is the zero-based page to request next. A refresh resets it to 0, and only the main
	 * thread changes it.
	 */
	private int pageIndex = 0;
	/**
	 * Rows the adapter shows. It starts empty, may become the local table, is replaced when page 0
	 * arrives online, and grows as each accepted page is appended.
	 */
	private DataTable columnDT;
	/**
	 * Main-thread handler built in initHandler. The worker thread sends its results here, and
	 * initData passes it to the list as well.
	 */
	private Handler mHandler;
	private ImageButton showLeft;
	private Button station_m;
	/**
	 * Hint view that is shown when there is no local news and hidden once an online page with rows
	 * arrives.
	 */
	private View rlZD;
	private ImageButton showRight;
	/**
	 * Last-update text read from Config under a per-column key. It is put on the list header only
	 * when it is not empty.
	 */
	private String lastUpdate;
	private NewsAdapter columnAdapter;
	private ListViewWithHeadAndFoot listView;
	private TextView headerText;
	private ProgressBar onlineLoadingPB;
	/**
	 * Set by onPause and cleared by onResume, so toasts are skipped while the fragment is not in
	 * the foreground.
	 */
	private boolean activityIsPause;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		selfView=inflater.inflate(R.layout.layout_drawer_center_sport,null);
		initView();
		// mHandler stays null until this runnable runs. initData hands it to the list through
		// setAdapterAndHandler, so the handler must be built first.
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {
				// A fragment replaced within these 200 ms is gone and has nothing to set up.
				if (!isAdded()) return;
				initHandler();
				initListener();
				initData();
			}
		}, 200);
		return selfView;
	}
	@Override
	public void onResume() {
		super.onResume();
		activityIsPause=false;
	}
	@Override
	public void onPause() {
		super.onPause();
		activityIsPause=true;
	}
	private void initView(){
		// The column is fixed here. A later change of AppContext.fragmentFlag does not change what
		// this fragment loads; it only makes its replies be dropped.
		columnFlag = AppContext.fragmentFlag;
		columnDT = new DataTable();
		showLeft = (ImageButton) selfView.findViewById(R.id.showLeft);
		showRight = (ImageButton) selfView.findViewById(R.id.showRight);
		station_m = (Button) selfView.findViewById(R.id.station_m);
		rlZD = selfView.findViewById(R.id.rl_topline_zd);
		listView = (ListViewWithHeadAndFoot) selfView.findViewById(R.id.listView_soprt_news);
		// The list stays hidden until local rows or an accepted online page make it visible.
		listView.setVisibility(View.GONE);
		headerText = (TextView) selfView.findViewById(R.id.textView_main_header);
		onlineLoadingPB = (ProgressBar) selfView.findViewById(R.id.loading);
		onlineLoadingPB.setVisibility(View.INVISIBLE);
		// Each branch pairs a column with its header string and a Config key. The handler writes
		// the same keys through ActivityUtils.setLastUpdateTime, so the text shown here is the
		// time of the last accepted load.
		if (columnFlag.equals("SportNews")) {
			headerText.setText(getResources().getString(R.string.class_sport));
			lastUpdate = Config.getStringValue(getActivity(), "sportlu");
		} else if (columnFlag.equals("EntertainmentNews")) {
			headerText.setText(getResources()
					.getString(R.string.class_entertainment));
			lastUpdate = Config.getStringValue(getActivity(), "enterlu");
		} else if (columnFlag.equals("EconomicsNews")) {
			headerText.setText(getResources()
					.getString(R.string.class_economics));
			lastUpdate = Config.getStringValue(getActivity(), "economicslu");
		} else if (columnFlag.equals("ScienceNews")) {
			headerText.setText(getResources().getString(R.string.class_science));
			lastUpdate = Config.getStringValue(getActivity(), "sciencelu");
		}else{
			lastUpdate="";
		}
		if(!StringUtil.isEmpty(lastUpdate)){
			listView.setLastUpdatedTextView(lastUpdate);
		}
	}
	private void initHandler(){
		// Built inside a runnable posted from the main thread, so this handler is bound to the
		// main looper and may touch views.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case Constant.MSG_NEWS_LIST_LOADED_OK:  //刷新
					// This repeats the column check because the user may have switched columns
					// between the send and the handling of the message. msg.arg1 is the page the
					// request asked for: a later page is taken only while it is still the next one,
					// so a reply overtaken by a refresh or asked for twice is dropped.
					if (!StringUtil.isEmpty(AppContext.fragmentFlag)&& AppContext.fragmentFlag.equals(columnFlag) && (msg.arg1 == 0 || msg.arg1 == pageIndex)) {
						// For example, a reply for page 0 sets pageIndex to 1. A page 1 reply is
						// then taken only while pageIndex is still 1, and it sets pageIndex to 2.
						pageIndex = msg.arg1 + 1;
						if (columnFlag.equals("SportNews")) {
							ActivityUtils.setLastUpdateTime(getActivity(),"sportlu");
						} else if (columnFlag.equals("EntertainmentNews")) {
							ActivityUtils.setLastUpdateTime(getActivity(),"enterlu");
						} else if (columnFlag.equals("EconomicsNews")) {
							ActivityUtils.setLastUpdateTime(getActivity(),"economicslu");
						} else if (columnFlag.equals("ScienceNews")) {
							ActivityUtils.setLastUpdateTime(getActivity(),"sciencelu");
						}
						listView.setVisibility(View.VISIBLE);
						// The header shows the current device time in local format, while the
						// stored time for the next start is written by ActivityUtils.
						listView.setLastUpdatedTextView(new Date().toLocaleString());
						DataTable dt=(DataTable) msg.obj;
						if(dt.getRowCount() != 0){
							//插入数据到数据库
							if (columnFlag.equals("SportNews")) {
								newsBL.insertNews(dt, "Sport");
							} else if(columnFlag.equals("EntertainmentNews")) {
								newsBL.insertNews(dt, "Entertainment");
							}else if(columnFlag.equals("EconomicsNews")) {
								newsBL.insertNews(dt, "Economics");
							}else if(columnFlag.equals("ScienceNews")) {
								newsBL.insertNews(dt, "Science");
							}
							// pageIndex 1 means this reply answered page 0. The table is swapped
							// for an empty one before the rows are appended below, so local rows
							// and earlier pages are dropped.
							if (pageIndex == 1) {
								columnDT = new DataTable();
								//取到的是第一页，清空旧数据并结束刷新
								listView.onRefreshComplete();
							}
							//隐藏提示和加载进度条
							rlZD.setVisibility(View.GONE);
							onlineLoadingPB.setVisibility(View.INVISIBLE);
						}
						//刷新数据在网上取到的不是12条，listview的status改为1001（即“加载完成”）
						if(dt.getRowCount()!=Constant.EACH_NUM){
							listView.setTag(Constant.LISTVIEW_LOAD_FULL);
							listView.setLoadedAll();
						}else{//在网上取到了12条，status改为1002（“加载更多”）
							listView.setTag(Constant.LISTVIEW_LOAD_MORE);
						}
						for(int i=0;i<dt.getRowCount();i++){
							columnDT.insertRow(dt.get(i));
						}
						// The adapter is given the same table object, which now holds the appended
						// rows.
						columnAdapter.setDataAndNotify(columnDT);
					}
					break;
				case Constant.MSG_NEWS_LIST_LOADED_NETWOEK_ERROR:  //请求或解析出错
					// A refresh ends here too. Toasts are suppressed while the fragment is paused.
					listView.onRefreshComplete();
					if(!activityIsPause){
						ToastUtils.showShort(getActivity(), "网络异常，请稍后重试");
					}
					break;
				case Constant.MSG_NEWS_LIST_LOADED_FAIL: //提示消息
					listView.onRefreshComplete();
					if(!activityIsPause){
						ToastUtils.showShort(AppContext.getContext(), (String)msg.obj);
					}
					break;
				// Both messages fetch whatever page pageIndex holds. Only onRefresh resets it to 0
				// first; these cases do not.
				case Constant.MSG_NEWS_LIST_LOADING:  //加载更多，加载下一页
					initColumnNewsOnLine();
					break;
				case Constant.MSG_NEWS_LIST_REPEAT:  //列表刷新
					initColumnNewsOnLine();
					break;
				default:
					break;
				}
			}

		};
	}
	private void initListener(){
		showLeft.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				((NewSliderMenuMainActivity)getActivity()).showLeft();
			}
		});
		showRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((NewSliderMenuMainActivity)getActivity()).showRight();
			}
		});
		//点击item操作
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,long id) {
				// The list's header row takes position 0, so the row index is one less. Clicks on
				// the header, or beyond the last row, fall outside the range and do nothing.
				int position = pos-1;
				if(position>=0 && position<columnDT.getRowCount()){
					AppContext.useAlphaForLoadPic=false;
					DataRow dr=columnDT.getDataRow(position);
					Intent intent = new Intent(getActivity(),ArticleActivity.class);
					// The server id in gid is preferred. A row without it falls back to its id
					// column.
					String articleID=dr.getString("gid");
					if(StringUtil.isEmpty(articleID)){
						articleID=dr.getString("id");
					}
					intent.putExtra("ArticleID", articleID);
					intent.putExtra("ArticleTitle", dr.getString("title"));
					intent.putExtra("ArticlePublishDate", dr.getString("PublishDate"));
					// The article is marked read first, and then notifyDataSetChanged redraws the
					// rows before the article screen opens.
					newsBL.setNewStatusReaded(articleID);
					columnAdapter.notifyDataSetChanged();
					getActivity().startActivity(intent);
				}
			}});
		listView.setonRefreshListener(new ListViewWithHeadAndFoot.OnRefreshListener(){
			@Override
			public void onRefresh() {
				// Restarts from the first page. The handler always accepts a reply with arg1 0, so
				// this refresh replaces the list even if older page requests are still pending.
				pageIndex=0;
				initColumnNewsOnLine();
			}});
	}
	private void initData(){
		// The adapter is bound to the current columnDT. iniColumnNewsLocal may replace the table,
		// and it then hands the new table to the adapter itself.
		columnAdapter = new NewsAdapter(getActivity(), columnDT, R.layout.item_topnews);
		listView.setAdapter(columnAdapter);
		listView.setAdapterAndHandler(columnAdapter, mHandler);
		iniColumnNewsLocal();
		// The first online request uses pageIndex, which is still 0 at this point, so its reply
		// replaces the local rows.
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {
				initColumnNewsOnLine();
			}}, 500);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	/**
	 * Loads the stored news for this column's category. There are three outcomes: no rows shows
	 * the hint, hides the list and marks it load-full; fewer than EACH_NUM rows marks it
	 * load-full; otherwise it is marked load-more. columnDT is left unchanged when there are no
	 * rows.
	 */
	private void iniColumnNewsLocal() {
		DataTable newsDT = null;
		if (columnFlag.equals("SportNews")) {
			newsDT = newsBL.getLocalNews("Sport");
		} else if (columnFlag.equals("EntertainmentNews")) {
			newsDT = newsBL.getLocalNews("Entertainment");
		} else if (columnFlag.equals("EconomicsNews")) {
			newsDT = newsBL.getLocalNews("Economics");
		} else if (columnFlag.equals("ScienceNews")) {
			newsDT = newsBL.getLocalNews("Science");
		}
		if (newsDT == null || newsDT.getRowCount() == 0) {//没有数据隐藏listView，显示提示
			rlZD.setVisibility(View.VISIBLE);
			listView.setTag(Constant.LISTVIEW_LOAD_FULL);
			listView.setVisibility(View.GONE);
		} else if (newsDT.getRowCount() < Constant.EACH_NUM) {//数据不足12条，标记为加载完成
			columnAdapter.setDataAndNotify(newsDT);
			listView.setTag(Constant.LISTVIEW_LOAD_FULL);
			// Online pages are appended to this table, unless page 0 replaces it in the handler.
			columnDT = newsDT;
			listView.setVisibility(View.VISIBLE);
		}else{//数据不少于12条，标记为加载更多
			columnAdapter.setDataAndNotify(newsDT);
			listView.setTag(Constant.LISTVIEW_LOAD_MORE);
			columnDT = newsDT;
			listView.setVisibility(View.VISIBLE);
		}
	}
	private void initColumnNewsOnLine() {//从网上分页加载新闻,每页取12条
		// The page is read on the main thread before the thread starts, so the reply carries the
		// page it asked for even if pageIndex changes in the meantime.
		final int page = pageIndex;
		new Thread() {
			public void run() {
				// The request sends method, username and password as query parameters. The JSON in
				// params holds the site, the column's catalog, the page size EACH_NUM, the page
				// index and the detail flag; the Science request also limits the returned columns.
				RequestParams params = new RequestParams();
				params.addQueryStringParameter("method", "article");
				params.addQueryStringParameter("username",AppContext.USERNAME_DEFAULT);
				params.addQueryStringParameter("password",AppContext.USERPASSWORD_DEFAULT);
				JSONObject json = new JSONObject();
				if (columnFlag.equals("SportNews")) {
					try {
						json.put("siteid", Constant.SITID);
						json.put("catalogid", Constant.CATALOG_SPORT);
						json.put("pagesize", Constant.EACH_NUM);
						json.put("pageindex", page);
						json.put("username", AppContext.USERNAME_DEFAULT);
						json.put("loaddetail", "true");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (columnFlag.equals("EntertainmentNews")) {
					try {
						json.put("siteid", Constant.SITID);
						json.put("catalogid", Constant.CATALOG_ENTERA);
						json.put("pagesize", Constant.EACH_NUM);
						json.put("pageindex", page);
						json.put("username", AppContext.USERNAME_DEFAULT);
						json.put("loaddetail", "true");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (columnFlag.equals("EconomicsNews")) {
					try {
						json.put("siteid", Constant.SITID);
						json.put("catalogid", Constant.CATALOG_ECONOMIC);
						json.put("pagesize", Constant.EACH_NUM);
						json.put("pageindex", page);
						json.put("username", AppContext.USERNAME_DEFAULT);
						json.put("loaddetail", "true");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (columnFlag.equals("ScienceNews")) {
					try {
						json.put("siteid", Constant.SITID);
						json.put("catalogid", Constant.CATALOG_SCIENCE);
						json.put("pagesize", Constant.EACH_NUM);
						json.put("pageindex", page);
						json.put("username", AppContext.USERNAME_DEFAULT);
						json.put("columns","id,title,summary,logofile,publishdate,orderflag");
						json.put("loaddetail", "true");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				params.addQueryStringParameter("params", json.toString());	
				// A blocking network call, which is why the request runs on this worker thread
				// instead of the main thread.
				String response=NetworkUtil.getContent(getActivity(), params);
				// A reply for a column that is no longer active is dropped without any message.
				// The handler repeats this check for replies that arrive later.
				if (AppContext.fragmentFlag.equals(columnFlag)) {
					try{
						// The reply must be JSON with _Status and DataTable fields. Status "1"
						// means success; any other status sends _Message as toast text. Any
						// exception here, such as a parse error or a missing field, is reported as
						// a network error.
						JSONObject obj = new JSONObject(response); 
						String status = obj.getString("_Status");
						String data = obj.getString("DataTable"); 
						if ("1".equals(status)) { 
							JSONObject dataJson = new JSONObject(data);
							DataTable dt= DataTableUtil.jsonToDataTable(dataJson);
							// Precedence reads as (rows found) || (page != 0). An empty first
							// page only toasts "no news", but an empty later page still reaches
							// MSG_NEWS_LIST_LOADED_OK so the list gets marked as fully loaded.
							if(dt != null && dt.getRowCount() != 0 || page != 0){
								// MSG_NEWS_LIST_LOADED_OK moves pageIndex on from the page this reply answers, so it
								// sees 1 after the first page, 2 after the second, and so on.
								Message msg = new Message();
								msg.what = Constant.MSG_NEWS_LIST_LOADED_OK;
								msg.arg1 = page;
								msg.obj=dt;
								mHandler.sendMessage(msg);
							}else{
								Message msg = new Message();
								msg.what = Constant.MSG_NEWS_LIST_LOADED_FAIL;
								msg.obj="没有新闻数据";
								mHandler.sendMessage(msg);
							} 
						} else { 
							Message msg = new Message();
							String mess=obj.getString("_Message");
							msg.what = Constant.MSG_NEWS_LIST_LOADED_FAIL;
							msg.obj=mess;
							mHandler.sendMessage(msg);
						} 
					}catch(Exception e){
						mHandler.sendEmptyMessage(Constant.MSG_NEWS_LIST_LOADED_NETWOEK_ERROR);
					}
				}
			}
		}.start();
	}
	@Override
	public void onDestroy() {
		// The adapter's image cache is cleared when the fragment is destroyed. The adapter is made
		// 200 ms after the view, so a fragment replaced sooner has none.
		ImageLoader imageLoader= columnAdapter == null ? null : columnAdapter.getImageLoader();
		if(imageLoader!=null){
			imageLoader.clearCache();
		}
		super.onDestroy();
	}

}
