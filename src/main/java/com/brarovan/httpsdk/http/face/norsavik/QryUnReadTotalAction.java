/*
 * Asks qryUnReadTotal.do for the unread message count of the current phone number and passes that
 * integer to the listener. The account is read from ActionConstant.phone_number when getParameter
 * runs, and writeSource is fixed at 0.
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
 * 获取用户未读消息数量
 * 
 */
public class QryUnReadTotalAction extends AbstractHttpPostNorsavik {

	public QryUnReadTotalAction(Context context, ActionListener listener) {
		super(context, "qryUnReadTotal.do", listener);
	}

	@Override
	public void getParameter(HashMap<String, String> parameter_map) {
		parameter_map.put("account", ActionConstant.phone_number);
		parameter_map.put("enterpriseId", AppConfig.getEnterpriseId());
		parameter_map.put("versionType", AppConfig.getVersionType());
		parameter_map.put("clientType", AppConfig.getClientType(context));
		parameter_map.put("writeSource", "0");
		// The cid is built from the phone number, enterprise id and version type, concatenated in
		// that order.
		parameter_map.put("cid", cid(ActionConstant.phone_number + AppConfig.getEnterpriseId() + AppConfig.getVersionType()));
	}

	@Override
	public void doResponseXml(String response) {
		try {
			JSONObject jo = new JSONObject(response);
			int result = jo.getInt("resultCode");
			if(result == 1000){
				// returnObject must be an integer; anything else throws and is reported through
				// the catch.
				listener.OK(jo.getInt("returnObject"));
			}else{
				// Errors carry the text from ResultCode rather than the raw reply.
				listener.ERROR(result, ResultCode.getResultText(result));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Parse failures report code -1; a null exception message becomes the text null.
			listener.ERROR(-1, String.valueOf(e.getMessage()));
		}
		
	}

	@Override
	protected void doRequestHeader(HashMap<String, String> header_map) {

	}

	@Override
	public void dispose() {

	}
}
