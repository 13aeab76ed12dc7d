/*
 * Shows a paged list of video items under a three-tab header with a sliding highlight. A tab tap,
 * pull-to-refresh or the list's load-more request starts a worker thread that captures pageIndex
 * and flag, fetches and parses one page, and posts the result to a Handler on the UI thread. The
 * handler drops stale replies, advances pageIndex and adds the rows to dtMovie for the adapter.
 * AppContext.fragmentFlag is shared with other screens and is checked on both threads.
 * onCreateView runs initHandler before initDate, because initDate hands the handler to the list
 * and starts the first fetch.
 */
package com.fenvoza.cms.app.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.fenvoza.android.widget.ListViewWithHeadAndFoot;
import com.fenvoza.android.widget.ListViewWithHeadAndFoot.OnRefreshListener;
import com.fenvoza.cms.app.AppContext;
import com.fenvoza.cms.app.Constant;
import com.fenvoza.cms.app.R;
import com.fenvoza.cms.app.adapter.VideoAdapter;
import com.fenvoza.cms.app.ui.NewSliderMenuMainActivity;
import com.fenvoza.cms.app.utilty.ActivityUtils;
import com.fenvoza.cms.app.utilty.Config;
import com.fenvoza.cms.app.utilty.DimensionUtility;
import com.fenvoza.cms.app.utilty.NetworkUtil;
import com.fenvoza.cms.app.utilty.ToastUtils;
import com.fenvoza.cms.app.utilty.WidgetAnimation;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.DataTableUtil;
import com.fenvoza.framework.utility.StringUtil;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频
 */
public class VideoFragment extends Fragment {
  private VideoAdapter adapterMeiZiMovie;
  private ListViewWithHeadAndFoot lvMovie;
  /**
   * Rows of every page accepted so far, shown by the adapter; the handler swaps in a new table
   * when a page-0 reply arrives, so a refresh or tab change does not keep old rows.
   */
  private DataTable dtMovie;
  private TextView tvMovie;
  private TextView tvDSJ;
  private TextView tvNew;
  private ImageButton showLeft;
  private ImageButton showRight;
  private Button station_m;
  /**
   * Shown when a tab's load starts and hidden at the top of every handler message, whatever its
   * kind.
   */
  private View viewZD;

  private TextView headerText;

  private Handler handler;
  private static final int MSG_LOAD_OK = 16;
  private static final int MSG_LOAD_FAILE = 17;
  private static final int MSG_LOAD_ERROR = 18;
  /**
   * Next page to request, starting at 0. The handler moves it past the page of each successful
   * reply it takes, so it sees 1 when page 0 arrives.
   */
  private int pageIndex;

  private TextView mSelectedItem = null;
  private RelativeLayout childrenHeader;

  /**
   * Holds 0, 1 or 2 for the selected tab; each request captures it, and the reply must carry the
   * same value in arg2 to be used.
   */
  private int flag; // 显示影视切换标记
  /**
   * X offset where the sliding highlight now sits, so the next slide animation starts from there.
   */
  private int startX = 0;

  private View selfView;
  /**
   * Slide step between tabs: a third of the screen width less 64dp. On a 1080 px screen where 64dp
   * is 192 px, this gives (1080 - 192) / 3 = 296, so the third tab sits at 592.
   */
  private int mItemWidth = 0;
  private ProgressBar pbLoading;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    selfView = inflater.inflate(R.layout.layout_drawer_center_video, null);
    initView();
    initListener();
    initHandler();
    initDate();
    return selfView;
  }

  private void initDate() {
    pageIndex = 0;
    dtMovie = new DataTable();

    adapterMeiZiMovie = new VideoAdapter(getActivity(), dtMovie, R.layout.item_video);
    adapterMeiZiMovie.setFlag("MOVIE");
    lvMovie.setAdapter(adapterMeiZiMovie);
    // The list gets the handler too, which is how its load-more request reaches the handler.
    lvMovie.setAdapterAndHandler(adapterMeiZiMovie, handler);
    viewZD.setVisibility(View.VISIBLE);
    newThreadToInitMeiZiList();
  }

  private void initView() {
    flag = 0;
    // Marks this screen as active; the worker and the handler drop replies while another screen
    // has changed this value.
    AppContext.fragmentFlag = "MeiZiNews";
    showLeft = (ImageButton) selfView.findViewById(R.id.showLeft);
    showRight = (ImageButton) selfView.findViewById(R.id.showRight);
    station_m = (Button) selfView.findViewById(R.id.station_m);
    headerText = (TextView) selfView.findViewById(R.id.textView_main_header);

    tvMovie = (TextView) selfView.findViewById(R.id.children_title_jrrw);
    tvDSJ = (TextView) selfView.findViewById(R.id.children_title_jrrp);
    tvNew = (TextView) selfView.findViewById(R.id.children_title_bzrw);
    lvMovie = (ListViewWithHeadAndFoot) selfView.findViewById(R.id.lv_layout_drawer_center_meizi_movie);
    lvMovie.setVisibility(View.GONE);

    viewZD = selfView.findViewById(R.id.rl_topline_zd);

    pbLoading = (ProgressBar) selfView.findViewById(R.id.loading);
    pbLoading.setVisibility(View.GONE);

    mSelectedItem = new TextView(getActivity());
    mSelectedItem.setText("电影");
    mSelectedItem.setTextColor(Color.WHITE);
    mSelectedItem.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
    mSelectedItem.setGravity(Gravity.CENTER);
    // The highlight is a third of the screen width less 80dp, a little narrower than the
    // 64dp-based slide step.
    mSelectedItem.setWidth((ActivityUtils.getScreenWidth(getActivity()) - DimensionUtility.dip2px(getActivity(), 80)) / 3);
    mSelectedItem.setBackgroundResource(R.drawable.top_tab_list_comment);

    LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    param.addRule(RelativeLayout.CENTER_VERTICAL, -1);
    childrenHeader = (RelativeLayout) selfView.findViewById(R.id.layout_meizi_children_header);
    childrenHeader.addView(mSelectedItem, param);

    headerText.setText("媒资");

    mItemWidth = (ActivityUtils.getScreenWidth(getActivity()) - DimensionUtility.dip2px(getActivity(), 64)) / 3;

    // Restores the time saved under movielu by ActivityUtils.setLastUpdateTime on an earlier
    // successful load.
    String lastUpdate = Config.getStringValue(getActivity(), "movielu");
    if (!StringUtil.isEmpty(lastUpdate)) {
      lvMovie.setLastUpdatedTextView(lastUpdate);
    }
  }

  private void initHandler() {
    // Created on the UI thread inside onCreateView, so it is bound to that looper and messages
    // posted from the worker threads are handled there.
    handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        super.handleMessage(msg);
        viewZD.setVisibility(View.GONE);
        switch (msg.what) {
          // The list's load-more message. It fetches again with the current pageIndex.
          case Constant.MSG_NEWS_LIST_LOADING: {
            newThreadToInitMeiZiList();
            break;
          }
          case MSG_LOAD_OK:
            // Replies that arrive after another screen has changed fragmentFlag are dropped, and
            // so are those of another tab (msg.arg2) and, past page 0, those of a page (msg.arg1)
            // that is no longer the next one.
            if (!StringUtil.isEmpty(AppContext.fragmentFlag) && AppContext.fragmentFlag.equals("MeiZiNews")
                && msg.arg2 == flag && (msg.arg1 == 0 || msg.arg1 == pageIndex)) {
              // Moves past the page just taken: page 0 sets 1, then a load-more fetch of page 1
              // that returns sets 2.
              pageIndex = msg.arg1 + 1;
              ActivityUtils.setLastUpdateTime(getActivity(), "movielu");
              lvMovie.setLastUpdatedTextView(new java.util.Date().toLocaleString());

              DataTable dt = (DataTable) msg.obj;
              if (dt.getRowCount() != 0) {
                lvMovie.setVisibility(View.VISIBLE);
              }
              // pageIndex was just set past this reply's page, so 1 means page 0. The accumulated
              // rows are replaced instead of appended to, even when the page is empty.
              if (pageIndex == 1) {
                dtMovie = new DataTable();
                lvMovie.onRefreshComplete();
              }
              // Matches the pagesize of 36 sent in the request: a full page keeps load-more on,
              // while a short page such as 20 rows marks the list fully loaded.
              if (dt.getRowCount() != 36) {
                lvMovie.setTag(Constant.LISTVIEW_LOAD_FULL);
                lvMovie.setLoadedAll();
              } else {
                lvMovie.setTag(Constant.LISTVIEW_LOAD_MORE);
              }
              for (int i = 0; i < dt.getRowCount(); i++) {
                dtMovie.insertRow(dt.get(i));
              }
              adapterMeiZiMovie.setDataAndNotify(dtMovie);
            }
            break;
          case MSG_LOAD_FAILE:
            lvMovie.onRefreshComplete();
            ToastUtils.showShort(getActivity(), (String) msg.obj);
            break;
          case MSG_LOAD_ERROR:
            lvMovie.onRefreshComplete();
            ToastUtils.showShort(getActivity(), "网络异常，请稍后重试");
            break;
        }
      }
    };
  }

  private void initListener() {
    showLeft.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        ((NewSliderMenuMainActivity) getActivity()).showLeft();
      }
    });
    showRight.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        ((NewSliderMenuMainActivity) getActivity()).showRight();
      }
    });
    tvMovie.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View arg0) {
        // The tab is switched first so flag holds the new value when the fetch captures it;
        // pageIndex 0 makes its reply replace the old rows.
        toMovieTab();
        adapterMeiZiMovie.setFlag("MOVIE");
        pageIndex = 0;
        viewZD.setVisibility(View.VISIBLE);
        newThreadToInitMeiZiList();
      }
    });
    tvDSJ.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View arg0) {
        toTVPlayTab();
        adapterMeiZiMovie.setFlag("TVPLAY");
        pageIndex = 0;
        viewZD.setVisibility(View.VISIBLE);
        newThreadToInitMeiZiList();
      }
    });
    tvNew.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View arg0) {
        // This tab fetches nothing and keeps pageIndex; it only moves the highlight and hides the
        // list and the loading view.
        toNewTab();
        adapterMeiZiMovie.setFlag("OTHER");
        viewZD.setVisibility(View.GONE);
        lvMovie.setVisibility(View.GONE);
      }
    });
    lvMovie.setonRefreshListener(new OnRefreshListener() {
      @Override
      public void onRefresh() {
        // Refresh always asks for page 0, so its reply clears and rebuilds the rows.
        pageIndex = 0;
        newThreadToInitMeiZiList();
      }
    });
  }

  /**
   * 电影
   */
  private void toMovieTab() {
    WidgetAnimation.SetImageSlide(mSelectedItem, startX, 0, 0, 0);
    startX = 0;
    mSelectedItem.setText("电影");
    flag = 0;
  }

  /**
   * 电视剧
   */
  private void toTVPlayTab() {
    WidgetAnimation.SetImageSlide(mSelectedItem, startX, mItemWidth, 0, 0);
    startX = mItemWidth;
    mSelectedItem.setText("电视剧");
    flag = 1;
  }

  /**
   * 新片
   */
  private void toNewTab() {
    // Slides two steps from the left; with a 296 px step, leaving the TV tab animates from 296 to
    // 592.
    WidgetAnimation.SetImageSlide(mSelectedItem, startX, mItemWidth * 2, 0, 0);
    startX = mItemWidth * 2;
    mSelectedItem.setText("新片");
    flag = 2;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Restores the active mark that another screen may have replaced, so later replies are taken
    // again.
    AppContext.fragmentFlag = "MeiZiNews";
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  /**
   * 在子线程中调用请求结果方法
   */
  private void newThreadToInitMeiZiList() {

    // Page and tab are read here on the UI thread, so a later tap or refresh that changes
    // pageIndex or flag cannot alter this request, and its reply can be checked against them.
    final int page = pageIndex, tab = flag;
    new Thread() {
      @Override
      public void run() {
        initMeiZiList(page, tab);
      }
    }.start();
  }

  /**
   * 获取影视的内容
   */
  private void initMeiZiList(int page, int tab) {

    RequestParams params = new RequestParams();
    params.addQueryStringParameter("method", "video");
    params.addQueryStringParameter("username", AppContext.USERNAME_DEFAULT);
    params.addQueryStringParameter("password", AppContext.USERPASSWORD_DEFAULT);

    JSONObject json = new JSONObject();

    try {
      // Tabs 0 and 1 each pick a catalogid; any other tab sends none.
      json.put("siteid", "14");
      if (tab == 0)
        json.put("catalogid", "11230");
      else if (tab == 1)
        json.put("catalogid", "11226");
      // 36 is the page size the handler compares against to decide whether more pages remain.
      json.put("pagesize", "36");
      json.put("pageindex", page);
      json.put("columns", "id,moviename,runtime,dramatype,area,year,director,actor,summaryshort,maincacheurl,count,logofile,poster,publishflag");
    } catch (JSONException e1) {
      e1.printStackTrace();
    }

    // The JSON object travels as a single query parameter named params.
    params.addQueryStringParameter("params", json.toString());

    String result = NetworkUtil.getMediaContent(getActivity(), params); //网络方法

    // If another screen has changed fragmentFlag meanwhile, the reply is dropped and no message is
    // sent.
    if (AppContext.fragmentFlag.equals("MeiZiNews")) {
      try {
        JSONObject obj = new JSONObject(result);
        String status = obj.getString("_Status");
        // Status 1 counts as success; any other value sends the server's _Message text as a
        // failure.
        if ("1".equals(status)) {
          String data = obj.getString("DataTable");
          JSONObject dataJson = new JSONObject(data);

          DataTable dt = DataTableUtil.jsonToDataTable(dataJson);
          // The page and tab asked for go with the reply, so the handler can tell the first page
          // apart.

          Message msg = new Message();
          msg.what = MSG_LOAD_OK;
          msg.arg1 = page;
          msg.arg2 = tab;
          msg.obj = dt;
          handler.sendMessage(msg);
        } else {
          String hint = obj.getString("_Message");
          Message msg = new Message();
          msg.what = MSG_LOAD_FAILE;
          msg.obj = hint;
          handler.sendMessage(msg);
        }
      } catch (Exception e) {
        e.printStackTrace();
        handler.sendEmptyMessage(MSG_LOAD_ERROR);
      }
    }

  }
}
