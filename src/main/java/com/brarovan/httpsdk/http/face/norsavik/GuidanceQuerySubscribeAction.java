/*
 * Fetches the ids of the reading-guidance blocks the current phone number subscribes to from
 * "/readingGuidance/getSubscribeBlock.do" and joins them into one comma-separated string. The
 * "returnObject" array is read before resultCode is checked. A reply without that array therefore
 * reaches the catch and reports ERROR with the raw body, whatever its code. Only code 1000 yields
 * listener.OK.
 */
package com.brarovan.httpsdk.http.face.norsavik;

import android.content.Context;

import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.http.base.AbstractHttpPostNorsavik;
import com.brarovan.httpsdk.http.callback.ActionListener;

import java.util.HashMap;

import logic.util.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;

public class GuidanceQuerySubscribeAction extends AbstractHttpPostNorsavik {

	public GuidanceQuerySubscribeAction(Context c, ActionListener listener) {
		super(c, "/readingGuidance/getSubscribeBlock.do", listener);
	}

	@Override
	protected void doRequestHeader(HashMap<String, String> header_map) {

	}

	@Override
	public void getParameter(HashMap<String, String> parameter_map) {
		parameter_map.put("clientType", "ZQSW_Android_2_2");
		parameter_map.put("enterpriseId", AppConfig.getEnterpriseId());

		parameter_map.put("mobile", ActionConstant.phone_number);
		parameter_map.put("cid", cid(AppConfig.getEnterpriseId() + ActionConstant.phone_number));
	}

	@Override
	public void doResponseXml(String xml) {

		int resultcode = -1;
		try {
			String strIds = "";
			JSONObject jsonRet;
			jsonRet = new JSONObject(xml);
			resultcode = jsonRet.getInt("resultCode");
			JSONArray jsonArray = jsonRet.getJSONArray("returnObject");
			int count = jsonArray.length();

			for (int i = 0; i < count; i++) {
				// Each element is cast to String, so a numeric element throws ClassCastException
				// and ends in ERROR; e.g. ["12","15"] becomes "12,15".
				String r = (String) jsonArray.get(i);
				strIds += r;

				if (i != (count - 1)) {
					strIds += ",";
				}
			}

			if (resultcode == 1000) {
				listener.OK(strIds);
			} else {
				listener.ERROR(resultcode, xml);
			}
		} catch (Exception e) {
			listener.ERROR(resultcode, xml);
		}

	}

	@Override
	public void dispose() {

	}

}
