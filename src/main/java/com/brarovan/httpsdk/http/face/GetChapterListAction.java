/*
 * Requests one page of a book's chapter list, beginning at start and holding up to count entries,
 * and passes the returnObject text to the listener through answerReturnObjectText.
 */
package com.brarovan.httpsdk.http.face;

import android.content.Context;

import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.http.base.AbstractHttpPostNorsavik;
import com.brarovan.httpsdk.http.callback.ActionListener;

import java.util.HashMap;

import logic.util.AppConfig;


/**
 * 章节目录（XML：Response/GetChapterListRsp/ChapterList/ChapterInfo），由 Util.tocNcx 转成 toc.ncx
 */
public class GetChapterListAction extends AbstractHttpPostNorsavik {

	private String contentId;
	private int start;
	private int count;

	public GetChapterListAction(Context context, String contentId, int start, int count, ActionListener listener) {
		super(context, "getChapterList.do", listener);
		this.contentId = contentId;
		this.start = start;
		this.count = count;
	}

	@Override
	public void getParameter(HashMap<String, String> parameter_map) {
		parameter_map.put("account", ActionConstant.phone_number);
		parameter_map.put("enterpriseId", AppConfig.getEnterpriseId());
		parameter_map.put("contentId", contentId);
		parameter_map.put("start", String.valueOf(start));
		parameter_map.put("count", String.valueOf(count));
		// Joins the decimal forms with no separator, e.g. contentId "B7", start 0 and count 50
		// give "B7050"; the account is not part of it.
		parameter_map.put("cid", cid(contentId + start + count));
	}

	/**
	 * Adds no extra request headers.
	 */
	@Override
	protected void doRequestHeader(HashMap<String, String> header_map) {
	}

	/**
	 * OK hands over the XML text of returnObject.
	 */
	@Override
	public void doResponseXml(String xml) {
		answerReturnObjectText(xml);
	}

	@Override
	public void dispose() {
	}
}
