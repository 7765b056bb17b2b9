/*
 * Fetches an organization-structure list and hands the parsed list to the listener. It asks for
 * one node when an org id is given, or for the whole enterprise otherwise. The -1 default in orgId
 * marks the constructor without an id, and getParameter branches on it. doResponseXml maps
 * returnObject into NimOrgInfo objects through Gson.
 */
package com.brarovan.httpsdk.http.face.norsavik;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.brarovan.httpsdk.bean.NimOrgInfo;
import com.brarovan.httpsdk.http.base.AbstractHttpPostNorsavik;
import com.brarovan.httpsdk.http.callback.ActionListener;

import java.util.HashMap;
import java.util.List;

import logic.util.AppConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NimOrgAction extends AbstractHttpPostNorsavik {
	private int orgId = -1;

	public NimOrgAction(Context context, int orgId, ActionListener listener) {
		super(context, "user/getOrganizationStructureList.do", listener);
		this.orgId = orgId;
	}
	public NimOrgAction(Context context, ActionListener listener) {
		super(context, "user/getOrganizationStructureList.do", listener);
	}
	
	@Override
	public void getParameter(HashMap<String, String> parameter_map) {
		// An org id of -1 cannot be asked for: it is taken as "no node", and only the enterprise
		// id is sent.
		if (orgId != -1) {
			parameter_map.put("organizationStructureId", String.valueOf(orgId));
			parameter_map.put("enterpriseId", AppConfig.getEnterpriseId());
			// orgId + enterpriseId is int-plus-String concatenation, so org 12 with enterprise
			// "E1" gives the cid input "12E1".
			parameter_map.put("cid", cid(orgId + AppConfig.getEnterpriseId()));
		} else {
			parameter_map.put("enterpriseId", AppConfig.getEnterpriseId());
			parameter_map.put("cid", cid(AppConfig.getEnterpriseId()));
		}
	}

	@Override
	public void doResponseXml(String json) {
		int ok = -1;
		Gson gson = new Gson();
		try {
			JSONObject jsonObject = new JSONObject(json);
			ok = jsonObject.getInt("resultCode");
			// returnObject is read as an array before resultCode is tested. A failure reply whose
			// returnObject is missing or not an array goes to the catch, which still reports the
			// code already read.
			JSONArray orgListArray = jsonObject.getJSONArray("returnObject");
			if (ok == 1000) {
				List<NimOrgInfo> list = gson.fromJson(orgListArray.toString(), new TypeToken<List<NimOrgInfo>>() {
										}.getType());
				listener.OK(list);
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
