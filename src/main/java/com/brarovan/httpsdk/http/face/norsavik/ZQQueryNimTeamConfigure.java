/*
 * Asks /enterpriseConfigure/getTeamConfigure.do for the current enterprise's team configuration,
 * sending only the enterprise id. On resultCode 1000, returnObject is read as a string and passed
 * to listener.OK. Any other code, or a reply that fails to parse, goes to ERROR with the raw reply
 * text.
 */
package com.brarovan.httpsdk.http.face.norsavik;

import android.content.Context;

import com.brarovan.httpsdk.http.base.AbstractHttpPostNorsavik;
import com.brarovan.httpsdk.http.callback.ActionListener;

import java.util.HashMap;

import logic.util.AppConfig;

import org.json.JSONObject;

public class ZQQueryNimTeamConfigure extends AbstractHttpPostNorsavik {

	public ZQQueryNimTeamConfigure(Context c, final ActionListener l) {
		super(c, "/enterpriseConfigure/getTeamConfigure.do", l);
	}

	@Override
	protected void doRequestHeader(HashMap<String, String> header_map) {

	}

	@Override
	public void getParameter(HashMap<String, String> parameter_map) {
		parameter_map.put("enterpriseId",AppConfig.getEnterpriseId());
	}


	@Override
	public void doResponseXml(String xmlResult) {
		int result = -1;
		try {
			JSONObject jo = new JSONObject(xmlResult);
			result = jo.getInt("resultCode");
			if(result == 1000){
				String returnObject = jo.getString("returnObject");
				// The value is lowercased before delivery, so ABC reaches the listener as abc.
				listener.OK(returnObject.toLowerCase());
			}else{
				listener.ERROR(result,xmlResult);
			}
		} catch (Exception e) {
			e.printStackTrace();
			listener.ERROR(result,xmlResult);
		}
	}

	@Override
	public void dispose() {

	}
}
