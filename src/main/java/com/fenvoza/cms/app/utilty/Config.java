/*
 * Thin wrappers over one private SharedPreferences file named by Constant.APP_PACKAGE. Reads
 * return null or false for a missing key. Writes use commit, which writes synchronously; its
 * success result is ignored.
 */
package com.fenvoza.cms.app.utilty;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvoza.cms.app.Constant;

/**
 * The app's settings, kept in its shared preferences.
 */
public class Config {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(Constant.APP_PACKAGE, Context.MODE_PRIVATE);
	}

	public static String getStringValue(Context context, String key) {
		return prefs(context).getString(key, null);
	}

	public static void setStringValue(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	public static boolean getBooleanValue(Context context, String key) {
		return prefs(context).getBoolean(key, false);
	}

	public static void setBooleanValue(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}
}
