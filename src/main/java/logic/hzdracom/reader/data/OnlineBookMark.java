/*
 * Serializable record of one online bookmark or marking, with public mutable fields and no
 * behaviour of its own.
 */
package logic.hzdracom.reader.data;

import java.io.Serializable;

public class OnlineBookMark implements Serializable{
	/**
	 * Fixed stream identifier; changing it makes bookmarks serialized before the change fail to
	 * read back.
	 */
	private static final long serialVersionUID = -5597299963866827725L;
	public String bookmarkName;
	public String bookmarkID;
	public String author;
	public String chapterName;
	public String chapterID;
	public int position;
	public int bookmarkType;/** 0  在线书签 ；1   在线书  划线标记 ；  2  划线笔记   */
	public int id;
	/**来自api中的logo_url*/
	public String logoUrl;
	public String contentType;
	public String contentID;
	public String contentName;
	public String showTime;
	public String addBookmarkTime;
	/**0 在线图书 ; 1 在线杂志*/
	public int styleId=0;
}
