/*
 * Builds the left drawer's category list and turns a tap on a category into a switch of the main
 * activity's center content. On view creation the views are looked up, then the category names are
 * loaded from the saved "classlist_b" setting (seeded from the news_class resource array the first
 * time), and the list adapter is built from them. The same names are copied into shared AppContext
 * lists, which the item click handler reads by position. An edit button toggles an edit mode that
 * detaches the click handler and hides dyBtn, which opens a dialog activity whose result refreshes
 * the list.
 */
package com.fenvoza.cms.app.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.fenvoza.cms.app.AppContext;
import com.fenvoza.cms.app.R;
import com.fenvoza.cms.app.adapter.DrawerLeftAdapter;
import com.fenvoza.cms.app.ui.LeftAlertDialogActivity;
import com.fenvoza.cms.app.ui.NewSliderMenuMainActivity;
import com.fenvoza.cms.app.utilty.ActivityUtils;
import com.fenvoza.cms.app.utilty.Config;
import com.fenvoza.cms.app.utilty.ToastUtils;
import com.fenvoza.framework.utility.StringUtil;

import java.util.ArrayList;

/**
 *
 * @description: 左侧栏 Fragment
 */
public class LeftFragment extends Fragment {

    /**
     * Root view inflated in onCreateView; every lookup in initView goes through it, so initView
     * must run after the inflate.
     */
    private View selfView;
    private ListView drawerLeftListView;
    private DrawerLeftAdapter drawerLeftAdapter;
    private Button editBtn, dyBtn;
    /**
     * Category names shown in the list, in saved order; initClassList fills it before the adapter
     * is built from it.
     */
    private String[] items;// lv的item数组
    /**
     * One flag per entry of the news_class resource array, true when that name occurs in the saved
     * names.
     */
    private boolean[] itemsSelected;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("info", "onCreateViewLeft");
        selfView = inflater.inflate(R.layout.layout_drawer_left, null);
        // 首次加载
        initView();
        // initDate needs the views found by initView, and initListener needs the adapter built by
        // initDate, so the three calls must keep this order.
        initDate();
        initListener();
        return selfView;
    }

    private void initView() {
        drawerLeftListView = (ListView) selfView.findViewById(R.id.listView_drawer_left);
        editBtn = (Button) selfView.findViewById(R.id.btn_drawer_left_edit);
        dyBtn = (Button) selfView.findViewById(R.id.btn_drawer_left_dy);
    }

    private void initDate() {
        initClassList();
        // The last argument starts the adapter outside edit mode; the edit button later switches
        // it with setDataAndNotify.
        drawerLeftAdapter = new DrawerLeftAdapter(getActivity(), items, R.layout.item_drawer_left, false);
        drawerLeftListView.setAdapter(drawerLeftAdapter);
        // The height is set from the adapter's rows, so it must follow setAdapter;
        // onActivityResult repeats this step.
        ActivityUtils.setListViewHeight(drawerLeftListView);
        // The initial tag is the String "finish", while the click handler compares it with the
        // integer id R.string.left_finish; a String never equals an Integer, so the first click
        // takes the else branch and enters edit mode. From then on the tag holds an integer id and
        // the two branches alternate.
        editBtn.setTag("finish");
    }

    private void initListener() {
        drawerLeftListView.setOnItemClickListener(new MItemClickListener());

        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tag equal to the finish id means edit mode is on: it is left, row taps get a
                // fresh listener and dyBtn is shown again.
                if (editBtn.getTag().equals(R.string.left_finish)) {
                    AppContext.isDYEdit = false;
                    editBtn.setTag(R.string.left_edit);
                    editBtn.setText(R.string.left_edit);
                    drawerLeftAdapter.setDataAndNotify(false);
                    drawerLeftListView.setOnItemClickListener(new MItemClickListener());
                    dyBtn.setVisibility(View.VISIBLE);
                } else {
                    // Entering edit mode sets the shared AppContext.isDYEdit flag, redraws the
                    // adapter in its edit form, disables row taps by removing the listener and
                    // hides dyBtn.
                    AppContext.isDYEdit = true;
                    editBtn.setTag(R.string.left_finish);
                    editBtn.setText(R.string.left_finish);
                    drawerLeftAdapter.setDataAndNotify(true);
                    drawerLeftListView.setOnItemClickListener(null);
                    dyBtn.setVisibility(View.GONE);
                }
            }
        });
        dyBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity(), LeftAlertDialogActivity.class);
                // Request code 999 is passed here; onActivityResult checks the result code against
                // the same number.
                startActivityForResult(intent, 999);
                getActivity().overridePendingTransition(R.anim.bottom_in, R.anim.no_move);
            }
        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 读取栏目分类
     *
     * @return void
     */
    private void initClassList() {
        // Both shared lists are replaced with new ones on every call, so earlier contents are
        // dropped.
        AppContext.leftAllList = new ArrayList<String>();
        AppContext.leftRealList = new ArrayList<String>();
        // The saved list is one comma-joined string; when it is empty the full resource array is
        // saved in that form and used as is, so later launches read the saved order.
        String classList = Config.getStringValue(getActivity(), "classlist_b");
        String[] allList = getActivity().getResources().getStringArray(R.array.news_class);
        if(StringUtil.isEmpty(classList)){
            Config.setStringValue(getActivity(), "classlist_b", strArr2String(allList));
            items = allList;
        }else {
            items = string2Arr(classList);
        }
        
        /* 给有序订阅列表和无序订阅列表 adapter赋值 */
        for (int i = 0; i < items.length; i++) {
            // leftRealList keeps the displayed names without "媒资", in display order; the click
            // listener indexes it by row position.
            String str = items[i];
            if (!"媒资".equals(str)) {
                AppContext.leftRealList.add(str);
            }
        }

        // The loop stops one short of the end, so the last resource entry is not added, and "媒资"
        // is skipped too: {"A","媒资","B","C"} gives ["A","B"].
        for (int i = 0; i < allList.length - 1; i++) {
            String str = allList[i];
            if (!"媒资".equals(str)) {
                AppContext.leftAllList.add(allList[i]);
            }
        }
        itemsSelected = new boolean[allList.length];
        for (int i = 0; i < allList.length; i++) {
            String item = allList[i];
            // An entry is marked when it occurs anywhere in the comma-joined saved names; items
            // {"A","B"} give "A,B", which marks both "A" and "B".
            if (strArr2String(items).contains(item)) {
                itemsSelected[i] = true;
            } else {
                itemsSelected[i] = false;
            }
        }
    }

    /**
     * 字符串数组转字符串
     */
    private String strArr2String(String[] s) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length; i++) {
            sb.append(s[i]).append(",");
        }
        // Every element gets a trailing comma, so the last character is cut: {"a","b"} builds
        // "a,b," and returns "a,b". An empty array leaves the buffer empty and returns "".
        return StringUtil.isEmpty(sb.toString()) ? "" : sb.toString().substring(0, sb.length() - 1);
    }

    /**
     * 字符串转字符串数组以","分隔
     */
    private String[] string2Arr(String s) {
        // Inverse of strArr2String: "a,b" gives {"a","b"}; an empty string gives an empty array
        // rather than split's one-element result.
        return StringUtil.isEmpty(s) ? new String[] {} : s.split(",");
    }

    private static String arrList2String(ArrayList<String> arr) {// 数组转字符串
        if (arr != null && arr.size() > 0) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < arr.size(); i++) {
                sb.append(arr.get(i)).append(",");
            }
            return sb.toString().substring(0, sb.length() - 1);
        }
        return "";
    }

    /**
     * The row position indexes AppContext.leftRealList, and nothing happens unless
     * AppContext.leftReady is true. Each known category sets AppContext.fragmentFlag before
     * calling the activity; several categories call the same showColumnNews, so the flag set here
     * is the only difference between those calls.
     */
    public class MItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
            String newsClass = AppContext.leftRealList.get(position);
            if (!StringUtil.isEmpty(newsClass)) {
                if (AppContext.leftReady) {
                    if (newsClass.equals(getText(R.string.class_topline))) {
                        AppContext.fragmentFlag = "TopLineNews";
                        ((NewSliderMenuMainActivity) getActivity()).showTopLineNews();
                    } else if (newsClass.equals(getText(R.string.class_sport))) {
                        AppContext.fragmentFlag = "SportNews";
                        ((NewSliderMenuMainActivity) getActivity()).showColumnNews();
                    } else if (newsClass.equals(getText(R.string.class_meizi))) {
                        AppContext.fragmentFlag = "MeiZiNews";
                        ((NewSliderMenuMainActivity) getActivity()).showMeiZiNews();
                    } else if (newsClass.equals(getText(R.string.class_entertainment))) {
                        AppContext.fragmentFlag = "EntertainmentNews";
                        ((NewSliderMenuMainActivity) getActivity()).showColumnNews();
                    } else if (newsClass.equals(getText(R.string.class_economics))) {
                        AppContext.fragmentFlag = "EconomicsNews";
                        ((NewSliderMenuMainActivity) getActivity()).showColumnNews();
                    } else if (newsClass.equals(getText(R.string.class_science))) {
                        AppContext.fragmentFlag = "ScienceNews";
                        ((NewSliderMenuMainActivity) getActivity()).showColumnNews();
                    } else if (newsClass.equals(getText(R.string.class_speical))) {
                        // The special and rank categories only show a toast and return, so the
                        // center is not shown for them.
                        ToastUtils.showShort(getActivity(), "专题新闻,二期实现。");
                        return;
                    } else if (newsClass.equals(getText(R.string.class_picture))) {
                        AppContext.fragmentFlag = "PictureNews";
                        ((NewSliderMenuMainActivity) getActivity()).showImageNews();
                    } else if (newsClass.equals(getText(R.string.class_rank))) {
                        ToastUtils.showShort(getActivity(), "新闻排行,二期实现。");
                        return;
                    }
                    ((NewSliderMenuMainActivity) getActivity()).showCenter();
                    drawerLeftAdapter.notifyDataSetChanged();
                }
               
            }
        }
    }
    
    @Override
       public void onActivityResult(int requestCode, int resultCode, Intent data) {
           super.onActivityResult(requestCode, resultCode, data);
           // The result code, not the request code, is compared; the "zulei" extra is read from
           // data, so a 999 result must come with an Intent carrying extras.
           if (999 == resultCode) {
                String zuleiString = data.getExtras().getString("zulei");
                Log.i("zl", "zuleiString="+zuleiString);
               // 重新加载和刷新
               drawerLeftAdapter.notifyDataSetChanged();
               // Height is recomputed after the adapter refresh, the same step initDate takes
               // after setAdapter.
               ActivityUtils.setListViewHeight(drawerLeftListView);
           }
       }
    
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    
}
