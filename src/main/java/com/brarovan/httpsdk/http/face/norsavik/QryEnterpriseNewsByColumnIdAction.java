/*
 * Looks up a single enterprise news item by its id and hands the listener the returnObject, mapped
 * by Gson onto a NewEnterpriseInfo.NewEnterpriseColumn. Unlike the list actions, the enterprise id
 * comes from the caller instead of AppConfig, and no request headers are added.
 */
package com.brarovan.httpsdk.http.face.norsavik;

import android.content.Context;

import com.google.gson.Gson;
import com.brarovan.httpsdk.bean.NewEnterpriseInfo;
import com.brarovan.httpsdk.http.base.AbstractHttpPostNorsavik;
import com.brarovan.httpsdk.http.callback.ActionListener;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 通过ID获取单条新闻资讯
 */
public class QryEnterpriseNewsByColumnIdAction extends AbstractHttpPostNorsavik {

	String columnId;
	String account;
	String enterpriseId;
	public QryEnterpriseNewsByColumnIdAction(Context context,String account,String columnId,String enterpriseId,ActionListener listener)
	{
		super(context, "qryEnterpriseNewsById.do",listener);
		this.account = account;
		this.columnId = columnId;
		this.enterpriseId = enterpriseId;
	}

	@Override
	public void getParameter(HashMap<String, String> parameter_map) {
		parameter_map.put("account", account);
		parameter_map.put("enterpriseId", enterpriseId);
		// The value stored as columnId is sent under the key id; the cid input is the account,
		// enterprise id and that id joined without separators.
		parameter_map.put("id", columnId);
		parameter_map.put("cid", cid(account+enterpriseId+columnId));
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
					  Gson gson = new Gson();  
			            String gsonString = obj.toString();  
			            // Gson fills the bean from the whole returnObject by field name; keys with
			            // no matching field are ignored.
			            NewEnterpriseInfo.NewEnterpriseColumn newEnterpriseColumn = gson.fromJson(gsonString, NewEnterpriseInfo.NewEnterpriseColumn.class);  
					listener.OK(newEnterpriseColumn);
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
	}

	@Override
	public void dispose() {

	}

}
