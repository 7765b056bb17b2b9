/*
 * Holds one note entry parsed by Gson. Only remark has a setter, so the annotation text can be
 * edited locally, while the id, the quoted text and the creation time stay as parsed.
 */
package logic.bean;

/**
 * 笔记中的一条（划线/批注）。由Gson按接口返回的字段名填充（字段名即JSON键）。
 */
public class MyBookMark {
    private String noteDetailId;
    /** 划线的原文 */
    private String noteName;
    /** 批注内容 */
    private String remark;
    private long createTime;

    public String getNoteDetailId() {
        return noteDetailId;
    }

    public String getNoteName() {
        return noteName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public long getCreateTime() {
        return createTime;
    }
}
