/*
 * Sends form-encoded POSTs to the portal endpoint and plain GETs for other resources, and returns
 * each response body as bytes. Both methods build the base address through checkServerUrl and use
 * the same 15-second timeouts. Both accept only HTTP 200, wrap I/O failures in ServerErrException
 * and disconnect in a finally block. readAll drains and closes the response stream for both.
 */
package com.quavivex.android.sfreader.net;

import com.brarovan.httpsdk.util.NetUtil;
import com.quavivex.android.sfreader.net.exception.ServerErrException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 旧门户接口（portalapi）的 HTTP 连接：每个请求 POST 到 checkServerUrl()/portalapi/portalapi，
 * 头部 Action 指明接口名，参数为表单，应答为 XML
 */
public class HttpConnect {

	/** 门户服务器地址，经 NetUtil.mapUrl 换成可配置的本地服务器 */
	private static final String SERVER_URL = "http://203.0.113.1:8002";

	/**
	 * Appended to the mapped server address for every post call.
	 */
	public static final String PORTAL_PATH = "/portalapi/portalapi";

	/**
	 * In milliseconds, applied separately to connecting and to reading.
	 */
	private static final int TIMEOUT = 15000;

	public static String checkServerUrl() {
		// Recomputed on each call rather than cached.
		return NetUtil.mapUrl(SERVER_URL);
	}

	/**
	 * 调用一个门户接口，返回应答正文
	 */
	public static byte[] post(String action, Map<String, String> headers, Map<String, String> params) throws ServerErrException {
		// Null values are skipped and pairs are joined with &. For example, {contentId=12,
		// catalogId=null} becomes "contentId=12". Pair order follows the map's iteration order.
		StringBuilder body = new StringBuilder();
		try {
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					if (e.getValue() == null) {
						continue;
					}
					if (body.length() > 0) {
						body.append('&');
					}
					body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
				}
			}
		} catch (IOException e) {
			// URLEncoder.encode can throw UnsupportedEncodingException, which is an IOException.
			throw new ServerErrException("参数编码失败", e);
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(checkServerUrl() + PORTAL_PATH).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Action is set before the caller's headers, so a caller entry with the same name
			// replaces it. The same holds for Content-Type.
			conn.setRequestProperty("Action", action);
			if (headers != null) {
				for (Map.Entry<String, String> e : headers.entrySet()) {
					if (e.getValue() != null) {
						conn.setRequestProperty(e.getKey(), e.getValue());
					}
				}
			}
			OutputStream os = conn.getOutputStream();
			os.write(body.toString().getBytes("UTF-8"));
			// The body is written and the stream closed before the status is requested.
			os.close();
			int code = conn.getResponseCode();
			// Any non-200 status fails. This ServerErrException passes through the IOException
			// catch, and the finally block still disconnects.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new ServerErrException("服务器错误：" + code);
			}
			return readAll(conn.getInputStream());
		} catch (IOException e) {
			throw new ServerErrException("网络连接失败", e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 下载一个地址的全部内容（书中的图片等）；相对地址相对于门户服务器
	 */
	public static byte[] get(String url) throws ServerErrException {
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			// Relative paths get the server base address. "img/a.jpg" becomes base + "/img/a.jpg",
			// and "/img/a.jpg" gets no extra slash. url must be non-null.
			url = checkServerUrl() + (url.startsWith("/") ? "" : "/") + url;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(NetUtil.mapUrl(url)).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new ServerErrException("服务器错误：" + conn.getResponseCode());
			}
			return readAll(conn.getInputStream());
		} catch (IOException e) {
			throw new ServerErrException("网络连接失败", e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Reads in 8 KB chunks until read returns 0 or -1, and closes the stream even if a read
	 * throws.
	 */
	private static byte[] readAll(InputStream is) throws IOException {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = is.read(buf)) > 0) {
				bos.write(buf, 0, n);
			}
			return bos.toByteArray();
		} finally {
			is.close();
		}
	}
}
