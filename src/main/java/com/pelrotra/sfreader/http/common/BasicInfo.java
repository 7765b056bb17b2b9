/*
 * Runs one request against an XML endpoint. A subclass fills the header and parameter maps, and
 * the "Action" header picks the target passed to HttpConnect.post. The response bytes are parsed
 * with SAX, and each parser callback is forwarded to an overridable hook. The default hooks set
 * mCurrentTag when an element opens and clear it at each element end, so onCharacters can tell
 * which element the text belongs to.
 */
package com.pelrotra.sfreader.http.common;

import android.text.TextUtils;

import com.quavivex.android.sfreader.net.HttpConnect;
import com.quavivex.android.sfreader.net.exception.ServerErrException;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.io.ByteArrayInputStream;
import java.util.HashMap;

import javax.xml.parsers.SAXParserFactory;

/**
 * 旧门户接口的一次请求：子类填写头部（含 Action）和参数，应答 XML 以 SAX 回调交给子类。
 * mCurrentTag 为当前所在元素的名称。
 */
public abstract class BasicInfo {

	protected String mCurrentTag;

	public abstract void fillInHeaders(HashMap<String, String> headers);

	public abstract void fillInParams(HashMap<String, String> params);

	protected void onStartElement(String uri, String localName, String name, Attributes attributes) {
		mCurrentTag = TextUtils.isEmpty(localName) ? name : localName;
	}

	protected void onEndElement(String uri, String localName, String name) {
		mCurrentTag = null;
	}

	protected void onCharacters(char[] ch, int start, int length) {
	}

	/**
	 * Gives 0 for null, blank or non-numeric text instead of throwing; e.g. " 42 " gives 42 and
	 * "4x" gives 0.
	 */
	protected int getIntIgnoreException(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/**
	 * 发出请求并解析应答
	 */
	public void request() throws ServerErrException {
		// Both maps are new on each call, so the fill methods always start from empty maps.
		HashMap<String, String> headers = new HashMap<String, String>();
		HashMap<String, String> params = new HashMap<String, String>();
		fillInHeaders(headers);
		fillInParams(params);
		// If no Action header was filled in, null is passed as the target.
		byte[] xml = HttpConnect.post(headers.get("Action"), headers, params);
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(xml), new DefaultHandler() {
				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes) {
					// A parser that is not namespace aware, which is the SAXParserFactory default,
					// reports an empty local name, so the qualified name is substituted before the
					// hooks see it.
					onStartElement(uri, TextUtils.isEmpty(localName) ? qName : localName, qName, attributes);
				}

				@Override
				public void endElement(String uri, String localName, String qName) {
					onEndElement(uri, TextUtils.isEmpty(localName) ? qName : localName, qName);
				}

				@Override
				public void characters(char[] ch, int start, int length) {
					onCharacters(ch, start, length);
				}
			});
		} catch (Exception e) {
			// Any parse error, including a null or malformed body and exceptions thrown by
			// subclass hooks, surfaces as ServerErrException with the cause attached.
			throw new ServerErrException("应答解析失败", e);
		}
	}
}
