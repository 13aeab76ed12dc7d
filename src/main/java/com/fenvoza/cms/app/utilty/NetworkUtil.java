/*
 * HTTP GET helpers for the app's server, plus two queries about the device's network. Every text
 * request goes through getContent(Activity, String), which never returns null. On HTTP 200 it
 * returns the UTF-8 body; otherwise it returns NETWORK_ERROR followed by the status code or the
 * exception, which callers detect with contains. The RequestParams overloads only build the URL,
 * using toQuery. download streams to a file and reports success as a boolean. All calls block, so
 * callers run them on worker threads.
 */
package com.fenvoza.cms.app.utilty;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lidroid.xutils.http.RequestParams;
import com.fenvoza.cms.app.Constant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;

/**
 * 网络访问工具类
 * <p>
 * @Description 向CMS服务器发送GET请求，失败时返回含“网络异常”的文字
 */
public class NetworkUtil {

	/**
	 * ArticleActivity tests replies for this same text, so changing it changes how failures are
	 * detected there.
	 */
	private static final String NETWORK_ERROR = "网络异常";

	/**
	 * 请求接口：Constant.COMMAND_URL 加上依次编码的参数
	 */
	public static String getContent(Activity activity, RequestParams params) {
		return getContent(activity, Constant.COMMAND_URL + toQuery(params));
	}

	/**
	 * 请求视频接口：Constant.APP_BACKEN_URL_MEDIA + "/mobile?" 加上参数
	 */
	public static String getMediaContent(Activity activity, RequestParams params) {
		return getContent(activity, Constant.APP_BACKEN_URL_MEDIA + "/mobile?" + toQuery(params));
	}

	/**
	 * 按给出的地址请求，返回应答的文字
	 */
	public static String getContent(Activity activity, String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Connecting may take up to 10 seconds and each read up to 15 seconds; a timeout lands
			// in the catch below.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			// A 404, for example, returns "网络异常:404".
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return NETWORK_ERROR + ":" + conn.getResponseCode();
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			// The whole body is buffered in memory before it is decoded.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			// The exception's toString follows the prefix, so the text always contains
			// NETWORK_ERROR.
			return NETWORK_ERROR + ":" + e;
		} finally {
			if (conn != null) {
				// finally disconnects on every path, including the early return for a non-200
				// status.
				conn.disconnect();
			}
		}
	}

	/**
	 * 把地址的内容存入文件；取不到时删除文件，返回false
	 */
	public static boolean download(String url, File file) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// A non-200 status returns before the file is opened, so no file is created.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return false;
			}
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int count;
			while ((count = is.read(buffer)) > 0) {
				os.write(buffer, 0, count);
			}
			os.close();
			is.close();
			conn.disconnect();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure after the file is opened deletes the partial file.
			file.delete();
			return false;
		}
	}

	private static String toQuery(RequestParams params) {
		StringBuilder sb = new StringBuilder();
		try {
			// Each key and value is URL-encoded as UTF-8. Params a="x y" and b=null give
			// "a=x+y&b=".
			for (String[] param : params.getQueryStringParams()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(param[0], "UTF-8")).append('=');
				if (param[1] != null) {
					sb.append(URLEncoder.encode(param[1], "UTF-8"));
				}
			}
		} catch (Exception e) {
			// An encoding failure ends the loop, and the pairs built so far are returned.
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * 是否有可用的网络连接
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo is null when there is no active network, which counts as not
		// connected.
		return info != null && info.isConnected();
	}

	/**
	 * 本机的IPv4地址，没有时为null
	 */
	public static String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				for (Enumeration<InetAddress> addrs = en.nextElement().getInetAddresses(); addrs.hasMoreElements();) {
					InetAddress addr = addrs.nextElement();
					// Returns the first non-loopback IPv4 address in enumeration order; IPv6
					// addresses are skipped.
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
