/*
 * Registers this device's IMSI with an SMS verification code through the login base class. Success
 * is code 0, after which only ActionConstant.user_id is set; account, key and name are left for
 * CheckRegisterInfoAction to fill in.
 */
package com.brarovan.httpsdk.http.face;

import android.content.Context;

import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.http.base.AbstractHttpPostForLogin;
import com.brarovan.httpsdk.http.callback.ActionListener;
import com.brarovan.httpsdk.util.SimpleXmlHelper;

import java.util.HashMap;

import logic.util.AppConfig;

/**
 * 用本机 IMSI 和短信验证码注册；成功后再用 IMSI 登录
 */
public class RegisterByIsmiAndCodeAction extends AbstractHttpPostForLogin {

	private String imsi;
	private String code;

	public RegisterByIsmiAndCodeAction(Context context, String imsi, String code, ActionListener listener) {
		super(context, "registerByImsi.do", listener);
		this.imsi = imsi;
		this.code = code;
	}

	@Override
	public void getParameter(HashMap<String, String> map) {
		map.put("imsi", imsi);
		map.put("code", code);
		map.put("clientType", "ZQSW_Android_2_2");
		map.put("enterpriseId", AppConfig.getEnterpriseId());
		// The cid input is imsi followed by code with no timestamp, so the same pair always gives
		// the same cid input.
		map.put("cid", cid(imsi + code));
	}

	@Override
	protected void doRequestHeader(HashMap<String, String> map) {
	}

	@Override
	public void doResponseXml(int resultCode, String msg) {
		this.println("resultCode:" + resultCode);
		if (resultCode == 0) {
			// parseLong throws NumberFormatException on a non-numeric UserID, and nothing here
			// catches it.
			ActionConstant.user_id = Long.parseLong(SimpleXmlHelper.getTagValue(msg, "UserID"));
			listener.OK("RegisterByIsmiAndCodeAction");
		} else {
			listener.ERROR(resultCode, "RegisterByIsmiAndCodeAction");
		}
	}

	@Override
	public void dispose() {
	}
}
