/*
 * Fetches one video's details by id from video/qryVideoById.do and passes a Gson-decoded ZQVideo
 * to the listener. getParameter sends the account, enterprise id and id, with no cid.
 * doRequestHeader adds no headers.
 */
package com.brarovan.httpsdk.http.face.norsavik;

import android.content.Context;

import com.google.gson.Gson;
import com.brarovan.httpsdk.bean.ZQVideo;
import com.brarovan.httpsdk.constant.ResultCode;
import com.brarovan.httpsdk.http.base.AbstractHttpPostNorsavik;
import com.brarovan.httpsdk.http.callback.ActionListener;

import java.util.HashMap;

import logic.util.AppConfig;

import org.json.JSONObject;

/**
 * 通过id查询视频的详细信息
 */
public class ZQQueryVideoInfoAction extends AbstractHttpPostNorsavik {

	private String account;
	private String id;
	

    public ZQQueryVideoInfoAction(Context c,String account,String id, ActionListener l) {
        super(c, "video/qryVideoById.do", l);
        this.account = account;
        this.id = id;
        
    }
    
    

    @Override
    public void getParameter(HashMap<String, String> parameter_map) {
    	parameter_map.put("account", account);
    	parameter_map.put("enterpriseId", AppConfig.getEnterpriseId());
    	parameter_map.put("id", id);
    }

    @Override
    public void doResponseXml(String xmlResult) {
    	int result = -1;
		try {
			JSONObject jsonObject = new JSONObject(xmlResult);
			result = jsonObject.getInt("resultCode");
			if (result == 1000) {
			// returnObject must be a JSON object. The whole object is re-serialized and decoded
			// into ZQVideo, so its field names must match that class.
			JSONObject columnJsons = jsonObject.getJSONObject("returnObject");
				Gson gson = new Gson();
		        String jsonString = columnJsons.toString();
		        ZQVideo videoInfo = gson.fromJson(jsonString, ZQVideo.class);
		        listener.OK(videoInfo);
			}else{
				// For a code other than 1000, the message text comes from ResultCode.getResultText
				// instead of the raw reply.
				listener.ERROR(result, ResultCode.getResultText(result));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any parse failure ends here. result is -1 if resultCode itself could not be read;
			// otherwise it is the code already parsed, for example 1000 when returnObject is
			// missing.
			listener.ERROR(result, "json 解析出错");
		}
    }
    


    @Override
    protected void doRequestHeader(HashMap<String, String> header_map) {

    }

    @Override
    public void dispose() {
    }
}
