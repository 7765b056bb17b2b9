/*
 * Fetches the enterprise's search hot words, with no account sent. It turns the JSON array in
 * returnObject into an ArrayList of strings, kept in the server's order, for the listener.
 */
package com.brarovan.httpsdk.http.face;

import android.content.Context;

import com.brarovan.httpsdk.constant.ResultCode;
import com.brarovan.httpsdk.http.base.AbstractHttpPostNorsavik;
import com.brarovan.httpsdk.http.callback.ActionListener;

import java.util.ArrayList;
import java.util.HashMap;

import logic.util.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索热词
 */
public class ZQGetHotWordListAction extends AbstractHttpPostNorsavik {

	public ZQGetHotWordListAction(Context context, ActionListener listener) {
		super(context, "qryHotWordList.do", listener);
	}

	@Override
	public void getParameter(HashMap<String, String> parameter_map) {
		parameter_map.put("enterpriseId", AppConfig.getEnterpriseId());
		// The cid input is just the enterprise id, the only other form field.
		parameter_map.put("cid", cid(AppConfig.getEnterpriseId()));
	}

	@Override
	protected void doRequestHeader(HashMap<String, String> header_map) {
	}

	/**
	 * OK hands over an ArrayList of the words, hottest first.
	 */
	@Override
	public void doResponseXml(String xml) {
		int resultCode = -1;
		try {
			JSONObject json = new JSONObject(xml);
			resultCode = json.getInt("resultCode");
			if (resultCode == 1000) {
				ArrayList<String> words = new ArrayList<String>();
				// Throws when returnObject is missing or is not an array. An empty array gives an
				// empty list to OK.
				JSONArray array = json.getJSONArray("returnObject");
				for (int i = 0; i < array.length(); i++) {
					// A failure on any element sends the whole reply to ERROR with code 1000, so
					// no partial list is delivered.
					words.add(array.getString(i));
				}
				listener.OK(words);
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
