/*
 * Image fragment of a page. Its width and height are fixed at construction, while the bitmap and
 * url are set later. getTag returns "img", so code walking a page's fragments can tell images from
 * text.
 */
package com.quavivex.bookformats;

import android.graphics.Bitmap;

/**
 * 一张插图：在文本中只占一个空格，宽高为服务器给出的实际尺寸（0 表示未知）
 */
public class ImageElement extends ResElement {

	public static final String TAG = "img";

	private final int width;

	private final int height;

	private Bitmap img;

	private String imgUrl;

	public ImageElement(int width, int height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public String getTag() {
		return TAG;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public Bitmap getImg() {
		return img;
	}

	public void setImg(Bitmap img) {
		this.img = img;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
}
