/*
 * Asks the server whether new content is available for the account and passes the haveNewContent
 * value, as a string, to the listener's OK. The version type and client type are fixed strings.
 * The constructor calls the inherited cancelShowSysNetErrorToast before any request is made.
 */
package com.brarovan.httpsdk.http.face.norsavik;

import android.content.Context;

import com.brarovan.httpsdk.http.base.AbstractHttpPostNorsavik;
import com.brarovan.httpsdk.http.callback.ActionListener;

import java.util.HashMap;

import logic.util.AppConfig;

import org.json.JSONObject;

/**
 * 获取是否有新内容
 *
 */
public class QryHaveNewContentAction extends AbstractHttpPostNorsavik {

	String account;
	public QryHaveNewContentAction(Context context, String account, ActionListener listener) {
		super(context, "qryHaveNewContent.do", listener);
		this.account = account;
		cancelShowSysNetErrorToast();
	}

	@Override
	public void getParameter(HashMap<String, String> parameter_map) {
		parameter_map.put("account", account);
		parameter_map.put("versionType", "2");
		parameter_map.put("clientType", "ZQSW_Android_2_2");
		parameter_map.put("enterpriseId", AppConfig.getEnterpriseId());
		// The cid input is the account followed by "2", the same value sent as versionType;
		// clientType and enterprise id are not included.
		parameter_map.put("cid", cid(account + "2"));
	}

	@Override
	public void doResponseXml(String xml) {
		// Every raw response is printed to standard output before parsing.
		System.out.println("QryHaveNewContentAction --> "+xml);
		int result = -1;
		try {
			JSONObject json = new JSONObject(xml);
			result = json.getInt("resultCode");
			JSONObject returnObject = json.getJSONObject("returnObject");
			if (result == 1000) {
				String message = returnObject.getString("haveNewContent");
				listener.OK(message);
			} else {
				listener.ERROR(result, xml);
			}
		} catch (Exception e) {
			e.printStackTrace();
			listener.ERROR(result, xml);
		}
	}

	@Override
	public void dispose() {

	}

	@Override
	protected void doRequestHeader(HashMap<String, String> header_map) {

	}
}
