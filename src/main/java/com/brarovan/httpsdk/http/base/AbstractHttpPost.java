package com.brarovan.httpsdk.http.base;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.http.callback.ActionListener;
import com.brarovan.httpsdk.util.NetUtil;
import com.brarovan.httpsdk.util.Util;
import com.brarovan.httpsdk.util.norsavik.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import logic.util.AppConfig;

/**
 * One request to the server: POST of a UTF-8 form to SERVER_URL/actionName, answered to the
 * subclass. Runnable, so ZQThreadDispatcher runs it on a worker thread; doHttp() itself is
 * synchronous.
 */
public abstract class AbstractHttpPost implements Runnable {

	private static final String TAG = "ZQSW_HTTP";
	private static final String CID_KEY = "<CID_KEY>";
	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;

	protected Context context;
	protected ActionListener listener;
	protected String actionName;

	private boolean showSysNetErrorToast = true;
	private final HashMap<String, String> buriedPointHeaders = new LinkedHashMap<String, String>();

	protected AbstractHttpPost(Context context, String actionName, ActionListener listener) {
		this.context = context;
		this.actionName = actionName == null ? "" : actionName;
		this.listener = listener;
	}

	/** 请求头 */
	protected abstract void doRequestHeader(HashMap<String, String> header_map);

	public abstract void dispose();

	/** Form parameters of the request, in the order they are put. */
	protected abstract void collectParameters(HashMap<String, String> parameter_map);

	/** Hands the body of a 200 answer to the subclass. */
	protected abstract void handleResponse(HttpURLConnection connection, String body);

	/**
	 * SERVER_URL + "/" + actionName, with doubled slashes of the action name collapsed.
	 */
	protected String getUrl() {
		return ActionConstant.SERVER_URL + ("/" + actionName).replaceAll("/{2,}", "/");
	}

	@Override
	public void run() {
		doHttp();
	}

	/**
	 * Sends the request and parses the answer on the calling thread. Transport failures and
	 * non-200 answers go to listener.HTTPERROR (status, or -1 when no answer came).
	 */
	public void doHttp() {
		HttpURLConnection connection = null;
		try {
			HashMap<String, String> parameters = new LinkedHashMap<String, String>();
			collectParameters(parameters);
			HashMap<String, String> headers = new LinkedHashMap<String, String>();
			doRequestHeader(headers);
			headers.putAll(buriedPointHeaders);
			if (Util.isNotEmpty(ActionConstant.login_token)) {
				headers.put("user-account", ActionConstant.phone_number);
				headers.put("login-token", ActionConstant.login_token);
			}

			byte[] body = encodeForm(parameters).getBytes("UTF-8");
			String url = NetUtil.mapUrl(getUrl());
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			for (Map.Entry<String, String> header : headers.entrySet()) {
				if (Util.isNotEmpty(header.getKey()) && header.getValue() != null) {
					connection.setRequestProperty(header.getKey(), headerValue(header.getValue()));
				}
			}
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();

			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				println(actionName + " http status " + status);
				httpError(status);
				return;
			}
			String answer = readAll(connection.getInputStream());
			checkSingleSignOn(connection);
			try {
				handleResponse(connection, answer);
			} catch (RuntimeException e) {
				Log.e(TAG, actionName + " parse failed", e);
			}
		} catch (IOException e) {
			println(actionName + " " + e);
			httpError(-1);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
			dispose();
		}
	}

	/**
	 * Signature of a request: keyed with the login key, or the default key before login.
	 */
	protected String cid(String s) {
		return Base64.base64Encode(s, Util.isNotEmpty(ActionConstant.login_token) ? ActionConstant.login_token : CID_KEY, "UTF-8");
	}

	protected void println(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	/** 网络出错时不弹出默认提示 */
	protected void cancelShowSysNetErrorToast() {
		showSysNetErrorToast = false;
	}

	/**
	 * Where the request was made from (category and column), sent as request headers.
	 */
	public void BuriedPoint(int firstSortId, int secondSortId, int columnId) {
		buriedPointHeaders.put("buried_point", "firstSortId=" + firstSortId + "&secondSortId=" + secondSortId + "&columnId=" + columnId);
	}

	/** The page the request was made from, sent as a request header. */
	public void BuriedPoint_Banner(String fromTag) {
		if (fromTag != null) {
			buriedPointHeaders.put("buried_point_banner", fromTag);
		}
	}

	protected void httpError(int status) {
		if (showSysNetErrorToast && context != null) {
			final Context c = context.getApplicationContext() != null ? context.getApplicationContext() : context;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(c, "网络连接失败，请检查网络设置", Toast.LENGTH_SHORT).show();
				}
			});
		}
		if (listener != null) {
			listener.HTTPERROR(status);
		}
	}

	/**
	 * The server names, in the header "ase-login-time", the time the account logged in on another
	 * device; the main screen then shows the sign-off notice.
	 */
	private void checkSingleSignOn(HttpURLConnection connection) {
		String time = connection.getHeaderField("ase-login-time");
		if (Util.isEmpty(time) || context == null) {
			return;
		}
		try {
			Intent intent = new Intent("zqsw_exception_login_string");
			intent.putExtra("packageName", AppConfig.getPackageName());
			intent.putExtra("tag", actionName);
			intent.putExtra("ase_login_time", Long.parseLong(time.trim()));
			context.sendBroadcast(intent);
		} catch (NumberFormatException e) {
			println("bad ase-login-time " + time);
		}
	}

	private static String encodeForm(HashMap<String, String> parameters) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : parameters.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(entry.getKey() == null ? "" : entry.getKey(), "UTF-8"));
			sb.append('=');
			sb.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	/** Header values must stay printable ASCII: other characters are percent-encoded. */
	private static String headerValue(String value) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			if (ch >= 0x20 && ch < 0x7f) {
				sb.append(ch);
			} else {
				sb.append(URLEncoder.encode(String.valueOf(ch), "UTF-8"));
			}
		}
		return sb.toString();
	}

	protected static String readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			return new String(bytes.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}
}
