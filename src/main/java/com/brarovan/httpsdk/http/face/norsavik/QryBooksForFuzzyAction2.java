/*
 * Runs a fuzzy search by book name or author through qryBooksByNameOrAuthur.do and returns one
 * page of hits as a SearchBookResultColumninfos. The constructor stores the search text and paging
 * values. getParametersBody fills a NameValuePair array with them, the enterprise id and a cid
 * value. doResponseXml turns a resultCode 1000 reply into the book list plus page totals before
 * calling OK. Other codes and JSON parse failures go to ERROR with the code read so far and the
 * raw reply. No extra request headers are set.
 */
package com.brarovan.httpsdk.http.face.norsavik;

import android.content.Context;

import com.brarovan.httpsdk.bean.ZQBookInfo;
import com.brarovan.httpsdk.http.base.AbstractHttpPostSearch;
import com.brarovan.httpsdk.http.callback.ActionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import logic.bean.SearchBookResultColumninfos;
import logic.util.AppConfig;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：查询模版-根据书名、作者模糊查询图书
  */
public class QryBooksForFuzzyAction2 extends AbstractHttpPostSearch {
    int pageNum;
    int length;
    String sContent;

    public QryBooksForFuzzyAction2(Context context, String sContent, int pageNum, int length, ActionListener listener) {
        super(context, "qryBooksByNameOrAuthur.do", listener);
        this.sContent = sContent;
        this.pageNum = pageNum;
        this.length = length;
    }

    @Override
    public void getParametersBody(NameValuePair[] data) {
        // Writes slots 0 to 4 directly, so the array passed in must have at least five entries;
        // otherwise an ArrayIndexOutOfBoundsException is thrown.
        data[0] = new NameValuePair("bookNameOrAuthor", this.sContent);
        data[1] = new NameValuePair("pageNum", String.valueOf(this.pageNum));
        data[2] = new NameValuePair("length", String.valueOf(this.length));
        data[3] = new NameValuePair("enterpriseId", AppConfig.getEnterpriseId());
        // The cid input is the search text followed by pageNum and length, for example "sea", 1
        // and 20 give "sea120". The enterprise id is sent but is not part of the cid input.
        data[4] = new NameValuePair("cid", cid(this.sContent + this.pageNum + this.length));
    }


    @Override
    public void doResponseXml(String xml) {
        // Stays -1 if the reply is not JSON or lacks resultCode, so ERROR then receives -1. After
        // a successful read, a later failure reports 1000.
        int result = -1;
        try {
            JSONObject jsonObject = new JSONObject(xml);
            result = jsonObject.getInt("resultCode");
            if (result == 1000) {
                JSONObject columnJsons = jsonObject.getJSONObject("returnObject");
                List<ZQBookInfo> bookInfos = new ArrayList<ZQBookInfo>();
                JSONArray bookInfoJsons = columnJsons.getJSONArray("bookInfoList");
                for (int i = 0; i < bookInfoJsons.length(); i++) {
                    JSONObject bookInfoJson = bookInfoJsons.getJSONObject(i);
                    ZQBookInfo bookInfo = new ZQBookInfo();
                    bookInfo.tagName = bookInfoJson.getString("tagName");
                    bookInfo.recommend = bookInfoJson.getString("recommend");
                    bookInfo.bookId = bookInfoJson.getString("bookId");
                    // Always reads the small cover key; this search does not switch to logoUrl2 on
                    // big screens.
                    bookInfo.logoUrl = bookInfoJson.getString("logoUrl");
                    bookInfo.author = bookInfoJson.getString("author");

                    // isNull is true both for a missing key and for an explicit JSON null. In
                    // either case these optional text fields stay at their defaults instead of
                    // failing the whole reply.
                    if (!bookInfoJson.isNull("shortIntro")) {
                        bookInfo.shortIntro = bookInfoJson.getString("shortIntro");
                    }
                    if (!bookInfoJson.isNull("longIntro")) {
                        bookInfo.longIntro = bookInfoJson.getString("longIntro");
                    }

                    bookInfo.type = bookInfoJson.getString("bookType2");
                    bookInfo.name = bookInfoJson.getString("name");

                    if (!bookInfoJson.isNull("editorRecommend")) {
                        bookInfo.editorRecommend = bookInfoJson.getString("editorRecommend");
                    }

                    // The ids use getInt and are required, so a missing or non-numeric value fails
                    // the whole reply.
                    bookInfo.columnId = bookInfoJson.getInt("columnId");
                    bookInfo.firstSortId = bookInfoJson.getInt("firstSortId");
                    bookInfo.secondSortId = bookInfoJson.getInt("secondSortId");
                    if (!bookInfoJson.isNull("keyWords")) {
                        bookInfo.keyWords = bookInfoJson.getString("keyWords");
                    }

                    if (!bookInfoJson.isNull("mark")) {
                        bookInfo.mark = bookInfoJson.getString("mark");
                    }

                    if (!bookInfoJson.isNull("popularityCount")) {
                        bookInfo.popularityCount = bookInfoJson.getString("popularityCount");
                    }
                    bookInfos.add(bookInfo);
                }

                SearchBookResultColumninfos info = new SearchBookResultColumninfos();
                // The page block is read only after the whole list is built. A reply with books
                // but no page object still ends as ERROR, and the parsed list is dropped.
                JSONObject obj = jsonObject.getJSONObject("returnObject").getJSONObject("page");
                // Page totals are read as ints here, whereas the shelf query keeps its page fields
                // as strings.
                info.setTotalPage(obj.getInt("totalPage"));
                info.setPage(obj.getInt("page"));
                info.setPageNum(obj.getInt("pageNum"));
                info.setTotalNum(obj.getInt("totalNum"));
                info.setBookList(bookInfos);

                listener.OK(info);
            } else {
                listener.ERROR(result, xml);
            }
        } catch (JSONException e) {
            listener.ERROR(result, xml);
        }
    }

    @Override
    public void dispose() {

    }

    @Override
    protected void doRequestHeader(HashMap<String, String> header_map) {

    }
}
