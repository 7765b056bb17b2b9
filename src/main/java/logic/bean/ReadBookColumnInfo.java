/*
 * Groups reading-history books under a fixed column id. The list starts empty rather than null,
 * and setReadBookInfos stores the given list itself instead of copying it.
 */
package logic.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读足迹的一栏（近一个月、更早）
 */
public class ReadBookColumnInfo {
    /** 栏目id */
    private final int columnId;
    private List<ReadBook> readBookInfos = new ArrayList<ReadBook>();

    public ReadBookColumnInfo(int columnId) {
        this.columnId = columnId;
    }

    public List<ReadBook> getReadBookInfos() {
        return readBookInfos;
    }

    public void setReadBookInfos(List<ReadBook> readBookInfos) {
        this.readBookInfos = readBookInfos;
    }
}
