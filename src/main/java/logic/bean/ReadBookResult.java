/*
 * Holds one page of reading-history results. page, pageNum and totalNum can only be set, while
 * totalPage and the book list can also be read back, so any paging decision can rest only on
 * getTotalPage.
 */
package logic.bean;

import java.util.List;

/**
 * 阅读足迹查询结果，分页
 */
public class ReadBookResult {
    private int page;
    private int pageNum;
    private int totalNum;
    private int totalPage;
    /**
     * Null until setReadBookInfos is called; the list passed in is stored as given.
     */
    private List<ReadBook> readBookInfos;

    public void setPage(int page) {
        this.page = page;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public List<ReadBook> getReadBookInfos() {
        return readBookInfos;
    }

    public void setReadBookInfos(List<ReadBook> readBookInfos) {
        this.readBookInfos = readBookInfos;
    }
}
