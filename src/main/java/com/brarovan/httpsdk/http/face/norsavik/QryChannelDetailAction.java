/*
 * Requests one page of a channel's resource list through getChannelResourceListByChannelId.do and
 * maps the reply rows to ChannelContentBean objects with Gson. The constructor sets the channel,
 * page and flag. getParameter sends them with a fixed page size of 20 and the account taken from
 * ActionConstant. A successful reply also overwrites currentPage and totalPage, which the getters
 * return, so after OK a caller can compare them to decide whether another page exists.
 */
package com.brarovan.httpsdk.http.face.norsavik;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brarovan.httpsdk.bean.ChannelContentBean;
import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.constant.ResultCode;
import com.brarovan.httpsdk.http.base.AbstractHttpPostNorsavik;
import com.brarovan.httpsdk.http.callback.ActionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import logic.util.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取频道详情
 */
public class QryChannelDetailAction extends AbstractHttpPostNorsavik {

    /**
     * These hold the requested page and 1 until a reply with resultCode 1000 replaces both with
     * the server's values. An error reply leaves them unchanged.
     */
    private int currentPage = 1;
    private int totalPage = 1;
    private static final int perPage = 20;
    private int channelId;
    private int flag;


    public QryChannelDetailAction(Context c, int channelId, int pageNum, int flag, ActionListener actionListener) {
        super(c, "getChannelResourceListByChannelId.do", actionListener);
        currentPage = pageNum;
        this.channelId = channelId;
        this.flag = flag;
    }

    @Override
    protected void doRequestHeader(HashMap<String, String> header_map) {

    }

    @Override
    public void getParameter(HashMap<String, String> parameter_map) {
        // The account is read from shared static state when getParameter runs rather than passed
        // in. No cid parameter is sent with this request.
        parameter_map.put("account", ActionConstant.phone_number);
        parameter_map.put("enterpriseId", AppConfig.getEnterpriseId());
        parameter_map.put("pageNum", String.valueOf(currentPage));
        parameter_map.put("length", String.valueOf(perPage));
        parameter_map.put("channelId", String.valueOf(channelId));
        parameter_map.put("flag", String.valueOf(flag));
    }

    @Override
    public void doResponseXml(String xml) {
        int result = -1;
        try {
            JSONObject jsonObject = new JSONObject(xml);
            result = jsonObject.getInt("resultCode");
            if (result == 1000) {
                JSONObject json = jsonObject.getJSONObject("returnObject");
                currentPage = json.getInt("currentPage");
                totalPage = json.getInt("totalPage");
                JSONArray rows = json.getJSONArray("rows");
                List<ChannelContentBean> channels = new ArrayList<ChannelContentBean>();
                Gson gson = new Gson();
                // The rows array is re-serialised and read by Gson as a list, which replaces the
                // empty list created above. An empty rows array gives an empty list.
                channels = gson.fromJson(rows.toString(), new TypeToken<List<ChannelContentBean>>() {
                }.getType());
                listener.OK(channels);
            } else {
                // The error text comes from ResultCode's lookup for the numeric code, not from the
                // raw reply.
                listener.ERROR(result, ResultCode.getResultText(result));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure reports the fixed message, with -1 as the code if resultCode was never
            // read.
            listener.ERROR(result, "json 解析出错");
        }
    }

    public int getTotalPage(){
        return totalPage;
    }

    public int getCurrentPage(){
        return currentPage;
    }

    @Override
    public void dispose() {

    }
}
