/*
 * Queries the total points of the account held in the shared ActionConstant.phone_number, which
 * the login actions in this package write. On result code 1000, Gson maps returnObject into a
 * UserIntegrationInfo passed to OK. Other codes pass the server's returnObject text to ERROR.
 * Parse failures pass null as the message.
 */
package com.brarovan.httpsdk.http.face.norsavik;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.brarovan.httpsdk.bean.UserIntegrationInfo;
import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.http.base.AbstractHttpPostNorsavik;
import com.brarovan.httpsdk.http.callback.ActionListener;

import java.util.HashMap;

import logic.util.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分查询
 */
public class UserIntegrationAction extends AbstractHttpPostNorsavik {
	
	public UserIntegrationAction(Context context, ActionListener listener) {
		super(context, "integration/getTotalIntegral.do", listener);
	}

	@Override
	public void doResponseXml(String msg) {
		
		int resultCode = -1;
		try {
			JSONObject jsonObject = new JSONObject(msg); 
			resultCode = jsonObject.getInt("resultCode");
			if (resultCode == 1000) {
				JSONObject obj = jsonObject.getJSONObject("returnObject");
				Gson gson = new Gson();
				UserIntegrationInfo info = gson.fromJson(obj.toString(), UserIntegrationInfo.class);
				listener.OK(info);
			}else{
				// On failure returnObject is read as text for the message; if it is absent,
				// getString throws and the catch reports the real code with null.
				String retObj = jsonObject.getString("returnObject");
				listener.ERROR(resultCode, retObj);
			}
		} catch (JSONException | JsonParseException e) {
			e.printStackTrace();
			listener.ERROR(resultCode, null);
		}
	}

	@Override
	public void dispose() {
	}

	@Override
	public void getParameter(HashMap<String, String> map) {
		// The account is read when the parameters are built, not at construction, so it reflects
		// whichever login last set the shared field.
		map.put("account", ActionConstant.phone_number);
		map.put("enterpriseId", AppConfig.getEnterpriseId());
		map.put("cid", cid(ActionConstant.phone_number+AppConfig.getEnterpriseId()));
	}

	@Override
	protected void doRequestHeader(HashMap<String, String> map) {
	}

}
