package com.brarovan.httpsdk.bean;

import java.util.List;

/**
 * One page of colleagues (Gson: currentPage, totalPage, rows).
 */
public class NimUserDataInfo {

	private int currentPage;
	private int totalPage;
	private List<NimUserInfo> rows;

	public int getCurrentPage() {
		return currentPage;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public List<NimUserInfo> getRows() {
		return rows;
	}
}
