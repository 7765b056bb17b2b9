/*
 * Fetches the recommended books grouped by column through qryBooksList.do and parses the reply
 * into a list of Column objects, each holding its id, name and books. The two constructors differ
 * only in whether a book-count limit is supplied. getParameter sends length only when one was
 * given, and doRequestHeader adds from_tag when a tag was given. doResponseXml walks the
 * returnObject array and, for each column, its bookInfos array. It calls OK with the full list, or
 * ERROR(-1, message) on a JSON failure; the reply's resultCode is not checked.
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

import logic.util.AppConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：查询推荐图书信息
 * returnObject [
 * { columnId: 栏目ID  columnName: 栏目名称 bookInfos[{书籍信息 }] }
 * ]
 */
public class QryBooksListAction extends AbstractHttpPostNorsavik {

    private String account;
    /**
     * Boxed so that null can mean no limit. The shorter constructor leaves it null, and the
     * request then omits the length parameter.
     */
    private Integer length;// 限制图书数量
    From_tag_enum fromTag_enum;

    public QryBooksListAction(Context context, String account, From_tag_enum from_tag_enum, ActionListener actionListener) {
        super(context, "qryBooksList.do", actionListener);
        this.account = account;
        this.fromTag_enum = from_tag_enum;
    }

    public QryBooksListAction(Context context, String account, Integer length, From_tag_enum from_tag_enum, ActionListener actionListener) {
        super(context, "qryBooksList.do", actionListener);
        this.account = account;
        this.length = length;
        this.fromTag_enum = from_tag_enum;
    }



    @Override
    protected void doRequestHeader(HashMap<String, String> header_map) {
        if (fromTag_enum != null) {
            header_map.put("from_tag", fromTag_enum.getValue());
        }
    }

    /**
     * 设置请求参数
     */
    @Override
    public void getParameter(HashMap<String, String> parameter_map) {
        parameter_map.put("account", account);
        if (length != null){
            parameter_map.put("length", String.valueOf(length));
        }
        parameter_map.put("enterpriseId",AppConfig.getEnterpriseId());
        // The cid input is the account alone, so adding or changing length does not alter it.
        parameter_map.put("cid", cid(account));
    }

    /**
     * 响应结果
     */
    @Override
    public void doResponseXml(String xml) {
        List<Column> columns = new ArrayList<Column>();
        try {
            // returnObject must be an array here. A reply whose returnObject is an object, or is
            // missing, throws JSONException and ends as ERROR(-1, ...).
            JSONArray columnJsons = new JSONObject(xml).getJSONArray("returnObject");
            for (int i = 0; i < columnJsons.length(); i++) {
                JSONObject columnJson = columnJsons.getJSONObject(i);
                Column column = new Column();
                column.columnName = columnJson.getString("columnName");
                column.columnId = columnJson.getInt("columnId");
                JSONArray bookInfoJsons = columnJson.getJSONArray("bookInfos");
                // Each column gets its own list, so a column with an empty bookInfos array is
                // still kept, with no books.
                column.bookInfos = new ArrayList<ZQBookInfo>();
                for (int j = 0; j < bookInfoJsons.length(); j++) {
                    JSONObject bookInfoJson = bookInfoJsons.getJSONObject(j);
                    ZQBookInfo bookInfo = new ZQBookInfo();
                    bookInfo.tagName = bookInfoJson.getString("tagName");
                    bookInfo.recommend = bookInfoJson.getString("recommend");
                    bookInfo.bookId = bookInfoJson.getString("bookId");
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
                    // The column id is copied from the enclosing column entry rather than read
                    // from each book, while columnName below is still read from each book entry.
                    bookInfo.columnId = column.columnId;
                    bookInfo.firstSortId = bookInfoJson.getInt("firstSortId");
                    bookInfo.secondSortId = bookInfoJson.getInt("secondSortId");
                    bookInfo.firstSortName = bookInfoJson.getString("firstSortName");
                    bookInfo.secondSortName = bookInfoJson.getString("secondSortName");
                    bookInfo.columnName = bookInfoJson.getString("columnName");
                    bookInfo.type = bookInfoJson.getString("bookType2");
                    column.bookInfos.add(bookInfo);
                }
                columns.add(column);
            }

        } catch (JSONException e) {
            // Only JSONException is caught; any other exception leaves the method without
            // notifying the listener.
            e.printStackTrace();
            // A reply that fails to parse is reported as ERROR, not as a partial list.
            listener.ERROR(-1, String.valueOf(e.getMessage()));
            return;
        }
        // Reached only when every column and book has parsed. An empty returnObject array gives OK
        // with an empty list.
        listener.OK(columns);
    }

    @Override
    public void dispose() {

    }


    /**
     * 功能描述：栏目及其图书
     */
    public class Column {
        /**
         * Column is a non-static inner class, so each instance is tied to the QryBooksListAction
         * that created it. Code outside this class needs an action instance to construct one.
         */
        public int columnId;
        public String columnName;
        public List<ZQBookInfo> bookInfos;
    }
}
