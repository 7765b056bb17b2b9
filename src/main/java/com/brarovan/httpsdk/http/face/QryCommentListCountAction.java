/*
 * Asks for the total number of comments on a target and reports it as an Integer. It sends the
 * same fields as QryCommentListAction to a different endpoint, but only the target fields go into
 * cid.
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
 * 评论总数
 */
public class QryCommentListCountAction extends AbstractHttpPostNorsavik {

	private String targetType;
	private String targetValue;
	private long timestamp;
	private int size;

	public QryCommentListCountAction(Context context, String targetType, String targetValue, long timestamp, int size,
			ActionListener listener) {
		super(context, "qryCommentCount.do", listener);
		this.targetType = targetType;
		this.targetValue = targetValue;
		this.timestamp = timestamp;
		this.size = size;
	}

	@Override
	public void getParameter(HashMap<String, String> parameter_map) {
		parameter_map.put("account", ActionConstant.phone_number);
		parameter_map.put("enterpriseId", AppConfig.getEnterpriseId());
		parameter_map.put("targetType", targetType);
		parameter_map.put("targetValue", targetValue);
		parameter_map.put("timestamp", String.valueOf(timestamp));
		parameter_map.put("size", String.valueOf(size));
		// timestamp and size are sent but take no part in the cid input, e.g. "book" and "C9" give
		// "bookC9".
		parameter_map.put("cid", cid(targetType + targetValue));
	}

	@Override
	protected void doRequestHeader(HashMap<String, String> header_map) {
	}

	/**
	 * OK hands over the count as an Integer.
	 */
	@Override
	public void doResponseXml(String xml) {
		// Stays -1 when the body cannot be parsed or has no int resultCode, and that -1 is what
		// ERROR then receives.
		int resultCode = -1;
		try {
			JSONObject json = new JSONObject(xml);
			resultCode = json.getInt("resultCode");
			if (resultCode == 1000) {
				// Throws when returnObject or its int count is missing. The catch then calls ERROR
				// with code 1000 and ResultCode's text for it.
				listener.OK(Integer.valueOf(json.getJSONObject("returnObject").getInt("count")));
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
