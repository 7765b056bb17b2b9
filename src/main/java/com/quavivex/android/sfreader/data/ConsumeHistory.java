/*
 * Summary of a consumption query. The record list starts empty rather than null, so callers can
 * add to it directly.
 */
package com.quavivex.android.sfreader.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 消费记录汇总：总条数、总金额（分）、总阅读点和各条记录
 */
public class ConsumeHistory {

	public int totalRecordCount;
	public int totalPrice;
	public int totalReadPoint;
	public List<ConsumeRecordItem> consumeRecordList = new ArrayList<ConsumeRecordItem>();
}
