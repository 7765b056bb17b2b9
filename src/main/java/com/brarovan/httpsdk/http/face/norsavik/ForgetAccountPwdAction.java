/*
 * Asks the server to reset the password of the given account. It sends the account, the enterprise
 * id and a fixed client type, and puts FORGETPWD's value under from_tag in the header map. On
 * resultCode 1000 the listener gets the returnObject text. Any other code, or a reply that is not
 * JSON, goes to ERROR.
 */
package com.brarovan.httpsdk.http.face.norsavik;

import android.content.Context;

import com.brarovan.httpsdk.bean.From_tag_enum;
import com.brarovan.httpsdk.constant.ResultCode;
import com.brarovan.httpsdk.http.base.AbstractHttpPostNorsavik;
import com.brarovan.httpsdk.http.callback.ActionListener;

import java.util.HashMap;

import logic.util.AppConfig;

import org.json.JSONObject;

/**
 * 找回密码：服务器重置密码并以短信发到该手机号
 */
public class ForgetAccountPwdAction extends AbstractHttpPostNorsavik {

	private String account;

	public ForgetAccountPwdAction(Context context, String account, ActionListener listener) {
		super(context, "forgetAccountPwd.do", listener);
		this.account = account;
	}

	@Override
	public void getParameter(HashMap<String, String> parameter_map) {
		parameter_map.put("account", account);
		parameter_map.put("enterpriseId", AppConfig.getEnterpriseId());
		// Fixed text here, while QryNewVersionAction takes the client type from
		// AppConfig.getClientType.
		parameter_map.put("clientType", "ZQSW_Android_2_2");
		parameter_map.put("cid", cid(account + AppConfig.getEnterpriseId()));
	}

	@Override
	protected void doRequestHeader(HashMap<String, String> header_map) {
		header_map.put("from_tag", From_tag_enum.FORGETPWD.getValue());
	}

	/**
	 * OK hands over the server's message; ERROR carries the server's message (1103: illegal
	 * phone number).
	 */
	@Override
	public void doResponseXml(String xml) {
		int resultCode = -1;
		try {
			JSONObject json = new JSONObject(xml);
			resultCode = json.getInt("resultCode");
			if (resultCode == 1000) {
				// optString gives "" instead of throwing when returnObject is absent, so a 1000
				// reply without it still reaches OK.
				listener.OK(json.optString("returnObject"));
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
