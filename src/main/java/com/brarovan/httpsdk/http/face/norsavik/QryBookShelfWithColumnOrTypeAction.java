/*
 * Builds the qryBookShelfWithColumnOrType.do request for one page of books under a sort, column or
 * type, and turns the JSON reply into a ZQCityRecommendMoreInfo. The constructor stores the query
 * values. getParameter writes them into the POST parameter map together with the enterprise id and
 * a cid value built from them. doRequestHeader adds a from_tag header when a tag was given.
 * doResponseXml parses the reply and reports to the listener through OK with the filled page
 * object, or through ERROR with the result code and the raw reply text.
 */
package com.brarovan.httpsdk.http.face.norsavik;

import android.content.Context;

import com.norsavik.android.sfreader.utils.ScreenUtil;
import com.brarovan.httpsdk.bean.From_tag_enum;
import com.brarovan.httpsdk.bean.ZQBookInfo;
import com.brarovan.httpsdk.bean.ZQCityRecommendMoreInfo;
import com.brarovan.httpsdk.http.base.AbstractHttpPostNorsavik;
import com.brarovan.httpsdk.http.callback.ActionListener;

import java.util.ArrayList;
import java.util.HashMap;

import logic.util.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能描述：按二级分类下的专栏或期刊查询图书
 * returnObject{ page{ 分页信息 }, bookShelfList[{ 图书列表 }] }
 */
public class QryBookShelfWithColumnOrTypeAction extends AbstractHttpPostNorsavik {

    /**
     * Query values fixed at construction. getParameter sends the ints as decimal strings and also
     * joins all five, in a fixed order, into the cid input.
     */
    private String account;
    private int type;
    private int pageNum;
    private int length;
    private int firstSortId;

    /**
     * Optional source tag; when it is null, doRequestHeader sends no from_tag header.
     */
    From_tag_enum fromTag_enum;

    public QryBookShelfWithColumnOrTypeAction(Context context, String account, int type,
                                              int firstSortId, int pageNum, int length,
                                              From_tag_enum from_tag_enum, ActionListener actionListener) {
        super(context, "qryBookShelfWithColumnOrType.do", actionListener);
        this.account = account;
        this.type = type;
        this.firstSortId = firstSortId;
        this.pageNum = pageNum;
        this.length = length;
        this.fromTag_enum = from_tag_enum;
    }

    /**
     * 设置请求参数
     */
    @Override
    public void getParameter(HashMap<String, String> parameter_map) {
        parameter_map.put("account", account);
        parameter_map.put("type", String.valueOf(type));
        parameter_map.put("firstSortId", String.valueOf(firstSortId));
        parameter_map.put("pageNum", String.valueOf(pageNum));
        parameter_map.put("length", String.valueOf(length));
        parameter_map.put("enterpriseId", AppConfig.getEnterpriseId());
        // The cid input is the plain concatenation of account, type, firstSortId, pageNum and
        // length with no separators. For example, account "u", type 2, firstSortId 5, pageNum 1
        // and length 20 give "u25120", so reordering the terms changes the input string.
        parameter_map.put("cid", cid(account + type + firstSortId + pageNum + length));
    }

    /**
     * 处理响应结果
     */
    @Override
    public void doResponseXml(String xml) {
        ZQCityRecommendMoreInfo column = new ZQCityRecommendMoreInfo();
        // Starts at -1 so that a reply failing before resultCode is read reports ERROR(-1, ...).
        // Once the code is read, a later parse failure reports the real code, for example 1000
        // when a page field is missing.
        int result = -1;
        try {
            JSONObject jsonObject = new JSONObject(xml);
            result = jsonObject.getInt("resultCode");
            // Only 1000 counts as success; any other code goes to ERROR with the raw reply
            // unchanged.
            if (result == 1000) {
                JSONObject returnObject = jsonObject.getJSONObject("returnObject");

                JSONObject returnPage = returnObject.getJSONObject("page");
                // The page values are kept as strings, and each getString is mandatory: a missing
                // key throws and turns the whole reply into an ERROR.
                column.currentPage = returnPage.getString("page");
                column.pageNum = returnPage.getString("pageNum");
                column.totalNum = returnPage.getString("totalNum");
                column.totalPage = returnPage.getString("totalPage");

                // A fresh list is made for each reply, so an empty bookShelfList gives OK with an
                // empty list, not an error.
                column.bookinfos = new ArrayList<ZQBookInfo>();
                JSONArray JournalJsons = returnObject.getJSONArray("bookShelfList");
                for (int i = 0; i < JournalJsons.length(); i++) {
                    JSONObject bookInfoJson = JournalJsons.getJSONObject(i);
                    ZQBookInfo bookInfo = new ZQBookInfo();
                    bookInfo.tagName = bookInfoJson.getString("tagName");
                    bookInfo.recommend = bookInfoJson.getString("recommend");
                    bookInfo.bookId = bookInfoJson.getString("bookId");
                    // The cover key is chosen per book while parsing. Only the key for the current
                    // screen size must be present; the other may be absent.
                    if (ScreenUtil.isBigScreen() ){
                        bookInfo.logoUrl = bookInfoJson.getString("logoUrl2");//大封面
                    }else {
                        bookInfo.logoUrl = bookInfoJson.getString("logoUrl");//小封面
                    }
                    bookInfo.author = bookInfoJson.getString("author");
                    bookInfo.shortIntro = bookInfoJson.getString("shortIntro");
                    bookInfo.longIntro = bookInfoJson.getString("longIntro");
                    bookInfo.name = bookInfoJson.getString("name");
                    bookInfo.editorRecommend = bookInfoJson.getString("editorRecommend");
                    // The ids are read with getInt, so a missing or non-numeric value fails the
                    // whole reply, not just this book.
                    bookInfo.columnId = bookInfoJson.getInt("columnId");
                    bookInfo.firstSortId = bookInfoJson.getInt("firstSortId");
                    bookInfo.secondSortId = bookInfoJson.getInt("secondSortId");
                    bookInfo.firstSortName = bookInfoJson.getString("firstSortName");
                    bookInfo.secondSortName = bookInfoJson.getString("secondSortName");
                    bookInfo.columnName = bookInfoJson.getString("columnName");
                    bookInfo.type = bookInfoJson.getString("bookType2");
                    // keyWords, mark and popularityCount are optional: has() only checks that the
                    // key exists, and a missing one leaves the ZQBookInfo field at its default.
                    // Every key read above without such a check is mandatory.
                    if (bookInfoJson.has("keyWords")) {
                        bookInfo.keyWords = bookInfoJson.getString("keyWords");
                    }

                    if (bookInfoJson.has("mark")) {
                        bookInfo.mark = bookInfoJson.getString("mark");
                    }

                    if (bookInfoJson.has("popularityCount")) {
                        bookInfo.popularityCount = bookInfoJson.getString("popularityCount");
                    }
                    column.bookinfos.add(bookInfo);
                }
                listener.OK(column);
            } else {
                listener.ERROR(result, xml);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, JSON or otherwise, is reported with the result code read so far and
            // the raw reply text.
            listener.ERROR(result, xml);
        }
    }

    @Override
    public void dispose() {
    }

    @Override
    protected void doRequestHeader(HashMap<String, String> header_map) {
        if (fromTag_enum != null) {
            header_map.put("from_tag", fromTag_enum.getValue());
        }
    }
}
