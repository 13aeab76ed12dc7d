/*
 * A news fragment showing a list of "TopLine" articles under a carousel of up to three image
 * pages, fed first from locally stored news and then from a web fetch. onCreateView builds the
 * views at once, then 200 ms later sets up the handler, the listeners and the data, in that order.
 * initData fills the list from local storage and builds the carousel, then 500 ms later
 * initTopLineOnLine fetches a page on a background thread and posts the outcome to the handler.
 * The handler, also handed to the list view, writes accepted pages to storage and into articleList
 * and articleRealList, keyed by pageIndex. It starts another fetch on loading or repeat messages.
 * AppContext.fragmentFlag must read "TopLineNews" for replies to be used.
 */
package com.fenvoza.cms.app.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.fenvoza.android.cache.ImageLoader;
import com.fenvoza.android.widget.ListViewWithHeadAndFootForTopLine;
import com.fenvoza.android.widget.SlideImageLayout;
import com.fenvoza.android.widget.TopLineListView;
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

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TopLineNewsFragment extends Fragment {
	/**
	 * Root view inflated in onCreateView. Every lookup in initView goes through it.
	 */
	private View selfView;
	private ImageButton showLeft;
	private ImageButton showRight;
	private TopLineListView listView;
	private TextView headerText;
	private ProgressBar onlineLoadingPB;
	private View rlZD;// 主动索取更新的view
	private Button station_m;// 设置网络的按钮
	private NewsAdapter topNewsAdapter;
	
	/**
	 * The page the next fetch asks for. The first reply for page N that the handler accepts sets
	 * it to N + 1, and pull-to-refresh sets it back to 0. Example: once page 0 is taken it becomes
	 * 1, so the next loading message fetches page 1.
	 */
	private int pageIndex = 0;
	
	private DataTable articleList;// 全部新闻，前3条用于顶部轮播
	private DataTable articleRealList;// 列表中显示的新闻，不含顶部轮播的前3条

	private LayoutInflater layoutInflater;
	/**
	 * Carousel page views read by SlideImageAdapter. initTop3 and updateTop3 rebuild this list,
	 * and updateTop3 then sets a new adapter so the pager sees the new count.
	 */
	private ArrayList<View> mImagePageViewList = null;
	private ViewPager mViewPager = null;
	private ViewGroup mImageCircleView = null;
	/**
	 * One dot per carousel page, so its length is the smaller of the row count and 3.
	 * onPageSelected indexes it by page position.
	 */
	private ImageView[] mImageCircleViews = null;
	private SlideImageLayout mSlideLayout = null;
	private TextView mSlideTitle = null;

	/**
	 * True between onPause and onResume. While true, the handler shows no toasts.
	 */
	private boolean activityIsPause;
	private Handler handler;
	
	int flag = 0;

	private int currentSlideIndex = 0; // 当前轮播页的下标
	/**
	 * 0 means no drag is in progress. ACTION_UP resets it.
	 */
	private int touchStartX = 0;
	private int touchCurrentX = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("info", "onSecondCreateView");
		selfView = inflater.inflate(R.layout.layout_drawer_center_topline, null);
		// initView runs before the view is returned, so the delayed setup finds every view already
		// looked up.
		initView();
		// initHandler must run before initData, because initData starts a fetch that posts to
		// handler and passes handler to setAdapterAndHandler.
		new Handler().postDelayed(new Runnable() {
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

	/**
	 * Stores "NO" under "have_new_version" only when a network connection is present.
	 */
	private void initUpdate() {
		if (NetworkUtil.isNetworkConnected(getActivity())) {
			Config.setStringValue(getActivity(), "have_new_version", "NO");
		}

	}

	private void initView() {
		// Claims the shared flag, so fetch replies and handler messages are accepted for this
		// fragment.
		AppContext.fragmentFlag = "TopLineNews";
		showLeft = (ImageButton) selfView.findViewById(R.id.showLeft);
		showRight = (ImageButton) selfView.findViewById(R.id.showRight);

		rlZD = selfView.findViewById(R.id.rl_topline_zd);
		station_m = (Button) selfView.findViewById(R.id.station_m);

		listView = (TopLineListView) selfView.findViewById(R.id.listview_drawer_center_topline);
		AppContext.listViewForTopLine = listView;
		headerText = (TextView) selfView.findViewById(R.id.textView_main_header);
		onlineLoadingPB = (ProgressBar) selfView.findViewById(R.id.loading);
		onlineLoadingPB.setVisibility(View.INVISIBLE);

		layoutInflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		View headview = layoutInflater
				.inflate(R.layout.topline_head_image, null);
		
		headerText.setText(getText(R.string.class_topline));

		mViewPager = (ViewPager) headview.findViewById(R.id.image_slide_page);
		mImageCircleView = (ViewGroup) headview.findViewById(R.id.layout_circle_images);
		mSlideTitle = (TextView) headview.findViewById(R.id.tvSlideTitle);
		
		// 处理顶部图片高度问题
		RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) mViewPager
				.getLayoutParams();
		// Gives the carousel a 5:3 shape from the screen width, e.g. a width of 1080 gives 648 px.
		// The cast needs the pager's parent in topline_head_image to be a RelativeLayout.
		linearParams.height = AppContext.SCREEN_WIDTH*3/5;
		mViewPager.setLayoutParams(linearParams);

		mViewPager.setAdapter(new SlideImageAdapter());
		mViewPager
				.setOnPageChangeListener(new ImagePageChangeListener());
		
		// The header is added here, before initData calls setAdapter. Older ListView versions need
		// headers added before an adapter is set.
		listView.addHeaderView(headview);
		// The list stays hidden until local or online rows arrive.
		listView.setVisibility(View.GONE);
		String lastUpdate = Config.getStringValue(getActivity(),
				"toplinelu");

		// Shows the last update time saved under "toplinelu" by an earlier successful fetch.
		if (!StringUtil.isEmpty(lastUpdate)) {
			listView.setLastUpdatedTextView(lastUpdate);
		}
	}

	private void initHandler() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case Constant.MSG_NEWS_LIST_LOADED_OK: // 来自联网获取新闻
					// Results are applied only while this fragment is the current one. onResume
					// sets the flag back. msg.arg1 is the page the request asked for: a later page
					// is taken only while it is still the next one, so a reply overtaken by a
					// refresh or asked for twice is dropped.
					if (!StringUtil.isEmpty(AppContext.fragmentFlag)
							&& AppContext.fragmentFlag
									.equals("TopLineNews") && (msg.arg1 == 0 || msg.arg1 == pageIndex)) {
						pageIndex = msg.arg1 + 1;
						ActivityUtils.setLastUpdateTime(getActivity(),
								"toplinelu");
						listView.setVisibility(View.VISIBLE);
						listView.setLastUpdatedTextView(new Date()
								.toLocaleString());
						// An empty later page can arrive here, because initTopLineOnLine passes it
						// on for any page but 0.
						DataTable dt = (DataTable) msg.obj;
						if (dt.getRowCount() != 0) {
							// The first non-empty reply ever clears the locally stored TopLine
							// news once. The "delete_old_topline_news" flag records that, so later
							// replies only insert rows.
							boolean dotn = Config
									.getBooleanValue(getActivity(),
											"delete_old_topline_news");
							if (!dotn) {
								newsBL.deleteLocalNews("TopLine");
								Config.setBooleanValue(getActivity(),
										"delete_old_topline_news", true);
							}
							newsBL.insertNews(dt, "TopLine");
							// pageIndex was just set past the page this reply answers, so 1 here
							// means the first page has just arrived. Only then are both tables
							// rebuilt and the refresh indicator closed. Later pages are appended.
							if (pageIndex == 1) {
								articleList = new DataTable();
								articleRealList = new DataTable();
								listView.onRefreshComplete();
							}
							rlZD.setVisibility(View.GONE);
							onlineLoadingPB.setVisibility(View.GONE);
						}
						// A page shorter than EACH_NUM means there are no further pages, so the
						// list is marked full. A page of exactly EACH_NUM rows leaves it able to
						// load more.
						if (dt.getRowCount() != Constant.EACH_NUM) {
							listView.setTag(Constant.LISTVIEW_LOAD_FULL);
						} else {
							listView.setTag(Constant.LISTVIEW_LOAD_MORE);
						}
						// On the first page every row goes to articleList, and only rows from
						// index 3 on go to articleRealList. With 10 rows, articleList gets 10 and
						// articleRealList gets rows 3 to 9, i.e. 7. Later pages append every row
						// to both tables.
						for (int i = 0 ; i < dt.getRowCount() ; i++ ) {
							articleList.insertRow(dt.get(i));
							if (pageIndex == 1 ) {
								if (i>=3) {
									articleRealList.insertRow(dt.get(i));
								}
							}else {
								articleRealList.insertRow(dt.get(i));
							}
							
						}
						// Only the first page changes the first three rows, so only then is the
						// carousel rebuilt.
						if (pageIndex == 1 ) {
							updateTop3();
						}
						topNewsAdapter.setDataAndNotify(articleRealList);
					}
					break;
				case Constant.MSG_NEWS_LIST_LOADED_FAIL: // 来自联网的提示信息
					// A refresh ends here too. Toasts are suppressed while the fragment is paused.
					listView.onRefreshComplete();
					if (!activityIsPause) {
						ToastUtils.showShort(AppContext.getContext(),
								(String) msg.obj);
					}
					break;

				// Both messages fetch the current pageIndex. The handler decides on arrival
				// whether the reply still applies.
				case Constant.MSG_NEWS_LIST_LOADING:
					initTopLineOnLine();
					break;
				case Constant.MSG_NEWS_LIST_REPEAT:
					initTopLineOnLine();
					break;

				case Constant.MSG_NEWS_LIST_LOADED_NETWOEK_ERROR:
					listView.onRefreshComplete();
					if (!activityIsPause) {
						ToastUtils.showShort(getActivity(), "网络异常，请稍后重试");
					}
					break;

				default:
					break;
				}
			}
		};
	}

	private void initData() {
		// 加载标题栏之下的listview
		articleList = new DataTable();
		articleRealList = new DataTable();
		// The adapter starts on articleList. iniTopLineLocal then switches it to articleRealList
		// whenever local rows exist.
		topNewsAdapter = new NewsAdapter(getActivity(), articleList,
				R.layout.item_topnews);
		listView.setAdapter(topNewsAdapter);
		listView.setViewPager(mViewPager);
		
		// Local rows must be in articleList before initTop3 reads it to build the carousel.
		iniTopLineLocal();
		initTop3();
		// The online fetch starts 500 ms after the local data is shown.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				initTopLineOnLine();
			}
		}, 500);

		listView.setAdapter(topNewsAdapter);
		// Gives the list the handler, through which loading messages reach initTopLineOnLine.
		listView.setAdapterAndHandler(topNewsAdapter, handler);
	}

	private void initListener() {
		// 轮播图在首页右滑或末页左滑时打开侧边菜单
		mViewPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				if (ev.getAction() == MotionEvent.ACTION_DOWN) {
					touchStartX = (int) ev.getX();
					Log.i("info", "ACTION_DOWN：touchStartX=" + touchStartX + "   touchCurrentX=" + touchCurrentX);
				}
				if (ev.getAction() == MotionEvent.ACTION_MOVE) {
					// If ACTION_DOWN was missed, touchStartX is still 0 after the last ACTION_UP, so the
					// first move position is used as the start.
					if (touchStartX == 0) {
						touchStartX = (int) ev.getX();
					}
					touchCurrentX = (int) ev.getX();
					Log.i("info", "touchStartX=" + touchStartX + "   touchCurrentX=" + touchCurrentX);
					// On the first page (currentSlideIndex 0), a drag of more than 100 px to the right opens
					// the left menu. On the last page (currentSlideIndex 2), a drag of more than 100 px to the
					// left opens the right menu.
					if (currentSlideIndex == 0) {
						if (touchCurrentX - touchStartX > 100) {
							((NewSliderMenuMainActivity) getActivity())
									.showLeft();
						}
					}
					if (currentSlideIndex == 2) {
						if (touchStartX - touchCurrentX > 100) {
							((NewSliderMenuMainActivity) getActivity())
									.showRight();
						}
					}
				}
				if (ev.getAction() == MotionEvent.ACTION_UP) {
					touchStartX = 0;
				}
				// Returning false lets the pager still handle the swipe. Each move event past 100
				// px calls the menu method again. Example: down at x=50 on page 0, then a move to
				// x=160 gives 110 > 100, so showLeft runs.
				return false;
			}

		});
		
		showLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				((NewSliderMenuMainActivity) getActivity()).showLeft();
			}
		});
		showRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				((NewSliderMenuMainActivity) getActivity()).showRight();

			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {

				// The first two list positions are not articles, so position 2 maps to
				// articleRealList row 0. Clicks outside the table's range are ignored.
				int position = pos - 2;
				if (position >= 0 && position < articleRealList.getRowCount()) {
					AppContext.useAlphaForLoadPic = false;
					DataRow dr = articleRealList.getDataRow(position);
					Intent intent = new Intent(getActivity(),
							ArticleActivity.class);

					// The "gid" column is preferred and "id" is the fallback when it is empty.
					String articleID = dr.getString("gid");
					if (StringUtil.isEmpty(articleID)) {
						articleID = dr.getString("id");
					}

					intent.putExtra("ArticleID", articleID);
					intent.putExtra("ArticleTitle", dr.getString("title"));
					intent.putExtra("ArticlePublishDate",
							dr.getString("PublishDate"));
					// Marks the article read before notifying the adapter, so the row redraws as
					// read.
					newsBL.setNewStatusReaded(articleID);
					topNewsAdapter.notifyDataSetChanged();
					getActivity().startActivity(intent);
				}
			}

		});
		listView.setonRefreshListener(new ListViewWithHeadAndFootForTopLine.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A refresh restarts at page 0. The handler always accepts a page-0 reply and
				// rebuilds both tables from it.
				pageIndex = 0;
				initTopLineOnLine();
			}
		});
		listView.setItemsCanFocus(false);
		// Sets the list to multiple-choice mode and keeps its item views from taking focus.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.i("info", "onTopLineActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		// Clears the adapter's image cache when the fragment is destroyed. The adapter is made
		// 200 ms after the view, so a fragment replaced sooner has none.
		ImageLoader imageLoader = topNewsAdapter == null ? null : topNewsAdapter.getImageLoader();
		if (imageLoader != null) {
			imageLoader.clearCache();
		}
		super.onDestroy();
	}

	private void initTopLineOnLine() {
		// With no rows yet, the list is hidden while the fetch runs.
		if (articleList.getRowCount() == 0) {
			listView.setVisibility(View.GONE);
		}
		// The page is read on the UI thread. The request and msg.arg1 therefore carry the same
		// number even if pageIndex changes while the thread runs.
		final int page = pageIndex;
		new Thread() {

			public void run() {
				// The request carries method, user name and password as query parameters. The page
				// query goes as one JSON string: site, TopLine catalog, page size EACH_NUM, page
				// index, the columns and loaddetail.
				RequestParams params = new RequestParams();
				params.addQueryStringParameter("method", "article");
				params.addQueryStringParameter("username",
						AppContext.USERNAME_DEFAULT);
				params.addQueryStringParameter("password",
						AppContext.USERPASSWORD_DEFAULT);
				JSONObject json = new JSONObject();
				try {
					json.put("siteid", Constant.SITID);
					json.put("catalogid", Constant.CATALOG_TOPLINE);
					json.put("pagesize", Constant.EACH_NUM);
					json.put("pageindex", page);
					json.put("username", AppContext.USERNAME_DEFAULT);
					json.put("columns", "id,title,summary,logofile,publishdate,orderflag");
					json.put("loaddetail", "true");

				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				params.addQueryStringParameter("params", json.toString());
				// A blocking network call, which is why this runs on its own thread.
				String result = NetworkUtil.getContent(getActivity(), params);
				// If another fragment has taken the flag meanwhile, the reply is dropped without
				// any message.
				if (AppContext.fragmentFlag
						.equals("TopLineNews")) {

					try {
						JSONObject obj = new JSONObject(result);
						String status = obj.getString("_Status");
						String data = obj.getString("DataTable");
						// A "_Status" of "1" means success. Otherwise the server's "_Message" text
						// is passed on as a failure toast.
						if ("1".equals(status)) {
							JSONObject dataJson = new JSONObject(data);
							DataTable dt = null;
							dt = DataTableUtil.jsonToDataTable(dataJson);

							if (dt == null || dt.getRowCount() == 0) {
								// An empty first page only shows a notice. An empty later page
								// is still passed on, so the handler advances pageIndex and sets
								// tag 1001.
								if (page == 0) {
									Message msg = new Message();
									msg.what = Constant.MSG_NEWS_LIST_LOADED_FAIL;
									msg.obj = "没有新闻数据";
									handler.sendMessage(msg);
								} else {
									Message msg = new Message();
									msg.what = Constant.MSG_NEWS_LIST_LOADED_OK;
									msg.arg1 = page;
									msg.obj = dt;
									handler.sendMessage(msg);
								}
							} else {
								Message msg = new Message();
								msg.what = Constant.MSG_NEWS_LIST_LOADED_OK;
								msg.arg1 = page;
								msg.obj = dt;
								handler.sendMessage(msg);
							}

						} else {
							String mess = obj.getString("_Message");
							Message msg = new Message();
							msg.what = Constant.MSG_NEWS_LIST_LOADED_FAIL;
							msg.obj = mess;
							handler.sendMessage(msg);
						}

					} catch (Exception e) {
						// Any failure in parsing the reply, including a missing key or a non-JSON
						// body, is reported as a network error.
						handler.sendEmptyMessage(Constant.MSG_NEWS_LIST_LOADED_NETWOEK_ERROR);
					}
				}
			}
		}.start();
	}

	private void iniTopLineLocal() {
		DataTable newsDT = newsBL.getLocalNews("TopLine");
		// With nothing stored, the prompt view is shown and the list is marked full and hidden
		// until a fetch succeeds.
		if (newsDT.getRowCount() == 0) {
			rlZD.setVisibility(View.VISIBLE);
			listView.setTag(Constant.LISTVIEW_LOAD_FULL);
			listView.setVisibility(View.GONE);
		} else {
			// Both branches differ only in the tag. Fewer than EACH_NUM stored rows means nothing
			// more to load, otherwise the list may load more. articleList becomes the stored table
			// itself.
			if (newsDT.getRowCount() < Constant.EACH_NUM) {
				articleRealList = getArticleRealList(newsDT);
				topNewsAdapter.setDataAndNotify(articleRealList);
				listView.setTag(Constant.LISTVIEW_LOAD_FULL);
				articleList = newsDT;
				listView.setVisibility(View.VISIBLE);
			} else {
				articleRealList = getArticleRealList(newsDT);
				topNewsAdapter.setDataAndNotify(articleRealList);
				listView.setTag(Constant.LISTVIEW_LOAD_MORE);
				articleList = newsDT;
				listView.setVisibility(View.VISIBLE);
			}
		}

	}
	
	private void initTop3() {
		// Builds the carousel once from articleList's first rows. Example: 2 stored rows give 2
		// pages and 2 dots, 8 rows give 3 of each.
		mImagePageViewList = new ArrayList<View>();

		int length = articleList.getRowCount();
		if (length > 3) {
			length = 3;
		}
		mImageCircleViews = new ImageView[length];
		
		mSlideLayout = new SlideImageLayout(getActivity(), articleList);
		mSlideLayout.setCircleImageLayout(length);

		for (int i = 0; i < length; i++) {
			mImagePageViewList.add(mSlideLayout.getSlideImageLayout(i));
			mImageCircleViews[i] = mSlideLayout.getCircleImageLayout(i);
			// Each dot is wrapped with the values 10 and 10 before it is added to the indicator
			// row.
			mImageCircleView.addView(mSlideLayout.getLinearLayout(mImageCircleViews[i], 10, 10));
		}
		if (articleList != null && articleList.getRowCount() != 0) {
			// The title shown is that of row 0, the first carousel page, or empty when there are
			// no rows.
			mSlideTitle.setText(articleList.getString(0, "title"));
		} else {
			mSlideTitle.setText("");
		}
	}
	
	private void updateTop3() {
		
		// Old dots are removed first, or each refresh would add another set beside them.
		mImageCircleView.removeAllViews();
		int length = articleList.getRowCount();
		if (length > 3) {
			length = 3;
		}
		mImageCircleViews = new ImageView[length];
		
		// Reuses the layout made in initTop3, so initTop3 must have run before any page-0 reply
		// arrives.
		mSlideLayout.setTop3(articleList);
		mSlideLayout.setCircleImageLayout(length);
		mImagePageViewList = new ArrayList<View>();

		for (int i = 0; i < length; i++) {
			mImagePageViewList.add(mSlideLayout.getSlideImageLayout(i));
			mImageCircleViews[i] = mSlideLayout.getCircleImageLayout(i);
			mImageCircleView.addView(mSlideLayout.getLinearLayout(mImageCircleViews[i], 10, 10));
		}
		
		// A new adapter makes the pager reload its page count and views from the rebuilt list.
		mViewPager.setAdapter(new SlideImageAdapter());
		if (articleList != null && articleList.getRowCount() != 0) {
			mSlideTitle.setText(articleList.getString(0, "title"));
		} else {
			mSlideTitle.setText("");
		}
		// Only with three pages is the pager reset to page 0 and dot 0 marked. With fewer pages
		// the dots keep whatever getCircleImageLayout gave them.
		if (length == 3) {
			mSlideLayout.setPageIndex(0);
			mViewPager.setCurrentItem(0);
			mImageCircleViews[0].setBackgroundResource(R.drawable.dot_selected);
			mImageCircleViews[1].setBackgroundResource(R.drawable.dot_none);
			mImageCircleViews[2].setBackgroundResource(R.drawable.dot_none);
		}

	}

	/**
	 * @param dt
	 *            将dt 复制出来一个DataTable，并且把前3删除
	 * @return
	 */
	private DataTable getArticleRealList(DataTable dt) {
		// Clones the table and deletes row 0 up to three times. With 5 rows the result holds rows
		// 3 and 4, and with 2 rows it is empty. A null or empty input gives a new empty table.
		DataTable dTable;
		if (dt == null || dt.getRowCount() == 0) {
			dTable = new DataTable();
		} else {
			dTable = dt.clone();
			for (int i = 0; i < 3; i++) {
				if (dTable.getRowCount() >= 1) {
					dTable.deleteRow(0);
				}
			}
		}
		return dTable;
	}

	/**
	 * Pages are the prebuilt views in mImagePageViewList. Each view is its own key, so
	 * isViewFromObject compares by identity. Nothing is saved or restored across state changes.
	 */
	private class SlideImageAdapter extends PagerAdapter {

		public int getCount() {
			return mImagePageViewList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View view, int position, Object object) {
			((ViewPager) view).removeView(mImagePageViewList.get(position));
		}

		@Override
		public Object instantiateItem(View view, int position) {
			((ViewPager) view).addView(mImagePageViewList.get(position));
			return mImagePageViewList.get(position);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View view) {
		}

		@Override
		public void finishUpdate(View view) {
		}
	}

	private class ImagePageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * position0~2
		 */
		public void onPageSelected(int position) {
			// currentSlideIndex records the current page (0-2) for the edge-swipe check in the touch listener.
			currentSlideIndex = position;
			mSlideLayout.setPageIndex(position);
			// Carousel pages are articleList's first rows in order, so the page position is also
			// the row index for the title.
			mSlideTitle.setText(articleList.getString(position, "title"));

			// Marks the selected dot and clears the others.
			for (int i = 0; i < mImageCircleViews.length; i++) {
				mImageCircleViews[position]
						.setBackgroundResource(R.drawable.dot_selected);
				if (position != i) {
					mImageCircleViews[i]
							.setBackgroundResource(R.drawable.dot_none);
				}
			}
		}

		public void onPageScrolled(int position, float arg1, int arg2) {
		}

		public void onPageScrollStateChanged(int state) {
		}
	}

	public void onResume() {
		super.onResume();
		activityIsPause = false;
		// Taking the flag back makes the handler and later fetches accept results again after
		// another fragment had it.
		AppContext.fragmentFlag = "TopLineNews";
	}

	@Override
	public void onPause() {
		super.onPause();
		activityIsPause = true;
	}
}
