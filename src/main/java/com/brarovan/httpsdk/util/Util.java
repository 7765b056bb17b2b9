package com.brarovan.httpsdk.util;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * String helpers and the table-of-contents builder of the online books.
 */
public class Util {

	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	/**
	 * Builds an NCX document from the chapter list answered by GetChapterListAction:
	 * &lt;Response&gt;&lt;GetChapterListRsp&gt;&lt;ChapterList&gt;&lt;ChapterInfo&gt;&lt;chapterID&gt;1&lt;/chapterID&gt;
	 * &lt;chapterName&gt;第一章&lt;/chapterName&gt;&lt;/ChapterInfo&gt;...
	 * Every chapter becomes a navPoint whose id is the chapter id, whose navLabel text and content
	 * src are the chapter name. Book name, author, id and type go into the head as meta entries.
	 */
	public static String tocNcx(String name, String author, String bookId, String type, String chapterListXml) {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		sb.append("<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\">\n");
		sb.append("<head>\n");
		appendMeta(sb, "dtb:uid", bookId);
		appendMeta(sb, "dtb:title", name);
		appendMeta(sb, "dtb:author", author);
		appendMeta(sb, "dtb:type", type);
		sb.append("</head>\n");
		sb.append("<navMap>\n");
		Element root = XmlHelper.getElement(chapterListXml);
		if (root != null) {
			NodeList chapters = root.getElementsByTagName("ChapterInfo");
			int order = 0;
			for (int i = 0; i < chapters.getLength(); i++) {
				Element chapter = (Element) chapters.item(i);
				String id = childText(chapter, "chapterID");
				if (isEmpty(id)) {
					continue;
				}
				String chapterName = childText(chapter, "chapterName");
				order++;
				sb.append("<navPoint id=\"").append(escape(id)).append("\" playOrder=\"").append(order).append("\">");
				sb.append("<navLabel><text>").append(escape(chapterName)).append("</text></navLabel>");
				sb.append("<content src=\"").append(escape(chapterName)).append("\"/>");
				sb.append("</navPoint>\n");
			}
		}
		sb.append("</navMap>\n");
		sb.append("</ncx>\n");
		return sb.toString();
	}

	private static void appendMeta(StringBuilder sb, String name, String content) {
		sb.append("<meta name=\"").append(name).append("\" content=\"").append(escape(content)).append("\"/>\n");
	}

	private static String childText(Element parent, String tag) {
		NodeList list = parent.getElementsByTagName(tag);
		if (list.getLength() == 0) {
			return "";
		}
		Node node = list.item(0);
		return node.getTextContent() == null ? "" : node.getTextContent().trim();
	}

	private static String escape(String s) {
		if (s == null) {
			return "";
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
