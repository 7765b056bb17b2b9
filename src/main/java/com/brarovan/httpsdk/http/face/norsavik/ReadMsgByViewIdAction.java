/*
 * Marks one message as read by sending its view id to readMsgByViewId.do. The cid is computed from
 * that id alone, and a from_tag header is added when a source is set. On resultCode 1000 the
 * listener receives the raw reply string.
 */
package com.brarovan.httpsdk.http.face.norsavik;

import android.content.Context;

import com.brarovan.httpsdk.bean.From_tag_enum;
import com.brarovan.httpsdk.constant.ResultCode;
import com.brarovan.httpsdk.http.base.AbstractHttpPostNorsavik;
import com.brarovan.httpsdk.http.callback.ActionListener;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 通过消息ID标记阅读
 * 
 *
 */
public class ReadMsgByViewIdAction extends AbstractHttpPostNorsavik {
	/** 来源 */
	private From_tag_enum fromTag_enum;
	private String msgViewId;

	public ReadMsgByViewIdAction(Context context, String msgViewId, From_tag_enum fromTag_enum, ActionListener listener) {
		super(context, "readMsgByViewId.do", listener);
		this.msgViewId = msgViewId;
		this.fromTag_enum = fromTag_enum;
	}
 
	@Override
	public void getParameter(HashMap<String, String> parameter_map) {
		parameter_map.put("msgViewId", msgViewId);
		parameter_map.put("cid", cid(msgViewId));
	}

	@Override
	public void doResponseXml(String response) {
		// The reply is logged twice, through println and to standard output, before it is parsed.
		println(response);
		System.out.println("ReadMsgByViewIdAction --> "+response);
		try {
			JSONObject jo = new JSONObject(response);
			int result = jo.getInt("resultCode");
			if(result == 1000){
				// Nothing is extracted from a successful reply; callers receive the full response
				// text.
				listener.OK(response);
			}else{
				// Failures carry the text from ResultCode, while parse errors use -1 and the
				// exception message.
				listener.ERROR(result, ResultCode.getResultText(result));
			}
		} catch (Exception e) {
			e.printStackTrace();
			listener.ERROR(-1, String.valueOf(e.getMessage()));
		}
	}

	@Override
	protected void doRequestHeader(HashMap<String, String> header_map) {
		// No header is added when the source is null.
		if(fromTag_enum != null)
			header_map.put("from_tag", fromTag_enum.getValue());
	}
	 
	@Override
	public void dispose() {

	}
}
