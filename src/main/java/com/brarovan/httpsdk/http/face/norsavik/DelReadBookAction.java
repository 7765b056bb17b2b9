/*
 * Removes a book from the user's reading records via "delReadBook.do". getParameter sends account,
 * enterprise id, book id and bookMarkType, plus a cid built from the first three. doResponseXml
 * logs the raw body and maps resultCode 1000 to listener.OK(true) and any other code to ERROR with
 * the text from ResultCode.getResultText.
 */
package com.brarovan.httpsdk.http.face.norsavik;

import android.content.Context;

import com.brarovan.httpsdk.constant.ResultCode;
import com.brarovan.httpsdk.http.base.AbstractHttpPostNorsavik;
import com.brarovan.httpsdk.http.callback.ActionListener;

import java.util.HashMap;

import logic.util.AppConfig;

import org.json.JSONObject;

/**
 * 移除一本书
 */
public class DelReadBookAction extends AbstractHttpPostNorsavik {

	private String account;
	private String bookId;
	private int bookMarkType;

	public DelReadBookAction(Context context, String account, String bookId, int bookMarkType,
			ActionListener listener) {
		super(context, "delReadBook.do", listener);
		this.account = account;
		this.bookId = bookId;
		this.bookMarkType = bookMarkType;
	}

	@Override
	protected void doRequestHeader(HashMap<String, String> header_map) {

	}

	@Override
	public void getParameter(HashMap<String, String> parameter_map) {

		parameter_map.put("account", account);
		parameter_map.put("enterpriseId", AppConfig.getEnterpriseId());
		parameter_map.put("bookId", String.valueOf(bookId));
		parameter_map.put("bookMarkType", String.valueOf(bookMarkType));
		// bookMarkType is sent but is not part of the cid input.
		parameter_map.put("cid", cid(account + AppConfig.getEnterpriseId() + bookId));

	}

	@Override
	public void doResponseXml(String resultText) {
		println("DelReadBookAction --> " + resultText);
		JSONObject jsonRet;
		try {
			jsonRet = new JSONObject(resultText);
			int resultcode = jsonRet.getInt("resultCode");
			// A body that fails to parse is logged and reported to the listener as an
			// ERROR.
			if (resultcode == 1000) {
				listener.OK(true);
			} else {
				listener.ERROR(resultcode, ResultCode.getResultText(resultcode));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Code -1 with the exception message keeps client-side parse failures apart from codes
			// sent by the server.
			listener.ERROR(-1, String.valueOf(e.getMessage()));
		}
	}

	@Override
	public void dispose() {

	}

}
