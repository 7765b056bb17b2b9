/*
 * Requests one page of users, optionally limited to one organization node, and gives the parsed
 * NimUserDataInfo to the listener. The constructors set page and, when given, orgId. getParameter
 * sends page as start with a fixed page size. doResponseXml parses returnObject as a single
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

public class NimOrgUserAction extends AbstractHttpPostNorsavik {
	private int orgId = -1;
	private int page = -1;
	/**
	 * Page size sent as count and also folded into the cid input.
	 */
	private final int count = 20;

	public NimOrgUserAction(Context context, int orgId, int page, ActionListener listener) {
		super(context, "user/getUserList.do", listener);
		this.page = page;
		this.orgId = orgId;
	}
	public NimOrgUserAction(Context context, int page, ActionListener listener) {
		super(context, "user/getUserList.do", listener);
		this.page = page;
		orgId = -1;
	}
	
	@Override
	public void getParameter(HashMap<String, String> parameter_map) {
		if (orgId != -1) {
			parameter_map.put("organizationStructureId", String.valueOf(orgId));
			parameter_map.put("enterpriseId", AppConfig.getEnterpriseId());
			parameter_map.put("start", String.valueOf(page));
			parameter_map.put("count", String.valueOf(count));
			// Read left to right, the int orgId joined to the enterprise id string makes every
			// later plus a string append. Org 3 with enterprise "E" and page 0 gives "3E020".
			parameter_map.put("cid", cid(orgId + AppConfig.getEnterpriseId()+page+count));
		} else {
			parameter_map.put("enterpriseId", AppConfig.getEnterpriseId());
			parameter_map.put("start", String.valueOf(page));
			parameter_map.put("count", String.valueOf(count));
			// Here the string comes first, so enterprise "E" with page 2 gives "E220".
			parameter_map.put("cid", cid(AppConfig.getEnterpriseId()+page+count));
		}
	}

	@Override
	public void doResponseXml(String json) {
		int ok = -1;
		Gson gson = new Gson();
		try {
			JSONObject jsonObject = new JSONObject(json);
			ok = jsonObject.getInt("resultCode");
			// Read before resultCode is tested. A failure reply without an object returnObject
			// goes through the catch and still reports the code read above.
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
