/*
 * Requests a reading licence (ticket) from a DRM authorisation service at the address given to the
 * constructor, with the Action header set to "ticket". ticketType, nonce, chapterId and contentId
 * go out as form fields. The Base64 ticket in the reply is decoded before it reaches the listener,
 * and other result codes or any failure go to ERROR.
 */
package com.brarovan.httpsdk.http.face.drm;

import android.content.Context;

import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.constant.ResultCode;
import com.brarovan.httpsdk.http.base.AbstractHttpPostNorsavik;
import com.brarovan.httpsdk.http.callback.ActionListener;
import com.brarovan.httpsdk.util.NetUtil;
import com.brarovan.httpsdk.util.norsavik.Base64;

import java.util.HashMap;

import logic.util.AppConfig;

import org.json.JSONObject;

/**
 * 向 DRM 授权服务申请一本书的阅读许可（ticket）。授权服务拒绝时回调 ERROR。
 */
public class DrmTicketAction extends AbstractHttpPostNorsavik {

	private String url;
	/**
	 * Sent as its decimal text in the type field.
	 */
	private int ticketType;
	private String nonce;
	private String chapterId;
	private String contentId;

	public DrmTicketAction(Context context, String url, int ticketType, String nonce, String chapterId,
			String contentId, ActionListener listener) {
		super(context, "", listener);
		this.url = url;
		this.ticketType = ticketType;
		this.nonce = nonce;
		this.chapterId = chapterId;
		this.contentId = contentId;
	}

	@Override
	protected String getUrl() {
		return NetUtil.mapUrl(url);
	}

	@Override
	public void getParameter(HashMap<String, String> parameter_map) {
		parameter_map.put("account", ActionConstant.phone_number);
		parameter_map.put("enterpriseId", AppConfig.getEnterpriseId());
		parameter_map.put("type", String.valueOf(ticketType));
		parameter_map.put("nonce", nonce);
		parameter_map.put("chapterId", chapterId);
		parameter_map.put("contentId", contentId);
		// The cid input is contentId followed by nonce, e.g. "C9" and "n1" give "C9n1"; chapterId
		// and the account are not part of it.
		parameter_map.put("cid", cid(contentId + nonce));
	}

	@Override
	protected void doRequestHeader(HashMap<String, String> header_map) {
		header_map.put("Action", "ticket");
	}

	/**
	 * OK hands over the ticket bytes (returnObject.ticket, Base64).
	 */
	@Override
	public void doResponseXml(String xml) {
		// The whole reply is logged before parsing, so it shows even when parsing fails.
		println("drm ticket return:" + xml);
		int resultCode = -1;
		try {
			JSONObject json = new JSONObject(xml);
			resultCode = json.getInt("resultCode");
			if (resultCode == 1000) {
				// If Base64.decode or either lookup throws, the catch reports ERROR with code
				// 1000, since resultCode was already read.
				listener.OK(Base64.decode(json.getJSONObject("returnObject").getString("ticket")));
			} else {
				listener.ERROR(resultCode, getErrorMessage(json, resultCode));
			}
		} catch (Exception e) {
			e.printStackTrace();
			listener.ERROR(resultCode, ResultCode.getResultText(resultCode));
		}
	}

	@Override
	public void dispose() {
	}
}
