package com.brarovan.httpsdk.util;

/**
 * Reads single values out of small XML answers without building a document.
 */
public class SimpleXmlHelper {

	/**
	 * Text between the first &lt;tag&gt; and the following &lt;/tag&gt;, with the XML entities
	 * resolved; "" when the tag is absent.
	 */
	public static String getTagValue(String xml, String tag) {
		if (xml == null || tag == null) {
			return "";
		}
		String open = "<" + tag + ">";
		int start = xml.indexOf(open);
		if (start < 0) {
			return "";
		}
		start += open.length();
		int end = xml.indexOf("</" + tag + ">", start);
		if (end < 0) {
			return "";
		}
		String value = xml.substring(start, end);
		if (value.startsWith("<![CDATA[") && value.endsWith("]]>")) {
			return value.substring(9, value.length() - 3);
		}
		return value.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&apos;", "'").replace("&amp;", "&");
	}
}
