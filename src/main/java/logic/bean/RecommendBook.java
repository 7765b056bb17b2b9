/*
 * Serializable recommendation entry holding book identity, display data, a click count and a short
 * intro, which parseZQBook converts into the HTTP SDK's ZQBookInfo.
 */
package logic.bean;

import com.brarovan.httpsdk.bean.ZQBookInfo;

import java.io.Serializable;

public class RecommendBook implements Serializable {
    private static final long serialVersionUID = -5206280044996048935L;
    /** 数据库id */
    public long id;
    /** 书籍id */
    public String bookId;
    /** 名称 */
    public String name;
    /** 作者 */
    public String author;
    /** 书籍格式 */
    public int bookType;
    /** 书籍类型 */
    public int bookType2;
    /** 图标1 */
    public String logoUrl;

    /**
     * Click count used for ordering; it is not copied into ZQBookInfo and toString labels it
     * "cliclNum".
     */
    public int clicknum;//点击排序
    public String shortIntro;

    public RecommendBook() {
        super();
    }

    public RecommendBook(long id, String bookId, String name, String author, int bookType, int bookType2,
            String logoUrl, int clicknum, String shortIntro) {
        super();
        this.id = id;
        this.bookId = bookId;
        this.name = name;
        this.author = author;
        this.bookType = bookType;
        this.bookType2 = bookType2;
        this.logoUrl = logoUrl;
        this.clicknum = clicknum;
        this.shortIntro = shortIntro;
    }

    public ZQBookInfo parseZQBook() {
        ZQBookInfo info = new ZQBookInfo();
        info.author = this.author;
        info.bookId = this.bookId;
        info.name = this.name;
        // The two type fields cross over: bookType2 becomes the string type and bookType becomes
        // info.bookType2, so bookType 1 and bookType2 5 give type "5" and bookType2 1. Neither id
        // nor clicknum is carried over.
        info.type = String.valueOf(this.bookType2);
        info.bookType2 = this.bookType;
        info.logoUrl = this.logoUrl;
        info.shortIntro = this.shortIntro;

        return info;
    }

    @Override
    public String toString() {
        // shortIntro is left out of the text, while clicknum is included.
        return new StringBuilder().append("RecommendBook [id=").append(id).append(", bookId=")
                .append(bookId).append(", name=").append(name).append(", author=").append(author)
                .append(", bookType=").append(bookType).append(", bookType2=").append(bookType2)
                .append(", logoUrl=").append(logoUrl).append(",cliclNum=").append(clicknum).append("]")
                .toString();
    }

}
