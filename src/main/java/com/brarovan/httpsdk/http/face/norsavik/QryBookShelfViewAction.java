/*
 * Loads the user's bookshelf view grouped by first-level sort and returns one ZQCityColumnInfo per
 * group, holding that group's books. getParameter sends the account and enterprise id plus
 * optional type and indexLimit filters, and doRequestHeader adds from_tag when a tag was supplied.
 * doResponseXml walks the returnObject array group by group, picks a cover URL by screen size and
 * drops books without a book type. It reports listener.OK with the groups, OK(null) for a null
 * body, or listener.ERROR with the raw reply.
 */
package com.brarovan.httpsdk.http.face.norsavik;

import android.content.Context;
import android.text.TextUtils;

import com.norsavik.android.sfreader.utils.ScreenUtil;
import com.brarovan.httpsdk.bean.From_tag_enum;
import com.brarovan.httpsdk.bean.ZQBookInfo;
import com.brarovan.httpsdk.bean.ZQCityColumnInfo;
import com.brarovan.httpsdk.http.base.AbstractHttpPostNorsavik;
import com.brarovan.httpsdk.http.callback.ActionListener;

import java.util.ArrayList;
import java.util.HashMap;

import logic.util.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;

public class QryBookShelfViewAction extends AbstractHttpPostNorsavik {

    private String account;
    private int type;
    private int indexLimit;
    From_tag_enum fromTag_enum;


    public QryBookShelfViewAction(Context context, String account, int type, int indexLimit,
                                  From_tag_enum from_tag_enum, ActionListener actionListener) {
        super(context, "qryBookShelfView.do", actionListener);

        this.account = account;
        this.type = type;
        fromTag_enum = from_tag_enum;
        this.indexLimit = indexLimit;

    }

    @Override
    public void dispose() {

    }

    @Override
    public void getParameter(HashMap<String, String> parameter_map) {

        parameter_map.put("account", this.account);
        // Zero or negative type and indexLimit count as not set and are left out of the form; only
        // positive values are sent.
        if(type > 0)
            parameter_map.put("type",String.valueOf(type));

        if(indexLimit > 0)
            parameter_map.put("indexLimit",String.valueOf(indexLimit));

        parameter_map.put("enterpriseId",AppConfig.getEnterpriseId());
        // cid is computed from the account alone, so the optional filters do not change it.
        parameter_map.put("", cid(this.account));
    }

    @Override
    protected void doRequestHeader(HashMap<String, String> header_map) {
        if (fromTag_enum != null)
            header_map.put("from_tag", fromTag_enum.getValue());
    }

    @Override
    public void doResponseXml(String xml) {

        ArrayList<ZQCityColumnInfo> colums = new ArrayList<ZQCityColumnInfo>();
        int result = -1;
        try {
            JSONObject jsonObject = new JSONObject(xml);
            result = jsonObject.getInt("resultCode");
            if (result == 1000) { // 数据加载成功
                // A JSON null under returnObject is read as the text "null" and answered with
                // OK(null). An array is read here as its JSON text and parsed properly below.
                Object obj=jsonObject.getString("returnObject");
                if (obj.equals("null")) {
                    listener.OK(null);
                    return;
                }else {
                    JSONArray JournalJsons = jsonObject.getJSONArray("returnObject");
                    int journal_count = JournalJsons.length();
                    for (int i = 0; i < journal_count; i++) {

                        ZQCityColumnInfo info = new ZQCityColumnInfo();
                        info.bookInfos = new ArrayList<ZQBookInfo>();
                        JSONObject bookinfo_json = JournalJsons.getJSONObject(i);

                        // Every group gets columnId 3 regardless of the reply, and the group's
                        // name comes from firstSortName.
                        info.columnId = 3;
                        info.firstSortId = bookinfo_json.getInt("firstSortId");
                        info.columnName = bookinfo_json.getString("firstSortName");

                        JSONArray bookInfoJsons = bookinfo_json.getJSONArray("bookInfos");
                        int bookinfo_count = bookInfoJsons.length();
                        for (int j = 0; j < bookinfo_count; j++) {
                            JSONObject bookInfoJson = bookInfoJsons.getJSONObject(j);
                            ZQBookInfo bookInfo = new ZQBookInfo();
                            bookInfo.tagName = bookInfoJson.getString("tagName");
                            bookInfo.recommend = bookInfoJson.getString("recommend");
                            bookInfo.bookId = bookInfoJson.getString("bookId");
                            // Large screens take the cover from logoUrl2 and others from logoUrl,
                            // so the reply must contain whichever key the device needs; a missing
                            // one fails the whole reply.
                            if (ScreenUtil.isBigScreen())
                                bookInfo.logoUrl = bookInfoJson.getString("logoUrl2");
                            else
                                bookInfo.logoUrl = bookInfoJson.getString("logoUrl");

                            bookInfo.author = bookInfoJson.getString("author");
                            bookInfo.shortIntro = bookInfoJson.getString("shortIntro");
                            bookInfo.longIntro = bookInfoJson.getString("longIntro");
                            bookInfo.name = bookInfoJson.getString("name");
                            bookInfo.editorRecommend = bookInfoJson.getString("editorRecommend");
                            bookInfo.columnId = bookInfoJson.getInt("columnId");
                            bookInfo.firstSortId = bookInfoJson.getInt("firstSortId");
                            bookInfo.secondSortId = bookInfoJson.getInt("secondSortId");
                            bookInfo.firstSortName = bookInfoJson.getString("firstSortName");
                            bookInfo.secondSortName = bookInfoJson.getString("secondSortName");
                            bookInfo.columnName = bookInfoJson.getString("columnName");
                            bookInfo.type = bookInfoJson.getString("bookType2");
                            // A book whose bookType2 is empty is silently dropped. Otherwise
                            // bookType2 is read again as an int, so a non-numeric value throws and
                            // fails the whole reply. A group is still added even if all of its
                            // books were dropped.
                            if (!TextUtils.isEmpty(bookInfo.type)) {
                                bookInfo.bookType2 = bookInfoJson.getInt("bookType2");
                                info.bookInfos.add(bookInfo);
                            }
                        }

                        colums.add(info);
                    }
                    listener.OK(colums);
                }


            } else {
                listener.ERROR(result, xml);
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.ERROR(result, xml);
        }
    }


}
