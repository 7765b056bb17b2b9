/*
 * Sends a request that deletes one message, identified by msgViewId, and reports the outcome to
 * the listener. getParameter fills the form from the stored id, the phone number held in
 * ActionConstant and the enterprise id. doResponseXml parses the reply as JSON, where a resultCode
 * of 1000 means success.
 */
package com.brarovan.httpsdk.http.face.norsavik;

import android.content.Context;

import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.constant.ResultCode;
import com.brarovan.httpsdk.http.base.AbstractHttpPostNorsavik;
import com.brarovan.httpsdk.http.callback.ActionListener;

import java.util.HashMap;

import logic.util.AppConfig;

import org.json.JSONObject;

/**
 * 删除一条消息
 */
public class DelMsgByViewIdAction extends AbstractHttpPostNorsavik {

	private String msgViewId;

	public DelMsgByViewIdAction(Context context, String msgViewId, ActionListener listener) {
		super(context, "delMsgByViewId.do", listener);
		this.msgViewId = msgViewId;
	}

	@Override
	public void getParameter(HashMap<String, String> parameter_map) {
		parameter_map.put("account", ActionConstant.phone_number);
		parameter_map.put("enterpriseId", AppConfig.getEnterpriseId());
		parameter_map.put("msgViewId", msgViewId);
		// Unlike the other actions here, cid is given only the message view id, not the account.
		parameter_map.put("cid", cid(msgViewId));
	}

	@Override
	protected void doRequestHeader(HashMap<String, String> header_map) {
	}

	@Override
	public void doResponseXml(String xml) {
		// Stays -1 when the reply is not JSON or has no resultCode, so the catch reports -1. Once
		// the code has been read, a later exception reports the server's code.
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
