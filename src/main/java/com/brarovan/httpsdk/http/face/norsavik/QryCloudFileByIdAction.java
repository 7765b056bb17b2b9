/*
 * Looks up one cloud-reading file by its id through qryCloudReadById.do and maps the reply's
 * returnObject onto a CloudReadFile with Gson. getParameter sends the account, the enterprise id
 * and the file id, plus a cid value. doResponseXml calls OK with the file on resultCode 1000, and
 * otherwise calls ERROR with the code and the raw reply.
 */
package com.brarovan.httpsdk.http.face.norsavik;

import android.content.Context;

import com.google.gson.Gson;
import com.brarovan.httpsdk.bean.CloudReadFile;
import com.brarovan.httpsdk.http.base.AbstractHttpPostNorsavik;
import com.brarovan.httpsdk.http.callback.ActionListener;

import java.util.HashMap;

import logic.util.AppConfig;

import org.json.JSONObject;

/**
 * 通过ID查询云阅读文件
 */
public class QryCloudFileByIdAction extends AbstractHttpPostNorsavik {
    private long fileId;
    private String account;

    public QryCloudFileByIdAction(Context context, String account, long id,
                                  ActionListener actionListener) {
        super(context, "qryCloudReadById.do", actionListener);
        this.account = account;
        this.fileId = id;
    }

    @Override
    protected void doRequestHeader(HashMap<String, String> header_map) {

    }

    @Override
    public void getParameter(HashMap<String, String> parameter_map) {
        parameter_map.put("account", account);
        parameter_map.put("enterpriseId", AppConfig.getEnterpriseId());
        parameter_map.put("id", String.valueOf(fileId));
        // Here the enterprise id is part of the cid input: account, enterprise id and then file
        // id, joined without separators.
        parameter_map.put("cid", cid(account + AppConfig.getEnterpriseId() + String.valueOf(fileId)));
    }

    @Override
    public void doResponseXml(String xml) {
        int result = -1;
        try {
            JSONObject jsonObject = new JSONObject(xml);
            result = jsonObject.getInt("resultCode");
            if (result == 1000) {
                JSONObject obj = jsonObject.getJSONObject("returnObject");
                Gson gson = new Gson();
                // Gson fills CloudReadFile by field name from the whole returnObject.
                CloudReadFile file = gson.fromJson(obj.toString(), CloudReadFile.class);
                listener.OK(file);
            } else {
                listener.ERROR(result, xml);
            }
        } catch (Exception e) {
            // Every exception, whether from JSON or Gson, is reported with the code read so far
            // (-1 if none) and the raw reply, and no stack trace is printed.
            listener.ERROR(result, xml);
        }
    }

    @Override
    public void dispose() {

    }
}
