/*
 * Holds process-wide state as static fields that other screens read and write directly. onCreate
 * resets the flags, allocates the two column-id lists, records the screen size in pixels and
 * stores this instance, so getContext can hand out the application context afterwards.
 */
package com.fenvoza.cms.app;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;

import com.fenvoza.android.widget.TopLineListView;

import java.util.ArrayList;

public class AppContext extends Application {
	public static String userName = "Android";

	public static boolean isLogin;
	public static String USERNAME_DEFAULT = "demo_user";
	public static String USERPASSWORD_DEFAULT = "USER_PASSWORD_PLACEHOLDER";

	// 缓存左边栏目的各项id值
	public static ArrayList<String> leftAllList;
	public static ArrayList<String> leftRealList;
	public static boolean leftReady;

	// 设置正文内容的字体
	public static int articleBodyFont = 3;

	public static int decodePicFlag;
	// 保存各个ListView内容的缓存
	public static TopLineListView listViewForTopLine;

	public static boolean useAlphaForLoadPic;
	public static int logofileOrPicsFlag;
	public static String fragmentFlag;
	public static String rankFragmentChildFlag = "BAN";
	public static String favouriteFragmentChildFlag = "BAN";

	private static AppContext MY_SELF;
	public static int pullDownStatus;

	public static boolean isDYEdit;

	public static Handler rightHandler;

	@Override
	public void onCreate() {
		Log.i("info", "application create");
		super.onCreate();
		pullDownStatus = -1;
		decodePicFlag = 0;
		logofileOrPicsFlag = -1;
		fragmentFlag = Constant.FLAG_NEWS_TOPLINE;
		isLogin = false;
		isDYEdit = false;
		leftReady = true;
		useAlphaForLoadPic = true;
		leftAllList = new ArrayList<String>();
		leftRealList = new ArrayList<String>();

		// SCREEN_WIDTH and SCREEN_HEIGHT stay 0 until this line runs, so code that reads them
		// before the application is created gets zero sizes.
		DisplayMetrics dm = this.getApplicationContext().getResources().getDisplayMetrics();
		SCREEN_WIDTH = dm.widthPixels;
		SCREEN_HEIGHT = dm.heightPixels;

		// Set last in onCreate; before this point getContext returns null.
		MY_SELF = this;

	}

	public static int SCREEN_WIDTH;
	public static int SCREEN_HEIGHT;

	/**
	 * Returns null when onCreate has not run yet, so callers must handle a missing context.
	 */
	public static Context getContext() {
		return MY_SELF == null ? null : MY_SELF.getApplicationContext();
	}

}
