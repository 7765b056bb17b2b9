/*
 * Fetches one page of the entries of a note, using identifiers given by the caller instead of
 * values read from AppConfig or ActionConstant. On resultCode 1000, Gson converts returnObject
 * into a MyBookMarkResult for OK. Other codes go to ERROR with the server's message, and parse or
 * mapping failures go to ERROR with ResultCode's text.
 */
package com.brarovan.httpsdk.http.face.norsavik;

import android.content.Context;

import com.brarovan.httpsdk.constant.ResultCode;
import com.brarovan.httpsdk.http.base.AbstractHttpPostNorsavik;
import com.brarovan.httpsdk.http.callback.ActionListener;
import com.google.gson.Gson;

import java.util.HashMap;

import logic.bean.MyBookMarkResult;

import org.json.JSONObject;

/**
 * 一本书的笔记条目（分页）
 */
public class QryBookNoteDetailListAction extends AbstractHttpPostNorsavik {

	private String account;
	private String enterpriseId;
	private String noteId;
	private int pageNum;
	private int length;

	public QryBookNoteDetailListAction(Context context, String account, String enterpriseId, String noteId, int pageNum,
			int length, ActionListener listener) {
		super(context, "qryBookNoteDetailList.do", listener);
		this.account = account;
		this.enterpriseId = enterpriseId;
		this.noteId = noteId;
		this.pageNum = pageNum;
		this.length = length;
	}

	@Override
	public void getParameter(HashMap<String, String> parameter_map) {
		parameter_map.put("account", account);
		parameter_map.put("enterpriseId", enterpriseId);
		parameter_map.put("noteId", noteId);
		// pageNum and length are sent as decimal text, and neither is range-checked here.
		parameter_map.put("pageNum", String.valueOf(pageNum));
		parameter_map.put("length", String.valueOf(length));
		// The ints are joined by plain string concatenation. For example, account "a",
		// enterpriseId "e", noteId "n", pageNum 2 and length 20 give cid("aen220").
		parameter_map.put("cid", cid(account + enterpriseId + noteId + pageNum + length));
	}

	@Override
	protected void doRequestHeader(HashMap<String, String> header_map) {
	}

	/**
	 * OK hands over the MyBookMarkResult read from returnObject (same keys as its fields).
	 */
	@Override
	public void doResponseXml(String xml) {
		int resultCode = -1;
		try {
			JSONObject json = new JSONObject(xml);
			resultCode = json.getInt("resultCode");
			if (resultCode == 1000) {
				// getJSONObject throws when returnObject is missing or not an object, so a 1000
				// reply without it ends in the catch as ERROR(1000, ...).
				JSONObject returnObject = json.getJSONObject("returnObject");
				// A new Gson is created for each reply, and returnObject is serialized back to
				// text for it.
				listener.OK(new Gson().fromJson(returnObject.toString(), MyBookMarkResult.class));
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
