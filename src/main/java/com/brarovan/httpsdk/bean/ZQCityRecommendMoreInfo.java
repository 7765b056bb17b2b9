package com.brarovan.httpsdk.bean;

import java.util.ArrayList;

/**
 * One page of the books of a column.
 */
public class ZQCityRecommendMoreInfo {
	public String currentPage = "";
	public String pageNum = "";
	public String totalNum = "";
	public String totalPage = "";
	public ArrayList<ZQBookInfo> bookinfos = new ArrayList<ZQBookInfo>();
}
