package com.quavivex.android.sfreader.data;

/**
 * 一条消费记录；time 形如 "yyyy-MM-dd HH:mm:ss"，catalogID 非空表示包月
 */
public class ConsumeRecordItem {

	public String contentID;
	public String contentName;
	public String catalogID;
	/** 金额（分） */
	public int price;
	public int readPoint;
	public String time;
}
