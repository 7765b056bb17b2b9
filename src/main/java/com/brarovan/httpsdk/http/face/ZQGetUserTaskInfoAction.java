/*
 * Fetches one task (questionnaire) for the current account by taskId and passes returnObject on
 * through answerReturnObject.
 */
package com.brarovan.httpsdk.http.face;

import android.content.Context;

import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.http.base.AbstractHttpPostNorsavik;
import com.brarovan.httpsdk.http.callback.ActionListener;

import java.util.HashMap;

import logic.util.AppConfig;


/**
 * 任务（问卷）详情，url 为问卷页面
 */
public class ZQGetUserTaskInfoAction extends AbstractHttpPostNorsavik {

	private String taskId;

	public ZQGetUserTaskInfoAction(Context context, String taskId, ActionListener listener) {
		super(context, "qryUserTaskInfo.do", listener);
		this.taskId = taskId;
	}

	@Override
	public void getParameter(HashMap<String, String> parameter_map) {
		parameter_map.put("account", ActionConstant.phone_number);
		parameter_map.put("enterpriseId", AppConfig.getEnterpriseId());
		parameter_map.put("taskId", taskId);
		// The cid input is the account followed by taskId, e.g. "138" and "T5" give "138T5".
		parameter_map.put("cid", cid(ActionConstant.phone_number + taskId));
	}

	@Override
	protected void doRequestHeader(HashMap<String, String> header_map) {
	}

	/**
	 * OK hands over the returnObject {id, name, url}.
	 */
	@Override
	public void doResponseXml(String xml) {
		answerReturnObject(xml);
	}

	@Override
	public void dispose() {
	}
}
