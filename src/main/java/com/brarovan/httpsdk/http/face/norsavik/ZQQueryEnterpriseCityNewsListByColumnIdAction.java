/*
 * Fetches one page of news items for a single column from qryEnterpriseNewsListByColumnId.do. The
 * constructor captures the account, page number, page length, column id and an optional from-tag.
 * getParameter sends these with columnType fixed at 4 and a cid, and doRequestHeader adds from_tag
 * only when a tag was given. doResponseXml maps each element of returnObject.newsList to a
 * NewEnterpriseInfo.NewEnterpriseColumn through Gson and hands the list to the listener.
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

public class ZQQueryEnterpriseCityNewsListByColumnIdAction extends AbstractHttpPostNorsavik {

	String account ;
	String pageNum;
	String length ;
	String columnId ;
	From_tag_enum fromTag_enum;
	public ZQQueryEnterpriseCityNewsListByColumnIdAction(Context c,String account,String pageNum,String length,String columnId, From_tag_enum fromTag_enum,final ActionListener l) {
		super(c, "qryEnterpriseNewsListByColumnId.do", l);
		this.account = account;
		this.pageNum = pageNum;
		this.length = length;
		this.columnId = columnId;
		this.fromTag_enum = fromTag_enum;
	}


	@Override
	public void getParameter(HashMap<String, String> parameter_map) {

		parameter_map.put("account", account);
		parameter_map.put("enterpriseId",AppConfig.getEnterpriseId());
		parameter_map.put("pageNum", pageNum);
		parameter_map.put("length",length);
		parameter_map.put("columnId", columnId);
		parameter_map.put("columnType", "4");
		// cid covers the account, enterprise id, pageNum, length and columnId, concatenated in
		// that order; columnType is not part of it.
		parameter_map.put("cid", cid(account+AppConfig.getEnterpriseId()+pageNum+length+columnId));
	}
	
	@Override
	public void doResponseXml(String xmlResult) {
		System.out.println("QryEnterpriseNewsListByColumnIdAction --> " + xmlResult);
		
		int result = -1;
		try {
			JSONObject json = new JSONObject(xmlResult);
			// If parsing fails before this line completes, result remains -1, and that is the code
			// ERROR receives.
			result = json.getInt("resultCode");
			
			if (result == 1000) {
				json = json.getJSONObject("returnObject");
				if (json == null) {
					listener.OK(null);
				} else {
					JSONArray newsArr = json.getJSONArray("newsList");
					// An empty newsList is reported as OK(null), not as an empty list, so callers
					// must handle null.
					if (newsArr == null || newsArr.length() == 0) {
						listener.OK(null);
					} else {
						ArrayList<NewEnterpriseInfo.NewEnterpriseColumn> list = new ArrayList<NewEnterpriseInfo.NewEnterpriseColumn>();
						for (int i = 0; i < newsArr.length(); i++) {
							JSONObject newsObj = newsArr.getJSONObject(i);
							// Each element is serialized back to a string and decoded as one
							// NewEnterpriseColumn, using a fresh Gson each time.
							Gson gson = new Gson();
							NewEnterpriseInfo.NewEnterpriseColumn enterpriseColumn = gson.fromJson(newsObj.toString(), NewEnterpriseInfo.NewEnterpriseColumn.class);
							list.add(enterpriseColumn);
						}
						listener.OK(list);
					}
				}
			} else {
				listener.ERROR(result, xmlResult);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A failure after resultCode was read, such as a bad news element, reports that code,
			// for example 1000, with no partial list.
			listener.ERROR(result, xmlResult);
		}

	}

	@Override
	public void dispose() {
		
	}

	@Override
	protected void doRequestHeader(HashMap<String, String> header_map) {
		// With no tag, the header map is left untouched.
		if (fromTag_enum != null) {
			header_map.put("from_tag", fromTag_enum.getValue());
		}
	}
}
