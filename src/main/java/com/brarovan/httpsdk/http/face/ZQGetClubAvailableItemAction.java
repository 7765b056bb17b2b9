/*
 * Asks which feature items the enterprise has enabled and passes the raw JSONArray from
 * returnObject to the listener. Callers look up item numbers such as 12 themselves.
 */
package com.brarovan.httpsdk.http.face;

import android.content.Context;

import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.constant.ResultCode;
import com.brarovan.httpsdk.http.base.AbstractHttpPostNorsavik;
import com.brarovan.httpsdk.http.callback.ActionListener;

import java.util.HashMap;

import logic.util.AppConfig;

import org.json.JSONObject;

/**
 * 企业开通的功能项（如 12 = 签到）
 */
public class ZQGetClubAvailableItemAction extends AbstractHttpPostNorsavik {

	public ZQGetClubAvailableItemAction(Context context, ActionListener listener) {
		super(context, "qryClubAvailableItem.do", listener);
	}

	@Override
	public void getParameter(HashMap<String, String> parameter_map) {
		parameter_map.put("account", ActionConstant.phone_number);
		parameter_map.put("enterpriseId", AppConfig.getEnterpriseId());
		// Only the enterprise id feeds cid, although the account is sent too.
		parameter_map.put("cid", cid(AppConfig.getEnterpriseId()));
	}

	@Override
	protected void doRequestHeader(HashMap<String, String> header_map) {
	}

	/**
	 * OK hands over the JSONArray of the item numbers.
	 */
	@Override
	public void doResponseXml(String xml) {
		int resultCode = -1;
		try {
			JSONObject json = new JSONObject(xml);
			resultCode = json.getInt("resultCode");
			if (resultCode == 1000) {
				// getJSONArray throws if returnObject is absent or is an object rather than an
				// array; ERROR then gets code 1000.
				listener.OK(json.getJSONArray("returnObject"));
			} else {
				listener.ERROR(resultCode, getErrorMessage(json, resultCode));
			}
		} catch (Exception e) {
			e.printStackTrace();
			listener.ERROR(resultCode, ResultCode.getResultText(resultCode));
		}
	}

	@Override
	public void dispose() {
	}
}
