/*
 * Fetches one page of the points history for the account in ActionConstant.phone_number. On result
 * code 1000 it builds a UserIntegrationDetailInfo from the reply: curPage and totalPage are copied
 * from returnObject, and Gson deserialises the rows array into a typed list of detail entries.
 * Other codes send the returnObject text to ERROR. Any JSON or Gson failure sends null as the
 * message.
 */
package com.brarovan.httpsdk.http.face.norsavik;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.brarovan.httpsdk.bean.UserIntegrationDetailInfo;
import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.http.base.AbstractHttpPostNorsavik;
import com.brarovan.httpsdk.http.callback.ActionListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import logic.util.AppConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分查询详情
 */
public class UserIntegrationDetailAction extends AbstractHttpPostNorsavik {
	
	/**
	 * page starts at 1 but is always replaced by the constructor argument; count stays fixed at 10
	 * because nothing else assigns it.
	 */
	private int page = 1;
	private int count = 10;
	
	public UserIntegrationDetailAction(Context context, int pageNum, ActionListener listener) {
		super(context, "integration/getIntegrationDetails.do", listener);
		page = pageNum;
	}

	@Override
	public void doResponseXml(String msg) {
		int resultCode = -1;
		try {
			JSONObject jsonObject = new JSONObject(msg); 
			resultCode = jsonObject.getInt("resultCode");
			if (resultCode == 1000) {
				JSONObject obj = jsonObject.getJSONObject("returnObject");
				JSONArray array = obj.getJSONArray("rows");
				UserIntegrationDetailInfo dataInfo = new UserIntegrationDetailInfo();
				dataInfo.curPage = obj.getInt("curPage");
				dataInfo.totalPage = obj.getInt("totalPage");
				Gson gson = new Gson();
				// The anonymous TypeToken subclass keeps the element type, so Gson builds
				// UserIntegrationDetailListInfo objects rather than untyped maps.
				Type listType = new TypeToken<ArrayList<UserIntegrationDetailInfo.UserIntegrationDetailListInfo>>(){}.getType();
				// The rows array is turned back into text because Gson parses strings, not
				// org.json objects.
				ArrayList<UserIntegrationDetailInfo.UserIntegrationDetailListInfo> info = gson.fromJson(array.toString(), listType);
				dataInfo.listInfos = info;
				listener.OK(dataInfo);
			}else{
				String retObj = jsonObject.getString("returnObject");
				listener.ERROR(resultCode, retObj);
			}
		} catch (JSONException | JsonParseException e) {
			e.printStackTrace();
			listener.ERROR(resultCode, null);
		}
	}

	@Override
	public void dispose() {
	}

	@Override
	public void getParameter(HashMap<String, String> map) {
		map.put("account", ActionConstant.phone_number);
		map.put("enterpriseId", AppConfig.getEnterpriseId());
		// The page number is sent under the name "start".
		map.put("start", String.valueOf(page));
		map.put("count", String.valueOf(count));
		// The cid input is account, enterprise id, page and count joined as text; for page 2 it
		// ends in "2" + "10", that is "...210".
		map.put("cid", cid(ActionConstant.phone_number+AppConfig.getEnterpriseId()+String.valueOf(page)+String.valueOf(count)));
	}

	@Override
	protected void doRequestHeader(HashMap<String, String> map) {
	}

}
