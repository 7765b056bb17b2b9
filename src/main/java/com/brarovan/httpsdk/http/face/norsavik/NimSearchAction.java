/*
 * Searches users by keyword within the current enterprise, one page of 20 at a time, and passes
 * the parsed NimUserDataInfo to the listener. The keyword and page come from the constructor.
 * Request building and reply parsing follow the user-list call, with returnObject parsed as one
 * object.
 */
package com.brarovan.httpsdk.http.face.norsavik;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.brarovan.httpsdk.bean.NimUserDataInfo;
import com.brarovan.httpsdk.http.base.AbstractHttpPostNorsavik;
import com.brarovan.httpsdk.http.callback.ActionListener;

import java.util.HashMap;

import logic.util.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class NimSearchAction extends AbstractHttpPostNorsavik {
	private String keyword;
	private int page = -1;
	private final int count = 20;

	public NimSearchAction(Context context, String word, int page, ActionListener listener) {
		super(context, "user/searchUserList.do", listener);
		this.keyword = word;
		this.page = page;
	}
	
	@Override
	public void getParameter(HashMap<String, String> parameter_map) {
		// The keyword travels under the form field wordkey, and the cid input below uses the
		// keyword value itself.
		parameter_map.put("wordkey", keyword);
		parameter_map.put("enterpriseId", AppConfig.getEnterpriseId());
		parameter_map.put("start", String.valueOf(page));
		parameter_map.put("count", String.valueOf(count));
		// A null keyword becomes the text "null" here, so page 1 with enterprise "E" gives
		// "nullE120".
		parameter_map.put("cid", cid(keyword+AppConfig.getEnterpriseId()+page+count));
	}

	@Override
	public void doResponseXml(String json) {
		int ok = -1;
		Gson gson = new Gson();
		try {
			JSONObject jsonObject = new JSONObject(json);
			ok = jsonObject.getInt("resultCode");
			JSONObject orgList = jsonObject.getJSONObject("returnObject");
			if (ok == 1000) {
				NimUserDataInfo data = gson.fromJson(orgList.toString(), NimUserDataInfo.class);
				listener.OK(data);
			} else {
				listener.ERROR(ok, json);
			}
		} catch (JSONException | JsonParseException e) {
			listener.ERROR(ok, json);
		}
	}
	
	@Override
	protected void doRequestHeader(HashMap<String, String> header_map) {
	}

	@Override
	public void dispose(){
		
	}
}
