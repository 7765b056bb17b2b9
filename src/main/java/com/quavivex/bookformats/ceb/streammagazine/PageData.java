/*
 * Mutable chapter holder with public fields. LocalBookPlugin adds fragments whose spans index into
 * the same builder it stores in content.
 */
package com.quavivex.bookformats.ceb.streammagazine;

import com.quavivex.bookformats.ResElement;

import java.util.ArrayList;
import java.util.List;

/**
 * 一章流式内容：标题、整章文本（图片占一个空格）和按顺序排列的文字/图片片段
 */
public class PageData {

	public String title;

	public StringBuilder content;

	public List<ResElement> resList = new ArrayList<ResElement>();

	public void addResElement(ResElement element) {
		resList.add(element);
	}
}
