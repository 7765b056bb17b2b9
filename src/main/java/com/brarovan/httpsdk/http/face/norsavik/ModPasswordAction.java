/*
 * Changes an account's password by sending MD5.MD5Encode of the old and new passwords, with
 * SETPWD's value under from_tag in the header map. A reply with resultCode 1000 gives OK(TRUE).
 * Any other code, or an unparsable reply, gives ERROR, which falls back to a fixed failure text
 * when no message is available.
 */
package com.brarovan.httpsdk.http.face.norsavik;

import android.content.Context;

import com.brarovan.httpsdk.bean.From_tag_enum;
import com.brarovan.httpsdk.constant.ResultCode;
import com.brarovan.httpsdk.http.base.AbstractHttpPostNorsavik;
import com.brarovan.httpsdk.http.callback.ActionListener;

import java.util.HashMap;

import logic.util.AppConfig;
import logic.util.MD5;

import org.json.JSONObject;

/**
 * 修改密码。两个密码都以 MD5 发送，与注册时一致。
 */
public class ModPasswordAction extends AbstractHttpPostNorsavik {

	private String account;
	private String oldPwd;
	private String newPwd;

	public ModPasswordAction(Context context, String account, String oldPwd, String newPwd, ActionListener listener) {
		super(context, "modPassword.do", listener);
		this.account = account;
		this.oldPwd = oldPwd;
		this.newPwd = newPwd;
	}

	@Override
	public void getParameter(HashMap<String, String> parameter_map) {
		// Each hash is computed once and reused both as a form value and in the cid input, so both
		// places see the same strings.
		String oldMd5 = MD5.MD5Encode(oldPwd);
		String newMd5 = MD5.MD5Encode(newPwd);
		parameter_map.put("account", account);
		parameter_map.put("enterpriseId", AppConfig.getEnterpriseId());
		parameter_map.put("oldPassword", oldMd5);
		parameter_map.put("newPassword", newMd5);
		parameter_map.put("cid", cid(account + oldMd5 + newMd5));
	}

	@Override
	protected void doRequestHeader(HashMap<String, String> header_map) {
		header_map.put("from_tag", From_tag_enum.SETPWD.getValue());
	}

	/**
	 * ERROR carries the message to show (wrong old password, ...).
	 */
	@Override
	public void doResponseXml(String xml) {
		int resultCode = -1;
		try {
			JSONObject json = new JSONObject(xml);
			resultCode = json.getInt("resultCode");
			if (resultCode == 1000) {
				listener.OK(Boolean.TRUE);
			} else {
				String message = getErrorMessage(json, resultCode);
				// An empty message is replaced by the fixed text. A null one would throw here and
				// reach the catch, which sends that same text.
				listener.ERROR(resultCode, message.length() > 0 ? message : "密码修改失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Unlike the other actions, this catch does not use ResultCode and always sends the
			// fixed text, with -1 when the reply was not JSON.
			listener.ERROR(resultCode, "密码修改失败");
		}
	}

	@Override
	public void dispose() {
	}
}
