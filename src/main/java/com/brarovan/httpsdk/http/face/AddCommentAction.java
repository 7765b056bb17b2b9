/*
 * Posts a comment on a target, or a reply to an existing comment. The constructor stores the
 * target and the optional reply fields, and getParameter adds each optional field only when it is
 * non-null. doResponseXml answers OK with the new comment's id, or ERROR with a message. The base
 * class sends the form to addComment.do and hands the body back on the worker thread.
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
 * 发表评论（targetType "1" 书籍，"2" 云文件），或回复一条评论
 */
public class AddCommentAction extends AbstractHttpPostNorsavik {

	private String targetType;
	private String targetValue;
	private String content;
	private String replyCommentId;
	private String chapterId;
	private String replyUser;

	/**
	 * replyCommentId, chapterId and replyUser are null for a new comment.
	 */
	public AddCommentAction(Context context, String targetType, String targetValue, String content,
			String replyCommentId, String chapterId, String replyUser, ActionListener listener) {
		super(context, "addComment.do", listener);
		this.targetType = targetType;
		this.targetValue = targetValue;
		this.content = content;
		this.replyCommentId = replyCommentId;
		this.chapterId = chapterId;
		this.replyUser = replyUser;
	}

	@Override
	public void getParameter(HashMap<String, String> parameter_map) {
		parameter_map.put("account", ActionConstant.phone_number);
		parameter_map.put("enterpriseId", AppConfig.getEnterpriseId());
		parameter_map.put("targetType", targetType);
		parameter_map.put("targetValue", targetValue);
		parameter_map.put("content", content);
		// Null fields are left out of the form. encodeForm would otherwise send them as an empty
		// value such as "replyCommentId=", so a new comment sends no reply keys at all.
		if (replyCommentId != null) {
			parameter_map.put("replyCommentId", replyCommentId);
		}
		if (chapterId != null) {
			parameter_map.put("chapterId", chapterId);
		}
		if (replyUser != null) {
			parameter_map.put("replyUser", replyUser);
		}
		// The signature covers account, targetType and targetValue only. Type "1" and target "42"
		// sign the account followed by "142". Content and the reply fields are not signed.
		parameter_map.put("cid", cid(ActionConstant.phone_number + targetType + targetValue));
	}

	@Override
	protected void doRequestHeader(HashMap<String, String> header_map) {
	}

	/**
	 * OK hands over the id of the new comment as text.
	 */
	@Override
	public void doResponseXml(String xml) {
		println("addComment return:" + xml);
		// Stays -1 until resultCode is read, so a body that does not parse reaches the catch as
		// -1.
		int resultCode = -1;
		try {
			JSONObject json = new JSONObject(xml);
			resultCode = json.getInt("resultCode");
			if (resultCode == 1000) {
				// A missing returnObject object or commentId throws. The catch then reports ERROR
				// with resultCode already set to 1000.
				JSONObject returnObject = json.getJSONObject("returnObject");
				listener.OK(returnObject.getString("commentId"));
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
