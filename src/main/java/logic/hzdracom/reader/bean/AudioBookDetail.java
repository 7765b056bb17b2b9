/*
 * Carries the audio book detail reply as public fields with no methods; renaming a field breaks
 * its link to the JSON key of the same name. Because it is Serializable, it can be passed whole
 * through an Intent or a Bundle.
 */
package logic.hzdracom.reader.bean;

import java.io.Serializable;

/**
 * 有声书详情（getBookDetailById接口），字段名与接口返回的字段一致
 */
public class AudioBookDetail implements Serializable {

	/**
	 * Must change if a field change breaks compatibility with instances serialized before.
	 */
	private static final long serialVersionUID = 1L;

	public String announcerID;
	/** 播音者 */
	public String announcerName;
	/** 收听人数 */
	public int audience;
	public String authorID;
	public String authorName;
	public String bookName;
	/** 全书总时长（秒） */
	public int bookTotalDuration;
	/** 简介 */
	public String brief;
	public int chapterCount;
	public int chapterPrice;
	public int chapterReadPoints;
	public int chargeType;
	public int classID;
	public String className;
	public String classOrderMsg;
	public int classOrderPrice;
	public int classPointsPrice;
	public int collection;
	public String comments;
	public String cover;
	public String endTime;
	public boolean free;
	public int freeChapterNumber;
	public int hits;
	public String lastUpdateTime;
	public int newClassID;
	public String newClassName;
	public String orderMsg;
	public int preferentialtype;
	public int price;
	public int readPoints;
	public int rebatePrice;
	public int rebateReadPoints;
	public int seriesID;
	/** 评分（满分10） */
	public int stars;
	public int startTime;
	/** 连载状态，本地打开时记为4 */
	public int status;
	public String statusDescribe;
	public int subClassID;
	public String subClassName;
}
