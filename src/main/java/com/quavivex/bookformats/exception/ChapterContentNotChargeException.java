/*
 * Checked exception for an unpurchased chapter, carrying a message.
 */
package com.quavivex.bookformats.exception;

/**
 * 章节未订购
 */
public class ChapterContentNotChargeException extends Exception {

	private static final long serialVersionUID = 1L;

	public ChapterContentNotChargeException(String msg) {
		super(msg);
	}
}
