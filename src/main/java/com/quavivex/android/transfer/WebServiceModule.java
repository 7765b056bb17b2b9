/*
 * Runs a small HTTP server on the phone, so a browser on the same network can upload files through
 * a multipart form, list them and delete them. onCreate starts a background thread that binds the
 * first free port from 12345 to 12354, reports the address and hands each accepted connection to
 * its own thread. onDestroy clears the running flag and closes the socket to end the accept loop.
 * Each connection serves one request and is then closed, and every subclass callback is posted to
 * the main-thread Handler.
 */
package com.quavivex.android.transfer;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.quavivex.android.transfer.util.Constants;
import com.quavivex.android.transfer.util.SaverUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 无线传书的网页服务：同一 Wi-Fi 下的电脑用浏览器打开 http://手机IP:端口/，
 * 可把文件上传到 Constants.UPLOAD_DIR，或删除已上传的文件。各事件在主线程回调。
 */
public abstract class WebServiceModule {

	/**
	 * The base port; if it is taken, up to ten consecutive ports are tried.
	 */
	public static final int PORT = 12345;

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Volatile because the server thread writes it and the caller of onDestroy closes it.
	 */
	private volatile ServerSocket mServerSocket;
	/**
	 * Read by the accept loop and again after binding, so an onDestroy call made before the bind
	 * finishes still shuts the server down.
	 */
	private volatile boolean mRunning;

	public WebServiceModule(Context context) {
		// Only the application context is kept, because the server threads can outlive the caller.
		mContext = context.getApplicationContext();
	}

	protected abstract void onServiceStarted(String ip);

	protected abstract void onServiceStopped();

	protected abstract void onComputerConnected();

	protected abstract void onFileAdded(String fileName);

	protected abstract void onFileDeleted(String fileName);

	protected abstract void onFileUpload(String fileName, int percent);

	protected abstract void onFileUploadError(String fileName, String error);

	/**
	 * 启动服务
	 */
	public void onCreate(Bundle savedInstanceState) {
		mRunning = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				ServerSocket server = null;
				// Tries 12345, 12346 and so on up to 12354, and stops at the first port that
				// binds. If all ten fail, server stays null.
				for (int port = PORT; port < PORT + 10 && server == null; port++) {
					try {
						server = new ServerSocket(port);
					} catch (IOException e) {
						server = null;
					}
				}
				// Stored before the running check, so an onDestroy call made after this point can
				// close it.
				mServerSocket = server;
				// Either no port could be bound or onDestroy has already run: whatever was opened
				// is closed and a stop is reported.
				if (server == null || !mRunning) {
					closeQuietly(server);
					post(new Runnable() {
						@Override
						public void run() {
							onServiceStopped();
						}
					});
					return;
				}
				// Built once from the port actually bound, which may be 12346 or higher if 12345
				// was taken.
				final String address = "http://" + getLocalIp() + ":" + server.getLocalPort();
				post(new Runnable() {
					@Override
					public void run() {
						onServiceStarted(address);
					}
				});
				// accept blocks. Closing the socket in onDestroy makes it throw, and that ends the
				// loop.
				while (mRunning) {
					try {
						final Socket socket = server.accept();
						// One thread per connection, so a long upload does not hold up other
						// requests.
						new Thread(new Runnable() {
							@Override
							public void run() {
								handle(socket);
							}
						}).start();
					} catch (IOException e) {
						break;
					}
				}
			}
		}).start();
	}

	/**
	 * 停止服务
	 */
	public void onDestroy() {
		// Clearing the flag before closing covers both cases: a thread still binding sees the flag
		// at its check, and a thread blocked in accept is woken by the close.
		mRunning = false;
		closeQuietly(mServerSocket);
		mServerSocket = null;
		post(new Runnable() {
			@Override
			public void run() {
				onServiceStopped();
			}
		});
	}

	private void post(Runnable r) {
		mHandler.post(r);
	}

	private String getLocalIp() {
		try {
			WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
			// A value of 0 means no Wi-Fi address is available, so the interface scan below is
			// tried instead.
			int ip = wifi != null ? wifi.getConnectionInfo().getIpAddress() : 0;
			if (ip != 0) {
				// WifiManager packs the address with the first octet in the lowest byte, so
				// 0x0101A8C0 reads as 192.168.1.1.
				return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
			}
			// Fallback: the first non-loopback IPv4 address of any interface, in enumeration
			// order.
			Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
			while (nis != null && nis.hasMoreElements()) {
				Enumeration<InetAddress> addrs = nis.nextElement().getInetAddresses();
				while (addrs.hasMoreElements()) {
					InetAddress a = addrs.nextElement();
					if (a instanceof Inet4Address && !a.isLoopbackAddress()) {
						return a.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			// 取不到时用本机地址
		}
		// Reached when nothing is found or a lookup throws.
		return "127.0.0.1";
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}

	// ---------------------------------------------------------------- HTTP

	private static String readLine(InputStream in) throws IOException {
		// Reads one line byte by byte, so everything after it stays unread for the body. LF ends
		// the line, and CR bytes are dropped wherever they occur.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1) {
			if (b == '\n') {
				break;
			}
			if (b != '\r') {
				bos.write(b);
			}
		}
		// Returns null only at end of stream with nothing read; a last line without LF is still
		// returned.
		if (b == -1 && bos.size() == 0) {
			return null;
		}
		// Decoded as UTF-8 only after the whole line is collected, so multibyte characters are
		// never split.
		return new String(bos.toByteArray(), "UTF-8");
	}

	private void handle(Socket socket) {
		try {
			InputStream in = new BufferedInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			String requestLine = readLine(in);
			if (requestLine == null) {
				return;
			}
			Map<String, String> headers = new HashMap<String, String>();
			String line;
			// Headers run until the first blank line. Names are lower-cased, so lookups such as
			// "content-type" match whatever casing the browser sends.
			while ((line = readLine(in)) != null && line.length() > 0) {
				int colon = line.indexOf(':');
				if (colon > 0) {
					headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
				}
			}
			// The request line has the form "METHOD PATH VERSION"; a line without a space gets the
			// path "/".
			String[] parts = requestLine.split(" ");
			String method = parts[0];
			String path = parts.length > 1 ? parts[1] : "/";
			// Upload and delete both answer with a 303 to "/", so the browser reloads the file
			// list with a GET.
			if ("POST".equals(method) && path.startsWith("/upload")) {
				receiveUpload(in, headers);
				redirect(out);
			} else if ("GET".equals(method) && path.startsWith("/delete")) {
				// q must be above 0, and the value runs to the end of the path:
				// "/delete?name=a%20b.txt" deletes "a b.txt".
				int q = path.indexOf("name=");
				if (q > 0) {
					try {
						deleteFile(URLDecoder.decode(path.substring(q + 5), "UTF-8"));
					} catch (IllegalArgumentException e) {
						// 名称编码有误
					}
				}
				redirect(out);
			} else if ("GET".equals(method) && (path.equals("/") || path.startsWith("/?") || path.startsWith("/index"))) {
				post(new Runnable() {
					@Override
					public void run() {
						onComputerConnected();
					}
				});
				// The page is measured after UTF-8 encoding, which is what Content-Length needs.
				respond(out, "200 OK", "text/html; charset=utf-8", indexPage().getBytes("UTF-8"));
			} else {
				respond(out, "404 Not Found", "text/plain; charset=utf-8", "Not Found".getBytes("UTF-8"));
			}
		} catch (IOException e) {
			// 连接中断
		} finally {
			// Every response sends Connection: close, and the socket is closed here whatever
			// happened.
			closeQuietly(socket);
		}
	}

	private static void respond(OutputStream out, String status, String type, byte[] body) throws IOException {
		// Content-Length is the byte count of the encoded body, not its character count.
		out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n")
				.getBytes("UTF-8"));
		out.write(body);
		out.flush();
	}

	private static void redirect(OutputStream out) throws IOException {
		out.write("HTTP/1.1 303 See Other\r\nLocation: /\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("UTF-8"));
		out.flush();
	}

	private static String escape(String s) {
		// The ampersand is replaced first, so the entities added by the later replacements are not
		// escaped a second time.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private String indexPage() throws IOException {
		StringBuilder sb = new StringBuilder();
		sb.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>无线传书</title></head><body>");
		sb.append("<h3>无线传书</h3><p>选择电脑上的 txt、epub 文件上传到手机书架</p>");
		sb.append("<form method=\"post\" action=\"/upload\" enctype=\"multipart/form-data\" accept-charset=\"utf-8\">");
		sb.append("<input type=\"file\" name=\"file\" multiple> <input type=\"submit\" value=\"上传\"></form><h4>已上传的文件</h4><ul>");
		// Lists plain files only; a null or missing directory gives an empty list.
		File[] files = Constants.UPLOAD_DIR != null ? new File(Constants.UPLOAD_DIR).listFiles() : null;
		if (files != null) {
			for (File f : files) {
				if (f.isFile()) {
					// The name is HTML-escaped for display and URL-encoded for the link, which
					// handle decodes again with URLDecoder.
					sb.append("<li>").append(escape(f.getName())).append(" <a href=\"/delete?name=")
							.append(URLEncoder.encode(f.getName(), "UTF-8")).append("\">删除</a></li>");
				}
			}
		}
		sb.append("</ul></body></html>");
		return sb.toString();
	}

	private void deleteFile(final String name) {
		File f = SaverUtil.getSingleton(mContext).getSaveFile(name);
		// The callback fires only when the file existed and was removed; otherwise nothing is
		// reported.
		if (f != null && f.isFile() && f.delete()) {
			post(new Runnable() {
				@Override
				public void run() {
					onFileDeleted(name);
				}
			});
		}
	}

	/**
	 * 读 multipart/form-data 的各个文件部分并保存，报告进度
	 */
	private void receiveUpload(InputStream rawIn, Map<String, String> headers) throws IOException {
		String type = headers.get("content-type");
		// The boundary comes from the Content-Type header. Without one, the body is left unread
		// and the request is simply redirected.
		int bi = type != null ? type.indexOf("boundary=") : -1;
		if (bi < 0) {
			return;
		}
		// Quotes and anything after a semicolon are stripped, so boundary="abc"; x=1 becomes abc.
		String boundary = type.substring(bi + 9).replace("\"", "").trim();
		int semicolon = boundary.indexOf(';');
		if (semicolon > 0) {
			boundary = boundary.substring(0, semicolon);
		}
		// Content-Length drives the percentages. If it is missing or malformed, the value stays -1
		// and no progress is reported.
		long total = -1;
		try {
			total = Long.parseLong(headers.get("content-length"));
		} catch (RuntimeException e) {
			total = -1;
		}
		// A one-element array lets CountingStream and copyUntil share the running byte count.
		final long[] count = new long[1];
		InputStream in = new CountingStream(rawIn, count);
		// Each part's data ends at CRLF followed by "--" and the boundary, so the CRLF before a
		// boundary never becomes part of the file.
		byte[] delim = ("\r\n--" + boundary).getBytes("UTF-8");
		// The body must open with the boundary line; otherwise nothing is saved.
		String first = readLine(in);
		if (first == null || !first.startsWith("--" + boundary)) {
			return;
		}
		while (true) {
			String fileName = null;
			String line;
			// Part headers end at a blank line. Only the filename in Content-Disposition is used,
			// so a part without one is read through and discarded.
			while ((line = readLine(in)) != null && line.length() > 0) {
				if (line.toLowerCase(Locale.US).startsWith("content-disposition")) {
					int fi = line.indexOf("filename=\"");
					int fe = fi >= 0 ? line.indexOf('"', fi + 10) : -1;
					if (fe >= 0) {
						fileName = line.substring(fi + 10, fe);
					}
				}
			}
			// End of stream inside the part headers stops the upload without reporting anything.
			if (line == null) {
				return;
			}
			File target = TextUtils.isEmpty(fileName) ? null : SaverUtil.getSingleton(mContext).getSaveFile(fileName);
			final String name = target != null ? target.getName() : fileName;
			OutputStream os = null;
			File tmp = null;
			if (target != null) {
				// Data goes to a ".part" file next to the target and is renamed only after the
				// closing delimiter is found, so an interrupted upload leaves any existing file
				// untouched.
				tmp = new File(target.getPath() + ".part");
				os = new FileOutputStream(tmp);
			}
			boolean found;
			try {
				// With no target, os is null, and copyUntil still consumes the part so the next
				// one can be read.
				found = copyUntil(in, os, delim, name, count, total);
			} catch (IOException e) {
				found = false;
			} finally {
				closeQuietly(os);
			}
			// A missing delimiter means the stream ended or failed in the middle of a part. The
			// partial file is deleted and the whole request stops.
			if (!found) {
				if (tmp != null) {
					tmp.delete();
					post(new Runnable() {
						@Override
						public void run() {
							onFileUploadError(name, "上传中断");
						}
					});
				}
				return;
			}
			if (tmp != null) {
				// An existing file with the same name is deleted first so the rename can succeed.
				// If either step fails, the temporary file is dropped and a save error is
				// reported.
				if ((!target.exists() || target.delete()) && tmp.renameTo(target)) {
					post(new Runnable() {
						@Override
						public void run() {
							onFileAdded(name);
						}
					});
				} else {
					tmp.delete();
					post(new Runnable() {
						@Override
						public void run() {
							onFileUploadError(name, "保存失败");
						}
					});
				}
			} else if (!TextUtils.isEmpty(fileName)) {
				post(new Runnable() {
					@Override
					public void run() {
						onFileUploadError(name, "文件名无效");
					}
				});
			}
			// After the delimiter comes either "--" for the last part or CRLF before the next
			// part's headers.
			int b1 = in.read();
			int b2 = in.read();
			if (b1 == '-' && b2 == '-') {
				return;
			}
		}
	}

	/**
	 * 把数据写到 out（可为 null），直到遇见 delim；返回是否找到 delim
	 */
	private boolean copyUntil(InputStream in, OutputStream out, byte[] delim, final String name, long[] count, long total) throws IOException {
		// Builds the Knuth-Morris-Pratt prefix table: fail[i] is the length of the longest proper
		// prefix of delim that also ends at position i.
		int[] fail = new int[delim.length];
		for (int i = 1, k = 0; i < delim.length; i++) {
			while (k > 0 && delim[i] != delim[k]) {
				k = fail[k - 1];
			}
			if (delim[i] == delim[k]) {
				k++;
			}
			fail[i] = k;
		}
		// Output is staged in an 8 KB buffer and written in chunks. Bytes that match delim are
		// held back until the match fails or completes.
		ByteArrayOutputStream buf = new ByteArrayOutputStream(8192);
		int j = 0;
		int lastPercent = -1;
		int b;
		while ((b = in.read()) != -1) {
			// On a mismatch after j matched bytes, the j - fail[j-1] leading bytes that can no
			// longer start a match are written out from delim itself, since they equal its prefix.
			// Matching then continues with the shorter prefix.
			while (j > 0 && b != (delim[j] & 0xFF)) {
				int k = fail[j - 1];
				buf.write(delim, 0, j - k);
				j = k;
			}
			// The & 0xFF compares as unsigned, because read returns 0 to 255 while byte values
			// above 127 are negative.
			if (b == (delim[j] & 0xFF)) {
				j++;
				if (j == delim.length) {
					if (out != null) {
						buf.writeTo(out);
					}
					// Returning at the full match leaves the stream just after the boundary, where
					// receiveUpload checks for "--".
					return true;
				}
			} else {
				buf.write(b);
			}
			if (buf.size() >= 8192) {
				if (out != null) {
					buf.writeTo(out);
				}
				buf.reset();
				if (total > 0 && name != null) {
					// The count includes headers already read and is capped at 99, so 100 is never
					// reported before the file is saved. Reading 512,000 of 1,024,000 bytes gives
					// 50.
					final int percent = (int) Math.min(99, count[0] * 100 / total);
					// Posted only when the percentage changes, not for every 8 KB chunk.
					if (percent != lastPercent) {
						lastPercent = percent;
						post(new Runnable() {
							@Override
							public void run() {
								onFileUpload(name, percent);
							}
						});
					}
				}
			}
		}
		// The stream ended before the delimiter was found.
		return false;
	}

	/**
	 * Counts each byte returned by read into the shared array. Only the single-byte read is
	 * overridden, and the bulk reads inherited from InputStream call it once per byte, so every
	 * byte is counted.
	 */
	private static class CountingStream extends InputStream {
		private final InputStream mIn;
		private final long[] mCount;

		CountingStream(InputStream in, long[] count) {
			mIn = in;
			mCount = count;
		}

		@Override
		public int read() throws IOException {
			int b = mIn.read();
			// The -1 at end of stream is passed through without being counted.
			if (b >= 0) {
				mCount[0]++;
			}
			return b;
		}
	}
}
