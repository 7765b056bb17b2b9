/*
 * Requests one page of news for a column and delivers a NewEnterpriseInfo that carries the current
 * and total page numbers. It also carries a list of NewEnterpriseColumn items, each mapped by Gson
 * from one newsList entry. getParameter sends the account, enterprise id, page, length and column
 * id, plus a cid from those values. doRequestHeader adds from_tag only when a tag was given. An
 * empty page is reported through OK with null rather than an empty bean, so callers must treat a
 * null result as no news.
 */
package com.brarovan.httpsdk.http.face.norsavik;

import android.content.Context;

import com.google.gson.Gson;
import com.brarovan.httpsdk.bean.From_tag_enum;
import com.brarovan.httpsdk.bean.NewEnterpriseInfo;
import com.brarovan.httpsdk.http.base.AbstractHttpPostNorsavik;
import com.brarovan.httpsdk.http.callback.ActionListener;

import java.util.ArrayList;
import java.util.HashMap;

import logic.util.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通过栏目ID获取新闻资讯列表
 */
public class QryEnterpriseNewsListByColumnIdAction extends AbstractHttpPostNorsavik {

	String account;
	String pageNum;
	String length;
	String columnId;
	From_tag_enum fromTag_enum;
	public QryEnterpriseNewsListByColumnIdAction(Context context,String account,String pageNum,String length,String columnId,From_tag_enum fromTag_enum,ActionListener listener)
	{
		super(context, "qryEnterpriseNewsListByColumnId.do",listener);
		this.account = account;
		this.pageNum = pageNum;
		this.length = length;
		this.columnId = columnId;
		this.fromTag_enum = fromTag_enum;
	}

	@Override
	public void getParameter(HashMap<String, String> parameter_map) {
		parameter_map.put("account", account);
		parameter_map.put("enterpriseId", AppConfig.getEnterpriseId());
		parameter_map.put("pageNum", pageNum);
		parameter_map.put("length", length);
		parameter_map.put("columnId", columnId);
		// The cid input order differs from the parameter order: page and length come before the
		// column id, so "u"+"E"+"1"+"10"+"5" gives "uE1105".
		parameter_map.put("cid", cid(account+AppConfig.getEnterpriseId()+pageNum+length+columnId));
	}

	@Override
	public void doResponseXml(String xml) {
		int result = -1;
		try {
			JSONObject obj = new JSONObject(xml);
			result = obj.getInt("resultCode");
			if (result == 1000) {
				obj = obj.getJSONObject("returnObject");
				if (obj == null) {
					listener.OK(null);
				} else {
                    JSONArray subArr = obj.getJSONArray("newsList");
                    // An empty newsList ends here with OK(null), so the page numbers are never
                    // read for an empty page.
                    if(subArr == null || subArr.length() == 0)
                    {
                        listener.OK(null);
                    }else {
                        NewEnterpriseInfo newEnterpriseColumn = new NewEnterpriseInfo();
                        newEnterpriseColumn.currentPage = obj.getJSONObject("page").getInt("page");
                        // Only page and totalPage are copied from the page object; other paging
                        // fields in the reply are not kept.
                        newEnterpriseColumn.totalPage = obj.getJSONObject("page").getInt("totalPage");
                        ArrayList<NewEnterpriseInfo.NewEnterpriseColumn> list =  new ArrayList<NewEnterpriseInfo.NewEnterpriseColumn>();
                        Gson gson;
                        for(int y = 0; y < subArr.length(); y++)
                        {
                            // A fresh Gson is built for each item, and every item is mapped
                            // independently onto NewEnterpriseColumn.
                            gson = new Gson();
                            String gsonString = subArr.getJSONObject(y).toString();
                            NewEnterpriseInfo.NewEnterpriseColumn enterpriseColumn = gson.fromJson(gsonString, NewEnterpriseInfo.NewEnterpriseColumn.class);
                            list.add(enterpriseColumn);

                        }
                        newEnterpriseColumn.list = list;
                        listener.OK(newEnterpriseColumn);
                    }
				}
			} else {
				listener.ERROR(result, xml);
			}
		} catch (Exception e) {
			e.printStackTrace();
			listener.ERROR(result, xml);
		}
	}
	
	@Override
	protected void doRequestHeader(HashMap<String, String> header_map) {
		if(fromTag_enum!=null){
			header_map.put("from_tag", fromTag_enum.getValue());
		}
	}

	@Override
	public void dispose() {

	}

}
