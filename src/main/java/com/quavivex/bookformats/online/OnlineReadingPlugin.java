/*
 * Base for plugins that serve a book chapter by chapter from a table of contents. openBook must
 * run first and off the main thread: it records the screen width and content id, then loads
 * tocItems through DataSaxParser. indexOfChapter and getStreamMagazinePage rely on that list.
 * getResource fetches images over HTTP and returns null on a server error.
 */
package com.quavivex.bookformats.online;

import android.content.Context;

import com.quavivex.android.sfreader.net.DataSaxParser;
import com.quavivex.android.sfreader.net.HttpConnect;
import com.quavivex.android.sfreader.net.exception.ResultCodeException;
import com.quavivex.android.sfreader.net.exception.ServerErrException;
import com.quavivex.bookformats.FormatPlugin;
import com.quavivex.bookformats.TOCItem;
import com.quavivex.bookformats.ceb.streammagazine.PageData;
import com.quavivex.bookformats.exception.ChapterContentNotChargeException;
import com.quavivex.bookformats.exception.ChapterContentNotFoundException;
import com.quavivex.bookformats.exception.DRMDecryptedException;
import com.quavivex.bookformats.exception.TocItemNotFoundException;

import java.util.List;

/**
 * 在线阅读插件：打开时从服务器取目录，按章取内容
 */
public abstract class OnlineReadingPlugin extends FormatPlugin {

	protected List<TOCItem> tocItems;

	protected String contentID;

	protected DataSaxParser dataSaxParser;

	/**
	 * 打开一本书并取回目录（在后台线程调用）
	 */
	public void openBook(Context context, String contentID) throws ServerErrException, ResultCodeException {
		init(context);
		this.contentID = contentID;
		dataSaxParser = DataSaxParser.getInstance(context);
		tocItems = dataSaxParser.getChapterList(contentID);
	}

	public List<TOCItem> getTocItems() {
		return tocItems;
	}

	/**
	 * 章节 id 所在的序号，找不到为 -1
	 */
	public int indexOfChapter(String chapterId) {
		// Linear search comparing ids with equals. A null list or a null id gives -1, and with
		// duplicate ids the first index wins.
		if (tocItems != null && chapterId != null) {
			for (int i = 0; i < tocItems.size(); i++) {
				if (chapterId.equals(tocItems.get(i).getId())) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * 书中相对地址的资源（插图）从服务器取
	 */
	@Override
	public byte[] getResource(String src) {
		try {
			return HttpConnect.get(src);
		} catch (ServerErrException e) {
			return null;
		}
	}

	/**
	 * Subclasses turn a chapter index into PageData and report failures through the declared
	 * exceptions.
	 */
	public abstract PageData getStreamMagazinePage(int chapterIndex) throws TocItemNotFoundException, ChapterContentNotFoundException,
			ChapterContentNotChargeException, DRMDecryptedException, Exception;
}
