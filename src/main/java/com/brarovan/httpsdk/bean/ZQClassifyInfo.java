package com.brarovan.httpsdk.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A book category; first-level categories hold their second-level ones in childList.
 */
public class ZQClassifyInfo implements Serializable {

	private static final long serialVersionUID = -2815473095302846623L;

	public long id;
	public String name = "";
	public String imageUrl = "";
	public int bookNum;
	public ArrayList<ZQClassifyInfo> childList = new ArrayList<ZQClassifyInfo>();
}
