package com.brarovan.httpsdk.bean;

/**
 * Bookstore mode of the old layout (Gson: name, modeType).
 */
public class OldChannelBean {

	private String name;
	private int modeType;

	public String getName() {
		return name;
	}

	public int getModeType() {
		return modeType;
	}
}
