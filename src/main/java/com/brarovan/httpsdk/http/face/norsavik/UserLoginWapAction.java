/*
 * Requests a login token, sending an Action header of authenticate and a clientHash derived from
 * the shared ActionConstant.user_id. UserLoginAction sets user_id, so before that runs the hash is
 * built from whatever value the field then holds. A result code of 0 stores only the reply's key
 * tag into login_token.
 */
package com.brarovan.httpsdk.http.face.norsavik;

import android.content.Context;

import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.http.base.AbstractHttpPostForLogin;
import com.brarovan.httpsdk.http.callback.ActionListener;
import com.brarovan.httpsdk.util.SimpleXmlHelper;

import java.util.HashMap;

import logic.util.AppConfig;

/**
 * 局数登录，获取token
 */
public class UserLoginWapAction extends AbstractHttpPostForLogin {
	
	/**
	 * Fixed at construction so the timeStamp parameter and the cid input carry the same value.
	 */
	private long timeStamp = System.currentTimeMillis();
	
	public UserLoginWapAction(Context context, ActionListener listener) {
		super(context, "userLoginwap.do", listener);
	}
	
	@Override
	public void doResponseXml(int resultCode, String msg) {
		// the response carries the login key, so it is not logged
		this.println("resultCode:" + resultCode);
		if (resultCode == 0) {
			ActionConstant.login_token = SimpleXmlHelper.getTagValue(msg, "key");
			
			listener.OK("AuthenticateAction");
		} else {
			listener.ERROR(resultCode, "AuthenticateAction");
		}
	}

	@Override
	public void dispose() {
	}

	@Override
	public void getParameter(HashMap<String, String> map) {
		map.put("clientVersion", "ZQSW_Android_2_2");
		// user_id is turned into text before hashing, so the value 0 is hashed as "0".
		map.put("clientHash", clientHash(String.valueOf(ActionConstant.user_id)));
		map.put("clientType", "ZQSW_Android_2_2");
		map.put("enterpriseId", AppConfig.getEnterpriseId());
		map.put("timeStamp", String.valueOf(timeStamp));
		// clientHash is computed again with the same input, so the cid covers the client text, the
		// same hash sent above, and the timestamp, joined in that order.
		map.put("cid", cid("ZQSW_Android_2_2"+clientHash(String.valueOf(ActionConstant.user_id))+timeStamp));
	}

	@Override
	protected void doRequestHeader(HashMap<String, String> map) {
		map.put("Action", "authenticate");
	}

}
