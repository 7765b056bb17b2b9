/*
 * Asks for the whole-book download address of one content item for the current account and passes
 * the returnObject text on through the base class's answerReturnObjectText.
 */
package com.brarovan.httpsdk.http.face;

import android.content.Context;

import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.http.base.AbstractHttpPostNorsavik;
import com.brarovan.httpsdk.http.callback.ActionListener;

import java.util.HashMap;

import logic.util.AppConfig;


/**
 * 整本下载的地址（XML 标签 url、tickerURL、size），catalogId 可为 null
 */
public class DownloadContentAction extends AbstractHttpPostNorsavik {

	private String catalogId;
	private String contentId;

	public DownloadContentAction(Context context, String catalogId, String contentId, ActionListener listener) {
		super(context, "downloadContent.do", listener);
		this.catalogId = catalogId;
		this.contentId = contentId;
	}

	@Override
	public void getParameter(HashMap<String, String> parameter_map) {
		parameter_map.put("account", ActionConstant.phone_number);
		parameter_map.put("enterpriseId", AppConfig.getEnterpriseId());
		// When catalogId is null it is left out of the form rather than sent empty, and it never
		// takes part in the cid input.
		if (catalogId != null) {
			parameter_map.put("catalogId", catalogId);
		}
		parameter_map.put("contentId", contentId);
		// If phone_number is still null, Java's string concatenation yields "null" followed by
		// contentId.
		parameter_map.put("cid", cid(ActionConstant.phone_number + contentId));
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
