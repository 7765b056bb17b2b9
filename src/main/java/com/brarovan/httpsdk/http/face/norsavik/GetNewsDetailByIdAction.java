/*
 * Fetches one news article by id from "news/getNewsDetailById.do" and hands it to the listener as
 * a FocusNews. The request carries only the enterprise id and news id, with no cid. On resultCode
 * 1000 the "returnObject" fields title, pub_time, source and content are copied into the bean. The
 * id comes from the request, not from the reply.
 */
package com.brarovan.httpsdk.http.face.norsavik;

import android.content.Context;

import com.quavivex.android.sfreader.data.FocusNews;
import com.brarovan.httpsdk.constant.ResultCode;
import com.brarovan.httpsdk.http.base.AbstractHttpPostNorsavik;
import com.brarovan.httpsdk.http.callback.ActionListener;

import java.util.HashMap;

import logic.util.AppConfig;

import org.json.JSONObject;

public class GetNewsDetailByIdAction extends AbstractHttpPostNorsavik {

	private String newsId;

	public GetNewsDetailByIdAction(Context c, ActionListener listener,String id) {
		super(c, "news/getNewsDetailById.do", listener);
		this.newsId = id;
	}

	@Override
	protected void doRequestHeader(HashMap<String, String> header_map) {}

	@Override
	public void getParameter(HashMap<String, String> parameter_map) {
		parameter_map.put("enterpriseId", AppConfig.getEnterpriseId());
		parameter_map.put("newsId", newsId);
	}

	@Override
	public void doResponseXml(String resultText) {
		JSONObject jsonRet;
		int resultcode = -1;
		JSONObject jsonTempObj;
		try {
			jsonRet = new JSONObject(resultText);
			resultcode = jsonRet.getInt("resultCode");
			if (resultcode == 1000) {
				jsonTempObj = jsonRet.getJSONObject("returnObject");
				if(jsonTempObj == null){
					listener.OK(null);
				}else{
					FocusNews news = new FocusNews();
					news.setNewsId(newsId);
					// Each getString throws if its key is absent, which lands in the catch and
					// reports ERROR with code 1000, because resultcode was already set.
					news.setTitle(jsonTempObj.getString("title"));
					news.setNewsDate(jsonTempObj.getString("pub_time"));
					news.setComeFrom(jsonTempObj.getString("source"));
					news.setContent(jsonTempObj.getString("content"));
					listener.OK(news);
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
