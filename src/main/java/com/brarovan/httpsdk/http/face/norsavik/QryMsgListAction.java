/*
 * Requests one page of the user's messages from qryMsgList.do and turns the JSON reply into a
 * ZQUserMessageBean. The constructor stores the query values, and getParameter writes them into
 * the POST parameters along with config values and a cid built from them. doRequestHeader adds a
 * from_tag header when a source is set. doResponseXml parses the reply and reports to the
 * listener, through OK with the bean or through ERROR with the code and the raw reply.
 */
package com.brarovan.httpsdk.http.face.norsavik;

import android.content.Context;

import com.brarovan.httpsdk.bean.From_tag_enum;
import com.brarovan.httpsdk.bean.ZQBookInfo;
import com.brarovan.httpsdk.bean.ZQUserMessageBean;
import com.brarovan.httpsdk.http.base.AbstractHttpPostNorsavik;
import com.brarovan.httpsdk.http.callback.ActionListener;

import java.util.ArrayList;
import java.util.HashMap;

import logic.hzdracom.reader.bean.MessageInfo;
import logic.util.AppConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用信息列表
 * 
 *
 */
public class QryMsgListAction extends AbstractHttpPostNorsavik {
	/** 用户名 */
	private String account;
	/** 从第几条开始获取 */
	private int position;
	/** 每页多少条信息 */
	private int pageNum;
	/** 1:全量更新 */
	private String length;
	/** 消息读写来源,0：全部 ；1：管理系统；2：后台推送 */
	private int writeSource;
	
	/**
	 * Source tag sent as the from_tag request header; it may be null, in which case no header is
	 * added.
	 */
	From_tag_enum fromTag_enum;
	
	/**
	 * 
	 * @param context
	 * @param account 用户名
	 * @param position 从第几条开始获取 
	 * @param pageNum  每页多少条信息 
	 * @param length 1:全量更新 
	 * @param fromTag_enum 来源
	 * @param listener
	 */
	public QryMsgListAction(Context context, String account, int writeSource, int position, int pageNum, String length,From_tag_enum fromTag_enum,
			ActionListener listener) {
		// writeSource is the second argument, before position and pageNum, so callers must pass it
		// in that slot even though the Javadoc does not list it there.
		super(context, "qryMsgList.do", listener);
		this.account = account;
		this.position = position;
		this.pageNum = pageNum;
		this.length = length;
		this.writeSource = writeSource;
		this.fromTag_enum = fromTag_enum;
	}

	@Override
	public void getParameter(HashMap<String, String> parameter_map) {
		// Every value is sent as a string; length is passed through as given, so a null length
		// puts null in the map.
		parameter_map.put("account", account);
		parameter_map.put("versionType", AppConfig.getVersionType());
		parameter_map.put("writeSource", String.valueOf(writeSource));
		parameter_map.put("position",  String.valueOf(position));
		parameter_map.put("pageNum",  String.valueOf(pageNum));
		parameter_map.put("length",  length);
		parameter_map.put("enterpriseId",  AppConfig.getEnterpriseId());
		parameter_map.put("clientType",AppConfig.getClientType(context));
		// The cid input is the plain concatenation of account, version type, writeSource,
		// position, pageNum and length, in that order; for example account u1, version type V,
		// writeSource 0, position 0, pageNum 20 and length 1 give u1V00201. enterpriseId and
		// clientType are sent but are not part of it.
		parameter_map.put("cid", cid(account + AppConfig.getVersionType() + writeSource +  position + pageNum + length ));
	}

	@Override
	public void doResponseXml(String response) {
		// The bean and its empty columns list are created before parsing so the list is ready to
		// fill; the bean reaches the listener only on success.
		ZQUserMessageBean messageBean = new ZQUserMessageBean();
		messageBean.columns = new ArrayList<MessageInfo>();
		// Starts at -1, so a reply that fails to parse before resultCode is read is reported as
		// ERROR(-1, response); a failure after that reports the real code.
		int result = -1;
		try {
			JSONObject jo = new JSONObject(response);
			result = jo.getInt("resultCode");
			// Only resultCode 1000 is parsed further; any other code goes straight to ERROR with
			// the raw reply.
			if(result == 1000){
				JSONObject returnObject = jo.getJSONObject("returnObject");
				JSONArray ja_columns = returnObject.getJSONArray("msgsViewsList");
				
				// The page block is required: if page or any of its four numbers is missing,
				// getJSONObject or getInt throws and the whole reply becomes an error.
				JSONObject jo_page = returnObject.getJSONObject("page");
				messageBean.page = jo_page.getInt("page");
				messageBean.pageNum = jo_page.getInt("pageNum");
				messageBean.totalNum = jo_page.getInt("totalNum");
				messageBean.totalPage = jo_page.getInt("totalPage");
				
				// Every field read for an entry is required; one bad entry aborts the loop, and no
				// partial list is delivered.
				for (int i = 0; i < ja_columns.length(); i++) {
					JSONObject jo_colum = ja_columns.getJSONObject(i);
					MessageInfo messageInfo = new MessageInfo();
					messageInfo.id = jo_colum.getInt("msgId");
					messageInfo.addressUrl =jo_colum.getString("addressUrl");
					messageInfo.title = jo_colum.getString("title");
					messageInfo.shortMsg = jo_colum.getString("shortMsg");
					messageInfo.lastMsgTime = jo_colum.getString("lastMsgTime");
					messageInfo.content = jo_colum.getString("msgContent");
					messageInfo.contentId = jo_colum.getLong("bookId");
					messageInfo.msgViewId = jo_colum.getLong("msgViewId");
//					如果返回值为 0，则未读
//					如果返回值为 1，则已读
					messageInfo.read = jo_colum.getString("isRead").equals("y") ? 1 : 0;
					// delete always starts at 0 for messages fetched here.
					messageInfo.delete = 0;
					messageInfo.imgUrl = jo_colum.getString("msgImgUrl");
					messageInfo.type = jo_colum.getInt("msgType");
					
					//消息图片类别（0：图文消息；1：书籍推送；2：书籍封面链接；
					//3：链接；4：字典链接；5：网页链接；6：教辅链接；7：普通书籍封面；
					//8：列表推送；9：余额提醒；10：轻小说消息）
					if(messageInfo.type == 1 || messageInfo.type == 8){//书籍
						// Only types 1 and 8 read a books array, and for them it must be present;
						// for other types booklist keeps the MessageInfo default.
						JSONArray ja_book = jo_colum.getJSONArray("books");
						// Capacity 5 is only an initial size; longer book arrays still fit.
						messageInfo.booklist = new ArrayList<ZQBookInfo>(5);
						for(int j=0; j<ja_book.length(); j++){
							JSONObject jo_book = ja_book.getJSONObject(j);
							ZQBookInfo bookInfo = new ZQBookInfo();
							bookInfo.tagName = jo_book.getString("tagName");
							bookInfo.recommend = jo_book.getString("recommend");
							bookInfo.bookId = jo_book.getString("bookId");
							bookInfo.logoUrl = jo_book.getString("logoUrl");
							bookInfo.author = jo_book.getString("author");
							bookInfo.shortIntro = jo_book.getString("shortIntro");
							bookInfo.longIntro = jo_book.getString("longIntro");
							bookInfo.bookType2 = jo_book.getInt("bookType2");
							bookInfo.name = jo_book.getString("name");
							bookInfo.editorRecommend = jo_book.getString("editorRecommend");
							bookInfo.columnId = jo_book.getInt("columnId");
							bookInfo.firstSortId = jo_book.getInt("firstSortId");
							bookInfo.secondSortId = jo_book.getInt("secondSortId");
							bookInfo.firstSortName = jo_book.getString("firstSortName");
							bookInfo.secondSortName = jo_book.getString("secondSortName");
							bookInfo.columnName = jo_book.getString("columnName");
							// type gets the same bookType2 value as the field above, read here as
							// a string rather than an int.
							bookInfo.type = jo_book.getString("bookType2");
							messageInfo.booklist.add(bookInfo);
						}
					}if (messageInfo.type == 3 ||  messageInfo.type == 4) {//链接
						
					}if(messageInfo.type == 5){//网页
						
					}
					// A message is added only if the list does not already contain it, so
					// duplicates, as judged by MessageInfo's equals, are dropped and the first one
					// is kept.
					if(!messageBean.columns.contains(messageInfo)){
						messageBean.columns.add(messageInfo);
					}
				}
				listener.OK(messageBean);
			}else{
				listener.ERROR(result, response);
			}
		} catch (JSONException e1) {
			// Only JSONException is caught here; any other exception leaves this method without a
			// listener call.
			e1.printStackTrace();
			listener.ERROR(result, response);
		}
	}

	@Override
	protected void doRequestHeader(HashMap<String, String> header_map) {
		// The header is added only when a source was given.
		if(fromTag_enum != null)
			header_map.put("from_tag", fromTag_enum.getValue());
	}
	 
	@Override
	public void dispose() {

	}
}
