/*
 * The paging counters are strings that start empty, and the books list starts empty rather than
 * null.
 */
package com.brarovan.httpsdk.bean;

import java.util.ArrayList;

/**
 * One page of the enterprise journals.
 */
public class ZQClubInfo {
	public String currentPage = "";
	public String pageNum = "";
	public String totalNum = "";
	public String totalPage = "";
	public ArrayList<ZQBookInfo> bookinfos = new ArrayList<ZQBookInfo>();
}
