/*
 * Mutable record of one book download, with its status, sizes, paths and addresses; the public
 * fields can be changed freely after construction.
 */
package logic.hzdracom.reader.bean;

/**
 * 图书下载记录，保存到下载书籍表
 */
public class DownloadInfo {

	/** 下载状态 */
	public int status;
	public String logoUrl;
	/** 已下载字节数 */
	public long currentSize;
	/** 文件总字节数 */
	public long totalSize;
	public String name;
	public String bookId;
	/** 本地保存路径 */
	public String filePath;
	public String author;
	/** 下载地址 */
	public String url;
	/** DRM票据地址 */
	public String ticketUrl;

	/**
	 * Arguments are positional: swapping currentSize and totalSize, both long, still compiles but
	 * stores them wrongly.
	 */
	public DownloadInfo(int status, String logoUrl, long currentSize, long totalSize, String name, String bookId,
			String filePath, String author, String url, String ticketUrl) {
		this.status = status;
		this.logoUrl = logoUrl;
		this.currentSize = currentSize;
		this.totalSize = totalSize;
		this.name = name;
		this.bookId = bookId;
		this.filePath = filePath;
		this.author = author;
		this.url = url;
		this.ticketUrl = ticketUrl;
	}
}
