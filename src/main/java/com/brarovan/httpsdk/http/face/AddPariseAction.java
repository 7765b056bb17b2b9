/*
 * Sends a praise for a target to addPraise.do and answers the listener with the praise count the
 * server returns. getParameter signs the account, targetType and targetValue. doResponseXml reads
 * returnObject.praiseNum on result code 1000 and boxes it as an Integer for OK. Other codes and
 * parse failures go to ERROR.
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
 * 点赞（targetType "2" 云文件）
 */
public class AddPariseAction extends AbstractHttpPostNorsavik {

	private String targetType;
	private String targetValue;

	public AddPariseAction(Context context, String targetType, String targetValue, ActionListener listener) {
		super(context, "addPraise.do", listener);
		this.targetType = targetType;
		this.targetValue = targetValue;
	}

	@Override
	public void getParameter(HashMap<String, String> parameter_map) {
		parameter_map.put("account", ActionConstant.phone_number);
		parameter_map.put("enterpriseId", AppConfig.getEnterpriseId());
		parameter_map.put("targetType", targetType);
		parameter_map.put("targetValue", targetValue);
		// The account followed by type "2" and target "9" signs the account plus "29". The
		// enterprise id is sent but not signed.
		parameter_map.put("cid", cid(ActionConstant.phone_number + targetType + targetValue));
	}

	@Override
	protected void doRequestHeader(HashMap<String, String> header_map) {
	}

	/**
	 * OK hands over the new praise count.
	 */
	@Override
	public void doResponseXml(String xml) {
		// Left at -1 when the body is not JSON or has no resultCode, so the catch reports -1.
		int resultCode = -1;
		try {
			JSONObject json = new JSONObject(xml);
			resultCode = json.getInt("resultCode");
			if (resultCode == 1000) {
				// org.json's getInt also converts a numeric string, so praiseNum "7" yields 7. A
				// missing key throws and ends in the catch.
				listener.OK(Integer.valueOf(json.getJSONObject("returnObject").getInt("praiseNum")));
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
