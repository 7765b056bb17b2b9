/*
 * Asks whether the current account has unread system or enterprise messages and hands returnObject
 * to the listener through answerReturnObject.
 */
package com.brarovan.httpsdk.http.face;

import android.content.Context;

import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.http.base.AbstractHttpPostNorsavik;
import com.brarovan.httpsdk.http.callback.ActionListener;

import java.util.HashMap;

import logic.util.AppConfig;


/**
 * 是否有未读的系统消息、企业消息
 */
public class ZQQueryWhetherHasNewMsgAction extends AbstractHttpPostNorsavik {

	public ZQQueryWhetherHasNewMsgAction(Context context, ActionListener listener) {
		super(context, "qryWhetherHasNewMsg.do", listener);
	}

	@Override
	public void getParameter(HashMap<String, String> parameter_map) {
		parameter_map.put("account", ActionConstant.phone_number);
		parameter_map.put("enterpriseId", AppConfig.getEnterpriseId());
		// The same cid input as ZQGetUserExperienceAction: the account followed by the enterprise
		// id.
		parameter_map.put("cid", cid(ActionConstant.phone_number + AppConfig.getEnterpriseId()));
	}

	@Override
	protected void doRequestHeader(HashMap<String, String> header_map) {
	}

	/**
	 * OK hands over the returnObject {systemMsg:"y"/"n", enterpriseMsg:"y"/"n", questionMsg}.
	 */
	@Override
	public void doResponseXml(String xml) {
		answerReturnObject(xml);
	}

	@Override
	public void dispose() {
	}
}
