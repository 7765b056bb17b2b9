/*
 * Immutable pair of a table-of-contents entry id and its content source path, both set once by the
 * constructor.
 */
package logic.hzdracom.reader.bean;

/**
 * NCX目录中的一项：navPoint的id（章节ID）和content的src
 */
public class TOCItem {

	private String id;
	private String contentSrc;

	public TOCItem(String id, String contentSrc) {
		this.id = id;
		this.contentSrc = contentSrc;
	}

	public String getId() {
		return id;
	}

	public String getContentSrc() {
		return contentSrc;
	}
}
