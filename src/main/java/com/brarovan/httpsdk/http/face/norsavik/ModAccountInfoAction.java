/*
 * Posts the account's nickname, sex and birthday exactly as passed in, with no encoding or checks
 * of its own. It turns the JSON reply into OK(TRUE) for resultCode 1000 and into ERROR for any
 * other code or for a reply that fails to parse.
 */
package com.brarovan.httpsdk.http.face.norsavik;

import android.content.Context;

import com.brarovan.httpsdk.constant.ResultCode;
import com.brarovan.httpsdk.http.base.AbstractHttpPostNorsavik;
import com.brarovan.httpsdk.http.callback.ActionListener;

import java.util.HashMap;

import logic.util.AppConfig;

import org.json.JSONObject;

/**
 * 修改账号资料。空字符串的项保持不变；昵称由调用方先做过一次 URL 编码。
 */
public class ModAccountInfoAction extends AbstractHttpPostNorsavik {

	private String account;
	private String nickName;
	private String sex;
	private String birthday;

	/**
	 * @param sex "1" 男, "2" 女, "-1" 保密
	 */
	public ModAccountInfoAction(Context context, String account, String nickName, String sex, String birthday,
			ActionListener listener) {
		super(context, "modAccountInfo.do", listener);
		this.account = account;
		this.nickName = nickName;
		this.sex = sex;
		this.birthday = birthday;
	}

	@Override
	public void getParameter(HashMap<String, String> parameter_map) {
		parameter_map.put("account", account);
		parameter_map.put("enterpriseId", AppConfig.getEnterpriseId());
		parameter_map.put("nickName", nickName);
		parameter_map.put("sex", sex);
		parameter_map.put("birthday", birthday);
		// The cid input covers only the account and the enterprise id, not the fields being
		// changed.
		parameter_map.put("cid", cid(account + AppConfig.getEnterpriseId()));
	}

	@Override
	protected void doRequestHeader(HashMap<String, String> header_map) {
	}

	@Override
	public void doResponseXml(String xml) {
		// The raw reply goes to println before parsing, so it is written out even when parsing
		// then fails.
		println("modAccountInfo return:" + xml);
		// Remains -1 if the reply is not JSON or lacks resultCode, and that is what ERROR then
		// receives.
		int resultCode = -1;
		try {
			JSONObject json = new JSONObject(xml);
			resultCode = json.getInt("resultCode");
			if (resultCode == 1000) {
				listener.OK(Boolean.TRUE);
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
