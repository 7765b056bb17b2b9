/*
 * Looks up the enterprises an account belongs to. It sends the account, key channel type, password
 * and authenticate type as given, plus a fixed client type. For resultCode 1000 it walks the
 * returnObject array, builds one EnterpriseInfo per element and hands the finished list to OK.
 * Other codes go to ERROR.
 */
package com.brarovan.httpsdk.http.face.norsavik;

import android.content.Context;

import com.brarovan.httpsdk.bean.EnterpriseInfo;
import com.brarovan.httpsdk.constant.ResultCode;
import com.brarovan.httpsdk.http.base.AbstractHttpPostNorsavik;
import com.brarovan.httpsdk.http.callback.ActionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 多企业版：登录前查询账号所属的企业
 */
public class QryEnterpriseListByAccountAction extends AbstractHttpPostNorsavik {

	private String account;
	private String keyChannelType;
	private String password;
	private String authenticateType;

	public QryEnterpriseListByAccountAction(Context context, String account, String keyChannelType, String password,
			String authenticateType, ActionListener listener) {
		super(context, "qryEnterpriseListByAccount.do", listener);
		this.account = account;
		this.keyChannelType = keyChannelType;
		this.password = password;
		this.authenticateType = authenticateType;
	}

	@Override
	public void getParameter(HashMap<String, String> parameter_map) {
		parameter_map.put("account", account);
		parameter_map.put("keyChannelType", keyChannelType);
		// The password goes out exactly as passed in, with no hashing here, and it is not part of
		// the cid input.
		parameter_map.put("password", password);
		parameter_map.put("authenticateType", authenticateType);
		parameter_map.put("clientType", "ZQSW_Android_2_2");
		parameter_map.put("cid", cid(account + keyChannelType + authenticateType));
	}

	@Override
	protected void doRequestHeader(HashMap<String, String> header_map) {
	}

	/**
	 * OK hands over the list of EnterpriseInfo (empty when the account belongs to none).
	 */
	@Override
	public void doResponseXml(String xml) {
		int resultCode = -1;
		try {
			JSONObject json = new JSONObject(xml);
			resultCode = json.getInt("resultCode");
			if (resultCode == 1000) {
				List<EnterpriseInfo> list = new ArrayList<EnterpriseInfo>();
				// getJSONArray throws if returnObject is absent or not an array, and an empty
				// array yields an empty list.
				JSONArray array = json.getJSONArray("returnObject");
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					// enterpriseId is required: an element without it throws, the whole list is
					// dropped and ERROR(1000, ...) is sent. Name and logo default to "" through
					// optString.
					list.add(new EnterpriseInfo(obj.getString("enterpriseId"), obj.optString("enterpriseName"),
							obj.optString("logoUrl")));
				}
				// Reached only after every element has parsed, so OK never receives a partial
				// list.
				listener.OK(list);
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
