/*
 * Holds one page of books that have notes, read-only once Gson fills it; bookNoteInfos is null
 * when the reply lacks that key.
 */
package logic.bean;

import java.util.ArrayList;

/**
 * 有笔记的图书列表，分页。由Gson按接口返回的字段名填充（字段名即JSON键）。
 */
public class MyBookNoteResult {
    private int page;
    private int totalPage;
    private ArrayList<ZQBookNoteInfo> bookNoteInfos;

    public int getPage() {
        return page;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public ArrayList<ZQBookNoteInfo> getBookNoteInfos() {
        return bookNoteInfos;
    }
}
