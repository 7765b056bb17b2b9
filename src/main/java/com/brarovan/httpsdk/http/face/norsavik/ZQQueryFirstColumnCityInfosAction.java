/*
 * Loads the top-level news columns from qryFirstColumnInfos.do, each with its own list of news
 * items. getParameter sends the account, enterprise id, columnType 4 and the client type, plus a
 * cid. doRequestHeader adds from_tag when a tag was supplied. doResponseXml builds one
 * NewEnterpriseInfo per column, holding its id, its name and its Gson-decoded news entries, and
 * passes the whole list to listener.OK.
 */
package com.brarovan.httpsdk.http.face.norsavik;

import android.content.Context;

import com.google.gson.Gson;
import com.brarovan.httpsdk.bean.From_tag_enum;
import com.brarovan.httpsdk.bean.NewEnterpriseInfo;
import com.brarovan.httpsdk.http.base.AbstractHttpPostNorsavik;
import com.brarovan.httpsdk.http.callback.ActionListener;

import java.util.ArrayList;
import java.util.HashMap;

import logic.util.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZQQueryFirstColumnCityInfosAction extends AbstractHttpPostNorsavik {

	String account ;
	From_tag_enum fromTag_enum;

	public ZQQueryFirstColumnCityInfosAction(Context c,String account, From_tag_enum fromTag_enum,final ActionListener l) {
		super(c, "qryFirstColumnInfos.do", l);
		this.account = account;
		this.fromTag_enum = fromTag_enum;
	}

	@Override
	public void getParameter(HashMap<String, String> parameter_map) {
		parameter_map.put("account", account);
		parameter_map.put("columnType", "4");
		parameter_map.put("enterpriseId", AppConfig.getEnterpriseId());
		parameter_map.put("clientType", "ZQSW_Android_2_2");
		// cid covers the account, enterprise id and client type in that order; columnType is left
		// out.
		parameter_map.put("cid", cid(account+AppConfig.getEnterpriseId()+"ZQSW_Android_2_2"));
	}

	@Override
	public void doResponseXml(String xmlResult) {

		int result = -1;
		try {
			JSONObject allObj = new JSONObject(xmlResult);
			result = allObj.getInt("resultCode");
			if (result == 1000) {
				JSONArray allArr = allObj.getJSONArray("returnObject");
				// No columns at all gives OK(null) rather than an empty list.
				if (allArr == null || allArr.length() == 0) {
					listener.OK(null);
				} else {
					ArrayList<NewEnterpriseInfo> allList = new ArrayList<NewEnterpriseInfo>();
					for (int i = 0; i < allArr.length(); i++) {
						JSONObject obj = allArr.getJSONObject(i);
						if (obj != null) {
							NewEnterpriseInfo info = new NewEnterpriseInfo();
							// A column missing columnId, columnName or newsList throws and
							// abandons the whole reply; the catch then calls ERROR with result
							// already set to 1000, and no partial list is delivered.
							info.columnId = obj.getInt("columnId");
							info.columnName = obj.getString("columnName");
							JSONArray arr = obj.getJSONArray("newsList");
							if(arr != null && arr.length() != 0){
								ArrayList<NewEnterpriseInfo.NewEnterpriseColumn> list = new ArrayList<NewEnterpriseInfo.NewEnterpriseColumn>();
								for(int y=0;y<arr.length();y++){
									JSONObject newsObj = arr.getJSONObject(y);
									Gson gson = new Gson();
									NewEnterpriseInfo.NewEnterpriseColumn enterpriseColumn = gson.fromJson(newsObj.toString(), NewEnterpriseInfo.NewEnterpriseColumn.class);
									list.add(enterpriseColumn);
								}
								info.list = list;
							}
							else{
								// A column with an empty newsList keeps its id and name but gets a
								// null list, so readers of info.list must check for null.
								info.list = null;
							}
							allList.add(info);
						}
					}
					listener.OK(allList);
				}
			} else {
				listener.ERROR(result, xmlResult);
			}
		} catch (Exception e) {
			e.printStackTrace();
			listener.ERROR(result, xmlResult);
		}
	}

	@Override
	public void dispose() {

	}

	@Override
	protected void doRequestHeader(HashMap<String, String> header_map) {
		if (fromTag_enum != null) {
			header_map.put("from_tag", fromTag_enum.getValue());
		}
	}
}
