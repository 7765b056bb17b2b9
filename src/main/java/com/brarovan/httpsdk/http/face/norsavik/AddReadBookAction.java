/*
 * Sends one reading-session record for a book to the "addReadBook.do" endpoint through the
 * AbstractHttpPostNorsavik base, which calls the overrides here to build the request and parse the
 * reply. The constructor captures every value. getParameter turns them into form fields and adds
 * the enterprise id from AppConfig and a "cid" value computed from a fixed subset of them.
 * doResponseXml reads "resultCode" from the JSON reply and calls exactly one of listener.OK(true)
 * or listener.ERROR.
 */
package com.brarovan.httpsdk.http.face.norsavik;

import android.content.Context;
import android.text.TextUtils;

import com.brarovan.httpsdk.constant.ResultCode;
import com.brarovan.httpsdk.http.base.AbstractHttpPostNorsavik;
import com.brarovan.httpsdk.http.callback.ActionListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import logic.util.AppConfig;

import org.json.JSONObject;

/**
 * 添加读书记录接口
 */
public class AddReadBookAction extends AbstractHttpPostNorsavik {

	private String account;
	private String bookId;
	private int isOnline;
	/**
	 * startTime and endTime are sent as their decimal text, with no unit conversion in this class.
	 */
	private long startTime;
	private long endTime;
	private String fromType;
	private int bookMarkType;
	private Long chapterId;
	private String chapterName;

	public AddReadBookAction(Context context, String account, String bookId, int isOnline,
			long startTime, long endTime, String fromType, Long chapterId, String chapterName,
			int bookMarkType, ActionListener listener) {
		super(context, "addReadBook.do", listener);
		this.account = account;
		this.bookId = bookId;
		this.isOnline = isOnline;
		this.startTime = startTime;
		this.endTime = endTime;
		this.fromType = fromType;
		this.bookMarkType = bookMarkType;
		if (chapterId != null) {
			this.chapterId = chapterId;
		}
		if (chapterName != null) {
			this.chapterName = chapterName;
		}
	}

	@Override
	protected void doRequestHeader(HashMap<String, String> header_map) {

	}

	/**
	 * chapterId is sent only when non-null and chapterName only when non-empty, so otherwise those
	 * keys are absent rather than blank.
	 */
	@Override
	public void getParameter(HashMap<String, String> parameter_map) {

		parameter_map.put("account", account);
		parameter_map.put("enterpriseId", AppConfig.getEnterpriseId());
		parameter_map.put("bookId", String.valueOf(bookId));
		parameter_map.put("isOnline", String.valueOf(isOnline));
		parameter_map.put("startTime", String.valueOf(startTime));
		parameter_map.put("endTime", String.valueOf(endTime));
		parameter_map.put("fromType", fromType);
		parameter_map.put("bookMarkType", String.valueOf(bookMarkType));
		if (chapterId != null) {
			parameter_map.put("chapterId", String.valueOf(chapterId));
		}
		if (!TextUtils.isEmpty(chapterName)) {
			try {
				// The chapter name is URL-encoded as UTF-8 before it enters the map; on
				// UnsupportedEncodingException the placeholder "--" is sent instead, so the key is
				// still present.
				parameter_map.put("chapterName", URLEncoder.encode(chapterName, "utf-8"));
			} catch (UnsupportedEncodingException e) {
				parameter_map.put("chapterName", "--");
				e.printStackTrace();
			}
		}
		// The cid input leaves out bookMarkType, chapterId and chapterName, so changing those does
		// not change cid; e.g. account "a", bookId "b" and isOnline 1 contribute "a" +
		// enterpriseId + "b" + "1", followed by both times and fromType.
		parameter_map.put("cid", cid(account + AppConfig.getEnterpriseId() + bookId + isOnline
				+ startTime + endTime + fromType));
	}

	@Override
	public void doResponseXml(String resultText) {
		JSONObject jsonRet;
		try {
			jsonRet = new JSONObject(resultText);
			int resultcode = jsonRet.getInt("resultCode");
			// 1000 means success. A body that fails to parse is logged and reported to the
			// listener as an ERROR.
			if (resultcode == 1000) {
				listener.OK(true);
			} else {
				listener.ERROR(resultcode, ResultCode.getResultText(resultcode));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Failures while parsing or reading keys report code -1 with the exception message,
			// and String.valueOf turns a null message into "null".
			listener.ERROR(-1, String.valueOf(e.getMessage()));
		}
	}

	@Override
	public void dispose() {

	}

}
