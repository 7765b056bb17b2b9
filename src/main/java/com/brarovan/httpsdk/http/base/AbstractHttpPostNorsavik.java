package com.brarovan.httpsdk.http.base;

import android.content.Context;

import com.brarovan.httpsdk.constant.ResultCode;
import com.brarovan.httpsdk.http.callback.ActionListener;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Actions answered with the JSON envelope {"resultCode":int,"returnObject":...}; the whole body
 * goes to doResponseXml.
 */
public abstract class AbstractHttpPostNorsavik extends AbstractHttpPost {

	protected AbstractHttpPostNorsavik(Context context, String actionName, ActionListener listener) {
		super(context, actionName, listener);
	}

	public abstract void getParameter(HashMap<String, String> parameter_map);

	public abstract void doResponseXml(String xml);

	@Override
	protected void collectParameters(HashMap<String, String> parameter_map) {
		getParameter(parameter_map);
	}

	@Override
	protected void handleResponse(HttpURLConnection connection, String body) {
		doResponseXml(body);
	}

	/** Hands the envelope's returnObject, as text, to OK; a failed answer goes to ERROR with its message. */
	protected void answerReturnObjectText(String xml) {
		answer(xml, true);
	}

	/** Hands the envelope's returnObject, a JSON object, to OK; a failed answer goes to ERROR with its message. */
	protected void answerReturnObject(String xml) {
		answer(xml, false);
	}

	private void answer(String xml, boolean asText) {
		int resultCode = -1;
		try {
			JSONObject json = new JSONObject(xml);
			resultCode = json.getInt("resultCode");
			if (resultCode == 1000) {
				listener.OK(asText ? json.getString("returnObject") : json.getJSONObject("returnObject"));
			} else {
				listener.ERROR(resultCode, getErrorMessage(json, resultCode));
			}
		} catch (Exception e) {
			e.printStackTrace();
			listener.ERROR(resultCode, ResultCode.getResultText(resultCode));
		}
	}

	/**
	 * Message of a failed answer: the returnObject when the server sent a text, otherwise the
	 * text of the result code.
	 */
	protected static String getErrorMessage(JSONObject json, int resultCode) {
		Object ro = json == null ? null : json.opt("returnObject");
		if (ro instanceof String && ((String) ro).length() > 0) {
			return (String) ro;
		}
		return ResultCode.getResultText(resultCode);
	}
}
