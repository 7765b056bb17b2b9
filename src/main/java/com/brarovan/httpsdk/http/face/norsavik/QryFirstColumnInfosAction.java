/*
 * Fetches every member column of the enterprise portal and delivers an ArrayList of
 * NewEnterpriseInfo. Each entry holds only a column id and name, taken from the id and name keys.
 * An empty returnObject array is reported as OK(null) rather than an empty list. from_tag is sent
 * as a header only when a tag was given.
 */
package com.brarovan.httpsdk.http.face.norsavik;

import android.content.Context;

import com.brarovan.httpsdk.bean.From_tag_enum;
import com.brarovan.httpsdk.bean.NewEnterpriseInfo;
import com.brarovan.httpsdk.http.base.AbstractHttpPostNorsavik;
import com.brarovan.httpsdk.http.callback.ActionListener;

import java.util.ArrayList;
import java.util.HashMap;

import logic.util.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取单位门户所有栏目信息
 *
 */
public class QryFirstColumnInfosAction extends AbstractHttpPostNorsavik {

	String account;
	From_tag_enum fromTag_enum;

	public QryFirstColumnInfosAction(Context context, String account,
			From_tag_enum fromTag_enum, ActionListener listener) {
		super(context, "qryAllMemberColumn.do", listener);
		this.account = account;
		this.fromTag_enum = fromTag_enum;
	}

	@Override
	public void getParameter(HashMap<String, String> parameter_map) {
		parameter_map.put("account", account);
		parameter_map.put("enterpriseId", AppConfig.getEnterpriseId());
		// The client type is a fixed string here, and the same string ends the cid input after the
		// account and enterprise id.
		parameter_map.put("clientType", "ZQSW_Android_2_2");
		parameter_map.put("cid", cid(account + AppConfig.getEnterpriseId()
				+ "ZQSW_Android_2_2"));

	}

	@Override
	public void doResponseXml(String xml) {
		int result = -1;
		try {
			JSONObject obj = new JSONObject(xml);
			result = obj.getInt("resultCode");
			if (result == 1000) {
				JSONArray arr = obj.getJSONArray("returnObject");
				if (arr == null || arr.length() == 0) {
					listener.OK(null);
				} else {
					ArrayList<NewEnterpriseInfo> resultList = new ArrayList<NewEnterpriseInfo>();
					for (int i = 0; i < arr.length(); i++) {
						JSONObject obj1 = arr.getJSONObject(i);
						if (obj1 != null) {
							NewEnterpriseInfo info = new NewEnterpriseInfo();

							// id is read as an int; a non-numeric or missing id throws, and the
							// whole reply goes to ERROR.
							info.columnId = obj1.getInt("id");
							info.columnName = obj1.getString("name");
							resultList.add(info);
						}
					}
					listener.OK(resultList);
				}
			} else {
				listener.ERROR(result, xml);
			}
		} catch (Exception e) {
			// Unlike most actions here, the exception is not printed; the failure only reaches the
			// listener.
			listener.ERROR(result, xml);
		}

	}

	@Override
	protected void doRequestHeader(HashMap<String, String> header_map) {
		if (fromTag_enum != null) {
			header_map.put("from_tag", fromTag_enum.getValue());
		}
	}

	@Override
	public void dispose() {

	}

}
