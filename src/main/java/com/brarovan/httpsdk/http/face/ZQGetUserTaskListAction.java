/*
 * Fetches one page of the current account's tasks (questionnaires), beginning at start with up to
 * count entries, and passes returnObject on through answerReturnObject.
 */
package com.brarovan.httpsdk.http.face;

import android.content.Context;

import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.http.base.AbstractHttpPostNorsavik;
import com.brarovan.httpsdk.http.callback.ActionListener;

import java.util.HashMap;

import logic.util.AppConfig;


/**
 * 用户的任务（问卷）列表
 */
public class ZQGetUserTaskListAction extends AbstractHttpPostNorsavik {

	private int start;
	private int count;

	public ZQGetUserTaskListAction(Context context, int start, int count, ActionListener listener) {
		super(context, "qryUserTaskList.do", listener);
		this.start = start;
		this.count = count;
	}

	@Override
	public void getParameter(HashMap<String, String> parameter_map) {
		parameter_map.put("account", ActionConstant.phone_number);
		parameter_map.put("enterpriseId", AppConfig.getEnterpriseId());
		parameter_map.put("start", String.valueOf(start));
		parameter_map.put("count", String.valueOf(count));
		// e.g. account "138", start 0 and count 10 give the cid input "138010"; the enterprise id
		// is not included.
		parameter_map.put("cid", cid(ActionConstant.phone_number + start + count));
	}

	@Override
	protected void doRequestHeader(HashMap<String, String> header_map) {
	}

	/**
	 * OK hands over the returnObject {page:{page, totalPage, totalNum}, list:[{id, name, beginTime, endTime}]}.
	 */
	@Override
	public void doResponseXml(String xml) {
		answerReturnObject(xml);
	}

	@Override
	public void dispose() {
	}
}
