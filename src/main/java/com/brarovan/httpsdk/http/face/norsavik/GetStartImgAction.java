/*
 * Asks "getStartImg.do" for the splash image matching a size and OS type, optionally with a given
 * timestamp. On resultCode 1000 it stores the returned image URL through SESharedPerferencesUtil,
 * then passes a SplashUpdateInfo with the URL and timestamp to the listener. Codes 1011 and 1012
 * pass the server's "returnObject" text to ERROR. Any other code or a parse failure reports "失败".
 */
package com.brarovan.httpsdk.http.face.norsavik;

import android.content.Context;

import com.norsavik.android.sfreader.utils.SESharedPerferencesUtil;
import com.brarovan.httpsdk.bean.SplashUpdateInfo;
import com.brarovan.httpsdk.http.base.AbstractHttpPostNorsavik;
import com.brarovan.httpsdk.http.callback.ActionListener;
import com.brarovan.httpsdk.util.Util;
import com.brarovan.httpsdk.util.norsavik.Base64;

import java.util.HashMap;

import logic.util.AppConfig;

import org.json.JSONObject;

public class GetStartImgAction extends AbstractHttpPostNorsavik {

	private String timeStamp;
	private String size;
	private String osType;

	public GetStartImgAction(Context c, String _timeStamp, String _size, String _osType, ActionListener listener) {
		super(c, "getStartImg.do", listener);
		this.timeStamp = _timeStamp;
		this.size = _size;
		this.osType = _osType;
	}

	@Override
	protected void doRequestHeader(HashMap<String, String> header_map) {

	}

	@Override
	public void getParameter(HashMap<String, String> parameter_map) {
		parameter_map.put("enterpriseId", AppConfig.getEnterpriseId());
		// timeStamp is left out when empty, while size and osType are always put, even when null.
		if (!Util.isEmpty(timeStamp)) {
			parameter_map.put("timeStamp", timeStamp);
		}
		parameter_map.put("size", size);
		parameter_map.put("osType", osType);
		// This cid is computed by Base64.base64Encode with a key and charset rather than by the
		// base cid method, over enterprise id, size and osType but not timeStamp.
		parameter_map.put("cid", Base64.base64Encode(AppConfig.getEnterpriseId() + size + osType, "CID_SECRET_KEY", "UTF-8"));
	}

	@Override
	public void doResponseXml(String xml) {
		println("getStartImg return:" + xml);
		JSONObject jsonRet;
		int resultcode = -1;
		try {
			jsonRet = new JSONObject(xml);
			resultcode = jsonRet.getInt("resultCode");
			JSONObject jsonobject;
			if (resultcode == 1000) {
				jsonobject = jsonRet.getJSONObject("returnObject");
				String imageUrl = jsonobject.getString("imageUrl");
				// The reply timestamp is read as a long and turned back into decimal text, so a
				// non-numeric value throws and ends in the catch.
				String timeStamp = String.valueOf(jsonobject.getLong("timeStamp"));

				// The URL is saved before the listener is notified, so the stored value is already
				// in place when OK runs.
				SESharedPerferencesUtil.getInstance(context, 0L).setSplashImageUrl(imageUrl);

				SplashUpdateInfo info = new SplashUpdateInfo();
				info.imageUrl = imageUrl;
				info.timeStamp = timeStamp;
				listener.OK(info);
			} else if (resultcode == 1011 || resultcode == 1012) {
				String content = jsonRet.getString("returnObject");
				listener.ERROR(resultcode, content);
			} else {
				listener.ERROR(resultcode, "失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
			listener.ERROR(resultcode, "失败");
		}
	}

	@Override
	public void dispose() {

	}

}
