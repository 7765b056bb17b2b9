/*
 * Checks with the server whether this device's IMSI is registered and, if it is, logs the user in
 * by copying the user fields from the XML reply into the static ActionConstant fields. The other
 * actions read those fields, for example phone_number as their account parameter. getParameter
 * builds the form with a timestamp fixed when the object is built. doResponseXml gets the numeric
 * result and the message from the login base class and reports success only for code 0.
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
 * 查询本机 IMSI 是否已注册；已注册时带回用户信息（登录）
 */
public class CheckRegisterInfoAction extends AbstractHttpPostForLogin {

	private String imsi;
	/**
	 * Captured once per instance, so the timeStamp parameter and the cid input always agree
	 * however often getParameter runs.
	 */
	private long timeStamp = System.currentTimeMillis();

	public CheckRegisterInfoAction(Context context, String imsi, ActionListener listener) {
		super(context, "checkRegisterInfo.do", listener);
		this.imsi = imsi;
	}

	@Override
	public void getParameter(HashMap<String, String> map) {
		map.put("imsi", imsi);
		map.put("clientType", "ZQSW_Android_2_2");
		map.put("enterpriseId", AppConfig.getEnterpriseId());
		map.put("timeStamp", String.valueOf(timeStamp));
		// The cid input is plain string concatenation, e.g. imsi "4600" and timeStamp 1234 give
		// "46001234".
		map.put("cid", cid(imsi + timeStamp));
	}

	@Override
	protected void doRequestHeader(HashMap<String, String> map) {
	}

	@Override
	public void doResponseXml(int resultCode, String msg) {
		this.println("resultCode:" + resultCode);
		if (resultCode == 0) {
			// The static fields are written before listener.OK, so the callback already sees the
			// logged-in user. Long.parseLong throws NumberFormatException if UserID is not a
			// decimal long, and nothing here catches it.
			ActionConstant.user_id = Long.parseLong(SimpleXmlHelper.getTagValue(msg, "UserID"));
			ActionConstant.phone_number = SimpleXmlHelper.getTagValue(msg, "account");
			ActionConstant.login_token = SimpleXmlHelper.getTagValue(msg, "key");
			ActionConstant.user_name = SimpleXmlHelper.getTagValue(msg, "name");
			listener.OK("CheckRegisterInfoAction");
		} else {
			listener.ERROR(resultCode, "CheckRegisterInfoAction");
		}
	}

	@Override
	public void dispose() {
	}
}
