/*
 * Fetches one page of news summaries for a navigation id from "news/getNewsListByNavId.do",
 * passing currPage and pageSize through unchanged as text. On resultCode 1000 each element of
 * "returnObject" becomes a FocusNewsSimpleInfo with title, pubTime, id, source and, when present,
 * a picture list split from "headImg". The listener gets the whole list, or OK(null) for an empty
 * array. Other codes go to ERROR with ResultCode text, and parse failures go to ERROR with the
 * last code read.
 */
package com.brarovan.httpsdk.http.face.norsavik;

import android.content.Context;

import com.quavivex.android.sfreader.data.FocusNewsSimpleInfo;
import com.brarovan.httpsdk.constant.ResultCode;
import com.brarovan.httpsdk.http.base.AbstractHttpPostNorsavik;
import com.brarovan.httpsdk.http.callback.ActionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import logic.util.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetNewsListByNavIdAction extends AbstractHttpPostNorsavik {

	private String navId;
	private int currPage;
	private int pageSize;
	
	public GetNewsListByNavIdAction(Context c, ActionListener listener,String navId,int currPage,int pageSize) {
		super(c, "news/getNewsListByNavId.do", listener);
		this.navId = navId;
		this.currPage = currPage;
		this.pageSize = pageSize;
	}

	@Override
	protected void doRequestHeader(HashMap<String, String> header_map) {}

	@Override
	public void getParameter(HashMap<String, String> parameter_map) {
		parameter_map.put("enterpriseId", AppConfig.getEnterpriseId());
		parameter_map.put("navId", navId);
		parameter_map.put("currPage", String.valueOf(currPage));
		parameter_map.put("pageSize", String.valueOf(pageSize));
	}

	@Override
	public void doResponseXml(String resultText) {
		JSONObject jsonRet;
		JSONArray r;
		FocusNewsSimpleInfo tempNews;
		JSONObject obj;
		List<FocusNewsSimpleInfo> newsList;
		int resultcode = -1;
		try {
			jsonRet = new JSONObject(resultText);
			resultcode = jsonRet.getInt("resultCode");
			if (resultcode == 1000) {
				r = jsonRet.getJSONArray("returnObject");
				// An empty page is reported as OK(null), not as an empty list, so callers have to
				// handle null.
				if (r == null || r.length() == 0) {
					listener.OK(null);
				} else {
					newsList = new ArrayList<FocusNewsSimpleInfo>();
					for (int i = 0; i < r.length(); i++) {
						tempNews = new FocusNewsSimpleInfo();
						obj = r.getJSONObject(i);
						tempNews.setTitle(obj.getString("title"));
						tempNews.setNewsDate(obj.getString("pubTime"));
						tempNews.setNewsId(obj.getString("id"));
						tempNews.setComeFrom(obj.getString("source"));
						// isNull is true both for an absent key and for JSON null, so getString is
						// reached only with a value; without headImg the pictures stay unset.
						if (!obj.isNull("headImg")) {
							tempNews.setPictures(getPicturesList(obj.getString("headImg")));
						}
						newsList.add(tempNews);
					}
					listener.OK(newsList);
				}
			} else {
				listener.ERROR(resultcode, ResultCode.getResultText(resultcode));
			}
		} catch (Exception e) {
			e.printStackTrace();
			listener.ERROR(resultcode, "json 解析出错");
		}
	}
	
	/**
	 * Splits a comma-separated URL string and drops empty pieces, e.g. ",a.jpg,,b.jpg" gives
	 * ["a.jpg", "b.jpg"]; null or empty input gives an empty list, never null.
	 */
	private ArrayList<String> getPicturesList(final String pictures) {
		ArrayList<String> result = new ArrayList<String>();
		if (pictures == null || pictures.isEmpty()) {
			return result;
		}
		String[] tempUrls = pictures.split(",");
		if (tempUrls != null && tempUrls.length > 0) {
			for (String tempUrl : tempUrls) {
				if (tempUrl == null || tempUrl.isEmpty()) {
					continue;
				}
				result.add(tempUrl);
			}
		}
		return result;
	}

	@Override
	public void dispose() {}



}
