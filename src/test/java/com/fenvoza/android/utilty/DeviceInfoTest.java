/*
 * Robolectric tests of DeviceInfo against a real Activity. The first checks each field of the JSON
 * summary against DeviceInfo's own getters. It also checks that a second instance returns
 * identical text after the connection changes. The second feeds subscriber IDs through the
 * carrier-name lookup and switches the active network to check the reported type. Both use the
 * shadows of the system services, so no device state is needed.
 */
package com.fenvoza.android.utilty;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.fenvoza.cms.app.utilty.NetworkUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

	/**
	 * JUnit makes a new instance per test method, so each test gets its own started Activity.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void summaryIsTheDeviceJsonTheSameOnASecondCall() throws Exception {
		String summary = new DeviceInfo(activity).getSummary();
		JSONObject obj = new JSONObject(summary);
		assertEquals("android", obj.getString("TerminalType"));
		assertEquals(DeviceInfo.getModel(), obj.getString("TerminalModel"));
		assertEquals(DeviceInfo.getVersion(), obj.getString("SysVersion"));
		assertEquals(new DeviceInfo(activity).getResolution(), obj.getString("Resolution"));
		// String.valueOf turns a null address into "null", and optString falls back to "null". The
		// assertion therefore holds whether the summary omits the IP key or stores the text "null"
		// when no address is found.
		assertEquals(String.valueOf(NetworkUtil.getLocalIpAddress()), obj.optString("IP", "null"));
		// Built once: a later change of connection leaves it as it was.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
						NetworkInfo.State.CONNECTED));
		assertEquals(summary, new DeviceInfo(activity).getSummary());
	}

	@Test
	public void providerFollowsTheImsiPrefixAndNetworkTypeTheConnection() {
		TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		DeviceInfo info = new DeviceInfo(activity);
		// Each pair is a subscriber ID and the expected name. An unlisted prefix and a null ID
		// both expect N/A.
		String[][] cases = { { "460020123456789", "中国移动" }, { "460011234567890", "中国联通" },
				{ "460031234567890", "中国电信" }, { "310260000000000", "N/A" }, { null, "N/A" } };
		for (String[] c : cases) {
			shadowOf(telephony).setSubscriberId(c[0]);
			// The subscriber ID is the assertion message, so a failure names the case that broke.
			assertEquals(c[0], c[1], info.getProvidersName());
		}
		// The same DeviceInfo is reused, so network type is read fresh on each call rather than
		// fixed at construction.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals("wifi", info.getNetworkType());
		// With no active network the type falls back to N/A, as the unknown provider does.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertEquals("N/A", info.getNetworkType());
	}
}
