/*
 * Registers an account with a password through the login-style base. The password is never sent as
 * given: getParameter replaces it with its MD5.MD5Encode value, both in the password field and in
 * the cid input. Success is judged from the JSON body: 1000 gives OK(true), and anything else,
 * including a parse failure, gives ERROR with the fixed failure text.
 */
package com.brarovan.httpsdk.http.face.norsavik;

import android.content.Context;

import com.brarovan.httpsdk.http.base.AbstractHttpPostForLogin;
import com.brarovan.httpsdk.http.callback.ActionListener;

import java.util.HashMap;

import logic.util.AppConfig;
import logic.util.MD5;

import org.json.JSONObject;

/**
 * 注册
 */
public class UserRegisterAction extends AbstractHttpPostForLogin {

	private String userCode;
	private String password;
	
	public UserRegisterAction(Context context, String userCode, String password, ActionListener listener) {
		super(context, "userRegist.do", listener);
		this.userCode = userCode;
		this.password = password;
	}

	@Override
	public void doResponseXml(int resultCode, String msg) {
		this.println("UserRegisterAction return:" + msg);

		int resultcode = -1;
		try {
			JSONObject jsonObject = new JSONObject(msg); 
			resultcode = jsonObject.getInt("resultCode");
			if (resultcode == 1000) {//操作成功
				listener.OK(true);
			} else {
				listener.ERROR(resultcode, "注册失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
			listener.ERROR(resultcode, "注册失败");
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
		//对密码进行MD5加密
		String pwd = MD5.MD5Encode(password);
		map.put("password", pwd);
		// The cid input is account, enterprise id, client type and encoded password joined in that
		// order.
		map.put("cid", cid(userCode+AppConfig.getEnterpriseId()+"ZQSW_Android_2_2"+pwd));
	}

	@Override
	protected void doRequestHeader(HashMap<String, String> map) {
	}

}
