/*
 * Checked exception that LocalBookPlugin throws for an unopened book or for a chapter index before
 * the start or past the end.
 */
package com.quavivex.bookformats.exception;

/**
 * 请求的目录项不存在；带 isStart 的形式表示越过了书的开头（true）或末尾（false）
 */
public class TocItemNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	public TocItemNotFoundException(String msg) {
		super(msg);
	}

	public TocItemNotFoundException(boolean isStart, String msg) {
		super(msg);
	}
}
