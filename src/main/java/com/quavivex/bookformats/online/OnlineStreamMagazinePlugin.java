/*
 * Loads one chapter of an online stream magazine by its table of contents index. It checks the
 * index against tocItems, fetches the chapter's info by chapter id, and turns its HTML content
 * into page data with HtmlParser.
 */
package com.quavivex.bookformats.online;

import android.text.TextUtils;

import com.quavivex.android.sfreader.data.ChapterInfo;
import com.quavivex.android.sfreader.net.exception.ResultCodeException;
import com.quavivex.android.sfreader.net.exception.ServerErrException;
import com.quavivex.bookformats.TOCItem;
import com.quavivex.bookformats.ceb.streammagazine.PageData;
import com.quavivex.bookformats.exception.ChapterContentNotChargeException;
import com.quavivex.bookformats.exception.ChapterContentNotFoundException;
import com.quavivex.bookformats.exception.DRMDecryptedException;
import com.quavivex.bookformats.exception.TocItemNotFoundException;
import com.pelrotra.sfreader.htmlparser.HtmlParser;

/**
 * 该类说明：在线版流式期刊的解析任务
 */
public class OnlineStreamMagazinePlugin extends OnlineReadingPlugin {

	/**
	 * An index below zero throws with flag true and an index past the end throws with flag false.
	 * For example, with 5 items index 5 counts as the end. Returns null when the chapter id or its
	 * content is empty. Result code and server errors are rethrown as they are, and any other
	 * exception propagates.
	 */
	@Override
	public PageData getStreamMagazinePage(int chapterIndex) throws TocItemNotFoundException, ChapterContentNotFoundException, ChapterContentNotChargeException, DRMDecryptedException, Exception {
		
		if (tocItems == null) {
			throw new TocItemNotFoundException("对不起，您请求的目录数据不存在");
		}
		if (chapterIndex < 0) {
			throw new TocItemNotFoundException(true, "对不起，当前已经是该书的开始");
		}
		if (chapterIndex > tocItems.size() - 1) {
			throw new TocItemNotFoundException(false, "对不起，当前已经是该书的末尾");
		}

		TOCItem mTOCItem = tocItems.get(chapterIndex);
		if (mTOCItem == null) {
			throw new TocItemNotFoundException("对不起，您请求的目录数据不存在");
		}
		
		String chapterId = mTOCItem.getId();
		
		if (!TextUtils.isEmpty(chapterId)) {
			try {
				// An empty string is passed as the first argument, together with the book's
				// contentID and the chapter id.
				ChapterInfo chapterInfo = dataSaxParser.getChapterInfo("", contentID, chapterId);
				String content = chapterInfo.content;
				if (!TextUtils.isEmpty(content)) {
					HtmlParser parser = new HtmlParser(this);
					return parser.getPageData(content);
				}
			} catch (ResultCodeException e) {
				throw e;
			} catch (ServerErrException e) {
				throw e;
			}
		}
		return null;
	}
}
