/*
 * Loads the book category tree for an account and the configured enterprise. When a reply has
 * resultCode 1000, readList turns its returnObject array into ZQClassifyInfo objects, calling
 * itself on each childList, so the tree can be of any depth. The top-level list goes to OK, and
 * other codes go to ERROR.
 */
package com.brarovan.httpsdk.http.face.norsavik;

import android.content.Context;

import com.brarovan.httpsdk.bean.ZQClassifyInfo;
import com.brarovan.httpsdk.constant.ResultCode;
import com.brarovan.httpsdk.http.base.AbstractHttpPostNorsavik;
import com.brarovan.httpsdk.http.callback.ActionListener;

import java.util.ArrayList;
import java.util.HashMap;

import logic.util.AppConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书籍分类：一级分类及其二级分类
 */
public class QrySecondColumnsListAction extends AbstractHttpPostNorsavik {

	private String account;

	public QrySecondColumnsListAction(Context context, String account, ActionListener listener) {
		super(context, "qrySecondColumnsList.do", listener);
		this.account = account;
	}

	@Override
	public void getParameter(HashMap<String, String> parameter_map) {
		parameter_map.put("account", account);
		parameter_map.put("enterpriseId", AppConfig.getEnterpriseId());
		parameter_map.put("clientType", "ZQSW_Android_2_2");
		parameter_map.put("cid", cid(account + AppConfig.getEnterpriseId()));
	}

	@Override
	protected void doRequestHeader(HashMap<String, String> header_map) {
	}

	/**
	 * OK hands over an ArrayList of the first-level categories, each with its childList.
	 */
	@Override
	public void doResponseXml(String xml) {
		int resultCode = -1;
		try {
			JSONObject json = new JSONObject(xml);
			resultCode = json.getInt("resultCode");
			if (resultCode == 1000) {
				// getJSONArray makes a missing or non-array returnObject throw, which lands in the
				// catch with code 1000.
				listener.OK(readList(json.getJSONArray("returnObject")));
			} else {
				listener.ERROR(resultCode, getErrorMessage(json, resultCode));
			}
		} catch (Exception e) {
			e.printStackTrace();
			listener.ERROR(resultCode, ResultCode.getResultText(resultCode));
		}
	}

	/**
	 * Recursive: each element's childList array is read by this same method. A JSONException from
	 * a required key propagates up to doResponseXml and discards the whole tree.
	 */
	private ArrayList<ZQClassifyInfo> readList(JSONArray array) throws JSONException {
		ArrayList<ZQClassifyInfo> list = new ArrayList<ZQClassifyInfo>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			ZQClassifyInfo info = new ZQClassifyInfo();
			// id and name are required, since getLong and getString throw when they are absent.
			// imageUrl defaults to "" and bookNum defaults to 0.
			info.id = obj.getLong("id");
			info.name = obj.getString("name");
			info.imageUrl = obj.optString("imageUrl");
			info.bookNum = obj.optInt("bookNum");
			// When childList is absent or not an array, the field keeps its initial value, which
			// is how leaf entries are left.
			JSONArray children = obj.optJSONArray("childList");
			if (children != null) {
				info.childList = readList(children);
			}
			list.add(info);
		}
		return list;
	}

	@Override
	public void dispose() {
	}
}
