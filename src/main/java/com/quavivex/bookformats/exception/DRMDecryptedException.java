/*
 * Checked exception for a failed DRM decryption, carrying only a message.
 */
package com.quavivex.bookformats.exception;

/**
 * DRM解密失败
 */
public class DRMDecryptedException extends Exception {

	private static final long serialVersionUID = 1L;

	public DRMDecryptedException(String msg) {
		super(msg);
	}
}
