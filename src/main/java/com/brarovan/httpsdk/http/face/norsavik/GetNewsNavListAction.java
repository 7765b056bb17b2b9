/*
 * Loads the news navigation tabs for the enterprise from "news/getNewsNavList.do". On resultCode
 * 1000 each array element becomes a FocusNewsTabItem. Its index is its array position, its column
 * id and title come from navId and navName, and its news type is fixed at 1. The list goes to
 * listener.OK and an empty array gives OK(null), while other codes or parse failures go to ERROR.
 */
package com.brarovan.httpsdk.http.face.norsavik;

import android.content.Context;

import com.quavivex.android.sfreader.data.FocusNewsTabItem;
import com.brarovan.httpsdk.constant.ResultCode;
import com.brarovan.httpsdk.http.base.AbstractHttpPostNorsavik;
import com.brarovan.httpsdk.http.callback.ActionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import logic.util.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetNewsNavListAction extends AbstractHttpPostNorsavik {

	public GetNewsNavListAction(Context c, ActionListener listener) {
		super(c, "news/getNewsNavList.do", listener);
	}

	@Override
	protected void doRequestHeader(HashMap<String, String> header_map) {}

	@Override
	public void getParameter(HashMap<String, String> parameter_map) {
		parameter_map.put("enterpriseId", AppConfig.getEnterpriseId());
	}

	@Override
	public void doResponseXml(String resultText) {
		JSONObject jsonRet;
		JSONArray r;
		FocusNewsTabItem tempItem;
		JSONObject obj;
		List<FocusNewsTabItem> tabItems;
		int resultcode = -1;
		try {
			jsonRet = new JSONObject(resultText);
			resultcode = jsonRet.getInt("resultCode");
			if (resultcode == 1000) {
				r = jsonRet.getJSONArray("returnObject");
				if (r == null || r.length() == 0) {
					listener.OK(null);
				} else {
					tabItems = new ArrayList<FocusNewsTabItem>();
					for (int i = 0; i < r.length(); i++) {
						tempItem = new FocusNewsTabItem();
						// The index follows the server's array order, so the first tab gets 0, the
						// second 1, and so on.
						tempItem.setIndex(i);
						obj = r.getJSONObject(i);
						tempItem.setFocusNewsColumnId(obj.getString("navId"));
						tempItem.setTitle(obj.getString("navName"));
						tempItem.setNewsType(1);
						tabItems.add(tempItem);
					}
					listener.OK(tabItems);
				}
			} else {
				listener.ERROR(resultcode, ResultCode.getResultText(resultcode));
			}
		} catch (Exception e) {
			e.printStackTrace();
			listener.ERROR(resultcode, "json 解析出错");
		}
	}

	@Override
	public void dispose() {}



}
