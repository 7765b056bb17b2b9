/*
 * Fetches one page of specials, ten rows per page, and builds the TopicInfo list field by field
 * from the JSON rows. A reply with result code 1000 also records totalPage, which callers read
 * through getTotalPage. Any other code, or any missing or mistyped field, reports ERROR instead of
 * a list.
 */
package com.brarovan.httpsdk.http.face.norsavik;

import android.content.Context;

import com.brarovan.httpsdk.bean.TopicInfo;
import com.brarovan.httpsdk.http.base.AbstractHttpPostNorsavik;
import com.brarovan.httpsdk.http.callback.ActionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import logic.util.AppConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**专题列表*/
public class TopicListAction extends AbstractHttpPostNorsavik {
	/**分页显示条数*/
	private static final int LENGTH = 10;
	
	/**
	 * Stays 0 until a reply with code 1000 has been parsed, so read it only after OK has been
	 * called.
	 */
	private int totalPage;
	
	private int pageNum;

	public TopicListAction(Context context, int pageNum, ActionListener listener) {
		super(context, "special/getSpecialDetailsList.do", listener);
		this.pageNum = pageNum;
	}

	@Override
	public void doResponseXml(String xml) {
		List<TopicInfo> topicList = new ArrayList<TopicInfo>();
		try {
			JSONObject object = new JSONObject(xml); 
			int resultCode = object.getInt("resultCode");
			if(resultCode == 1000){
				JSONObject obj = object.getJSONObject("returnObject");
				// Set before the rows are read, so a row that fails to parse still leaves the new
				// totalPage behind even though ERROR is reported.
				totalPage = obj.getInt("totalPage");
				JSONArray array = obj.getJSONArray("rows");
				// One bad row throws JSONException and drops the whole page; a partial list is
				// never passed to OK.
				for(int i=0; i<array.length(); i++){
					JSONObject o = array.getJSONObject(i);
					TopicInfo bean = new TopicInfo();
					bean.setId(o.getInt("id"));
					bean.setSpecialName(o.getString("specialName"));
					bean.setSpecialCover(o.getString("specialCover"));
					bean.setSpecialIntroduction(o.getString("specialIntroduction"));
					bean.setSpecialType(o.getInt("specialType"));
					topicList.add(bean);
				}
				listener.OK(topicList);
			} else {
				listener.ERROR(resultCode, "返回数据错误");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			listener.ERROR(-1, "返回数据错误");
		}
	}

	@Override
	public void dispose() {
	}

	@Override
	public void getParameter(HashMap<String, String> map) {
		map.put("enterpriseId", AppConfig.getEnterpriseId());
		map.put("length", String.valueOf(LENGTH));
		map.put("pageNum", String.valueOf(pageNum));
		// The cid input is the two numbers joined as text: page 3 gives "10" + 3 = "103".
		map.put("cid", cid(String.valueOf(LENGTH)+pageNum));
	}

	public int getTotalPage() {
		return totalPage;
	}

	@Override
	protected void doRequestHeader(HashMap<String, String> map) {
	}

}
