/*
 * Registers this device with a DRM authorisation service and reports the registration code from
 * the reply. The endpoint name given to the base class is empty, and getUrl is overridden to
 * return NetUtil.mapUrl of the url passed to the constructor. The request carries an Action header
 * of "authenticate" along with account, enterprise id, IMSI and client type.
 */
package com.brarovan.httpsdk.http.face.drm;

import android.content.Context;

import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.constant.ResultCode;
import com.brarovan.httpsdk.http.base.AbstractHttpPostNorsavik;
import com.brarovan.httpsdk.http.callback.ActionListener;
import com.brarovan.httpsdk.util.NetUtil;

import java.util.HashMap;

import logic.util.AppConfig;

import org.json.JSONObject;

/**
 * 向 DRM 授权服务注册本机，得到注册码。授权服务拒绝时回调 ERROR。
 */
public class DrmAuthenticateAction extends AbstractHttpPostNorsavik {

	private String url;

	public DrmAuthenticateAction(Context context, String url, ActionListener listener) {
		super(context, "", listener);
		this.url = url;
	}

	@Override
	protected String getUrl() {
		return NetUtil.mapUrl(url);
	}

	@Override
	public void getParameter(HashMap<String, String> parameter_map) {
		parameter_map.put("account", ActionConstant.phone_number);
		parameter_map.put("enterpriseId", AppConfig.getEnterpriseId());
		parameter_map.put("imsi", NetUtil.getImsi(context));
		parameter_map.put("clientType", "ZQSW_Android_2_2");
		parameter_map.put("cid", cid(ActionConstant.phone_number + AppConfig.getEnterpriseId()));
	}

	@Override
	protected void doRequestHeader(HashMap<String, String> header_map) {
		// Names the operation for the DRM service; DrmTicketAction sends "ticket" in the same
		// header.
		header_map.put("Action", "authenticate");
	}

	/**
	 * OK hands over the registration code (returnObject.regCode).
	 */
	@Override
	public void doResponseXml(String xml) {
		// The whole reply is printed before parsing, so it shows even when parsing then fails.
		println("drm authenticate return:" + xml);
		int resultCode = -1;
		try {
			JSONObject json = new JSONObject(xml);
			resultCode = json.getInt("resultCode");
			if (resultCode == 1000) {
				// A missing returnObject or regCode throws and reaches ERROR with code 1000.
				listener.OK(json.getJSONObject("returnObject").getString("regCode"));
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
