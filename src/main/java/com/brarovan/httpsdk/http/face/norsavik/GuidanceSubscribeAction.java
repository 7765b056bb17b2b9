/*
 * Posts a block-subscription request and reports the outcome to the listener. The request carries
 * the enterprise id, the shared phone number and a caller-supplied block id string. getParameter
 * fills the form fields and doRequestHeader adds one fixed header. doResponseXml turns the reply's
 * resultCode into OK or ERROR.
 */
package com.brarovan.httpsdk.http.face.norsavik;

import android.content.Context;

import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.http.base.AbstractHttpPostNorsavik;
import com.brarovan.httpsdk.http.callback.ActionListener;

import java.util.HashMap;

import logic.util.AppConfig;

import org.json.JSONObject;

public class GuidanceSubscribeAction extends AbstractHttpPostNorsavik {
	private String mStrBlockIds;
	public GuidanceSubscribeAction(Context context, String strBlockIds, ActionListener listener) {
		super(context, "/readingGuidance/subscribeBlock.do", listener);
		mStrBlockIds=strBlockIds;
	}
	
	@Override
	public void getParameter(HashMap<String, String> parameter_map) {
		parameter_map.put("clientType", "ZQSW_Android_2_2");
		parameter_map.put("enterpriseId", AppConfig.getEnterpriseId());
		parameter_map.put("mobile",ActionConstant.phone_number);
		parameter_map.put("blockIds",mStrBlockIds);
		// The cid input joins enterprise id, phone number and block ids in that order, so a change
		// to any of these fields must keep this string in step.
		parameter_map.put("cid", cid(AppConfig.getEnterpriseId() + ActionConstant.phone_number + mStrBlockIds));
	}

	@Override
	public void doResponseXml(String xml) {
		// Stays -1 when the reply is not JSON or has no resultCode, so ERROR then gets -1 with the
		// raw reply.
		int ok = -1;
		try {
			JSONObject json = new JSONObject(xml);
			ok = json.getInt("resultCode");
			if (ok == 1000) {
				listener.OK("Ok");
			} else {
				listener.ERROR(ok, xml);
			}
		} catch (Exception e) {
			listener.ERROR(ok, xml);
		}
	}
	
	@Override
	protected void doRequestHeader(HashMap<String, String> header_map) {
		header_map.put("Action", "authenticateByIsmi");
	}

	@Override
	public void dispose(){
		
	}
}
