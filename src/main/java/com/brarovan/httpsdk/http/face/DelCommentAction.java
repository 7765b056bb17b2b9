/*
 * Asks the server to delete one comment, identified by its target (targetType, targetValue), its
 * commentId and the account that wrote it, on behalf of the account in
 * ActionConstant.phone_number. The reply is JSON: resultCode 1000 reports success as Boolean.TRUE
 * and any other code goes to ERROR with the server's message. A reply that cannot be read goes to
 * ERROR with a text looked up in ResultCode.
 */
package com.brarovan.httpsdk.http.face;

import android.content.Context;

import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.constant.ResultCode;
import com.brarovan.httpsdk.http.base.AbstractHttpPostNorsavik;
import com.brarovan.httpsdk.http.callback.ActionListener;

import java.util.HashMap;

import logic.util.AppConfig;

import org.json.JSONObject;

/**
 * 删除自己的评论
 */
public class DelCommentAction extends AbstractHttpPostNorsavik {

	private String targetType;
	private String targetValue;
	private long commentId;
	private String commentUserAccount;

	public DelCommentAction(Context context, String targetType, String targetValue, long commentId,
			String commentUserAccount, ActionListener listener) {
		super(context, "delComment.do", listener);
		this.targetType = targetType;
		this.targetValue = targetValue;
		this.commentId = commentId;
		this.commentUserAccount = commentUserAccount;
	}

	@Override
	public void getParameter(HashMap<String, String> parameter_map) {
		parameter_map.put("account", ActionConstant.phone_number);
		parameter_map.put("enterpriseId", AppConfig.getEnterpriseId());
		parameter_map.put("targetType", targetType);
		parameter_map.put("targetValue", targetValue);
		parameter_map.put("commentId", String.valueOf(commentId));
		parameter_map.put("commentUserAccount", commentUserAccount);
		// The cid input is the account followed by the id, e.g. "138" and 42 give "13842".
		parameter_map.put("cid", cid(ActionConstant.phone_number + commentId));
	}

	@Override
	protected void doRequestHeader(HashMap<String, String> header_map) {
	}

	@Override
	public void doResponseXml(String xml) {
		// Stays -1 if the body is not JSON or has no int resultCode, so ERROR then gets -1 and
		// ResultCode's text for -1.
		int resultCode = -1;
		try {
			JSONObject json = new JSONObject(xml);
			resultCode = json.getInt("resultCode");
			if (resultCode == 1000) {
				listener.OK(Boolean.TRUE);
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
