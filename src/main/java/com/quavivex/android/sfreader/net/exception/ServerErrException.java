/*
 * Checked failure for transport or parse errors. The two-argument form keeps the underlying cause.
 */
package com.quavivex.android.sfreader.net.exception;

/**
 * 网络或服务器错误（连不上、非 200、应答无法解析）
 */
public class ServerErrException extends Exception {

	private static final long serialVersionUID = 1L;

	public ServerErrException(String msg) {
		super(msg);
	}

	public ServerErrException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
