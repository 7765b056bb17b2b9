/*
 * Fetches a book list from qryUserReadBookTopList.do, sending only the enterprise id, and returns
 * a list of ZQBookInfo built from the top-level returnObject array.
 */
package com.brarovan.httpsdk.http.face.norsavik;

import android.content.Context;

import com.brarovan.httpsdk.bean.ZQBookInfo;
import com.brarovan.httpsdk.http.base.AbstractHttpPostNorsavik;
import com.brarovan.httpsdk.http.callback.ActionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import logic.util.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取运营列表接口
 * 
 *
 */
public class QryUserReadBookTopListAction extends AbstractHttpPostNorsavik {
	

	public QryUserReadBookTopListAction(Context context, ActionListener listener) {
		super(context, "qryUserReadBookTopList.do", listener);
	}

	@Override
	public void getParameter(HashMap<String, String> parameter_map) {
		// No account or cid is sent; the request depends only on the enterprise id.
		parameter_map.put("enterpriseId", AppConfig.getEnterpriseId());
	}

	@Override
	public void doResponseXml(String response) {
		System.err.println("qryUserReadBookTopList.do --> " + response);
		int result = -1;
		try {
			JSONObject jo = new JSONObject(response);
			result = jo.getInt("resultCode");
			if (result == 1000) {
				// Here returnObject itself is the array, not an object that holds one.
				JSONArray ja_readbooks = jo.getJSONArray("returnObject");
				if (ja_readbooks != null && ja_readbooks.length() > 0) {
					List<ZQBookInfo> books = new ArrayList<ZQBookInfo>();
					for (int i = 0; i < ja_readbooks.length(); i++) {
						JSONObject job = ja_readbooks.getJSONObject(i);
						ZQBookInfo bookInfo = new ZQBookInfo();
						bookInfo.tagName = job.getString("tagName");
						bookInfo.recommend = job.getString("recommend");
						bookInfo.bookId = job.getString("bookId");
						bookInfo.logoUrl = job.getString("logoUrl");
						bookInfo.author = job.getString("author");
						// shortIntro, longIntro, editorRecommend and keyWords are optional: when
						// they are absent or JSON null they are skipped, and the ZQBookInfo field
						// keeps its default. Every other field must be present, or the whole reply
						// becomes an error.
						if (!job.isNull("shortIntro")) {
							bookInfo.shortIntro = job.getString("shortIntro");
						}
						if (!job.isNull("longIntro")) {
							bookInfo.longIntro = job.getString("longIntro");
						}
						// type is set from bookType2 as a string; the int bookType2 field is not
						// set here.
						bookInfo.type = job.getString("bookType2");
						bookInfo.name = job.getString("name");
						if (!job.isNull("editorRecommend")) {
							bookInfo.editorRecommend = job.getString("editorRecommend");
						}
						bookInfo.columnId = job.getInt("columnId");
						bookInfo.firstSortId = job.getInt("firstSortId");
						bookInfo.secondSortId = job.getInt("secondSortId");
						if (!job.isNull("keyWords")) {
							bookInfo.keyWords = job.getString("keyWords");
						}
						books.add(bookInfo);
					}
					listener.OK(books);
				} else {
					// An empty array gives OK(null), not an empty list.
					listener.OK(null);
				}
			} else {
				listener.ERROR(result, response);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception reports ERROR with the last code read, or -1.
			listener.ERROR(result, response);
		}
	}

	@Override
	protected void doRequestHeader(HashMap<String, String> header_map) {}

	@Override
	public void dispose() {}
}
