/*
 * Fetches one page of the enterprise journal list and delivers a ZQClubInfo whose paging values
 * are kept as strings and whose bookinfos holds one ZQBookInfo per journal entry. getParameter
 * sends the account, enterprise id, page and length, plus a cid computed from them.
 * doRequestHeader adds a from_tag header when a tag was given. doResponseXml parses the reply and
 * calls the listener's OK on success or ERROR otherwise.
 */
package com.brarovan.httpsdk.http.face.norsavik;

import android.content.Context;

import com.brarovan.httpsdk.bean.From_tag_enum;
import com.brarovan.httpsdk.bean.ZQBookInfo;
import com.brarovan.httpsdk.bean.ZQClubInfo;
import com.brarovan.httpsdk.http.base.AbstractHttpPostNorsavik;
import com.brarovan.httpsdk.http.callback.ActionListener;

import java.util.ArrayList;
import java.util.HashMap;

import logic.util.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取期刊列表
 */
public class QryEnterpriseJournalAction extends AbstractHttpPostNorsavik {

	private String account;
	From_tag_enum fromTag_enum;
	private String pageNum;
	/**
	 * Page number and page size arrive as strings and are sent unchanged; no numeric check is made
	 * here.
	 */
	private String length;

	public QryEnterpriseJournalAction(Context context, String account,
			String pageNum, String length, From_tag_enum fromTag_enum,
			ActionListener listener) {
		super(context, "qryEnterpriseJournalList.do", listener);
		this.account = account;
		this.pageNum = pageNum;
		this.length = length;
		this.fromTag_enum = fromTag_enum;
	}

	@Override
	public void getParameter(HashMap<String, String> parameter_map) {
		parameter_map.put("account", account);
		parameter_map.put("enterpriseId", AppConfig.getEnterpriseId());
		parameter_map.put("pageNum", pageNum);
		parameter_map.put("length", length);
		parameter_map.put("cid", cid(account + AppConfig.getEnterpriseId()
				+ pageNum + length));
	}

	@Override
	public void doResponseXml(String xml) {
		int result = -1;
		try {
			JSONObject json = new JSONObject(xml);
			result = json.getInt("resultCode");
			// This is read before the result check, so a failed reply that lacks returnObject
			// throws here and still ends in ERROR, carrying the code already read.
			JSONObject returnObject = json.getJSONObject("returnObject");
			if (result == 1000) {
				ZQClubInfo journaInfo = new ZQClubInfo();
				JSONObject pageObject = returnObject.getJSONObject("page");
				journaInfo.currentPage = pageObject.getString("page");
				journaInfo.pageNum = pageObject.getString("pageNum");
				journaInfo.totalPage = pageObject.getString("totalPage");
				journaInfo.totalNum = pageObject.getString("totalNum");
				JSONArray jsonArray = returnObject.getJSONArray("journalList");
				journaInfo.bookinfos = new ArrayList<ZQBookInfo>();
				for (int i = 0; i < jsonArray.length(); i++) {
					ZQBookInfo bookinfo = new ZQBookInfo();
					JSONObject bookinfoJsonObject = jsonArray.getJSONObject(i);
					
					bookinfo.tagName = bookinfoJsonObject.getString("tagName");//标签
					bookinfo.recommend = bookinfoJsonObject.getString("recommend");//图书推荐
					bookinfo.bookId = bookinfoJsonObject.getString("bookId");
					bookinfo.logoUrl = bookinfoJsonObject.getString("logoUrl");
					bookinfo.author = bookinfoJsonObject.getString("author");//作者
					bookinfo.shortIntro = bookinfoJsonObject.getString("shortIntro");//图书简述
					bookinfo.longIntro = bookinfoJsonObject.getString("longIntro");//图书简介
					bookinfo.name = bookinfoJsonObject.getString("name");
					bookinfo.editorRecommend = bookinfoJsonObject.getString("editorRecommend");//编辑推荐
					
					// These four fields are optional: when a key is absent or JSON null, the
					// assignment is skipped and the bean keeps its default value.
					if(!bookinfoJsonObject.isNull("columnId"))
						bookinfo.columnId = bookinfoJsonObject.getInt("columnId");
					if(!bookinfoJsonObject.isNull("columnName"))
						bookinfo.columnName = bookinfoJsonObject.getString("columnName");
					if(!bookinfoJsonObject.isNull("mark"))
						bookinfo.mark = bookinfoJsonObject.getString("mark");
					if(!bookinfoJsonObject.isNull("popularityCount"))
						bookinfo.popularityCount = bookinfoJsonObject.getString("popularityCount");
					// From here on each key is required; a missing one throws, and the whole reply
					// is reported through ERROR with no partial list.
					bookinfo.firstSortId = bookinfoJsonObject.getInt("firstSortId");
					bookinfo.secondSortId = bookinfoJsonObject.getInt("secondSortId");
					
					bookinfo.firstSortName = bookinfoJsonObject.getString("firstSortName");
					bookinfo.secondSortName = bookinfoJsonObject.getString("secondSortName");
					bookinfo.period = bookinfoJsonObject.getString("period");
					
					journaInfo.bookinfos.add(bookinfo);
				}
				listener.OK(journaInfo);
			} else {
				listener.ERROR(result, xml);
			}
		} catch (Exception e) {
			// The stack trace is printed before the listener is told, and result is -1 if the
			// failure came before resultCode was read.
			e.printStackTrace();
			listener.ERROR(result, xml);
		}
	}

	@Override
	protected void doRequestHeader(HashMap<String, String> header_map) {
		// A null tag means no from_tag header is sent at all.
		if (fromTag_enum != null) {
			header_map.put("from_tag", fromTag_enum.getValue());
		}
	}

	@Override
	public void dispose() {

	}
}
