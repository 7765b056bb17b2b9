/*
 * Converts custom IM attachments to and from JSON of the form {"type":n,"data":{...}}. packData
 * builds that string on the sending side. parse is the SDK callback for received payloads and for
 * resent local copies; it turns type 5 with a data object into a ZQCustomAttachment and returns
 * null for anything else.
 */
package com.norsavik.android.sfreader.nim.session.extension;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.norsavik.android.sfreader.ui.nim.custom.ZQCustomAttachment;

/**
 * 自定义消息附件的打包与解析：附件以 {"type":类型,"data":{...}} 的JSON发送，
 * 收到时按类型还原成附件对象。
 */
public class CustomAttachParser implements MsgAttachmentParser {

    private static final String KEY_TYPE = "type";
    private static final String KEY_DATA = "data";

    /**
     * 书籍/笔记分享（ZQCustomAttachment）
     */
    public static final int TYPE_SHARE = 5;

    @Override
    public MsgAttachment parse(String json) {
        MsgAttachment attachment = null;
        try {
            // Malformed JSON throws here and is caught below, so the method returns null instead
            // of failing.
            JSONObject object = JSON.parseObject(json);
            JSONObject data = object.getJSONObject(KEY_DATA);
            // Unknown types give null, so the SDK keeps the raw payload.
            if (object.getIntValue(KEY_TYPE) == TYPE_SHARE && data != null) {
                attachment = new ZQCustomAttachment(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return attachment;
    }

    /**
     * With null data the "data" key is left out, so packData(5, null) gives {"type":5}, which
     * parse then turns into null because the data is missing.
     */
    public static String packData(int type, JSONObject data) {
        JSONObject object = new JSONObject();
        object.put(KEY_TYPE, type);
        if (data != null) {
            object.put(KEY_DATA, data);
        }
        return object.toJSONString();
    }
}
