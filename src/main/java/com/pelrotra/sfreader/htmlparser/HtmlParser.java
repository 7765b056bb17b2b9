/*
 * Turns an HTML page into a PageData that holds the page title and one flat text buffer, with text
 * and image elements that record start and end offsets into that buffer. Jsoup parses the page and
 * the body is walked in post-order. Text nodes collect into a pending paragraph, which is flushed
 * when any element other than span, font or img closes. An img adds an image element that takes up
 * one character of the buffer.
 */
package com.pelrotra.sfreader.htmlparser;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.quavivex.bookformats.FormatPlugin;
import com.quavivex.bookformats.ImageElement;
import com.quavivex.bookformats.TextElement;
import com.quavivex.bookformats.ceb.streammagazine.PageData;
import com.quavivex.bookformats.ceb.streammagazine.StreamMagazineHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.parser.Tag;
import org.jsoup.select.NodeVisitor;

public class HtmlParser {
	/**
	 * pageData and contentSb are created once per parser and never cleared, so each further
	 * getPageData call on the same instance appends after the earlier page.
	 */
	private PageData pageData = new  PageData();
	private StringBuilder contentSb = new StringBuilder();
	private FormatPlugin fp ;
	public HtmlParser(FormatPlugin fp) {
		this.fp= fp;
	}
	public PageData getPageData (String html){
		// Empty or null input returns pageData unchanged, without setting its content field.
		if (TextUtils.isEmpty(html)) {
			return pageData ;
		}
		Document doc = Jsoup.parse(html);
		pageData.title = doc.title();
		Element body = doc.body();
		if (body != null) {
			// Only tail is used, so an element is handled after its children. For <p>Hi
			// <span>there</span></p>, the text nodes add "Hi " and "there", the span's tail keeps
			// collecting, and the p's tail flushes "Hi there" as one element.
			body.traverse(new NodeVisitor() {
				
				StringBuilder sb = new StringBuilder();
				@Override
				public void tail(Node node, int depth) {
					if (node instanceof TextNode) {
						TextNode tn = (TextNode)node;
						if (sb != null) {
							sb.append(tn.text());
						}
					}else if (node instanceof Element) {
						Element e = (Element)node;
						Tag tag = e.tag();
						// The body's own tail flushes any text still pending after its last child,
						// such as text placed directly in body.
						if (tag == null || "body".equalsIgnoreCase(tag.getName())) {
							if (tag != null) {
								addPageDataElement(sb.toString());
								sb = new StringBuilder();
							}
							return ;
						}
						if ("img".equalsIgnoreCase(tag.getName())) {
							addPageDataImageElement(e);
						}else {
							// inline tags keep collecting text into the current paragraph
							if (!isNotParagraphTag(tag.getName())) {
								addPageDataElement(sb.toString());
								sb = new StringBuilder();
							}
						}
					}
				}
				
				@Override
				public void head(Node node, int depth) {
				}
			});
		}
		
		pageData.content = contentSb;
		
		return pageData ;
	}
	
	/**
	 * Returns true for span and font, which count as inline and do not end a paragraph.
	 */
	private final static boolean isNotParagraphTag(String tagName){
		return "span".equalsIgnoreCase(tagName) || "font".equalsIgnoreCase(tagName);
	}
	
	public PageData getPageData (InputStream is){
		if (is == null) {
			return pageData ;
		}
		String html = inputStream2String(is);
		return getPageData(html);
	}
	private void addPageDataImageElement(Element e) {
		String src =	e.attr("src");
		String realwh =	e.attr("realwh");
			if (TextUtils.isEmpty(src)) {
				return ;
			}
			int realW = 0;
			int realH = 0;
			// realwh=512_400,244_234,200_200.jpg
			if (!TextUtils.isEmpty(realwh)) {
				String[] temps = realwh.split(",");

				if (temps != null) {
					for (String s : temps) {
						String[] strs = s.split("_");
						if (strs != null) {
							// Keeps the widest size that is not wider than the screen. With a
							// screen width of 480 and entries 512_400,244_234, 512 is skipped and
							// 244 by 234 is chosen. Both stay 0 when no entry fits.
							int tempW = StreamMagazineHandler.strToInt(strs[0]);
							if (tempW > realW) {
								if (tempW <= fp.getScreenWidth()) {
									realW = tempW;
									realH = StreamMagazineHandler
											.strToInt(strs[1]);
								}
							}
						}
					}
				}

			}
			
			Bitmap bitmap = null;
			String imgUrl = null;
			// Absolute http or https sources are kept as a URL, and any other src is resolved to a
			// bitmap now through the format plugin.
			if (src.startsWith("http://") || src.startsWith("https://")) {
				imgUrl = src;
			}else {
				bitmap = StreamMagazineHandler
						.getImage(fp, src);
			}
			
			if (bitmap != null || !TextUtils.isEmpty(imgUrl)) {
				ImageElement element = new ImageElement(realW, realH);
				element.setImg(bitmap);
				element.setImgUrl(imgUrl);
				element.setContentSb(contentSb);
				pageData.addResElement(element);
				// The image occupies a single space in contentSb, so its end index is its start
				// plus one.
				element.setStartIndex(contentSb.length());
				contentSb.append(" ");
				element.setEndIndex(contentSb.length());
			}
			
	}
	private void addPageDataElement(String src) {
		if (src == null) {
			return ;
		}
		// Trimmed text that ends up empty is dropped, so whitespace between blocks makes no
		// element.
		src = src.trim();
		if (!TextUtils.isEmpty(src)) {
			TextElement element = new TextElement();
			StringBuilder sb = new StringBuilder(src);
			element.setContentSb(contentSb);
			element.setStartIndex(contentSb.length());
			contentSb.append(sb);
			element.setEndIndex(contentSb.length());
			pageData.addResElement(element);
			
		}
	}
	public static String inputStream2String(InputStream in) {
		String content = "";
		try {
			BufferedReader bf = new BufferedReader(new InputStreamReader(in,
					"utf-8"));
			StringBuffer sb = new StringBuffer();
			// Each line gets a trailing \n, so CRLF breaks become \n and the result ends in a
			// newline. The stream is closed in finally in every case.
			while ((content = bf.readLine()) != null) {
				sb.append(content).append("\n");
			}
			content = sb.toString();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return content;
	}
}
