/*
 * Reports a named user action to viewPoint.do. The action name from the constructor is combined
 * with the enterprise id and ActionConstant.phone_number into a query-style string, which is sent
 * as the offline_fromtag header. The form parameter of the same name carries the record field
 * instead. doResponseXml calls listener.OK with code 1000, or ERROR with the raw reply.
 */
package com.brarovan.httpsdk.http.face.norsavik;

import android.content.Context;

import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.http.base.AbstractHttpPostNorsavik;
import com.brarovan.httpsdk.http.callback.ActionListener;

import java.util.HashMap;

import logic.util.AppConfig;

import org.json.JSONObject;

public class ViewPointAction extends AbstractHttpPostNorsavik {

	String record = "";
	String mActionName = "";
	private Context mContext;

	public ViewPointAction(Context c, String mActionName, ActionListener l) {
		super(c, "viewPoint.do", l);
		this.mContext = c;
		this.mActionName = mActionName;
	}

	@Override
	protected void doRequestHeader(HashMap<String, String> header_map) {
		String records = "";
			String account = ActionConstant.phone_number;
			// Example: enterprise id 7, account 123 and action open give
			// tag=action&enterpriseId=7&account=123&actionName=open; the values are appended
			// exactly as they are.
			records = records + "tag=action&enterpriseId=" + AppConfig.getEnterpriseId() + "&account=" + account + "&actionName=" + mActionName;

			header_map.put("offline_fromtag", records);
	}

	@Override
	public void getParameter(HashMap<String, String> parameter_map) {
		parameter_map.put("offline_fromtag", record);
	}

	@Override
	public void doResponseXml(String xmlResult) {

		int result = -1;
		try {
			JSONObject jo = new JSONObject(xmlResult);
			result = jo.getInt("resultCode");
			if (result == 1000) {
				listener.OK(result);
				System.out.print(mActionName + "--VIEW_POINT_ACTION_OK");
			} else {
				System.out.print(mActionName + "--VIEW_POINT_ACTION_ERROR");
				listener.ERROR(result, xmlResult);
			}
		} catch (Exception e) {
			// A reply that is not JSON, or lacks resultCode, reaches the listener as ERROR(-1,
			// reply).
			listener.ERROR(result, xmlResult);
		}
	}

	@Override
	public void dispose() {
		// Resets record to empty, the value it starts with.
		this.record = "";
	}

}
