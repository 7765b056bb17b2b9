/*
 * Fetches one page of a user's notes grouped by book, for the given account and enterprise. When
 * the JSON reply has resultCode 1000, Gson maps its returnObject to a MyBookNoteResult that is
 * passed to OK. Any other code goes to ERROR with the server's message, and a reply that fails to
 * parse or map goes to ERROR with ResultCode's text.
 */
package com.brarovan.httpsdk.http.face.norsavik;

import android.content.Context;

import com.brarovan.httpsdk.constant.ResultCode;
import com.brarovan.httpsdk.http.base.AbstractHttpPostNorsavik;
import com.brarovan.httpsdk.http.callback.ActionListener;
import com.google.gson.Gson;

import java.util.HashMap;

import logic.bean.MyBookNoteResult;

import org.json.JSONObject;

/**
 * 我的笔记：按书分组的笔记列表（分页）
 */
public class QryBookNoteListAction extends AbstractHttpPostNorsavik {

	private String account;
	private String enterpriseId;
	private int pageNum;
	private int length;

	public QryBookNoteListAction(Context context, String account, String enterpriseId, int pageNum, int length,
			ActionListener listener) {
		super(context, "qryBookNoteList.do", listener);
		this.account = account;
		this.enterpriseId = enterpriseId;
		this.pageNum = pageNum;
		this.length = length;
	}

	@Override
	public void getParameter(HashMap<String, String> parameter_map) {
		parameter_map.put("account", account);
		parameter_map.put("enterpriseId", enterpriseId);
		parameter_map.put("pageNum", String.valueOf(pageNum));
		parameter_map.put("length", String.valueOf(length));
		// For example, account "a", enterpriseId "e", pageNum 1 and length 10 give cid("ae110").
		parameter_map.put("cid", cid(account + enterpriseId + pageNum + length));
	}

	@Override
	protected void doRequestHeader(HashMap<String, String> header_map) {
	}

	/**
	 * OK hands over the MyBookNoteResult read from returnObject (same keys as its fields).
	 */
	@Override
	public void doResponseXml(String xml) {
		int resultCode = -1;
		try {
			JSONObject json = new JSONObject(xml);
			resultCode = json.getInt("resultCode");
			if (resultCode == 1000) {
				// Throws when returnObject is absent or not an object, so the catch then reports
				// code 1000 with ResultCode's text.
				JSONObject returnObject = json.getJSONObject("returnObject");
				listener.OK(new Gson().fromJson(returnObject.toString(), MyBookNoteResult.class));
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
