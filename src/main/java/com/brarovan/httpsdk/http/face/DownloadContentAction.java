package com.brarovan.httpsdk.http.face;

import android.content.Context;

import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.constant.ResultCode;
import com.brarovan.httpsdk.http.base.AbstractHttpPostNorsavik;
import com.brarovan.httpsdk.http.callback.ActionListener;

import java.util.HashMap;

import logic.util.AppConfig;

import org.json.JSONObject;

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
		if (catalogId != null) {
			parameter_map.put("catalogId", catalogId);
		}
		parameter_map.put("contentId", contentId);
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
		int resultCode = -1;
		try {
			JSONObject json = new JSONObject(xml);
			resultCode = json.getInt("resultCode");
			if (resultCode == 1000) {
				listener.OK(json.getString("returnObject"));
			} else {
				listener.ERROR(resultCode, getErrorMessage(json, resultCode));
			}
		} catch (Exception e) {
			e.printStackTrace();
			listener.ERROR(resultCode, ResultCode.getResultText(resultCode));
		}
	}

	@Override
	public void dispose() {
	}
}
