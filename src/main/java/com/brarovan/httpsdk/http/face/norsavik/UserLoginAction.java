/*
 * Logs in with an authentication type, account and password, sending an Action header of
 * authenticateByOtherWay. The constructor already writes the account and password into the shared
 * ActionConstant fields, before any reply arrives. A result code of 0 copies several tag values
 * from the reply into ActionConstant: name, key, account, UserID, accId, token and defTid. Other
 * actions in this package read these fields, such as phone_number and user_id. OK and ERROR both
 * get the fixed text "AuthenticateByOtherWayAction".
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
 * 登录
 */
public class UserLoginAction extends AbstractHttpPostForLogin {
	
	private String authenticateType, userCode, pwd;
	/**
	 * Fixed at construction, so the timeStamp parameter and the cid input carry the same value
	 * however often getParameter runs.
	 */
	private long timeStamp = System.currentTimeMillis();
	
	public UserLoginAction(Context context, String authenticateType, String userCode, String pwd, ActionListener listener) {
		super(context, "userLogin.do", listener);
		
		this.authenticateType = authenticateType;
		this.userCode = userCode;
		this.pwd = pwd;
		init();
	}
	
	/**
	 * The shared fields change even if the login later fails, so phone_number keeps the attempted
	 * account until something overwrites it.
	 */
	private void init() {
		//更改当前登录的手机号码
		ActionConstant.phone_number = userCode;
		ActionConstant.pwd = pwd;
	}
	
	@Override
	public void doResponseXml(int resultCode, String msg) {
		
		// Success here is code 0 from the base class, unlike the JSON actions, which test for
		// 1000.
		if (resultCode == 0) {
			ActionConstant.user_name = SimpleXmlHelper.getTagValue(msg, "name");
			ActionConstant.login_token = SimpleXmlHelper.getTagValue(msg, "key");
			ActionConstant.phone_number = SimpleXmlHelper.getTagValue(msg, "account");
			// If UserID is not a decimal number, parseLong throws here; the fields set above are
			// kept, the nim fields below are not set, and neither OK nor ERROR is called.
			ActionConstant.user_id = Long.parseLong(SimpleXmlHelper.getTagValue(msg, "UserID"));
			
			ActionConstant.nim_accid = SimpleXmlHelper.getTagValue(msg, "accId");
			ActionConstant.nim_token = SimpleXmlHelper.getTagValue(msg, "token");
			ActionConstant.nim_key_team = SimpleXmlHelper.getTagValue(msg, "defTid");
			
			listener.OK("AuthenticateByOtherWayAction");
		} else {
			listener.ERROR(resultCode, "AuthenticateByOtherWayAction");
		}
	}

	@Override
	public void dispose() {
	}

	@Override
	public void getParameter(HashMap<String, String> map) {
		map.put("authenticateType", authenticateType);
		map.put("account", userCode);
		map.put("password", pwd);
		map.put("clientType", "ZQSW_Android_2_2");
		map.put("enterpriseId", AppConfig.getEnterpriseId());
		map.put("timeStamp", String.valueOf(timeStamp));
		map.put("userClientType", "1");
		// The cid input is type, account, password and the construction timestamp joined in that
		// order.
		map.put("cid", cid(authenticateType+userCode+pwd+timeStamp));
	}

	@Override
	protected void doRequestHeader(HashMap<String, String> map) {
		map.put("Action", "authenticateByOtherWay");
	}

}
