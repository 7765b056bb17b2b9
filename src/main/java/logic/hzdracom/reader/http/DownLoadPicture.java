/*
 * Opens an HTTP stream for an image address after passing the address through NetUtil.mapUrl, with
 * a 10 second connect timeout and a 20 second read timeout.
 */
package logic.hzdracom.reader.http;

import com.brarovan.httpsdk.util.NetUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络图片下载
 */
public class DownLoadPicture {

	/**
	 * 打开图片地址的输入流，调用方读完后关闭；地址无效、连接失败或服务器未返回200时为null
	 */
	public static InputStream getInputStream(String url) {
		if (url == null || url.length() == 0) {
			return null;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(NetUtil.mapUrl(url)).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setDoInput(true);
			// getResponseCode sends the request; a non-200 answer disconnects and returns null,
			// and any exception also yields null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return null;
			}
			return conn.getInputStream();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
