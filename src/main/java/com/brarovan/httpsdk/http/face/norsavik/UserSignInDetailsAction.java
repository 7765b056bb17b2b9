/*
 * Fetches the sign-in record of the account held in the shared ActionConstant.phone_number. On
 * result code 1000, Gson maps returnObject into a UserSignDetailInfo passed to OK. Other codes
 * pass the returnObject text to ERROR. JSON or Gson failures pass null with whatever code was
 * read, or -1 if none was read.
 */
package com.brarovan.httpsdk.http.face.norsavik;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.brarovan.httpsdk.bean.UserSignDetailInfo;
import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.http.base.AbstractHttpPostNorsavik;
import com.brarovan.httpsdk.http.callback.ActionListener;

import java.util.HashMap;

import logic.util.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签到详情
 */
public class UserSignInDetailsAction extends AbstractHttpPostNorsavik {
	
	public UserSignInDetailsAction(Context context, ActionListener listener) {
		super(context, "integration/getSignDetails.do", listener);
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
				// returnObject is turned back into text because Gson parses strings, not org.json
				// objects; a shape mismatch raises JsonParseException, which the shared catch
				// handles.
				UserSignDetailInfo info = gson.fromJson(obj.toString(), UserSignDetailInfo.class);
				listener.OK(info);
			}else{
				// If returnObject is missing on a failure reply, getString throws and the catch
				// reports the real code with null.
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
		map.put("account", ActionConstant.phone_number);
		map.put("enterpriseId", AppConfig.getEnterpriseId());
		// The cid input is the account and enterprise id joined, read at parameter-building time
		// so it follows the latest login.
		map.put("cid", cid(ActionConstant.phone_number+AppConfig.getEnterpriseId()));
	}

	@Override
	protected void doRequestHeader(HashMap<String, String> map) {
	}

}
