/*
 * Fetches one page of comments on a target and turns the JSON reply into ZQCommentBean objects
 * with Gson. A caller pages by passing 0 first and then the timestamp of the last comment it
 * received. On resultCode 1000 the listener gets a list. Other codes, and replies that cannot be
 * read, go to ERROR as in the other JSON actions.
 */
package com.brarovan.httpsdk.http.face;

import android.content.Context;

import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.constant.ResultCode;
import com.brarovan.httpsdk.http.base.AbstractHttpPostNorsavik;
import com.brarovan.httpsdk.http.callback.ActionListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import logic.bean.ZQCommentBean;
import logic.util.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 评论列表，从新到旧。timestamp 为 0 时从最新一条开始，否则取早于该时间的评论；
 * 最后一条的 timestamp 是下一页的游标。
 */
public class QryCommentListAction extends AbstractHttpPostNorsavik {

	private String targetType;
	private String targetValue;
	private long timestamp;
	private int size;

	public QryCommentListAction(Context context, String targetType, String targetValue, long timestamp, int size,
			ActionListener listener) {
		super(context, "qryCommentList.do", listener);
		this.targetType = targetType;
		this.targetValue = targetValue;
		this.timestamp = timestamp;
		this.size = size;
	}

	@Override
	public void getParameter(HashMap<String, String> parameter_map) {
		parameter_map.put("account", ActionConstant.phone_number);
		parameter_map.put("enterpriseId", AppConfig.getEnterpriseId());
		parameter_map.put("targetType", targetType);
		parameter_map.put("targetValue", targetValue);
		parameter_map.put("timestamp", String.valueOf(timestamp));
		parameter_map.put("size", String.valueOf(size));
		// e.g. targetType "book", targetValue "C9", timestamp 0 and size 20 give the cid input
		// "bookC9020".
		parameter_map.put("cid", cid(targetType + targetValue + timestamp + size));
	}

	@Override
	protected void doRequestHeader(HashMap<String, String> header_map) {
	}

	/**
	 * OK hands over a list, empty when there are no (more) comments.
	 */
	@Override
	public void doResponseXml(String xml) {
		int resultCode = -1;
		try {
			JSONObject json = new JSONObject(xml);
			resultCode = json.getInt("resultCode");
			if (resultCode == 1000) {
				// A fresh list is handed over even when the array is absent, so OK never receives
				// null.
				List<ZQCommentBean> list = new ArrayList<ZQCommentBean>();
				// getJSONObject throws when returnObject is missing, which lands in the catch with
				// resultCode already 1000. optJSONArray instead yields null for a missing or
				// non-array commentList.
				JSONArray array = json.getJSONObject("returnObject").optJSONArray("commentList");
				if (array != null) {
					// The anonymous TypeToken subclass carries the generic
					// ArrayList<ZQCommentBean> type to Gson, which a plain class literal cannot
					// do.
					List<ZQCommentBean> data = new Gson().fromJson(array.toString(),
							new TypeToken<ArrayList<ZQCommentBean>>() {
							}.getType());
					list.addAll(data);
				}
				listener.OK(list);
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
