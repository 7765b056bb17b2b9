/*
 * Fixed set of source tags for usage statistics, where each constant carries a lowercase string
 * that ends in a semicolon and getValue returns that string unchanged.
 */
package com.brarovan.httpsdk.bean;

/**
 * 来源统计
 */
public enum From_tag_enum {

    BANNER("banner;"),
    MSGNEWS("msg_news;"),
    MSGNOTICE("msg_notice;"),
    MSGNEWSNOTICE("msg_news_notice;"),
    MSGBOOKCOLMN("msg_bookcolumn;"),
    BOOKREADSHELF("book_readshelf;"),
    BOOKCITY("book_city;"),
    FROMBOOKCITYMORE("from_book_city_more;"),
    BOOKSEARCH("book_search;"),
    SETPWD("set_pwd;"),
    FORGETPWD("forget_pwd;"),
    MAGAZINE("magazine;"),
    INFORMATION("information;"),
    BOOK_SHARE("book_share;"),
    QRCODE("qrcode;");
    /**
     * Every constant passes a value, so the constructor always replaces this empty default.
     */
    private String value = "";

    From_tag_enum(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

}
