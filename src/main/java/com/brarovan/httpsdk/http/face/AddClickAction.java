/*
 * Reports a click on a recommended book. getParameter builds the addClick.do form from the session
 * account, the enterprise id and the book fields. doResponseXml turns the JSON envelope into
 * OK(Boolean.TRUE) on result code 1000, or ERROR otherwise. The base class sends the form and then
 * calls doResponseXml on the same worker thread.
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
 * 推荐书籍的点击计数
 */
public class AddClickAction extends AbstractHttpPostNorsavik {

	private String bookId;
	private String bookType;
	private int clickType;

	public AddClickAction(Context context, String bookId, String bookType, int clickType, ActionListener listener) {
		super(context, "addClick.do", listener);
		this.bookId = bookId;
		this.bookType = bookType;
		this.clickType = clickType;
	}

	@Override
	public void getParameter(HashMap<String, String> parameter_map) {
		parameter_map.put("account", ActionConstant.phone_number);
		parameter_map.put("enterpriseId", AppConfig.getEnterpriseId());
		parameter_map.put("bookId", bookId);
		parameter_map.put("bookType", bookType);
		parameter_map.put("clickType", String.valueOf(clickType));
		// Only account plus bookId is signed: account "a" and book "b" sign "ab". bookType and
		// clickType stay outside the signature.
		parameter_map.put("cid", cid(ActionConstant.phone_number + bookId));
	}

	@Override
	protected void doRequestHeader(HashMap<String, String> header_map) {
	}

	@Override
	public void doResponseXml(String xml) {
		// Stays -1 when the body is not JSON or lacks resultCode, so the catch reports -1 with
		// ResultCode's parse-failure text.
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
