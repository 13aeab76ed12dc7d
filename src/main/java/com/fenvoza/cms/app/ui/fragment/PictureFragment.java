/*
 * Shows the picture-set news list: cached rows load first, then pages are fetched from the server
 * on a background thread and handed back to a main-thread Handler. onCreateView must call
 * initView, initHandler, initListener and initData in that order, since initData gives mHandler to
 * the list and relies on pictureDT and the views from initView. Each request carries its page
 * number in the reply message; the handler weighs it against pageIndex and AppContext.fragmentFlag
 * to decide whether to keep the rows, then stores them locally, merges them into pictureDT and
 * tags the list to allow or stop loading more. Pull-to-refresh restarts from page 0, and taps open
 * a picture browser.
 */
package com.fenvoza.cms.app.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.fenvoza.android.cache.ImageLoader;
import com.fenvoza.android.widget.ListViewWithHeadAndFoot;
import com.fenvoza.cms.app.AppContext;
import com.fenvoza.cms.app.Constant;
import com.fenvoza.cms.app.R;
import com.fenvoza.cms.app.adapter.NewsAdapter;
import com.fenvoza.cms.app.bl.PictureNewsBL;
import com.fenvoza.cms.app.bl.newsBL;
import com.fenvoza.cms.app.ui.NewSliderMenuMainActivity;
import com.fenvoza.cms.app.ui.PictureBrowseActivity;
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

/**
 * @description: 图集新闻
 */
public class PictureFragment extends Fragment {
    /**
     * rlZD is the placeholder shown when there are no cached rows and hidden once online rows
     * arrive.
     */
    private View selfView, rlZD;
    private ImageButton showLeft, showRight;
    private Button station_m;
    private TextView headerText;
    private ListViewWithHeadAndFoot listView;
    private ProgressBar onlineLoadingPB;
    private NewsAdapter pictureNewsAdapter;
    /**
     * Backing table of the adapter; the handler appends to it, a first page replaces it, and the
     * local load swaps in the cached table when it finds rows.
     */
    private DataTable pictureDT;
    /**
     * Receives every result of initPictureListOnline and is also handed to the list in initData.
     */
    private Handler mHandler;
    /**
     * pageIndex is the next page to request. It is reset to 0 on refresh and on view destruction,
     * and raised on the main thread only after a non-empty response.
     */
    private int pageIndex = 0;
    /**
     * While paused, toast messages from codes 3 and 8 are dropped; a finished refresh is still
     * completed on the list.
     */
    private boolean activityIsPause;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("info", "onFirstCreateView");
        selfView = inflater.inflate(R.layout.layout_drawer_center_picture, null);
        initView();
        initHandler();
        initListener();
        initData();
        return selfView;
    }

    @Override
    public void onResume() {
        super.onResume();
        activityIsPause = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        activityIsPause = true;
    }

    private void initHandler() {
        // Created with no Looper argument, so it runs on the thread calling onCreateView, the main
        // thread, where view updates are allowed.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {  
                case Constant.MSG_NEWS_LIST_LOADED_OK:
                    // Results are dropped if the user switched to another category while the
                    // request was in flight. msg.arg1 is the page the request asked for: a later
                    // page is taken only while it is still the next one, so a reply overtaken by a
                    // refresh or asked for twice is dropped.
                    if (!StringUtil.isEmpty(AppContext.fragmentFlag) && AppContext.fragmentFlag.equals("PictureNews") && (msg.arg1 == 0 || msg.arg1 == pageIndex)) {
                        pageIndex = msg.arg1 + 1;
                        // The time is saved under "picturelu", which initView reads back to label
                        // the list on the next creation.
                        ActivityUtils.setLastUpdateTime(getActivity(), "picturelu");
                        listView.setLastUpdatedTextView(new Date().toLocaleString());
                        DataTable dt = (DataTable) msg.obj;
                        if (dt.getRowCount() != 0) {
                            newsBL.insertNews(dt, "JSZT");
                            // pageIndex was just set past the page this reply answers, so 1 here
                            // means the first page just arrived. For example, a refresh sets 0,
                            // requests page 0, then sees 1, and the old rows are cleared before
                            // the new ones are appended.
                            if (pageIndex == 1) {
                                pictureDT = new DataTable();
                                listView.onRefreshComplete();
                            }
                            rlZD.setVisibility(View.GONE);
                            onlineLoadingPB.setVisibility(View.INVISIBLE);
                        }

                        // A page shorter than EACH_NUM is taken as the last: the tag becomes
                        // LISTVIEW_LOAD_FULL and the list marks everything loaded; a full page
                        // leaves more loading open.
                        if (dt.getRowCount() != Constant.EACH_NUM) {
                            listView.setTag(Constant.LISTVIEW_LOAD_FULL);
                            listView.setLoadedAll();
                        } else {
                            listView.setTag(Constant.LISTVIEW_LOAD_MORE);
                        }

                        // Rows are appended after the possible reset above, so a first page
                        // replaces the old contents and later pages extend them.
                        for (int i = 0; i < dt.getRowCount(); i++) {
                            pictureDT.insertRow(dt.get(i));
                        }
                        pictureNewsAdapter.setDataAndNotify(pictureDT);
                    }
                    break;
                // Failures and empty replies still end a running refresh, and the toast shows the
                // server's or the fixed text.
                case Constant.MSG_NEWS_LIST_LOADED_FAIL:
                    listView.onRefreshComplete();
                    if (!activityIsPause) {
                        ToastUtils.showShort(AppContext.getContext(), (String) msg.obj);
                    }
                    break;
                // Both codes start another fetch for the current pageIndex.
                case Constant.MSG_NEWS_LIST_LOADING:
                    initPictureListOnline();
                    break;
                case Constant.MSG_NEWS_LIST_REPEAT:
                    initPictureListOnline();
                    break;
                // Sent when the reply is not the expected JSON; ends the refresh and shows a fixed
                // message while resumed.
                case Constant.MSG_NEWS_LIST_LOADED_NETWOEK_ERROR:
                    listView.onRefreshComplete();
                    if (!activityIsPause) {
                    ToastUtils.showShort(getActivity(), "网络异常，请稍后重试");
                    }
                    break;
                }
            }
        };
    }

    private void initListener() { 
        showLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((NewSliderMenuMainActivity) getActivity()).showLeft();
            }
        });
        showRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((NewSliderMenuMainActivity) getActivity()).showRight();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                // The clicked position is shifted down by one before indexing pictureDT, so list
                // position 1 is row 0; position 0 and anything past the last row are ignored.
                int position = pos - 1;
                if (position >= 0 && position < pictureDT.getRowCount()) {
                    AppContext.useAlphaForLoadPic = false;
                    DataRow dr = pictureDT.getDataRow(position);
                    // The id passed on is "gid" when present, else "id"; the same value marks the
                    // item read.
                    String pictureID = dr.getString("gid");
                    if (StringUtil.isEmpty(pictureID)) {
                        pictureID = dr.getString("id");
                    }
                    Intent intent = new Intent(getActivity(), PictureBrowseActivity.class);
                    intent.putExtra("PictureID", pictureID);
                    intent.putExtra("PictureTitle",dr.getString("title"));
                    PictureNewsBL.setPicNewStatusReaded(pictureID);
                    // Rows are redrawn after the status change, before the browser activity
                    // starts.
                    pictureNewsAdapter.notifyDataSetChanged();
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.right_in, R.anim.no_move);
                }
            }
        });
        listView.setonRefreshListener(new ListViewWithHeadAndFoot.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Starts again from the first page; the handler clears pictureDT when page 0 comes
                // back.
                pageIndex = 0;
                initPictureListOnline();
            }
        });
        listView.setItemsCanFocus(false);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    }

    private void initData() {
        pictureNewsAdapter = new NewsAdapter(getActivity(), pictureDT, R.layout.item_topnews);
        listView.setAdapter(pictureNewsAdapter);
        // The second call gives the list mHandler, which is why initHandler must run before
        // initData.
        listView.setAdapterAndHandler(pictureNewsAdapter, mHandler);
        initPictureListLocal();
        // The first online fetch is delayed 500 ms on a new main-thread Handler, after the cached
        // rows are already shown.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                initPictureListOnline();
            }
        }, 500);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initView() {
        // Marks this category as current on creation; both the handler and the download thread
        // check this flag.
        AppContext.fragmentFlag = "PictureNews";
        pictureDT = new DataTable();
        showLeft = (ImageButton) selfView.findViewById(R.id.showLeft);
        showRight = (ImageButton) selfView.findViewById(R.id.showRight);
        station_m = (Button) selfView.findViewById(R.id.station_m);
        listView = (ListViewWithHeadAndFoot) selfView.findViewById(R.id.listView_picture_news);
        headerText = (TextView) selfView.findViewById(R.id.textView_main_header);
        rlZD = selfView.findViewById(R.id.rl_topline_zd);
        onlineLoadingPB = (ProgressBar) selfView.findViewById(R.id.loading);
        onlineLoadingPB.setVisibility(View.INVISIBLE);
        headerText.setText(getResources().getString(R.string.class_picture));
        String lastUpdate = Config.getStringValue(getActivity(), "picturelu");
        if (!StringUtil.isEmpty(lastUpdate)) {
            listView.setLastUpdatedTextView(lastUpdate);
        }
    }

    /**
     * 本地加载图集新闻
     */
    private void initPictureListLocal() {
        // Three cases by cached row count: none shows the placeholder and stops loading more, with
        // pictureDT left as the empty table from initView; fewer than EACH_NUM shows them as
        // complete; a full page shows them and allows more. In the last two pictureDT becomes the
        // cached table itself, so online rows are appended to it.
        DataTable newsDT = PictureNewsBL.getLocalPictureNews("JSZT");
        if (newsDT.getRowCount() == 0) {
            rlZD.setVisibility(View.VISIBLE);
            listView.setTag(Constant.LISTVIEW_LOAD_FULL);
            listView.hideLoadMoreTV();
        } else if (newsDT.getRowCount() < Constant.EACH_NUM) {
            pictureNewsAdapter.setDataAndNotify(newsDT);
            listView.setTag(Constant.LISTVIEW_LOAD_FULL);
            listView.setLoadedAll();
            pictureDT = newsDT;
        } else {
            pictureNewsAdapter.setDataAndNotify(newsDT);
            listView.setTag(Constant.LISTVIEW_LOAD_MORE);
            pictureDT = newsDT;
        }
    }

    /**
     * 从接口获取图片列表
     */
    private void initPictureListOnline() {
        // The page is read on the calling thread and captured, so the request and the reply's arg1
        // name the same page even if pageIndex changes meanwhile.
        final int page = pageIndex;
        new Thread() {
            public void run() {
                RequestParams params = new RequestParams();
                params.addQueryStringParameter("method", "article");
                params.addQueryStringParameter("username", AppContext.USERNAME_DEFAULT);
                params.addQueryStringParameter("password", AppContext.USERPASSWORD_DEFAULT);
                JSONObject json = new JSONObject();
                try {
                    json.put("siteid", Constant.SITID);
                    json.put("catalogid", Constant.CATALOG_PIC_GROUP);
                    json.put("columns", "id,title,summary,logofile,publishdate,orderflag");
                    json.put("pagesize", Constant.EACH_NUM);
                    json.put("pageindex", page);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                params.addQueryStringParameter("params", json.toString());
                // The category is checked again on the download thread; if it changed, no request
                // is made and no message is sent.
                if (AppContext.fragmentFlag.equals("PictureNews")) {
                    String r = NetworkUtil.getContent(getActivity(), params);
                    try {
                        JSONObject obj = new JSONObject(r);
                        String status = obj.getString("_Status");
                        // A "_Status" of "1" is success; any other value sends its "_Message" text
                        // as a failure, and a success with no rows is also reported as a failure.
                        if ("1".equals(status)) {
                            String data = obj.getString("DataTable");
                            JSONObject dataJson = new JSONObject(data);
                            DataTable dt = DataTableUtil.jsonToDataTable(dataJson);
                            if (dt != null && dt.getRowCount() != 0) {
                                // The page index only advances on a non-empty page, so an empty
                                // reply does not skip a page. The handler advances it from this
                                // request's page.
                                // 有新的数据，进行处理
                                Message msg = new Message();
                                msg.what = Constant.MSG_NEWS_LIST_LOADED_OK;
                                msg.arg1 = page;
                                msg.obj = dt;
                                mHandler.sendMessage(msg);

                            } else {
                                Message msg = new Message();
                                msg.what = Constant.MSG_NEWS_LIST_LOADED_FAIL;
                                msg.obj = "没有图片集数据";
                                mHandler.sendMessage(msg);
                            }
                        } else {
                            String message = obj.getString("_Message");
                            Message msg = new Message();
                            msg.what = Constant.MSG_NEWS_LIST_LOADED_FAIL;
                            msg.obj = message;
                            mHandler.sendMessage(msg);
                        }
                    } catch (JSONException e) {
                        // Any JSON error on the reply, including a missing field, is reported as a
                        // network error.
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(Constant.MSG_NEWS_LIST_LOADED_NETWOEK_ERROR);
                    }
                }
            }
        }.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Reset so a recreated view starts from page 0, while initView builds a new pictureDT.
        pageIndex = 0;
    }
    @Override
    public void onDestroy() {
        // The image loader held by the adapter has its cache cleared, if the adapter returns one.
        ImageLoader imageLoader = pictureNewsAdapter.getImageLoader();
        if(imageLoader != null){
        	imageLoader.clearCache();
        }
        super.onDestroy();
    }

}
