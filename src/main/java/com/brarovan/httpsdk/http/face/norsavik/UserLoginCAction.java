/*
 * Logs in by IMSI, sending an Action header of authenticateByIsmi and a cid over the IMSI and a
 * timestamp. A result code of 0 stores the reply's MDN tag as the shared phone_number and its key
 * tag as login_token. Other actions then use these as the current account and token.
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
 * 局数用户登录
 */
public class UserLoginCAction extends AbstractHttpPostForLogin {
	
	private String imsi;
	/**
	 * Captured once at construction so the timeStamp parameter and the cid input match.
	 */
	private long timeStamp = System.currentTimeMillis();
	
	public UserLoginCAction(Context context, String imsi, ActionListener listener) {
		super(context, "userLoginC.do", listener);
		
		this.imsi = imsi;
	}
	
	@Override
	public void doResponseXml(int resultCode, String msg) {
		// the response carries the login key, so it is not logged
		this.println("userLoginC resultCode:" + resultCode);
		
		// Only code 0 counts as success; OK and ERROR each get a fixed label, not the reply.
		if (resultCode == 0) {
			ActionConstant.phone_number = SimpleXmlHelper.getTagValue(msg, "MDN");
			ActionConstant.login_token = SimpleXmlHelper.getTagValue(msg, "key");
			
			listener.OK("AuthenticateByIsmiAction");
		} else {
			listener.ERROR(resultCode, "AuthenticateByIsmiAction");
		}
	}

	@Override
	public void dispose() {
	}

	@Override
	public void getParameter(HashMap<String, String> map) {
		map.put("imsi", imsi);
		map.put("clientType", "ZQSW_Android_2_2");
		map.put("enterpriseId", AppConfig.getEnterpriseId());
		map.put("timeStamp", String.valueOf(timeStamp));
		// The cid input is the IMSI followed directly by the millisecond timestamp digits.
		map.put("cid", cid(imsi+timeStamp));
	}

	@Override
	protected void doRequestHeader(HashMap<String, String> map) {
		map.put("Action", "authenticateByIsmi");
	}

}
