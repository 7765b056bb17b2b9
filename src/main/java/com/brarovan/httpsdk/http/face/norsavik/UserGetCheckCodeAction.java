/*
 * Asks the server to send a verification code for an account during registration. It uses the
 * login-style base, whose doResponseXml also receives a result code. Success is still judged from
 * the JSON body: 1000 gives OK(true). Any other code gives ERROR with the text from
 * ResultCode.getResultText.
 */
package com.brarovan.httpsdk.http.face.norsavik;

import android.content.Context;

import com.brarovan.httpsdk.constant.ResultCode;
import com.brarovan.httpsdk.http.base.AbstractHttpPostForLogin;
import com.brarovan.httpsdk.http.callback.ActionListener;

import java.util.HashMap;

import logic.util.AppConfig;

import org.json.JSONObject;

/**
 * 获取验证码
 */
public class UserGetCheckCodeAction extends AbstractHttpPostForLogin {
	
	private String userCode;
	
	public UserGetCheckCodeAction(Context context, String userCode, ActionListener listener) {
		super(context, "getCodeWithRegist.do", listener);
		this.userCode = userCode;
	}

	@Override
	public void doResponseXml(int resultCode, String msg) {
		this.println("UserGetCheckCodeAction return:" + msg);

		// Stays -1 if msg cannot be parsed, and the catch then reports the fixed failure text.
		int resultcode = -1;
		try {
			JSONObject jsonObject = new JSONObject(msg); 
			resultcode = jsonObject.getInt("resultCode");
			if (resultcode == 1000) {
				listener.OK(true);
			} else {
				listener.ERROR(resultcode, ResultCode.getResultText(resultcode));
			}
		} catch (Exception e) {
			e.printStackTrace();
			listener.ERROR(resultcode, "获取验证码失败");
		}
	}

	@Override
	public void dispose() {
	}

	@Override
	public void getParameter(HashMap<String, String> map) {
		map.put("account", userCode);
		map.put("enterpriseId", AppConfig.getEnterpriseId());
		map.put("clientType", "ZQSW_Android_2_2");
		// The cid input is the account, enterprise id and client type joined in that order, the
		// same three values sent as parameters.
		map.put("cid", cid(userCode+AppConfig.getEnterpriseId()+"ZQSW_Android_2_2"));
	}

	@Override
	protected void doRequestHeader(HashMap<String, String> map) {
	}

}
