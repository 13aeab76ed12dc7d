package com.fenvoza.cms.app.utilty;

import android.app.Activity;
import android.content.Context;

import com.lidroid.xutils.http.RequestParams;

public class NetworkUtil {
	// TODO(issue 4)
	public static String getContent(Activity activity, RequestParams params) {
		return "网络异常";
	}

	public static String getMediaContent(Activity activity, RequestParams params) {
		return "网络异常";
	}

	public static String getContent(Activity activity, String url) {
		return "网络异常";
	}

	public static boolean isNetworkConnected(Context context) {
		return false;
	}

	public static String getLocalIpAddress() {
		return null;
	}
}
