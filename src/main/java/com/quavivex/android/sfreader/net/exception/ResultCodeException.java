/*
 * Carries the server's non-zero result code separately from the message, so callers can branch on
 * it, for example by comparing with CODE_NOT_ORDERED.
 */
package com.quavivex.android.sfreader.net.exception;

/**
 * 服务器返回了非 0 的结果码
 */
public class ResultCodeException extends Exception {

	private static final long serialVersionUID = 1L;

	/** 章节未订购（收费章节） */
	public static final String CODE_NOT_ORDERED = "2016";

	private final String resultCode;

	public ResultCodeException(String resultCode, String msg) {
		super(msg);
		this.resultCode = resultCode;
	}

	public String getResultCode() {
		return resultCode;
	}
}
