/*
 * Calls the portal actions through HttpConnect.post, turns each XML reply into a Result with
 * parse, and then maps that Result onto the app's data objects. request adds the user-id and
 * account headers, parses the reply and throws ResultCodeException when a non-zero resultCode
 * comes back. getSeriesInfoXml does its own code check so that it can return the raw bytes for
 * saving, and parseSeriesInfo later rebuilds them. parse flattens the document: text outside
 * records goes into fields, and each element named by recordTag becomes one map in records.
 * Numbers go through toInt, so a missing or malformed number becomes 0.
 */
package com.quavivex.android.sfreader.net;

import android.content.Context;
import android.text.TextUtils;

import com.brarovan.httpsdk.constant.ActionConstant;
import com.quavivex.android.sfreader.data.ChapterInfo;
import com.quavivex.android.sfreader.data.ConsumeHistory;
import com.quavivex.android.sfreader.data.ConsumeRecordItem;
import com.quavivex.android.sfreader.data.ContentInfo;
import com.quavivex.android.sfreader.net.exception.ResultCodeException;
import com.quavivex.android.sfreader.net.exception.ServerErrException;
import com.quavivex.bookformats.TOCItem;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

/**
 * 旧门户接口的请求与 XML 应答解析。应答形如
 * &lt;Response&gt;&lt;resultCode&gt;0&lt;/resultCode&gt;&lt;resultMsg/&gt;...记录...&lt;/Response&gt;，
 * resultCode 缺省为 0（成功）
 */
public class DataSaxParser {

	/**
	 * Created lazily under the class lock in getInstance; the Context argument is not stored.
	 */
	private static DataSaxParser sInstance;

	private DataSaxParser() {
	}

	public static synchronized DataSaxParser getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new DataSaxParser();
		}
		return sInstance;
	}

	/**
	 * 应答：各叶子元素的文本（fields），以及指定记录标签下每条记录的子元素文本（records）
	 */
	public static class Result {
		/**
		 * Keyed by element name. A repeated name keeps the last text seen. Container elements get
		 * an entry too, holding only the text that follows their last child.
		 */
		public Map<String, String> fields = new HashMap<String, String>();
		public List<Map<String, String>> records = new ArrayList<Map<String, String>>();

		public String get(String name) {
			return fields.get(name);
		}
	}

	/**
	 * Parses the posted reply and rejects any non-empty resultCode other than 0, compared after
	 * trimming. For example, " 2016 " throws with code "2016" and the reply's resultMsg, or with a
	 * generated message when resultMsg is empty. A missing resultCode counts as success.
	 */
	private Result request(String action, Map<String, String> params, String recordTag) throws ServerErrException, ResultCodeException {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("user-id", String.valueOf(ActionConstant.user_id));
		headers.put("account", ActionConstant.phone_number);
		Result r = parse(HttpConnect.post(action, headers, params), recordTag);
		String code = r.get("resultCode");
		if (!TextUtils.isEmpty(code) && !"0".equals(code.trim())) {
			String msg = r.get("resultMsg");
			throw new ResultCodeException(code.trim(), TextUtils.isEmpty(msg) ? "请求失败（" + code.trim() + "）" : msg);
		}
		return r;
	}

	/**
	 * 解析一份应答；recordTag 为 null 时只取字段
	 */
	public static Result parse(byte[] xml, final String recordTag) throws ServerErrException {
		final Result result = new Result();
		try {
			// A new factory and parser on each call, so concurrent parses share nothing but their
			// own Result.
			SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(xml), new DefaultHandler() {
				// Non-null only between the start and end tags of a recordTag element.
				private Map<String, String> record;
				private StringBuilder text = new StringBuilder();

				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes) {
					// A parser that is not namespace-aware leaves localName empty, so qName is
					// used instead.
					String name = TextUtils.isEmpty(localName) ? qName : localName;
					// A null recordTag never matches, so every element lands in fields.
					if (name.equals(recordTag)) {
						record = new HashMap<String, String>();
					}
					// Cleared at every start tag, so a parent's text that comes before a child is
					// dropped.
					text.setLength(0);
				}

				@Override
				public void characters(char[] ch, int start, int length) {
					text.append(ch, start, length);
				}

				@Override
				public void endElement(String uri, String localName, String qName) {
					String name = TextUtils.isEmpty(localName) ? qName : localName;
					if (name.equals(recordTag)) {
						// The record is complete; clearing it sends later elements back to fields.
						result.records.add(record);
						record = null;
					} else if (record != null) {
						// Inside a record, every nested element is stored flat in the record map,
						// and a repeated name overwrites the earlier value.
						record.put(name, text.toString().trim());
					} else {
						result.fields.put(name, text.toString().trim());
					}
					text.setLength(0);
				}
			});
		} catch (Exception e) {
			// Malformed XML, I/O errors and parser setup failures all surface here, with the cause
			// kept.
			throw new ServerErrException("应答解析失败", e);
		}
		return result;
	}

	/**
	 * 图书目录（章节列表），按阅读顺序；收费章节的 isFree 为 false（或 type 为 1）
	 */
	public List<TOCItem> getChapterList(String contentId) throws ServerErrException, ResultCodeException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("contentId", contentId);
		Result r = request("getChapterList", params, "ChapterInfo");
		List<TOCItem> list = new ArrayList<TOCItem>();
		for (Map<String, String> m : r.records) {
			// If isFree is "false", the fee type is forced to 1 whatever type says. Otherwise type
			// is used, and a missing or non-numeric type gives 0.
			int feeType = "false".equalsIgnoreCase(m.get("isFree")) ? 1 : toInt(m.get("type"));
			list.add(new TOCItem(m.get("chapterID"), m.get("chapterName"), feeType));
		}
		return list;
	}

	/**
	 * 一章内容（HTML）；收费未订购的章节得到结果码 2016
	 */
	public ChapterInfo getChapterInfo(String catalogId, String contentId, String chapterId) throws ResultCodeException, ServerErrException {
		Map<String, String> params = new HashMap<String, String>();
		// catalogId is sent only when non-empty. The other ids are put in even when null, and post
		// then skips null values.
		if (!TextUtils.isEmpty(catalogId)) {
			params.put("catalogId", catalogId);
		}
		params.put("contentId", contentId);
		params.put("chapterId", chapterId);
		// There is no record tag, so the chapter's fields are read as top-level elements. An
		// unordered chapter reaches the caller as ResultCodeException from request, before any
		// field is read.
		Result r = request("getChapterInfo", params, null);
		ChapterInfo info = new ChapterInfo();
		info.chapterID = r.get("chapterID");
		info.chapterName = r.get("chapterName");
		info.content = r.get("content");
		return info;
	}

	/**
	 * 当前用户的消费记录
	 */
	public ConsumeHistory getConsumeHistoryList() throws ServerErrException, ResultCodeException {
		Map<String, String> params = new HashMap<String, String>();
		// Fixed values start=1 and count=100 are sent, and no further batch is ever requested.
		params.put("start", "1");
		params.put("count", "100");
		Result r = request("getConsumeHistoryList", params, "ConsumeRecord");
		ConsumeHistory history = new ConsumeHistory();
		// A missing total becomes 0 through toInt rather than failing.
		history.totalRecordCount = toInt(r.get("totalRecordCount"));
		history.totalPrice = toInt(r.get("totalPrice"));
		history.totalReadPoint = toInt(r.get("totalReadPoint"));
		for (Map<String, String> m : r.records) {
			ConsumeRecordItem item = new ConsumeRecordItem();
			item.contentID = m.get("contentID");
			item.contentName = m.get("contentName");
			item.catalogID = m.get("catalogID");
			item.price = toInt(m.get("price"));
			item.readPoint = toInt(m.get("readPoint"));
			item.time = m.get("time");
			history.consumeRecordList.add(item);
		}
		return history;
	}

	/**
	 * 书城栏目下的图书（如免费专区各分栏）
	 */
	public List<ContentInfo> getCatalogContentList(String catalogId, String channelId, String feeType, String catalogKey)
			throws ServerErrException, ResultCodeException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("catalogId", catalogId);
		params.put("channelId", channelId);
		params.put("feeType", feeType);
		params.put("catalogKey", catalogKey);
		// Any null argument is dropped from the form by post, not sent as an empty value.
		Result r = request("getCatalogContent", params, "ContentInfo");
		List<ContentInfo> list = new ArrayList<ContentInfo>();
		for (Map<String, String> m : r.records) {
			ContentInfo ci = new ContentInfo();
			ci.contentID = m.get("contentID");
			ci.contentName = m.get("contentName");
			ci.authorName = m.get("authorName");
			ci.contentType = m.get("contentType");
			// The list logo comes from the bigLogo element.
			ci.logoUrl = m.get("bigLogo");
			list.add(ci);
		}
		return list;
	}

	/**
	 * 系列（漫画/杂志）的各期内容，原样返回应答以便保存；seriesId 为空时按 contentId 找它所在的系列
	 */
	public byte[] getSeriesInfoXml(String seriesId, String contentId) throws ServerErrException, ResultCodeException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("seriesId", seriesId);
		params.put("contentId", contentId);
		Map<String, String> headers = new HashMap<String, String>();
		// Only the user-id header is sent here, unlike request, which also adds account.
		headers.put("user-id", String.valueOf(ActionConstant.user_id));
		byte[] xml = HttpConnect.post("getSeriesInfo", headers, params);
		// The reply is parsed here only to check its code. The same bytes are parsed again by
		// parseSeriesInfo.
		String code = parse(xml, null).get("resultCode");
		if (!TextUtils.isEmpty(code) && !"0".equals(code.trim())) {
			throw new ResultCodeException(code.trim(), "获取系列信息失败");
		}
		return xml;
	}

	/**
	 * 由 getSeriesInfo 的应答得到系列信息，periodContentList 为各期
	 */
	public static ContentInfo parseSeriesInfo(byte[] xml) throws ServerErrException {
		Result r = parse(xml, "ContentInfo");
		ContentInfo series = new ContentInfo();
		series.serialID = r.get("seriesId");
		series.serialName = r.get("seriesName");
		// contentName repeats the series name, so code that shows contentName displays the series
		// title.
		series.contentName = r.get("seriesName");
		series.periodContentList = new ArrayList<ContentInfo>();
		for (Map<String, String> m : r.records) {
			ContentInfo ci = new ContentInfo();
			ci.contentID = m.get("contentID");
			ci.contentName = m.get("contentName");
			ci.contentType = m.get("contentType");
			ci.authorName = m.get("authorName");
			ci.logoUrl = m.get("bigLogo");
			// Each period copies the series id and name taken from the top-level fields.
			ci.serialID = series.serialID;
			ci.serialName = series.serialName;
			series.periodContentList.add(ci);
		}
		return series;
	}

	/**
	 * Lenient parse after trimming. For example, " 12 " gives 12, while null, "", "abc" or an
	 * out-of-range "99999999999" give 0.
	 */
	static int toInt(String s) {
		if (TextUtils.isEmpty(s)) {
			return 0;
		}
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
