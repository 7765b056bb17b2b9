/*
 * Requests a book's detail record together with a page of entries (start, count), optionally
 * limited to one catalog, and passes the returnObject text to the listener through
 * answerReturnObjectText. ZQGetContentInfoAction reuses it unchanged.
 */
package com.brarovan.httpsdk.http.face;

import android.content.Context;

import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.http.base.AbstractHttpPostNorsavik;
import com.brarovan.httpsdk.http.callback.ActionListener;

import java.util.HashMap;

import logic.util.AppConfig;


/**
 * 书籍详情（XML：Response/GetContentInfoRsp/ContentInfo），catalogId 可为 null
 */
public class GetContentInfoAction extends AbstractHttpPostNorsavik {

	private String catalogId;
	private String contentId;
	private int start;
	private int count;

	public GetContentInfoAction(Context context, String catalogId, String contentId, int start, int count, ActionListener listener) {
		super(context, "getContentInfo.do", listener);
		this.catalogId = catalogId;
		this.contentId = contentId;
		this.start = start;
		this.count = count;
	}

	@Override
	public void getParameter(HashMap<String, String> parameter_map) {
		parameter_map.put("account", ActionConstant.phone_number);
		parameter_map.put("enterpriseId", AppConfig.getEnterpriseId());
		// Omitted when null. Like the account, catalogId takes no part in the cid input, which is
		// built the same way as in GetChapterListAction: contentId + start + count.
		if (catalogId != null) {
			parameter_map.put("catalogId", catalogId);
		}
		parameter_map.put("contentId", contentId);
		parameter_map.put("start", String.valueOf(start));
		parameter_map.put("count", String.valueOf(count));
		parameter_map.put("cid", cid(contentId + start + count));
	}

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
