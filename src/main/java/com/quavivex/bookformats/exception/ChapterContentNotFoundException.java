/*
 * Checked exception thrown when chapter content cannot be read, carrying a message.
 */
package com.quavivex.bookformats.exception;

/**
 * 章节内容不存在
 */
public class ChapterContentNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	public ChapterContentNotFoundException(String msg) {
		super(msg);
	}
}
