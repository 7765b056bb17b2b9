/*
 * Loads book-city mode entries and turns the qualifying ones into channel beans. The beans are
 * returned from getDataFromServer rather than through a listener, since none is passed to the base
 * class. getDataFromServer calls doHttp and then returns whatever doResponseXml left in
 * channelBeen. The field is the only link between the reply parsing and the caller.
 */
package com.brarovan.httpsdk.http.face.norsavik;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brarovan.httpsdk.bean.ChannelBean;
import com.brarovan.httpsdk.bean.OldChannelBean;
import com.brarovan.httpsdk.http.base.AbstractHttpPostNorsavik;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import logic.util.AppConfig;
import logic.util.logutil.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OldChannelAction extends AbstractHttpPostNorsavik {
	/**
	 * Null until a reply with resultCode 1000 is parsed. Any other code or a caught JSON error
	 * leaves the earlier value in place.
	 */
	private List<ChannelBean> channelBeen;

	public OldChannelAction(Context context) {
		super(context, "getBookCityModeInfo.do", null);
	}

	@Override
	public void getParameter(HashMap<String, String> parameter_map) {
		parameter_map.put("enterpriseId", AppConfig.getEnterpriseId());
		parameter_map.put("cid", cid(""));
	}

	@Override
	public void doResponseXml(String xml) {
		Gson gson = new Gson();
		try {
			JSONObject jsonObject = new JSONObject(xml);
			int result = jsonObject.getInt("resultCode");
			if (result == 1000) {
				// Replaced with a fresh list on each successful reply, so earlier results are not
				// merged in.
				channelBeen = new ArrayList<>();
				JSONArray jsonArray = jsonObject.getJSONArray("returnObject");
				Type type = new TypeToken<ArrayList<OldChannelBean>>() {
				}.getType();
				List<OldChannelBean> data = gson.fromJson(jsonArray.toString(), type);
				for (OldChannelBean oldChannel : data) {
					// Only mode types 5 and 6 become channels, keyed by the negated mode type
					if (oldChannel.getModeType() == 5 || oldChannel.getModeType() == 6) {
						ChannelBean channel = new ChannelBean();
						channel.setName(oldChannel.getName());
						// Negating the mode type gives ids -5 or -6, so mode type 6 becomes
						// channel id -6 under parent 0.
						channel.setId(0-oldChannel.getModeType());
						channel.setParentId(0);
						channelBeen.add(channel);
					}
				}
			}
		} catch (JSONException e) {
			LogUtil.e("ZQSW", e.getMessage());
		}
	}

	/**
	 * Returns null if no successful reply has been parsed on this instance.
	 */
	public List<ChannelBean> getDataFromServer() {
		doHttp();
		return channelBeen;
	}

	@Override
	protected void doRequestHeader(HashMap<String, String> header_map) {

	}

	@Override
	public void dispose() {

	}
}
