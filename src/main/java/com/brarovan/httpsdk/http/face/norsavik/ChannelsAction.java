/*
 * Loads the channel list for the enterprise and current phone number from
 * "getEnterpriseChannels.do", then appends channels returned by OldChannelAction. New channels,
 * taken only when the reply code is 1000, come first in the combined list and old ones follow. The
 * listener gets OK with the merged list when it has at least one entry. Otherwise it gets ERROR
 * with the reply code and raw body.
 */
package com.brarovan.httpsdk.http.face.norsavik;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.brarovan.httpsdk.bean.ChannelBean;
import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.http.base.AbstractHttpPostNorsavik;
import com.brarovan.httpsdk.http.callback.ActionListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import logic.util.AppConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelsAction extends AbstractHttpPostNorsavik {

	public ChannelsAction(Context context, ActionListener listener) {
		super(context, "getEnterpriseChannels.do", listener);
	}

	@Override
	public void getParameter(HashMap<String, String> parameter_map) {
		parameter_map.put("enterpriseId", AppConfig.getEnterpriseId());
		parameter_map.put("account", ActionConstant.phone_number);
		// cid is computed from the phone number alone, not from the enterprise id.
		parameter_map.put("cid", cid(ActionConstant.phone_number));
	}

	@Override
	protected void doRequestHeader(HashMap<String, String> header_map) {

	}

	@Override
	public void doResponseXml(String xml) {
		int resultcode = -1;
		Gson gson = new Gson();
		try {
			JSONObject jsonObject = new JSONObject(xml);
			resultcode = jsonObject.getInt("resultCode");
			List<ChannelBean> allDataAll = new ArrayList<ChannelBean>();
			// 返回新频道信息
			if (resultcode == 1000) {
				JSONArray arrays = jsonObject.getJSONArray("returnObject");
				Type listType = new TypeToken<ArrayList<ChannelBean>>() {
				}.getType();
				List<ChannelBean> channelList = gson.fromJson(arrays.toString(), listType);
				allDataAll.addAll(channelList);
			}
			// 旧频道
			OldChannelAction oldChannelAction = new OldChannelAction(context);
			// Old channels are fetched even when the new-channel reply code is not 1000, so a
			// non-1000 reply can still end in OK with only old channels.
			List<ChannelBean> oldChannels = oldChannelAction.getDataFromServer();
			// 旧频道获取成功
			if(oldChannels != null && oldChannels.size() > 0){
				allDataAll.addAll(oldChannels);
			}
			// 最终判断成功
			if (allDataAll.size() > 0) {
				listener.OK(allDataAll);
			} else {
				listener.ERROR(resultcode, xml);
			}
		} catch (JSONException | JsonParseException e) {
			e.printStackTrace();
			listener.ERROR(resultcode, xml);
		}

	}

	@Override
	public void dispose() {

	}

}
