/*
 * Sends a content-time update for one account, with fixed version and client type values. A reply
 * with result code 1000 makes the listener get the string "Ok". Any other code, or a failure to
 * parse, sends the raw reply text to ERROR.
 */
package com.brarovan.httpsdk.http.face.norsavik;

import android.content.Context;

import com.brarovan.httpsdk.http.base.AbstractHttpPostNorsavik;
import com.brarovan.httpsdk.http.callback.ActionListener;

import java.util.HashMap;

import logic.util.AppConfig;

import org.json.JSONObject;

/**
 * 增加屏幕访问次数
 */
public class UpdContentTimeAction extends AbstractHttpPostNorsavik {

	String account;
	
	public UpdContentTimeAction(Context context, String account, ActionListener listener) {
		super(context, "updContentTime.do", listener);
		this.account = account;
	}

	@Override
	public void doResponseXml(String xml) {
		System.out.println("UpdContentTimeAction --> "+xml);
		// Remains -1 when the reply is not JSON or has no integer resultCode.
		int resultcode = -1;
		try {
			JSONObject jsonObject = new JSONObject(xml);
			resultcode = jsonObject.getInt("resultCode");
			if (resultcode == 1000) {//操作成功
				listener.OK("Ok");
			} else {
				listener.ERROR(resultcode, xml);
			}
		} catch (Exception e) {
			e.printStackTrace();
			listener.ERROR(resultcode, xml);
		}
	}

	@Override
	public void dispose() {
	}

	@Override
	public void getParameter(HashMap<String, String> map) {
		map.put("account", account);
		map.put("versionType", "2");
		map.put("clientType", "ZQSW_Android_2_2");
		map.put("enterpriseId", AppConfig.getEnterpriseId());
		// The cid input is the account followed by "2", the same value sent as versionType.
		map.put("cid", cid(account+"2"));
	}

	@Override
	protected void doRequestHeader(HashMap<String, String> map) {}


}
