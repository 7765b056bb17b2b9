package com.brarovan.httpsdk.bean;

import java.util.ArrayList;

import logic.hzdracom.reader.bean.MessageInfo;

/**
 * One page of the user's messages.
 */
public class ZQUserMessageBean {
	public ArrayList<MessageInfo> columns;
	public int page;
	public int pageNum;
	public int totalNum;
	public int totalPage;
}
