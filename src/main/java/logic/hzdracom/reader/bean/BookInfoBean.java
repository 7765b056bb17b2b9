/*
 * Plain mutable holder for one book in a shelf or download list. Callers fill it through the
 * setters and read it back through the getters; nothing is validated or derived, and the checked
 * flag is only view state for edit mode.
 */
package logic.hzdracom.reader.bean;

/**
 * 书架/下载列表中的一本书
 */
public class BookInfoBean {

	/**
	 * Book id held as text; nothing here checks it for null or empty.
	 */
	private String id;
	private String name;
	private String author;
	/**
	 * logoUrl and cover are separate fields and neither is derived from the other; each setter
	 * changes only its own field.
	 */
	private String logoUrl;
	private String cover;
	/** 图书类型，例如 2 有声书，4 本地导入 */
	private int type;
	/** 内容类型，空或0为普通图书 */
	private String contentType;
	/** 状态，例如 3 下载完成，5 下载中 */
	private int status;
	/** 最后阅读/加入时间 */
	private long lastTime;
	/** 服务器上的最新章节ID */
	private long server_chapterid;
	/** 编辑模式中是否选中 */
	private boolean checked;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getLastTime() {
		return lastTime;
	}

	public void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}

	/**
	 * Accessor names follow the field name, underscore included, so the property reads as
	 * server_chapterid.
	 */
	public long getServer_chapterid() {
		return server_chapterid;
	}

	public void setServer_chapterid(long server_chapterid) {
		this.server_chapterid = server_chapterid;
	}

	/**
	 * Returns the raw field, which is false until setChecked(true) is called, since a boolean
	 * field starts false.
	 */
	public boolean getChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
