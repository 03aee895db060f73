/*
 * Keeps one shared instance that reads a default start URL from the app manifest's meta-data and
 * opens WebviewActivity with either a given redirect URL or that default. It then finishes the
 * calling activity. init always rebuilds the instance, while getInstance builds it only when none
 * exists yet. Private helpers get a device identifier from the telephony device ID, falling back
 * to the Wi-Fi MAC address.
 */
package com.pritalio.dev.my.mobile.jofile.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.pritalio.dev.my.mobile.jofile.browser.WebviewActivity;
import com.pritalio.dev.my.mobile.jofile.log.Dlog;

public class AppBizManager {
	public static final String KEY_REDIRECT_URL = "KEY_REDIRECT_URL";

	private static AppBizManager instance;
	/**
	 * Static and set by every constructor call, so the most recent init or first getInstance
	 * decides the URL for all callers.
	 */
	private static String defaultUrl;

	private AppBizManager(Context context) {
		try {
			Dlog.d("url", "초기");
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// If the package has no meta-data bundle, the exception is caught and the fallback URL
			// is used; if the bundle exists but lacks the key, getString yields null.
			defaultUrl = ai.metaData.getString("appbiz_default_url");
		} catch (Exception e) {
			defaultUrl = "about:link";
			e.printStackTrace();
		}
	}

	/**
	 * Replaces any existing instance and reads the manifest value again.
	 */
	public static void init(Context context) {
		instance = new AppBizManager(context);
	}

	public static boolean isInit() {
		return instance != null;
	}

	/**
	 * Builds the instance only on the first call, so the context passed later is ignored.
	 */
	public static AppBizManager getInstance(Context context) {
		if (instance == null) {
			instance = new AppBizManager(context);
		}
		return instance;
	}

	/**
	 * A null or empty redirectUrl selects defaultUrl. In both branches the caller is finished
	 * after the start, so it leaves the back stack.
	 */
	public void startMainActivity(Activity activity, String redirectUrl) {
		if (TextUtils.isEmpty(redirectUrl) == false) {
			Intent i = new Intent(activity, WebviewActivity.class);
			i.putExtra(WebviewActivity.KEY_URL, redirectUrl);
			activity.startActivity(i);
			activity.finish();
		} else {
			Intent i = new Intent(activity, WebviewActivity.class);
			i.putExtra(WebviewActivity.KEY_URL, defaultUrl);
			activity.startActivity(i);
			activity.finish();
		}
	}

	public interface AppBizInterface {
		public void onResult(boolean result, Object object);
	}

	public static final String EXTRA_PUSH_URL = "url";
	public static final String EXTRA_PUSH_TITLE = "title";
	public static final String EXTRA_PUSH_MSG = "msg";
	public static final String EXTRA_PUSH_TOAST = "toast";
	public static final String EXTRA_PUSH_TOAST_GRAVITY = "toast_gravity";

	private static String udid;

	/**
	 * getDeviceId maps empty to "", so the MAC fallback runs whenever the telephony ID is absent.
	 */
	private String getUdid(Context c) {
		String sUdid = getDeviceId(c);

		if (TextUtils.isEmpty(sUdid) == true) {
			sUdid = getMACAddress(c);
		}

		return sUdid;
	}

	private String getDeviceId(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = telephonyManager.getDeviceId();

		if (TextUtils.isEmpty(deviceId) == true) {
			deviceId = "";
		}

		return deviceId;
	}

	private String getMACAddress(Context context) {
		boolean b_enable = false;

		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wm.getConnectionInfo();
		String sUdid = wifiInfo.getMacAddress();

		if (b_enable == true) {
			wm.setWifiEnabled(false);
		}

		return sUdid;
	}
}
