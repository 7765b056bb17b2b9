/*
 * Sends the qryBooksByColumnId.do request for one page of books in a given column and parses the
 * reply into a List of ZQBookInfo. The constructor fixes the column, the paging values and the
 * optional source tag. getParameter and doRequestHeader turn these into POST parameters and a
 * from_tag header. doResponseXml calls the listener's OK with the list, or ERROR with -1 and the
 * parse message. The reply's resultCode is never inspected, and no enterpriseId parameter is sent.
 */
package com.brarovan.httpsdk.http.face.norsavik;

import android.content.Context;

import com.norsavik.android.sfreader.utils.ScreenUtil;
import com.brarovan.httpsdk.bean.From_tag_enum;
import com.brarovan.httpsdk.bean.ZQBookInfo;
import com.brarovan.httpsdk.http.base.AbstractHttpPostNorsavik;
import com.brarovan.httpsdk.http.callback.ActionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：通过columnId查询图书列表（包括图书详细信息）
 * {returnObject{ bookInfoList[{ 图书详细信息列表 }] }}
 */
public class QryBooksByColumnIdAction extends AbstractHttpPostNorsavik {

    private String account;
    private int columnId;
    private int pageNum;
    private int length;
    From_tag_enum fromTag_enum;

    public QryBooksByColumnIdAction(Context context, String account, int columnId, int pageNum, int length,
                                    From_tag_enum from_tag_enum, ActionListener actionListener) {
        super(context, "qryBooksByColumnId.do", actionListener);
        this.account = account;
        this.columnId = columnId;
        this.pageNum = pageNum;
        this.length = length;
        this.fromTag_enum = from_tag_enum;
    }

    @Override
    protected void doRequestHeader(HashMap<String, String> header_map) {
        // The from_tag header is added only when a tag was given; with null, the request goes out
        // without it.
        if (fromTag_enum != null) {
            header_map.put("from_tag", fromTag_enum.getValue());
        }
    }

    @Override
    public void getParameter(HashMap<String, String> parameter_map) {
        parameter_map.put("account", account);
        parameter_map.put("columnId", String.valueOf(columnId));
        parameter_map.put("pageNum", String.valueOf(pageNum));
        parameter_map.put("length", String.valueOf(length));
        // The cid input is account, columnId, pageNum and length joined with no separators. For
        // example, "u", 7, 2 and 10 become "u7210".
        parameter_map.put("cid", cid(account + columnId + pageNum + length));
    }

    @Override
    public void doResponseXml(String xml) {
        List<ZQBookInfo> bookInfos = new ArrayList<ZQBookInfo>();
        try {
            // The reply must contain returnObject.bookInfoList. If either key is missing, a
            // JSONException goes to the catch below, so a failure reply without those keys also
            // ends as ERROR(-1, ...).
            JSONArray bookInfoJsons = new JSONObject(xml).getJSONObject("returnObject").getJSONArray("bookInfoList");
            for (int i = 0; i < bookInfoJsons.length(); i++) {
                JSONObject bookInfoJson = bookInfoJsons.getJSONObject(i);
                ZQBookInfo bookInfo = new ZQBookInfo();
                bookInfo.tagName = bookInfoJson.getString("tagName");
                bookInfo.recommend = bookInfoJson.getString("recommend");
                bookInfo.bookId = bookInfoJson.getString("bookId");
                bookInfo.type = bookInfoJson.getString("bookType2");
                if (ScreenUtil.isBigScreen()) {
                    bookInfo.logoUrl = bookInfoJson.getString("logoUrl2");
                } else {
                    bookInfo.logoUrl = bookInfoJson.getString("logoUrl");
                }
                bookInfo.author = bookInfoJson.getString("author");
                bookInfo.shortIntro = bookInfoJson.getString("shortIntro");
                bookInfo.longIntro = bookInfoJson.getString("longIntro");
                bookInfo.name = bookInfoJson.getString("name");
                bookInfo.editorRecommend = bookInfoJson.getString("editorRecommend");
                // The column id comes from the request field, not the reply, so every book is
                // tagged with the column that was asked for.
                bookInfo.columnId = columnId;
                bookInfo.firstSortId = bookInfoJson.getInt("firstSortId");
                bookInfo.secondSortId = bookInfoJson.getInt("secondSortId");
                bookInfo.firstSortName = bookInfoJson.getString("firstSortName");
                bookInfo.secondSortName = bookInfoJson.getString("secondSortName");
                bookInfo.columnName = bookInfoJson.getString("columnName");
                bookInfos.add(bookInfo);
            }

        } catch (JSONException e) {
            // Only JSONException is caught here; any other exception thrown while parsing leaves
            // this method without reaching the listener.
            e.printStackTrace();
            // A reply that fails to parse is reported as ERROR, not as a partial list.
            listener.ERROR(-1, String.valueOf(e.getMessage()));
            return;
        }
        // OK is called outside the try, so the list reaches the listener only after every entry
        // has parsed. An empty array gives OK with an empty list.
        listener.OK(bookInfos);
    }

    @Override
    public void dispose() {

    }
}
