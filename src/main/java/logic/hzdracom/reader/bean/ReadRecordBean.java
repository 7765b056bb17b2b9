/*
 * Mutable holder for one reading or listening session: the account and enterprise it belongs to,
 * the book and chapter, when it began, how long it lasted and whether it was made online or
 * offline. It has only getters and setters, with no derived values.
 */
package logic.hzdracom.reader.bean;

/**
 * 阅读/收听时长记录，离线保存后批量上传
 */
public class ReadRecordBean {

	/**
	 * Local row id, held as a long, while contentId is text; the two are separate keys.
	 */
	private long id;
	private String account;
	private long enterpriseId;
	private String contentId;
	private String bookName;
	private long chapterId;
	private String chapterName;
	/**
	 * startTime and timeLength are raw longs in whatever unit the caller stores; nothing here
	 * converts them.
	 */
	private long startTime;
	private long timeLength;
	/** online 在线时产生，downLine 离线时产生 */
	private String status;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public long getEnterpriseId() {
		return enterpriseId;
	}

	public void setEnterpriseId(long enterpriseId) {
		this.enterpriseId = enterpriseId;
	}

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public long getChapterId() {
		return chapterId;
	}

	public void setChapterId(long chapterId) {
		this.chapterId = chapterId;
	}

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getTimeLength() {
		return timeLength;
	}

	public void setTimeLength(long timeLength) {
		this.timeLength = timeLength;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
