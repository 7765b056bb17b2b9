/*
 * Holds one page of a book's note entries; comparing page with totalPage tells whether more pages
 * remain, and the list is null when the key is absent.
 */
package logic.bean;

import java.util.List;

/**
 * 一本书的笔记明细，分页。由Gson按接口返回的字段名填充（字段名即JSON键）。
 */
public class MyBookMarkResult {
    private int page;
    private int totalPage;
    private List<MyBookMark> bookMarkInfos;

    public int getPage() {
        return page;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public List<MyBookMark> getBookMarkInfos() {
        return bookMarkInfos;
    }
}
