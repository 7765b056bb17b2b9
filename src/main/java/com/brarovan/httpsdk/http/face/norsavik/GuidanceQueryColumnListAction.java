/*
 * Lists reading-guidance blocks in the range given by start and count from
 * "readingGuidance/blockList.do". The request also sets an "Action" header and a fixed client
 * type, and its cid covers the enterprise id only. On resultCode 1000 the blocks are flattened
 * into one string of "id-name" pairs separated by commas and given to listener.OK. Otherwise, or
 * on a parse failure, ERROR gets the code and the raw body.
 */
package com.brarovan.httpsdk.http.face.norsavik;

import android.content.Context;

import com.brarovan.httpsdk.http.base.AbstractHttpPostNorsavik;
import com.brarovan.httpsdk.http.callback.ActionListener;

import java.util.HashMap;

import logic.util.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;

public class GuidanceQueryColumnListAction extends AbstractHttpPostNorsavik {

	private int mStart;
	private int mCount;

	public GuidanceQueryColumnListAction(Context c, int start, int count, ActionListener listener) {
		super(c, "readingGuidance/blockList.do", listener);
		mStart = start;
		mCount = count;
	}

	@Override
	protected void doRequestHeader(HashMap<String, String> header_map) {
		header_map.put("Action", "authenticateByIsmi");
	}

	@Override
	public void getParameter(HashMap<String, String> parameter_map) {
		parameter_map.put("clientType", "ZQSW_Android_2_2");
		parameter_map.put("enterpriseId", AppConfig.getEnterpriseId());
		parameter_map.put("start", String.valueOf(mStart));
		parameter_map.put("count", String.valueOf(mCount));
		parameter_map.put("cid", cid(AppConfig.getEnterpriseId()));
	}

	@Override
	public void doResponseXml(String xml) {
		JSONObject jsonRet = null;
		int resultcode = -1;
		try {
			jsonRet = new JSONObject(xml);
			resultcode = jsonRet.getInt("resultCode");

			if (resultcode == 1000) {
				JSONObject jsonObject = jsonRet.getJSONObject("returnObject");
				JSONArray columnJsons = jsonObject.getJSONArray("list");
				int count = columnJsons.length();

				String strColumnList = "";
				for (int i = 0; i < count; i++) {
					JSONObject json = columnJsons.getJSONObject(i);
					String id = json.getString("blockId");
					String name = json.getString("blockName");
					// For example, blocks (3, "A") and (7, "B") give "3-A,7-B", and an empty list
					// gives "", which is still reported as OK. A comma follows every entry except
					// the last.
					strColumnList += (id + "-" + name);

					if (i != (count - 1)) {
						strColumnList += ",";
					}
				}
				listener.OK(strColumnList);
			} else {
				listener.ERROR(resultcode, xml);
			}

		} catch (Exception e) {
			e.printStackTrace();
			listener.ERROR(resultcode, xml);
		}

	}

	@Override
	public void dispose() {

	}

}
