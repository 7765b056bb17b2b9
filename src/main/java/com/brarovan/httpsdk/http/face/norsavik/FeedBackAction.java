/*
 * Submits a user's feedback text to "feedBack.do". Besides account and content, the request
 * carries a fixed account type "1" and a fixed client type string. The cid covers account, those
 * two constants and the enterprise id, but not the content. On resultCode 1000 the listener
 * receives the string "FeedbackAction" as its OK payload, and other codes go to ERROR with
 * ResultCode text.
 */
package com.brarovan.httpsdk.http.face.norsavik;

import android.content.Context;

import com.brarovan.httpsdk.constant.ResultCode;
import com.brarovan.httpsdk.http.base.AbstractHttpPostNorsavik;
import com.brarovan.httpsdk.http.callback.ActionListener;

import java.util.HashMap;

import logic.util.AppConfig;

import org.json.JSONObject;

public class FeedBackAction  extends AbstractHttpPostNorsavik {

	private String account;
	private String content;
	
	public FeedBackAction(Context context, String account, String content, ActionListener listener) {
		super(context,"feedBack.do", listener);
		this.account = account;
		this.content = content;
	}

	@Override
	protected void doRequestHeader(HashMap<String, String> header_map) {
		
	}

	@Override
	public void getParameter(HashMap<String, String> parameter_map) {
		parameter_map.put("account", account);
		parameter_map.put("accountType","1");
		parameter_map.put("clientType", "ZQSW_Android_2_2");
		parameter_map.put("enterpriseId", AppConfig.getEnterpriseId());
		parameter_map.put("content", content);
		parameter_map.put("cid", cid(account+"1"+"ZQSW_Android_2_2"+AppConfig.getEnterpriseId()));
	}

	@Override
	public void doResponseXml(String resultText) {
		println("feedBack return:"+resultText);
		JSONObject jsonRet;
		int resultcode = -1;
		try {
			jsonRet = new JSONObject(resultText);
			resultcode = jsonRet.getInt("resultCode");
			if (resultcode == 1000) {
				listener.OK("FeedbackAction");
			} else {
				listener.ERROR(resultcode,ResultCode.getResultText(resultcode));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// resultcode is -1 here if parsing failed before the code was read; otherwise it keeps
			// the code that was read.
			listener.ERROR(resultcode,"失败");
		}
	}

	@Override
	public void dispose() {

	}

}
