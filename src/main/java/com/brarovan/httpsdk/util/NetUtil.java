package com.brarovan.httpsdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Network state and the address setting of the server.
 */
public class NetUtil {

	public static final int NET_NONE = 0;
	public static final int NET_WIFI = 1;
	public static final int NET_MOBILE = 2;
	/** 移动网络且经由 WAP 代理（如 ctwap） */
	public static final int NET_MOBILE_WAP = 3;

	/** System property naming the server that replaces the fixed 203.0.113.x addresses. */
	public static final String SERVER_PROPERTY = "zqsw.server";
	public static final String DEFAULT_SERVER = "http://127.0.0.1:8002";

	private static final Pattern FIXED_HOST = Pattern.compile("^https?://203\\.0\\.113\\.\\d{1,3}(:\\d+)?", Pattern.CASE_INSENSITIVE);

	/**
	 * Replaces a leading "http://203.0.113.n[:port]" by the server set in the system property
	 * "zqsw.server" (default http://127.0.0.1:8002); other addresses are returned unchanged.
	 */
	public static String mapUrl(String url) {
		if (url == null) {
			return null;
		}
		Matcher m = FIXED_HOST.matcher(url);
		if (!m.find()) {
			return url;
		}
		String server = System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
		while (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		return server + url.substring(m.end());
	}

	public static String getImsi(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imsi = tm == null ? null : tm.getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (Exception e) {
			// 没有读取手机状态的权限
			return "";
		}
	}

	/**
	 * 0 no network, 1 WIFI, 2 mobile, 3 mobile through a WAP proxy.
	 */
	public static int getNetType(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		if (info == null || !info.isConnected()) {
			return NET_NONE;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return NET_WIFI;
		}
		String extra = info.getExtraInfo();
		if (extra != null && extra.toLowerCase().contains("wap")) {
			return NET_MOBILE_WAP;
		}
		return NET_MOBILE;
	}

	/**
	 * 1 when the SIM belongs to China Telecom, otherwise 0.
	 */
	public static int isChinaTelecom(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String operator = tm == null ? null : tm.getSimOperator();
			if ("46003".equals(operator) || "46005".equals(operator) || "46011".equals(operator)) {
				return 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		if (context == null) {
			return null;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
