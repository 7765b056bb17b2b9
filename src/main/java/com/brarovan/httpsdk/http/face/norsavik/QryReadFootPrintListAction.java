/*
 * Fetches a page of reading records from qryReadBookList.do, with the same endpoint and parameters
 * as QryReadBookListAction, but returns a ReadBookResult that also carries the paging totals.
 * doResponseXml reads the page block first, then filters readBookList into ReadBook objects. Each
 * record's bookMarkType is taken from the reply rather than from the request.
 */
package com.brarovan.httpsdk.http.face.norsavik;

import android.content.Context;

import com.brarovan.httpsdk.http.base.AbstractHttpPostNorsavik;
import com.brarovan.httpsdk.http.callback.ActionListener;
import com.brarovan.httpsdk.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import logic.bean.ReadBook;
import logic.bean.ReadBookResult;
import logic.util.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取阅读记录接口
 * 
 * 
 */
public class QryReadFootPrintListAction extends AbstractHttpPostNorsavik {
	// 用户ID
	private String account;
	// 阅读记录ID
	private Long id;
	// 获取第几页的阅读记录
	private int pageNum;
	// 1代表全部查询
	private int length;
	// 阅读记录样式 0 线上、10 图书馆、20 校园网、30 data
	private int bookMarkType;

	public QryReadFootPrintListAction(Context context, String account,
			Long id, int pageNum, int length, int bookMarkType,
			ActionListener listener) {
		// Uses the same endpoint as QryReadBookListAction; only the handling of the reply differs.
		super(context, "qryReadBookList.do", listener);
		this.id = id;
		this.pageNum = pageNum;
		this.length = length;
		this.account = account;
		this.bookMarkType = bookMarkType;
	}

	@Override
	public void getParameter(HashMap<String, String> parameter_map) {
		parameter_map.put("account", account);
		parameter_map.put("enterpriseId", AppConfig.getEnterpriseId());
		parameter_map.put("pageNum", String.valueOf(pageNum));
		parameter_map.put("length", String.valueOf(length));
		parameter_map.put("id", String.valueOf(id));
		parameter_map.put("bookMarkType", String.valueOf(bookMarkType));
		// id and bookMarkType are sent but left out of the cid, which is built only from account,
		// enterprise id, pageNum and length.
		parameter_map.put("cid", cid(
				account + AppConfig.getEnterpriseId() + pageNum + length));
	}

	@Override
	public void doResponseXml(String response) {
		// Prints every raw reply to standard error before parsing.
		System.err.println("qryReadBookList.do --> " + response);
		int result = -1;
		try {
			JSONObject jo = new JSONObject(response);
			result = jo.getInt("resultCode");
			if (result == 1000) {
				ReadBookResult result2 = new ReadBookResult();
				JSONObject joBox = jo.getJSONObject("returnObject");
				JSONObject joPage = joBox.getJSONObject("page");
				if (joPage == null) {
					listener.OK(null);
				} else {
					// The four paging values are copied before the record list is read, and all
					// four are required.
					result2.setTotalPage(joPage.getInt("totalPage"));
					result2.setPage(joPage.getInt("page"));
					result2.setPageNum(joPage.getInt("pageNum"));
					result2.setTotalNum(joPage.getInt("totalNum"));
					JSONArray ja_readbooks = jo.getJSONObject("returnObject")
							.getJSONArray("readBookList");
					// When the list is empty, the paging values read above are discarded and
					// OK(null) is sent.
					if (ja_readbooks != null && ja_readbooks.length() > 0) {
						List<ReadBook> books = new ArrayList<ReadBook>();
						for (int i = 0; i < ja_readbooks.length(); i++) {
							JSONObject job = ja_readbooks.getJSONObject(i);
							String bookName = job.getString("name");
							String bookLogoUrl = job.getString("logoUrl");
							// Besides a name or logo URL and a non-empty bookType2, this filter
							// also needs a non-empty createTime; for example, a record with a logo
							// URL and a bookType2 but an empty createTime is skipped.
							if ((!Util.isEmpty(bookName)
									|| !Util.isEmpty(bookLogoUrl))
									&& !Util.isEmpty(job.getString("bookType2"))
									&& !Util.isEmpty(job
											.getString("createTime")))
								books.add(new ReadBook(job.getLong("id"), job
										.getString("bookId"), job
										.getInt("isOnline"), bookName, job
										.getString("author"), job
										.getInt("bookType"), job
										.getInt("bookType2"), job
										.getString("logoUrl"), job
										.getString("logoUrl2"), job
										.getLong("chapterId"), job
										.getString("chapterName"), job
										.getLong("createTime"), job
										.getString("account"), job
										.getString("enterpriseId"), job
										.getInt("bookMarkType")));
						}
						// If every record is filtered out, the result still goes to OK, with an
						// empty list.
						result2.setReadBookInfos(books);
						listener.OK(result2);
					} else {
						listener.OK(null);
					}
				}
			} else {
				listener.ERROR(result, response);
			}
		} catch (Exception e) {
			// Any exception ends parsing; result is -1 if resultCode was never read.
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
