/*
 * Requests the details of one special by its id and turns a successful JSON reply into a
 * TopicDetailBean for the listener. getParameter sends the enterprise id, the id and a cid built
 * from the id. doResponseXml calls OK with the bean on result code 1000, and calls ERROR with a
 * code and message otherwise.
 */
package com.brarovan.httpsdk.http.face.norsavik;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.brarovan.httpsdk.bean.TopicDetailBean;
import com.brarovan.httpsdk.http.base.AbstractHttpPostNorsavik;
import com.brarovan.httpsdk.http.callback.ActionListener;

import java.util.HashMap;

import logic.util.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**专题详细信息*/
public class TopicDetailAction extends AbstractHttpPostNorsavik {
	
	private String tid;

	public TopicDetailAction(Context context, String tid, ActionListener listener) {
		super(context, "special/getSpecialDetails.do", listener);
		this.tid = tid;
	}

	@Override
	public void doResponseXml(String xml) {
		// These defaults matter when parsing fails: if the reply is not JSON, ERROR gets -1 and
		// the data-error text; if resultCode was read but returnObject is missing or Gson rejects
		// it, ERROR gets the real code with the same text.
		int resultCode = -1;
		String resultDesc = "数据异常";
		try {
			JSONObject object = new JSONObject(xml); 
			resultCode = object.getInt("resultCode");
			if(resultCode == 1000){
				Gson gson = new Gson();
				String obj = object.getJSONObject("returnObject").toString();
				TopicDetailBean bean = gson.fromJson(obj, TopicDetailBean.class);
				listener.OK(bean);
			}else{
				resultDesc = "服务器异常";
				listener.ERROR(resultCode, resultDesc);
			}
		} catch (JSONException e) {
			listener.ERROR(resultCode, resultDesc);
		} catch (JsonParseException e) {
			listener.ERROR(resultCode, resultDesc);
		}
	}

	@Override
	public void dispose() {
	}

	@Override
	public void getParameter(HashMap<String, String> map) {
		map.put("enterpriseId", AppConfig.getEnterpriseId());
		// String.valueOf turns a null tid into the text "null", so that text is what goes into
		// both specialId and the cid input.
		map.put("specialId", String.valueOf(tid));
		map.put("cid", cid(String.valueOf(tid)));
	}

	@Override
	protected void doRequestHeader(HashMap<String, String> map) {
	}

}
