package com.quavivex.bookformats.exception;

/**
 * 请求的目录项不存在；isStart 表示越过的是书的开头（true）还是末尾（false）
 */
public class TocItemNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	private final Boolean isStart;

	public TocItemNotFoundException(String msg) {
		super(msg);
		isStart = null;
	}

	public TocItemNotFoundException(boolean isStart, String msg) {
		super(msg);
		this.isStart = isStart;
	}

	public boolean isStartOfBook() {
		return isStart != null && isStart;
	}

	public boolean isEndOfBook() {
		return isStart != null && !isStart;
	}
}
