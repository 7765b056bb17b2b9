/*
 * Holds an audio book and the chapters loaded so far, growing page by page through mergeChapter.
 * copyBookInfo copies the scalar fields, mergeChapter does the same and then merges chapters by
 * id, and clone returns a copy whose list can be changed without affecting this one.
 */
package logic.hzdracom.reader.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 有声书及其已加载的章节（分页加载）
 */
public class AudioBookInfo {

	/** 音频文件 */
	public static class AudioFile {
		public int kbps;
		public int size;
		public String url;

		public AudioFile() {
		}
	}

	public String id;
	public String name;
	public String cover;
	/** 章节总数 */
	public int count;
	public int price;
	public int readPoint;
	public int chargeType;
	public int pageIndex;
	public int pageSize;
	public List<AudioBookChapter> list;

	/**
	 * 复制书的信息（不含章节列表）
	 */
	public void copyBookInfo(AudioBookInfo book) {
		if (book == null) {
			return;
		}
		id = book.id;
		name = book.name;
		cover = book.cover;
		count = book.count;
		price = book.price;
		readPoint = book.readPoint;
		chargeType = book.chargeType;
		// The paging fields are copied as well, so after a merge they describe the page just
		// received.
		pageIndex = book.pageIndex;
		pageSize = book.pageSize;
	}

	/**
	 * 复制书的信息，并合并章节：已有的同ID章节被替换，新的追加在后面
	 */
	public void mergeChapter(AudioBookInfo book) {
		if (book == null) {
			return;
		}
		copyBookInfo(book);
		if (list == null) {
			list = new ArrayList<AudioBookChapter>();
		}
		if (book.list == null) {
			return;
		}
		for (AudioBookChapter chapter : book.list) {
			int index = -1;
			for (int i = 0; i < list.size(); i++) {
				// A linear search for each incoming chapter, so merging n chapters into m loaded
				// ones takes up to n*m comparisons.
				if (list.get(i).id == chapter.id) {
					index = i;
					break;
				}
			}
			if (index >= 0) {
				list.set(index, chapter);
			} else {
				list.add(chapter);
			}
		}
		// count never falls below the number of loaded chapters: if the server reports 20 but 22
		// are held, count becomes 22.
		if (list.size() > count) {
			count = list.size();
		}
	}

	/**
	 * 复制一份：书的信息和章节列表（章节对象共用）
	 */
	@Override
	public AudioBookInfo clone() {
		AudioBookInfo copy = new AudioBookInfo();
		copy.copyBookInfo(this);
		copy.list = list == null ? null : new ArrayList<AudioBookChapter>(list);
		return copy;
	}
}
