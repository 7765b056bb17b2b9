/*
 * Totals of ordered books and packages, read points and money, together with the records they come
 * from.
 */
package com.quavivex.android.sfreader.entity;

import com.quavivex.android.sfreader.data.ConsumeRecordItem;

import java.util.List;

/**
 * 听书包月订购汇总
 */
public class MyBuyInfo {

	public int orderBook;
	public int orderPackage;
	public int totalReadPoint;
	public int totalMonney;
	public List<ConsumeRecordItem> items;
}
