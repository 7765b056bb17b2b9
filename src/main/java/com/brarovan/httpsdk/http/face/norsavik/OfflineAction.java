/*
 * Uploads locally stored reading-time records in one request and reports success or failure to the
 * listener. The records come in at construction and are serialized in doRequestHeader into the
 * offline_fromtag header. getParameter sends a form field of the same name from the record field,
 * and dispose resets that field to empty.
 */
package com.brarovan.httpsdk.http.face.norsavik;

import android.content.Context;

import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.http.base.AbstractHttpPostNorsavik;
import com.brarovan.httpsdk.http.callback.ActionListener;

import java.util.HashMap;
import java.util.List;

import logic.hzdracom.reader.bean.ReadRecordBean;
import logic.util.AppConfig;

import org.json.JSONObject;

public class OfflineAction extends AbstractHttpPostNorsavik {
	String record = "";
	private List<ReadRecordBean> recordList;

	public OfflineAction(Context context, List<ReadRecordBean> list,  ActionListener listener) {
		super(context, "offline.do", listener);
		recordList = list;
	}

	@Override
	public void getParameter(HashMap<String, String> parameter_map) {
		parameter_map.put("offline_fromtag", record);
	}

	@Override
	public void doResponseXml(String xml) {
		int ok = -1;
		try {
			JSONObject json = new JSONObject(xml);
			ok = json.getInt("resultCode");
			if (ok == 1000) {
				// The listener gets the numeric code 1000 itself, not a parsed object.
				listener.OK(ok);
			} else {
				listener.ERROR(ok, xml);
			}
		} catch (Exception e) {
			listener.ERROR(ok, xml);
		}
	}

	@Override
	protected void doRequestHeader(HashMap<String, String> header_map) {
		// Reading-time records are sent in one header, each terminated by '#'
		String records = "";
		// An empty list yields an empty header value, and recordList must not be null here.
		for (int i = 0; i < recordList.size(); i++) {
			// Each record becomes one query-style segment ending in '#', such as
			// "tag=readtime&status=1&...&timeLength=30#". Segments are appended in list order.
			records += "tag=readtime&status="+ recordList.get(i).getStatus() + "&enterpriseId=" + AppConfig.getEnterpriseId() + "&account="+ ActionConstant.phone_number+"&contentId="+recordList.get(i).getContentId()+"&chapterid="+recordList.get(i).getChapterId()+"&startTime="+recordList.get(i).getStartTime()+"&timeLength="+recordList.get(i).getTimeLength()+"#";
		}
		header_map.put("offline_fromtag", records);
	}

	@Override
	public void dispose() {
		record = "";
	}
}
