/*
 * Serializable record of a read or shelved book, with public fields set directly or by one of
 * three constructors. The 16-argument constructor covers reading-session data such as times,
 * status and styleId. The 14-argument one delegates to the 15-argument one with bookMarkType -1,
 * which fills descriptive data like author and logos but leaves status, times and styleId at their
 * defaults.
 */
package logic.bean;

import java.io.Serializable;

public class ReadBook implements Serializable {
    /**
     * A fixed serial version keeps earlier serialized instances readable as long as the fields
     * stay compatible.
     */
    private static final long serialVersionUID = -5968811011184963336L;
    /** 数据库id */
    public long id;
    /** 书籍id */
    public String bookId;
    /** 是否为联机书籍 */
    public int isOnline;
    /** 名称 */
    public String name;
    public String author;
    /** 书籍格式 */
    public int bookType;
    /** 书籍类型 */
    public int bookType2;
    /** 图标1 */
    public String logoUrl;
    /** 图不2 */
    public String logoUrl2;
    /** 阅读到章节id */
    public long chapterId;
    /** 阅读到章节名称 */
    public String chapterName;
    /** 创建时间 */
    public long createTime;
    /** 账号 */
    public String account;
    /** 企业id */
    public String enterpriseId;

    /** 书架书状态 */
    public int status;

    /** 同步状态 */
    public int syncStatus;

    /** 开始时间 */
    public long startTime;
    /** 结束时间 */
    public long endTime;

    /** 上传阅读时间到服务器需要插入一个类型 */
    public int styleId = 0;

    //阅读记录中添加bookMarkType标识
    public int bookMarkType = -1;

    /**
     * No constructor fills this and toString leaves it out; it is set only through setContentType
     * or direct access.
     */
    public String contentType;

    public ReadBook() {
        super();
    }

    public ReadBook(long id, String bookId, int isOnline, String name, int bookType, String logoUrl, long chapterId,
            String chapterName, long createTime, String account, String enterpriseId, int status, int syncStatus,
            long startTime, long endTime, int styleId) {
        super();
        this.id = id;
        this.bookId = bookId;
        this.isOnline = isOnline;
        this.name = name;
        // The bookType argument goes into bookType2, while bookType and author keep their defaults
        // (0 and null) with this constructor; passing 3 gives bookType2 = 3 and bookType = 0.
        this.bookType2 = bookType;
        this.logoUrl = logoUrl;
        this.chapterId = chapterId;
        this.chapterName = chapterName;
        this.createTime = createTime;
        this.account = account;
        this.enterpriseId = enterpriseId;
        this.status = status;
        this.syncStatus = syncStatus;
        this.startTime = startTime;
        this.endTime = endTime;
        this.styleId = styleId;
    }

    public ReadBook(long id, String bookId, int isOnline, String name, String author, int bookType, int bookType2,
            String logoUrl, String logoUrl2, long chapterId, String chapterName, long createTime, String account,
            String enterpriseId) {
        // The default bookMarkType of -1 matches the field initializer, so every constructor
        // yields -1 when no bookMarkType is given.
        this(id, bookId, isOnline, name, author, bookType, bookType2, logoUrl, logoUrl2, chapterId, chapterName,
                createTime, account, enterpriseId, -1);
    }

    public ReadBook(long id, String bookId, int isOnline, String name, String author, int bookType, int bookType2,
            String logoUrl, String logoUrl2, long chapterId, String chapterName, long createTime, String account,
            String enterpriseId, int bookMarkType) {
        super();
        this.id = id;
        this.bookId = bookId;
        this.isOnline = isOnline;
        this.name = name;
        this.author = author;
        this.bookType = bookType;
        this.bookType2 = bookType2;
        this.logoUrl = logoUrl;
        this.logoUrl2 = logoUrl2;
        this.chapterId = chapterId;
        this.chapterName = chapterName;
        this.createTime = createTime;
        this.account = account;
        this.enterpriseId = enterpriseId;
        // status, syncStatus, startTime, endTime and styleId are not set here, so they stay 0.
        this.bookMarkType = bookMarkType;
    }

    @Override
    public String toString() {
        // Leaves out status, syncStatus, the times, styleId, bookMarkType and contentType.
        return "ReadBook [id=" + id + ", bookId=" + bookId + ", isOnline=" + isOnline + ", name=" + name
                + ", bookType=" + bookType + ", bookType2=" + bookType2 + ", logoUrl=" + logoUrl + ", logoUrl2="
                + logoUrl2 + ", chapterId=" + chapterId + ", chapterName=" + chapterName + ", createTime=" + createTime
                + ", account=" + account + ", enterpriseId=" + enterpriseId + "]";
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String _contentType) {
        contentType = _contentType;
    }
}
