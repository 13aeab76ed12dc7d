/*
 * Shows one movie or TV series from a DataRow passed in the intent. onCreate finds the views,
 * builds mHandler, sets the listeners and then fills the screen from the "flag" and "datarow"
 * extras. A "MOVIE" flag shows the movie block with an HTML summary and lets a poster tap open
 * MainCacheUrl in another app. Any other flag shows the series block, with episode buttons and
 * three tabs switched by tvPlayChangeView. The love and collect buttons only toggle local state,
 * icon and view tag.
 */
package com.fenvoza.cms.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenvoza.android.cache.ImageLoader;
import com.fenvoza.android.widget.MyAddButtonLayout;
import com.fenvoza.cms.app.AppContext;
import com.fenvoza.cms.app.R;
import com.fenvoza.cms.app.utilty.ToastUtils;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.utility.StringUtil;

/**
 * -------------------------------------------------
 * 视频详情
 * -------------------------------------------------
 */
public class VideoDetailActivity extends Activity {
	/**
	 * Message codes declared for this screen; the handler's switch acts only on 9999.
	 */
	private static final int MSG_LOGIN_SUCCESS = 1;
	/** 登录失败 */
	private static final int MSG_LOGIN_FAIL = 2;
	/** 网络不通 */
	private static final int MSG_LOGIN_NETWRONG = 3;
	/** 视频信息 */
	private DataRow drVideo;
	/**
	 * Local state only: reset to false in initData and flipped by the footer button.
	 */
	private boolean isCollect;//是否收藏
	private boolean isLove;//是否喜欢
	/**
	 * Set in initData from flag; picks the layout branch and decides whether a poster tap does
	 * anything.
	 */
	private boolean isMovie;// 是电影还是电视剧
	private String flag;// 电影还是电视剧的标识
	private Handler mHandler;//消息处理
	/**
	 * Read from the MainCacheUrl column in initData; a poster tap opens it only when it is not
	 * empty.
	 */
	private String showUrl;
	
	//电影部分
	private LinearLayout llMovie;// 电影显示区域
	private LinearLayout llTVPlay;// 电视剧显示区域
	//当前显示的内容
	private ImageView ivPic;//电影图片
	/**
	 * Visible only in the movie branch of initData.
	 */
	private ImageView ivToPlay;//播放按钮
	private TextView tvName;//电影名字
	private TextView tvTotalTime;//电影时间
	private TextView tvDirecter;//电影导演
	private TextView tvActor;//电影主角
	private TextView tvArea;//电影所在区域TextView
	private TextView tvType;//电影所属的类型
	private TextView tvShowTime;//电影年代
	private WebView wbInfo;// 简介显示区域
	//底部分布
	private ImageButton ibFootBack;
	private ImageButton ibFootLove;
	private ImageButton ibFootCollect;
	private ImageButton ibFootShare;
	
	//集数，详情， 相关
	private TextView tvTVPlayJuJi;
	private TextView tvTVPlayXiangQing;
	private TextView tvTVPlayAbout;
	private LinearLayout llTVPlayJuJi;
	private LinearLayout llTVPlayXiangQing;
	private LinearLayout llTVPlayAbout;
	//显示视图
	private ScrollView viewTVPlayOne;
	private WebView viewTVPlayTwo;
	private TextView viewTVPlayThree;	
	/**
	 * Receives mHandler and one button per slot in the series branch of initData.
	 */
	private MyAddButtonLayout mablTVPlayZ;
	private View loginZD; // 正在进行登录的阴影
	private ImageLoader mImageLoader; // 图片加载器
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_meizi_detail);
		initView();
		// initHandler must run before initData, which hands mHandler to the episode layout;
		// initView must come before both because they use the views it finds.
		initHandler();
		initListener();
		initData();
	}

	/**
	 * 初始化需要展示的内,容的视图
	 */
	private void initView() {
		// Records this screen in the global AppContext.fragmentFlag.
		AppContext.fragmentFlag = "TVPlayDetailActivity";
		loginZD = findViewById(R.id.view_layout_meizi_detail_zd);
		//简介
		wbInfo = (WebView) findViewById(R.id.wb_layout_meizi_detail_info);
		// Colour 0 is fully transparent ARGB, so the layout behind shows through the summary.
		wbInfo.setBackgroundColor(0);//WebView 背景透明效果       
		//标题
		tvName = (TextView) findViewById(R.id.tv_layout_meizi_detail_name);
		tvTotalTime = (TextView) findViewById(R.id.tv_layout_meizi_detail_totaltime);
		tvDirecter = (TextView) findViewById(R.id.tv_layout_meizi_detail_directer);
		tvActor = (TextView) findViewById(R.id.tv_layout_meizi_detail_actor);
		tvArea = (TextView) findViewById(R.id.tv_layout_meizi_detail_area);
		tvType = (TextView) findViewById(R.id.tv_layout_meizi_detail_type);
		tvShowTime = (TextView) findViewById(R.id.tv_layout_meizi_detail_showtime);
		//图标和播放按钮
		ivPic = (ImageView) findViewById(R.id.iv_layout_meizi_detail_pic);
		ivToPlay = (ImageView) findViewById(R.id.iv_layout_meizi_detail_play);
		//底部分布
		ibFootBack = (ImageButton) findViewById(R.id.layout_meizi_detail_foot_back);
		ibFootLove = (ImageButton) findViewById(R.id.layout_meizi_detail_foot_love);
		ibFootCollect = (ImageButton) findViewById(R.id.layout_meizi_detail_foot_collect);
		ibFootShare = (ImageButton) findViewById(R.id.layout_meizi_detail_foot_share);
		//按照种类分布
		llMovie = (LinearLayout) findViewById(R.id.ll_layout_meizi_detail_movie);
		llTVPlay = (LinearLayout) findViewById(R.id.ll_layout_meizi_detail_tvplay);
		llTVPlayJuJi = (LinearLayout) findViewById(R.id.ll_layout_meizi_detail_tvplay_juji);
		llTVPlayXiangQing = (LinearLayout) findViewById(R.id.ll_layout_meizi_detail_tvplay_xiangqing);
		llTVPlayAbout = (LinearLayout) findViewById(R.id.ll_layout_meizi_detail_tvplay_about);
		tvTVPlayJuJi = (TextView) findViewById(R.id.tv_layout_meizi_detail_tvplay_juji);
		tvTVPlayXiangQing = (TextView) findViewById(R.id.tv_layout_meizi_detail_tvplay_xiangqing);
		tvTVPlayAbout = (TextView) findViewById(R.id.tv_layout_meizi_detail_tvplay_about);
		//按照种类显示 
		viewTVPlayOne = (ScrollView) findViewById(R.id.view_layout_meizi_detail_tvplay_one);// 分集简介
		viewTVPlayTwo = (WebView) findViewById(R.id.view_layout_meizi_detail_tvplay_two);// 详情介绍
		viewTVPlayTwo.setBackgroundColor(0);//WebView 背景透明效果    
		viewTVPlayThree = (TextView) findViewById(R.id.view_layout_meizi_detail_tvplay_three);
		//底部显示其中一种
		viewTVPlayOne.setVisibility(View.VISIBLE);
		// Tab one starts visible, the same state that tvPlayChangeView(0) produces.
		viewTVPlayTwo.setVisibility(View.GONE);
		viewTVPlayThree.setVisibility(View.GONE);
		//具体集数的选择
		mablTVPlayZ = (MyAddButtonLayout) findViewById(R.id.mabl_layout_meizi_detail_tvplay_z);
		//初始化加载器
		mImageLoader = new ImageLoader(this);
	}

	/**
	 * 初始化处理程序
	 */
	private void initHandler() {
		// Given to mablTVPlayZ in initData; for what 9999 it expects msg.obj to be a String
		// episode number and toasts "播放第N集".
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 9999:
					String num=(String) msg.obj;
					ToastUtils.showShort(VideoDetailActivity.this, "播放第"+num+"集");
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * 初始化程序监听事件
	 */
	private void initListener() {
		ibFootBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ibFootLove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each tap flips isLove and swaps the icon; the view tag mirrors the state as 1
				// when loved and 0 otherwise.
				if (isLove) {
					ibFootLove.setImageResource(R.drawable.icon_r35_c19_s1);
					ibFootLove.setTag(0);
					isLove = false;
				} else {
					ibFootLove.setImageResource(R.drawable.icon_r40_c19_s1);
					ibFootLove.setTag(1);
					isLove = true;
				}
			}
		});
		// Same toggle for collecting, except that a toast confirms only when turning it on, not
		// when removing it.
		ibFootCollect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isCollect) {
					ibFootCollect.setImageResource(R.drawable.icon_r35_c23_s1);
					ibFootCollect.setTag(0);
					isCollect = false;
				} else {
					ibFootCollect.setImageResource(R.drawable.icon_r39_c23_s1);
					ibFootCollect.setTag(1);
					isCollect = true;
					ToastUtils.showShort(VideoDetailActivity.this, getText(R.string.msg_add_collect_ok).toString());// 提示 收藏成功
				}
			}
		});
		ibFootShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String str = getString(R.string.fenvoza_url);
				String cotent = "@" + getString(R.string.fenvoza_client);
			}
		});
		// The three tab areas map to 0 for episodes, 1 for details and 2 for related, as
		// tvPlayChangeView expects.
		llTVPlayJuJi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				tvPlayChangeView(0);// 默认显示都集中显示
			}
		});
		llTVPlayXiangQing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				tvPlayChangeView(1);
			}
		});
		llTVPlayAbout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				tvPlayChangeView(2);
			}
		});
		ivPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only movies react to a poster tap; for a series the click does nothing.
				if(isMovie){
					// 交给系统中能打开该地址的应用播放
					if(StringUtil.isNotEmpty(showUrl)){
				        Uri uri = Uri.parse(showUrl);  
				        // ACTION_VIEW lets the system choose an app for the URL; if no app handles
				        // it, startActivity throws ActivityNotFoundException.
				        Intent it = new Intent(Intent.ACTION_VIEW, uri);  
				        startActivity(it);
					}else{
						ToastUtils.showShort(VideoDetailActivity.this, "路径为空");
					}
				}
			}
		});
	}

	/**
	 * 至查询切换按钮
	 * 
	 * @param flag
	 *            当前显示哪一位,0为集数选择,1为详情,2为相关
	 */
	private void tvPlayChangeView(int flag) {
		// Any value other than 0 or 1 falls into the last branch, so 2 or any other number shows
		// tab three. Each branch gives one tab white text on the tab drawable and the other two
		// deep black on transparent, then shows only the matching view.
		if (flag == 0) {
			tvTVPlayJuJi.setTextColor(getResources().getColor(R.color.white));
			tvTVPlayJuJi.setBackgroundResource(R.drawable.top_tab_list_comment);
			tvTVPlayXiangQing.setTextColor(getResources().getColor(R.color.deepblack));
			tvTVPlayXiangQing.setBackgroundColor(getResources().getColor(R.color.full_transparent));
			tvTVPlayAbout.setTextColor(getResources().getColor(R.color.deepblack));
			tvTVPlayAbout.setBackgroundColor(getResources().getColor(R.color.full_transparent));
			viewTVPlayOne.setVisibility(View.VISIBLE);
			viewTVPlayTwo.setVisibility(View.GONE);
			viewTVPlayThree.setVisibility(View.GONE);
		} else if (flag == 1) {
			tvTVPlayJuJi.setTextColor(getResources().getColor(R.color.deepblack));
			tvTVPlayJuJi.setBackgroundColor(getResources().getColor(R.color.full_transparent));
			tvTVPlayXiangQing.setTextColor(getResources().getColor(R.color.white));
			tvTVPlayXiangQing.setBackgroundResource(R.drawable.top_tab_list_comment);
			tvTVPlayAbout.setTextColor(getResources().getColor(R.color.deepblack));
			tvTVPlayAbout.setBackgroundColor(getResources().getColor(R.color.full_transparent));
			viewTVPlayOne.setVisibility(View.GONE);
			viewTVPlayTwo.setVisibility(View.VISIBLE);
			viewTVPlayThree.setVisibility(View.GONE);
		} else {
			tvTVPlayJuJi.setTextColor(getResources().getColor(R.color.deepblack));
			tvTVPlayJuJi.setBackgroundColor(getResources().getColor(R.color.full_transparent));
			tvTVPlayXiangQing.setTextColor(getResources().getColor(R.color.deepblack));
			tvTVPlayXiangQing.setBackgroundColor(getResources().getColor(R.color.full_transparent));
			tvTVPlayAbout.setTextColor(getResources().getColor(R.color.white));
			tvTVPlayAbout.setBackgroundResource(R.drawable.top_tab_list_comment);
			viewTVPlayOne.setVisibility(View.GONE);
			viewTVPlayTwo.setVisibility(View.GONE);
			viewTVPlayThree.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 数据初始化显示
	 */
	private void initData() {
		// Compared with "MOVIE".equals, so a missing extra (null) counts as a series.
		flag = getIntent().getStringExtra("flag");// 是电影还是电视剧 
		// Must be present: a missing "datarow" extra makes the getString calls below throw
		// NullPointerException.
		drVideo = (DataRow) getIntent().getSerializableExtra("datarow");
		//基本状态
		isLove=false;
		isCollect=false;
		//基本分支判断
		if ("MOVIE".equals(flag)) {
			isMovie = true;
		} else {
			isMovie = false;
		}
	    // The DataRow is read before any branch, so both layouts get the same name, time, cast and
	    // summary fields.
	    showUrl = drVideo.getString("MainCacheUrl");
		tvName.setText(drVideo.getString("MovieName"));
		// Appends the minutes unit to the raw RunTime text without checking it.
		tvTotalTime.setText(drVideo.getString("RunTime") + "分钟");
		tvShowTime.setText(drVideo.getString("Year"));
		tvActor.setText(drVideo.getString("Actor"));
		tvArea.setText(drVideo.getString("Area"));
		tvDirecter.setText(drVideo.getString("Director"));
		tvType.setText(drVideo.getString("dramatype"));
		//图标和文字简介等
		String logofile = drVideo.getString("poster");
		// With no poster the bundled default image is used; otherwise a thumbnail URL is derived
		// and loaded.
		if(StringUtil.isNull(logofile)){
			ivPic.setImageResource(R.drawable.video_default);
		}else{
			// Replaces every ".jpg" in the path, so "a/b.jpg" becomes "a/b_120x120.jpg"; a path
			// without ".jpg" is loaded unchanged.
			String thumbUrl = logofile.replace(".jpg", "_120x120.jpg");
			mImageLoader.DisplayImage(thumbUrl, ivPic,null,false,0);
		}
		// Eight &nbsp entities indent the first line of the summary text.
		String summaryShort = "&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp" + drVideo.getString("SummaryShort");// 简介
		// Wraps the text in a small HTML page whose style block sets justified 12px text; the same
		// page feeds whichever WebView the branch uses.
		String summary = "<style type=\"text/css\"> \n" + "body {text-align:justify; font-size: 12px; line-height: 18px}\n"
						+ "</style> \n"+"<body>"+"<font color='gray'>"+summaryShort+"</font>"+"</body> \n"; 
		//按照分支显示
		if (!isMovie) {
			// Series hide the play overlay and the movie block and show the tabbed block instead.
			ivToPlay.setVisibility(View.GONE);
			llMovie.setVisibility(View.GONE);
			llTVPlay.setVisibility(View.VISIBLE);
			mablTVPlayZ.setHandler(mHandler);
			// Parses the count column; a non-numeric value throws NumberFormatException.
			int total=Integer.parseInt(drVideo.getString("count"));
			// The loop runs to the rounded count, so a count of 12 adds 15 buttons labelled "1" to
			// "15", each also given 12 and 15.
			for (int i = 0; i < roundUpToMultipleOf5(total); i++) {
				mablTVPlayZ.addButton((i+1)+"", total, roundUpToMultipleOf5(total));
			}
			viewTVPlayTwo.setBackgroundColor(0);// 参数填0，透明       
			// Empty base and history URLs; the HTML string is loaded as UTF-8 text.
			viewTVPlayTwo.loadDataWithBaseURL("", summary, "text/html", "UTF-8", "");
			viewTVPlayThree.setText("相关");
		} else {
			ivToPlay.setVisibility(View.VISIBLE);
			llMovie.setVisibility(View.VISIBLE);
			llTVPlay.setVisibility(View.GONE);
			// Movies show the summary in wbInfo, and the series tabs stay hidden.
			wbInfo.loadDataWithBaseURL("", summary, "text/html", "UTF-8", "");
		}
	}

	/**
	 * 不小于x的最小的5的整数倍数
	 */
	private int roundUpToMultipleOf5(int x) {
		// Example: 12 % 5 is 2, so the result is 12 + 3 = 15; 10 returns 10 and 0 returns 0.
		if (x % 5 == 0) {
			return x;
		} else {
			// For negative x, Java's remainder is negative, so -3 gives -3 + (5 + 3) = 5.
			return x + (5 - (x % 5));
		}
	}

	private void back() {
		finish();
		// Called right after finish() so the close uses the no_move / right_out pair.
		overridePendingTransition(R.anim.no_move, R.anim.right_out);
	}

	@Override
	public void onBackPressed() {
		// The default onBackPressed already finishes the activity; back() then applies the custom
		// exit animation.
		super.onBackPressed();
		back();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
