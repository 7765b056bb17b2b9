/*
 * Fetches the banner entries for the enterprise zone and delivers them to the listener as a List
 * of ZQBannerInfo. Every banner gets its id, name, content, book id, image URL, type and vote id.
 * Type 3 banners also get a list of ZQBookInfo built from books, and type 6 banners get a ZQVideo
 * mapped by Gson from video; other types carry only the common fields. The request sends a fixed
 * flag of 1 and the client type from AppConfig, and from_tag is added as a header only when a tag
 * was given.
 */
package com.brarovan.httpsdk.http.face.norsavik;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.brarovan.httpsdk.bean.From_tag_enum;
import com.brarovan.httpsdk.bean.ZQBookInfo;
import com.brarovan.httpsdk.bean.ZQVideo;
import com.brarovan.httpsdk.http.base.AbstractHttpPostNorsavik;
import com.brarovan.httpsdk.http.callback.ActionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import logic.hzdracom.reader.bean.ZQBannerInfo;
import logic.util.AppConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QryEnterpriseZoneBannerAction extends AbstractHttpPostNorsavik {

	String account;
	String type;
	From_tag_enum fromTag_enum;
	
	/**
	 * 获取顶部轮播图
	 * @param context
	 * @param aaccount
	 * @param atype 类型
	 * @param afromTag_enum
	 * @param listener
	 */
	public QryEnterpriseZoneBannerAction (Context context, String aaccount, String atype, From_tag_enum afromTag_enum, ActionListener listener){
		super(context, "qryEnterpriseZoneBanner.do", listener);
		this.account = aaccount;		
		this.type = atype;
		this.fromTag_enum = afromTag_enum;
	}

	@Override
	public void getParameter(HashMap<String, String> parameter_map) {
		parameter_map.put("account", account);
		parameter_map.put("type", type);
		parameter_map.put("flag", "1");
		parameter_map.put("clientType", AppConfig.getClientType(context));
		parameter_map.put("enterpriseId", AppConfig.getEnterpriseId());		
		// Only account and type feed the cid input, not flag, clientType or enterprise id; for
		// account "a1" and type "2" the input is "a12".
		parameter_map.put("cid", cid(account + type));
	}

	@Override
	public void doResponseXml(String xml) {

		// Built before parsing; on success it holds one entry per returnObject element, in the
		// order the server sent them.
		List<ZQBannerInfo> columns = new ArrayList<ZQBannerInfo>();
		int result = -1;
		try {
			JSONObject json = new JSONObject(xml);
			result = json.getInt("resultCode");
			if (result == 1000) {
				JSONArray returnObject = json.getJSONArray("returnObject");
				int count = returnObject.length();
				for (int i = 0; i < count; i++) {
					JSONObject infoObject = returnObject.getJSONObject(i);
					ZQBannerInfo doreamBanner = new ZQBannerInfo();
					doreamBanner.setBannerId(infoObject.getInt("bannerId"));
					doreamBanner.setBannerName(infoObject.getString("bannerName"));
					doreamBanner.setContent(infoObject.getString("content"));
					// The banner's bookId is read as a long, while the nested book entries keep
					// their bookId as a string.
					doreamBanner.setBookId(infoObject.getLong("bookId"));
					doreamBanner.setImgUrl(infoObject.getString("imgUrl"));
					doreamBanner.setType(infoObject.getInt("type"));
					doreamBanner.setVoteId(infoObject.getInt("voteId"));
					
					if( doreamBanner.getType() == 3 ){
						//图书推荐
						JSONArray bookInfoJsonArray = infoObject.getJSONArray("books");
						doreamBanner.setBooks(new ArrayList<ZQBookInfo>());
						for (int j = 0; j < bookInfoJsonArray.length(); j++) {
							JSONObject bookInfoJsonObject = bookInfoJsonArray.getJSONObject(j);
							ZQBookInfo bookinfo = new ZQBookInfo();
							bookinfo.tagName = bookInfoJsonObject.getString("tagName");//标签
							bookinfo.recommend = bookInfoJsonObject.getString("recommend");//图书推荐
							bookinfo.bookId = bookInfoJsonObject.getString("bookId");
							// bookType2 is read twice, as text into type and as an int into
							// bookType2, so both fields describe the same value.
							bookinfo.type = bookInfoJsonObject.getString("bookType2");//图书类型
							bookinfo.bookType2 = bookInfoJsonObject.getInt("bookType2");
							bookinfo.logoUrl = bookInfoJsonObject.getString("logoUrl");
							bookinfo.author = bookInfoJsonObject.getString("author");//作者
							bookinfo.shortIntro = bookInfoJsonObject.getString("shortIntro");//图书简述
							bookinfo.longIntro = bookInfoJsonObject.getString("longIntro");//图书简介
							bookinfo.name = bookInfoJsonObject.getString("name");
							bookinfo.editorRecommend = bookInfoJsonObject.getString("editorRecommend");//编辑推荐
							// Unlike the journal action, columnId is required here; a missing key
							// in any book aborts the whole reply into ERROR.
							bookinfo.columnId = bookInfoJsonObject.getInt("columnId");
							bookinfo.firstSortId = bookInfoJsonObject.getInt("firstSortId");
							bookinfo.secondSortId = bookInfoJsonObject.getInt("secondSortId");
							doreamBanner.getBooks().add(bookinfo);
						}
					}else if( doreamBanner.getType() == 6 ){
						Gson gson = new Gson();
						String gsonString = infoObject.getJSONObject("video").toString();
						ZQVideo zqVideo = gson.fromJson(gsonString,
								ZQVideo.class);
						doreamBanner.setVideo(zqVideo);
					}
					columns.add(doreamBanner);
				}
				listener.OK(columns);
			} else {
				listener.ERROR(result, xml);
			}
		} catch (JSONException | JsonParseException e) {
			e.printStackTrace();
			listener.ERROR(result, xml);
		}
	}

	@Override
	protected void doRequestHeader(HashMap<String, String> header_map) {
		if(fromTag_enum!=null){
			header_map.put("from_tag", fromTag_enum.getValue());
		}
	}

	@Override
	public void dispose() {

	}

}
