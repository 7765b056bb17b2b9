/*
 * Asks for a newer client version, sending the given version with the client type, key channel
 * type and enterprise id from AppConfig. A reply with resultCode 1000 yields OK with a VersionInfo
 * mapped by Gson from returnObject, or with null. Other codes yield ERROR.
 */
package com.brarovan.httpsdk.http.face.norsavik;

import android.content.Context;

import com.brarovan.httpsdk.constant.ResultCode;
import com.brarovan.httpsdk.http.base.AbstractHttpPostNorsavik;
import com.brarovan.httpsdk.http.callback.ActionListener;
import com.google.gson.Gson;

import java.util.HashMap;

import logic.hzdracom.reader.bean.VersionInfo;
import logic.util.AppConfig;

import org.json.JSONObject;

/**
 * 检查新版本
 */
public class QryNewVersionAction extends AbstractHttpPostNorsavik {

	private String version;

	public QryNewVersionAction(Context context, String version, ActionListener listener) {
		super(context, "qryNewVersion.do", listener);
		this.version = version;
	}

	@Override
	public void getParameter(HashMap<String, String> parameter_map) {
		parameter_map.put("version", version);
		// The only action here that uses the inherited context, which it needs to get the client
		// type.
		parameter_map.put("clientType", AppConfig.getClientType(context));
		parameter_map.put("keyChannelType", AppConfig.getKeyChannelType());
		parameter_map.put("enterpriseId", AppConfig.getEnterpriseId());
		// The cid input covers only the version and the key channel type.
		parameter_map.put("cid", cid(version + AppConfig.getKeyChannelType()));
	}

	@Override
	protected void doRequestHeader(HashMap<String, String> header_map) {
	}

	/**
	 * OK hands over the VersionInfo read from returnObject (same keys as its fields), or null when
	 * the server has no version to offer.
	 */
	@Override
	public void doResponseXml(String xml) {
		int resultCode = -1;
		try {
			JSONObject json = new JSONObject(xml);
			resultCode = json.getInt("resultCode");
			if (resultCode == 1000) {
				// optJSONObject returns null when returnObject is missing, JSON null or not an
				// object. All of these reach OK(null) instead of the catch, so callers must handle
				// null.
				JSONObject returnObject = json.optJSONObject("returnObject");
				listener.OK(returnObject == null ? null : new Gson().fromJson(returnObject.toString(), VersionInfo.class));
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
