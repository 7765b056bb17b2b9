/*
 * Lists all member columns for an account and passes them to the listener as CloudReadColumn
 * objects holding an id and a name. getParameter sends the account, the enterprise id and a fixed
 * client type. doResponseXml builds the list from the returnObject array.
 */
package com.brarovan.httpsdk.http.face.norsavik;

import android.content.Context;

import com.brarovan.httpsdk.bean.CloudReadColumn;
import com.brarovan.httpsdk.constant.ResultCode;
import com.brarovan.httpsdk.http.base.AbstractHttpPostNorsavik;
import com.brarovan.httpsdk.http.callback.ActionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import logic.util.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;

public class QryAllMemberColumnAction extends AbstractHttpPostNorsavik {

	private String account;

	public QryAllMemberColumnAction(Context context, String account, ActionListener listener) {
		super(context, "qryAllMemberColumn.do", listener);
		this.account = account;
	}

	@Override
	public void getParameter(HashMap<String, String> parameter_map) {
		parameter_map.put("account", account);
		parameter_map.put("enterpriseId", AppConfig.getEnterpriseId());
		parameter_map.put("clientType", "ZQSW_Android_2_2");
		// The cid input joins account, enterprise id and client type in the same order as the
		// fields above.
		parameter_map.put("cid", cid(account + AppConfig.getEnterpriseId() + "ZQSW_Android_2_2"));
	}

	@Override
	public void doResponseXml(String xml) {
		System.out.println("qryAllMemberColumn.do --> " + xml);
		// Created before parsing, so a successful reply with an empty array still delivers an
		// empty list.
		List<CloudReadColumn> list = new ArrayList<CloudReadColumn>();
		int ok = -1;
		try {
			JSONObject json = new JSONObject(xml);
			ok = json.getInt("resultCode");
			if (ok == 1000) {
				JSONArray returnObject = json.getJSONArray("returnObject");
				for (int i = 0; i < returnObject.length(); i++) {
					JSONObject obj  = returnObject.getJSONObject(i);
					CloudReadColumn data = new CloudReadColumn();
					// getString throws when id or name is missing, so one bad entry fails the
					// whole list through the catch.
					data.id         = obj.getString("id");
					data.columnName = obj.getString("name");
					list.add(data);
				}
				listener.OK(list);
			} else {
				// On this failure path the listener gets the ResultCode text for the code rather
				// than the raw reply.
				listener.ERROR(ok, ResultCode.getResultText(ok));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any parse failure reports the code read so far with a fixed message. The code is -1
			// if resultCode itself could not be read.
			listener.ERROR(ok, "json 解析出错");
		}
	}

	@Override
	protected void doRequestHeader(HashMap<String, String> header_map) {
	}

	@Override
	public void dispose(){
		
	}
}
