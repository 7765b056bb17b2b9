/*
 * Sends an account and a verification code to checkCodeWithRegist.do and tells the listener
 * whether the server accepted the code. The constructor stores both values. getParameter builds
 * the form fields from them, and doResponseXml turns the JSON reply into OK(true) or an ERROR
 * callback.
 */
package com.brarovan.httpsdk.http.face.norsavik;

import android.content.Context;

import com.brarovan.httpsdk.http.base.AbstractHttpPostForLogin;
import com.brarovan.httpsdk.http.callback.ActionListener;

import java.util.HashMap;

import logic.util.AppConfig;

import org.json.JSONObject;

public class UserValidateCheckCodeAction extends AbstractHttpPostForLogin {

	private String userCode;
	private String chekcCode;
	public UserValidateCheckCodeAction(Context c, String userCode, String chekcCode,ActionListener l) {
		super(c, "checkCodeWithRegist.do", l);
		this.userCode = userCode;
		this.chekcCode = chekcCode;
	}

	@Override
	protected void doRequestHeader(HashMap<String, String> header_map) {
		
	}

	@Override
	public void getParameter(HashMap<String, String> parameter_map) {
		parameter_map.put("account", userCode);
		parameter_map.put("enterpriseId", AppConfig.getEnterpriseId());
		parameter_map.put("clientType", "ZQSW_Android_2_2"); 
		parameter_map.put("code", chekcCode);
		// cid is computed over the account, enterprise id, client type and code, joined in that
		// order with no separator.
		parameter_map.put("cid", cid(userCode+AppConfig.getEnterpriseId()+"ZQSW_Android_2_2"+chekcCode));
	}

	@Override
	public void doResponseXml(int resultCode,String xmlResult) {
		println("UserValidateCheckCodeAction return:"+xmlResult);
		// result stays -1 when the reply is not JSON or has no resultCode, so ERROR then receives
		// -1.
		int result = -1;
		try {
			JSONObject jo = new JSONObject(xmlResult);
			result = jo.getInt("resultCode");
			if(result == 1000){
				listener.OK(true);
			}else{
				listener.ERROR(result, "验证码失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
			listener.ERROR(result, "验证码失败");
		}

	}

	@Override
	public void dispose() {
		
	}

}
