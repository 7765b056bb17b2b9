/*
 * Text fragment of a page, tagged "text".
 */
package com.quavivex.bookformats;

/**
 * 一个文字段落
 */
public class TextElement extends ResElement {

	public static final String TAG = "text";

	@Override
	public String getTag() {
		return TAG;
	}
}
