/*
 * Requests one page of cloud-read files for a column and hands the listener a CloudReadColumn that
 * holds the paging numbers and the parsed file list. getParameter builds the request fields, plus
 * a cid value computed from those same fields. doResponseXml turns the JSON reply into the bean,
 * or reports an error through the listener. No request headers are added, and dispose has nothing
 * to release.
 */
package com.brarovan.httpsdk.http.face.norsavik;

import android.content.Context;

import com.google.gson.Gson;
import com.brarovan.httpsdk.bean.CloudReadColumn;
import com.brarovan.httpsdk.bean.CloudReadFile;
import com.brarovan.httpsdk.http.base.AbstractHttpPostNorsavik;
import com.brarovan.httpsdk.http.callback.ActionListener;

import java.util.ArrayList;
import java.util.HashMap;

import logic.util.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 通过栏目ID获取云阅读图书列表
 */
public class QryCloudReadListByColumnIdAction extends AbstractHttpPostNorsavik {

	private String columnId;
	private int pageNum;
	private int length;
	private String account;

	public QryCloudReadListByColumnIdAction(Context context, String account,
			String columnId, int pageNum, int length, ActionListener listener) {
		super(context, "qryCloudReadListByColumnId.do", listener);
		this.account = account;
		this.columnId = columnId;
		this.pageNum = pageNum;
		this.length = length;
	}

	@Override
	protected void doRequestHeader(HashMap<String, String> header_map) {
		
	}

	@Override
	public void getParameter(HashMap<String, String> parameter_map) {
		parameter_map.put("account", account);
		parameter_map.put("enterpriseId", AppConfig.getEnterpriseId());
		parameter_map.put("columnId", columnId);
		parameter_map.put("pageNum", String.valueOf(pageNum));
		parameter_map.put("length", String.valueOf(length));
		// The cid input joins the field values in this fixed order with no separators; for account
		// "u", enterprise "E", column "7", page 1 and length 20 it is "uE7120".
		parameter_map.put("cid", cid(account + AppConfig.getEnterpriseId() + columnId + pageNum + length));
	}

	@Override
	public void doResponseXml(String xml) {
		// Stays -1 if the body is not valid JSON or lacks resultCode, so ERROR then receives -1
		// instead of a server code.
		int result = -1;
		try {
			JSONObject json = new JSONObject(xml);
			result = json.getInt("resultCode");
			// Only 1000 counts as success; any other code, or any exception while parsing, goes to
			// ERROR with the raw body, so OK never receives a partly built column.
			if (result == 1000) {
				JSONObject returnObject = json.getJSONObject("returnObject");
				CloudReadColumn column = new CloudReadColumn();
				column.page = returnObject.getJSONObject("page").getInt(
						"page");
				column.pageNum =returnObject.getJSONObject("page").getInt(
						"pageNum");
				column.totalNum =returnObject.getJSONObject("page").getInt(
						"totalNum");
				column.totalPage = returnObject.getJSONObject("page").getInt(
						"totalPage");
				ArrayList<CloudReadFile> files = new ArrayList<CloudReadFile>();
				JSONArray cloudReadList = returnObject.getJSONArray("cloudReadFileList");
				for(int i = 0; i < cloudReadList.length(); i++)
				{
					JSONObject returnObject1 = cloudReadList.getJSONObject(i);
					Gson gson = new Gson();
					CloudReadFile cloudReadFile = gson.fromJson(returnObject1.toString(), CloudReadFile.class);
					files.add(cloudReadFile);
				}
				column.files = files;
				listener.OK(column);
			} else {
				listener.ERROR(result, xml);
			}
		} catch (Exception e) {
			listener.ERROR(result, xml);
		}
	}

	@Override
	public void dispose() {
	}

}
