/*
 * Asks for the current account's reading record and passes returnObject to the listener through
 * the base class's answerReturnObject.
 */
package com.brarovan.httpsdk.http.face;

import android.content.Context;

import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.http.base.AbstractHttpPostNorsavik;
import com.brarovan.httpsdk.http.callback.ActionListener;

import java.util.HashMap;

import logic.util.AppConfig;


/**
 * 阅读经历：排名、阅读时长、天数、书数
 */
public class ZQGetUserExperienceAction extends AbstractHttpPostNorsavik {

	public ZQGetUserExperienceAction(Context context, ActionListener listener) {
		super(context, "qryUserExperience.do", listener);
	}

	@Override
	public void getParameter(HashMap<String, String> parameter_map) {
		parameter_map.put("account", ActionConstant.phone_number);
		parameter_map.put("enterpriseId", AppConfig.getEnterpriseId());
		// The cid input is the account followed by the enterprise id;
		// ZQQueryWhetherHasNewMsgAction and DrmAuthenticateAction use the same pair.
		parameter_map.put("cid", cid(ActionConstant.phone_number + AppConfig.getEnterpriseId()));
	}

	@Override
	protected void doRequestHeader(HashMap<String, String> header_map) {
	}

	/**
	 * OK hands over the returnObject {total:{sortId, readTime, readDate, readBooks, readCompletedBooks}}.
	 */
	@Override
	public void doResponseXml(String xml) {
		answerReturnObject(xml);
	}

	@Override
	public void dispose() {
	}
}
