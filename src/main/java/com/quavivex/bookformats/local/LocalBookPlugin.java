/*
 * Reads a local txt or epub file into chapters served as PageData. openBook chooses by extension:
 * an epub is parsed whole and each spine entry becomes a chapter. A txt file is read, decoded and
 * split into character ranges, and each range is titled from its first line. getStreamMagazinePage
 * builds an epub chapter with HtmlParser, or a text chapter as one TextElement per non-blank line.
 * getResource resolves paths relative to the epub chapter loaded last.
 */
package com.quavivex.bookformats.local;

import android.content.Context;

import com.pelrotra.sfreader.htmlparser.HtmlParser;
import com.quavivex.bookformats.TOCItem;
import com.quavivex.bookformats.TextElement;
import com.quavivex.bookformats.ceb.streammagazine.PageData;
import com.quavivex.bookformats.exception.ChapterContentNotFoundException;
import com.quavivex.bookformats.exception.TocItemNotFoundException;
import com.quavivex.bookformats.online.OnlineReadingPlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.epub.EpubReader;

/**
 * 本地书（无线传书导入的 txt、epub）：txt 按“第…章”分章（没有时每 5000 字一章），epub 按书脊分章
 */
public class LocalBookPlugin extends OnlineReadingPlugin {

	/**
	 * Matches a whole line that starts, after optional spaces, tabs or ideographic spaces, with 第,
	 * a number in digits or Chinese numerals, and one of 章节回卷.
	 */
	private static final Pattern CHAPTER_TITLE = Pattern.compile("(?m)^[ \\t　]*第[0-9零一二三四五六七八九十百千万]+[章节回卷].*$");
	private static final int CHUNK = 5000;

	private String mText;
	/**
	 * Each entry is {start, end} into mText, in reading order, and its index is the matching
	 * TOCItem id.
	 */
	private final List<int[]> mRanges = new ArrayList<int[]>();
	private Book mEpub;
	private String mCurrentHref;

	public static boolean isLocalBook(String path) {
		return path != null && path.startsWith("/") && new File(path).isFile();
	}

	@Override
	public void openBook(Context context, String path) {
		init(context);
		contentID = path;
		tocItems = new ArrayList<TOCItem>();
		try {
			if (path.toLowerCase().endsWith(".epub")) {
				FileInputStream is = new FileInputStream(path);
				try {
					mEpub = new EpubReader().readEpub(is);
				} finally {
					is.close();
				}
				for (int i = 0; i < mEpub.getSpine().size(); i++) {
					Resource r = mEpub.getSpine().getResource(i);
					String title = r.getTitle() != null ? r.getTitle() : "第" + (i + 1) + "节";
					tocItems.add(new TOCItem(String.valueOf(i), title, 0));
				}
			} else {
				splitText(decode(readFile(new File(path))));
			}
		} catch (IOException e) {
			// A read failure leaves tocItems null, which getStreamMagazinePage reports as a book
			// that cannot be opened.
			tocItems = null;
		}
	}

	private static byte[] readFile(File f) throws IOException {
		FileInputStream is = new FileInputStream(f);
		try {
			byte[] data = new byte[(int) f.length()];
			int off = 0;
			int n;
			while (off < data.length && (n = is.read(data, off, data.length - off)) > 0) {
				off += n;
			}
			return data;
		} finally {
			is.close();
		}
	}

	/**
	 * 先按 UTF-8 解码，不合法时按 GBK
	 */
	private static String decode(byte[] data) {
		try {
			// REPORT makes malformed UTF-8 throw instead of being replaced, which triggers the GBK
			// fallback. Every U+FEFF byte-order mark is removed.
			return Charset.forName("UTF-8").newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.decode(ByteBuffer.wrap(data)).toString().replace("\uFEFF", "");
		} catch (CharacterCodingException e) {
			return new String(data, Charset.forName("GBK"));
		}
	}

	private void splitText(String text) {
		mText = text.replace("\r\n", "\n");
		Matcher m = CHAPTER_TITLE.matcher(mText);
		List<Integer> starts = new ArrayList<Integer>();
		while (m.find()) {
			starts.add(m.start());
		}
		// Text before the first heading, or the whole file when no heading matches, becomes a
		// chapter starting at 0.
		if (starts.isEmpty() || starts.get(0) > 0) {
			starts.add(0, 0);
		}
		for (int i = 0; i < starts.size(); i++) {
			int s = starts.get(i);
			int e = i + 1 < starts.size() ? starts.get(i + 1) : mText.length();
			// Long chapters are cut at the last newline at or before s + 5000, and the newline
			// stays in the earlier piece. With no such newline, the cut falls exactly at s + 5000.
			// Example: s 0, e 12000 and a newline at 4980 give [0,4981), and cutting continues
			// from 4981.
			while (e - s > CHUNK) {
				int cut = mText.lastIndexOf('\n', s + CHUNK);
				cut = cut > s ? cut + 1 : s + CHUNK;
				mRanges.add(new int[] { s, cut });
				s = cut;
			}
			if (e > s) {
				mRanges.add(new int[] { s, e });
			}
		}
		for (int i = 0; i < mRanges.size(); i++) {
			String first = mText.substring(mRanges.get(i)[0], mRanges.get(i)[1]).trim();
			int nl = first.indexOf('\n');
			String title = nl > 0 ? first.substring(0, nl) : first;
			tocItems.add(new TOCItem(String.valueOf(i), title.length() > 20 ? title.substring(0, 20) : title, 0));
		}
	}

	@Override
	public byte[] getResource(String src) {
		if (mEpub == null || src == null) {
			return null;
		}
		// Example: with chapter "OEBPS/text/c1.html" and src "../img/a.png", base is
		// "OEBPS/text/". The joined path "OEBPS/text/../img/a.png" loses "text/../" and becomes
		// "OEBPS/img/a.png".
		String base = mCurrentHref != null && mCurrentHref.contains("/") ? mCurrentHref.substring(0, mCurrentHref.lastIndexOf('/') + 1) : "";
		String href = new File("/" + base + src).getPath().substring(1).replace('\\', '/');
		href = href.replaceAll("[^/]+/\\.\\./", "");
		Resource r = mEpub.getResources().getByHref(href);
		try {
			return r != null ? r.getData() : null;
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public PageData getStreamMagazinePage(int chapterIndex) throws TocItemNotFoundException, ChapterContentNotFoundException {
		if (tocItems == null) {
			throw new TocItemNotFoundException("对不起，无法打开该书");
		}
		if (chapterIndex < 0) {
			throw new TocItemNotFoundException(true, "对不起，当前已经是该书的开始");
		}
		if (chapterIndex >= tocItems.size()) {
			throw new TocItemNotFoundException(false, "对不起，当前已经是该书的末尾");
		}
		if (mEpub != null) {
			Resource r = mEpub.getSpine().getResource(chapterIndex);
			try {
				// Set before parsing, so any getResource call made while this chapter is parsed
				// resolves against its folder.
				mCurrentHref = r.getHref();
				String enc = r.getInputEncoding() != null ? r.getInputEncoding() : "UTF-8";
				return new HtmlParser(this).getPageData(new String(r.getData(), enc));
			} catch (IOException e) {
				throw new ChapterContentNotFoundException("读取章节失败");
			}
		}
		int[] range = mRanges.get(chapterIndex);
		PageData pd = new PageData();
		StringBuilder sb = new StringBuilder();
		pd.title = tocItems.get(chapterIndex).getTitle();
		for (String para : mText.substring(range[0], range[1]).split("\n")) {
			para = para.replaceAll("^[\\s\u3000]+|[\\s\u3000]+$", "");
			if (para.length() == 0) {
				continue;
			}
			TextElement e = new TextElement();
			e.setContentSb(sb);
			// Paragraphs are appended without separators, so "ab" then "cde" get the spans [0,2)
			// and [2,5) in the shared builder.
			e.setStartIndex(sb.length());
			sb.append(para);
			e.setEndIndex(sb.length());
			pd.addResElement(e);
		}
		pd.content = sb;
		return pd;
	}
}
