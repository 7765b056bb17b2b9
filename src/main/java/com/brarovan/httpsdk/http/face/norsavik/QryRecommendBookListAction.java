/*
 * Fetches recommended books from qryRecommendBookList.do and hands the listener an ArrayList of
 * RecommendBook. On a successful reply it first compares accounts stored in shared preferences,
 * and it resets the stored last-update time for recommendations when the login account has
 * changed. Only then does it parse the readBookList array.
 */
package com.brarovan.httpsdk.http.face.norsavik;

import android.content.Context;

import com.norsavik.android.sfreader.utils.SESharedPerferencesUtil;
import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.http.base.AbstractHttpPostNorsavik;
import com.brarovan.httpsdk.http.callback.ActionListener;
import com.brarovan.httpsdk.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import logic.bean.RecommendBook;
import logic.util.AppConfig;
import logic.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取推荐书籍接口
 *
 */
public class QryRecommendBookListAction extends AbstractHttpPostNorsavik {
	// 用户ID
	private String account;
	// 获取第几页
	private int pageNum;
	// 1代表全查
	private int length;
	/** 上次更新的时间 */
	private long time;

	/**
	 * cancelShowSysNetErrorToast is called at construction, for every instance of this request.
	 */
	public QryRecommendBookListAction(Context context, String account, int pageNum, int length, long time, ActionListener listener) {
		super(context, "qryRecommendBookList.do", listener);
		this.pageNum = pageNum;
		this.length = length;
		this.account = account;
		this.time = time;
		cancelShowSysNetErrorToast();
	}

	@Override
	public void getParameter(HashMap<String, String> parameter_map) {
		parameter_map.put("account", account);
		parameter_map.put("enterpriseId", AppConfig.getEnterpriseId());
		parameter_map.put("pageNum", String.valueOf(pageNum));
		parameter_map.put("length", String.valueOf(length));
		parameter_map.put("time", String.valueOf(time));
		// time is sent as a parameter but is not part of the cid.
		parameter_map.put("cid", cid(account + AppConfig.getEnterpriseId() + pageNum + length));
	}

	@Override
	public void doResponseXml(String response) {
		System.err.println("qryRecommendBookList.do --> " + response);
		int result = -1;
		try {
			JSONObject jo = new JSONObject(response);
			result = jo.getInt("resultCode");
			if (result == 1000) {
				// Preferences are opened for the user id in ActionConstant and are touched only
				// when resultCode is 1000.
				SESharedPerferencesUtil pref = SESharedPerferencesUtil
						.getInstance(context, ActionConstant.user_id);
				// The reset happens whenever the login account differs from the remembered one,
				// which includes an empty remembered account unless the login account is empty
				// too. It sets the last-update time to 0 and then remembers the current login
				// account.
				if (Utils.isEmpty(pref.getNewAccount()) || !pref.getLoginAccount().equals(pref.getNewAccount())) {
					if (!pref.getLoginAccount().equals(pref.getNewAccount())) {
						pref.setRecommentBookLastUpdateTime(0L);
						pref.setNewAccount(pref.getLoginAccount());
					}
				}

				JSONArray ja_readbooks = jo.getJSONObject("returnObject").getJSONArray("readBookList");
				// No records gives OK(null) rather than an empty list.
				if (ja_readbooks != null && ja_readbooks.length() > 0) {
					ArrayList<RecommendBook> books = new ArrayList<RecommendBook>();
					for (int i = 0; i < ja_readbooks.length(); i++) {
						JSONObject job = ja_readbooks.getJSONObject(i);
						String bookName = job.getString("name");
						String bookLogoUrl = job.getString("logoUrl");
						if ((!Util.isEmpty(bookName) || !Util.isEmpty(bookLogoUrl)) && !Util.isEmpty(job.getString("bookType2"))) {
							// logoUrl2 is preferred and logoUrl is the fallback: an empty logoUrl2
							// with logoUrl set gives the logoUrl value as the book's cover URL.
							String logoUrl2 = job.getString("logoUrl2");
							if(logoUrl2.isEmpty()){
								logoUrl2 = job.getString("logoUrl");
							}
							String shortIntro = job.getString("shortIntro");
							books.add(new RecommendBook(
								job.getLong("id"),	 
								job.getString("bookId"),
								job.getString("name"),
								job.getString("author"), 
								job.getInt("bookType"),	
								job.getInt("bookType2"),
								logoUrl2,
								job.getInt("clickNum"),shortIntro));
 
						}
					}
					listener.OK(books);
				} else {
					listener.OK(null);
				}
			} else {
				listener.ERROR(result, response);
			}

		} catch (Exception e) {
			// Any exception ends parsing and reports ERROR with the last code read, or -1.
			e.printStackTrace();
			listener.ERROR(result, response);
		}
	}

	@Override
	protected void doRequestHeader(HashMap<String, String> header_map) {

	}

	@Override
	public void dispose() {

	}
}
