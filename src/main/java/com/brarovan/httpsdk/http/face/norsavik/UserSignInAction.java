/*
 * Signs the current account in to earn points, using the shared ActionConstant.phone_number and
 * IntegralType 1. The reply's returnObject text goes to OK when the result code is 1000. For any
 * other code, or a parse failure, it goes to ERROR.
 */
package com.brarovan.httpsdk.http.face.norsavik;

import android.content.Context;

import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.http.base.AbstractHttpPostNorsavik;
import com.brarovan.httpsdk.http.callback.ActionListener;

import java.util.HashMap;

import logic.util.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签到
 */
public class UserSignInAction extends AbstractHttpPostNorsavik {
	
	public UserSignInAction(Context context, ActionListener listener) {
		super(context, "integration/signInTakeIntegral.do", listener);
	}

	@Override
	public void doResponseXml(String msg) {
		int resultCode = -1;
		// Stays null if parsing fails before returnObject is read, so ERROR can receive a null
		// message.
		String retObj = null;
		try {
			JSONObject jsonObject = new JSONObject(msg); 
			resultCode = jsonObject.getInt("resultCode");
			// Read before the code is checked, so the server text reaches the listener on success
			// and on failure; a missing returnObject throws, and the code already read goes to
			// ERROR with null.
			retObj = jsonObject.getString("returnObject");
			if (resultCode == 1000) {
				listener.OK(retObj);
				// Returning here keeps the shared ERROR call below from also firing after OK.
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		listener.ERROR(resultCode, retObj);
	}

	@Override
	public void dispose() {
	}

	@Override
	public void getParameter(HashMap<String, String> map) {
		map.put("account", ActionConstant.phone_number);
		map.put("enterpriseId", AppConfig.getEnterpriseId());
		map.put("IntegralType", "1");
		// The trailing "1" in the cid input matches the IntegralType value sent above.
		map.put("cid", cid(ActionConstant.phone_number+AppConfig.getEnterpriseId()+"1"));
	}

	@Override
	protected void doRequestHeader(HashMap<String, String> map) {
	}

}
