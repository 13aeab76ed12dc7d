/*
 * Collects device, SIM, network and app details for the Activity it is built with, reading the
 * telephony, connectivity, package and window services. getSummary joins these getters into one
 * JSON string and caches it in a static map shared by all instances, so every later call in the
 * process gets the first summary built. getPhoneInfo gives a separate multi-line dump of raw
 * telephony values. The constructor must run first, since the instance getters read the
 * TelephonyManager and Activity it stores.
 */
package com.fenvoza.android.utilty;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import com.fenvoza.cms.app.utilty.NetworkUtil;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.utility.StringUtil;

import org.json.JSONObject;

/**
 * 设备信息及软件信息类
 * <p>
 * @Description 获取设备信息的方法
 */
public class DeviceInfo {

	/**
	 * Process-wide cache keyed by "DEVICEINFO"; because it is static, it outlives any one
	 * DeviceInfo or Activity.
	 */
	private static Mapx<String, String> mapx = new Mapx<String, String>();

	private TelephonyManager telephonyManager;

	/**
	 * Kept as an Activity rather than a plain Context because getResolution needs
	 * getWindowManager.
	 */
	private Activity context;

	public DeviceInfo(Activity context) {
		this.context = context;
		telephonyManager = (TelephonyManager) this.context
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getVersion() {
		return Build.VERSION.RELEASE;
	}

	public String getIMEI() {
		return telephonyManager.getDeviceId();
	}

	public String getApkVersion() {
		String version = "";
		PackageManager packageManager = context.getPackageManager();
		try {
			// Looks up the fixed package name shown, not the caller's own package; if that package
			// is not installed the exception is printed and an empty string is returned.
			PackageInfo packageInfo = packageManager.getPackageInfo(
					"com.fenvoza.cms.app", 0);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	public String getNativePhoneNumber() {
		return telephonyManager.getLine1Number();
	}

	public String getProvidersName() {
		String ProvidersName = "N/A";
		String IMSI;
		try {
			// A null subscriber id throws at startsWith and lands in the catch, leaving "N/A"; an
			// id matching none of the prefixes also keeps "N/A".
			IMSI = telephonyManager.getSubscriberId();
			if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
				ProvidersName = "中国移动";
			} else if (IMSI.startsWith("46001")) {
				ProvidersName = "中国联通";
			} else if (IMSI.startsWith("46003")) {
				ProvidersName = "中国电信";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ProvidersName;
	}

	public String getNetworkType() {
		String type = "N/A";
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// No active network gives "N/A", Wi-Fi gives "wifi", and any other type returns the
		// network's extra info string, which can be null.
		if (networkInfo != null) {
			if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				type = "wifi";
			} else {
				type = networkInfo.getExtraInfo();
			}
		}
		return type;
	}

	public String getResolution() {
		WindowManager windowManager = context.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		// Width then height joined by an asterisk, so 720 and 1280 give "720*1280".
		return String.valueOf(screenWidth) + "*" + String.valueOf(screenHeight);
	}

	public String getSummary() {
		// The summary is built only while the cache is empty; later calls return the stored string
		// even if the network or provider has changed since.
		String summary = mapx.getString("DEVICEINFO");
		if (StringUtil.isEmpty(summary)) {
			JSONObject obj = new JSONObject();
			try {
				obj.put("TerminalType", "android");
				obj.put("TerminalModel", getModel());
				obj.put("SysVersion", getVersion());
				obj.put("IMEI", getIMEI());
				obj.put("AppVersion", getApkVersion());
				obj.put("NetworkType", getNetworkType());
				obj.put("Provider", getProvidersName());
				obj.put("TelNumber", getNativePhoneNumber());
				obj.put("Resolution", getResolution());
				obj.put("IP", NetworkUtil.getLocalIpAddress());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A getter returning null leaves its key out, since JSONObject.put with a null value
			// removes the key; if a put throws, the keys added before it stay and this partial
			// object is still cached.
			summary = obj.toString();
			mapx.put("DEVICEINFO", summary);
		}
		return summary;
	}

	public String getPhoneInfo() {

		// Each entry begins with a newline, so the result starts with a line break before
		// DeviceId; values are concatenated as they are, so a null shows as "null".
		String str = "";
		str += "\nDeviceId(IMEI) = " + telephonyManager.getDeviceId();
		str += "\nDeviceSoftwareVersion = "
				+ telephonyManager.getDeviceSoftwareVersion();
		str += "\nLine1Number = " + telephonyManager.getLine1Number();
		str += "\nNetworkCountryIso = " + telephonyManager.getNetworkCountryIso();
		str += "\nNetworkOperator = " + telephonyManager.getNetworkOperator();
		str += "\nNetworkOperatorName = "
				+ telephonyManager.getNetworkOperatorName();
		str += "\nNetworkType = " + telephonyManager.getNetworkType();
		str += "\nPhoneType = " + telephonyManager.getPhoneType();
		str += "\nSimCountryIso = " + telephonyManager.getSimCountryIso();
		str += "\nSimOperator = " + telephonyManager.getSimOperator();
		str += "\nSimOperatorName = " + telephonyManager.getSimOperatorName();
		str += "\nSimSerialNumber = " + telephonyManager.getSimSerialNumber();
		str += "\nSimState = " + telephonyManager.getSimState();
		str += "\nSubscriberId(IMSI) = " + telephonyManager.getSubscriberId();
		str += "\nVoiceMailNumber = " + telephonyManager.getVoiceMailNumber();

		return str;
	}

}
