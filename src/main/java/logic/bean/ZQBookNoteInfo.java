/*
 * Describes one book that has notes; Gson fills it and it offers getters only. createTime and
 * noteDetailCount arrive as text, so callers must parse them before using them as numbers.
 */
package logic.bean;

import java.io.Serializable;

/**
 * 有笔记的一本书。由Gson按接口返回的字段名填充（字段名即JSON键）。
 */
public class ZQBookNoteInfo implements Serializable {
    /**
     * Must change if a field change breaks compatibility with instances serialized before.
     */
    private static final long serialVersionUID = 1L;

    private String noteId;
    /** 书名 */
    private String name;
    private String author;
    private String logoUrl;
    /** 创建时间（毫秒数的文字） */
    private String createTime;
    /** 笔记条数（数字的文字） */
    private String noteDetailCount;

    public String getNoteId() {
        return noteId;
    }

    public String getName() {
        return name;
    }

    public String getAuthor() {
        return author;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getNoteDetailCount() {
        return noteDetailCount;
    }
}
