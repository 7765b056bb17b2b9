/*
 * Holds one comment parsed by Gson into public fields. Only id, commentUserAccount and timestamp
 * have getters, and the other fields are read directly.
 */
package logic.bean;

/**
 * 一条评论。由Gson按接口返回的字段名填充（字段名即JSON键）。
 */
public class ZQCommentBean {
    /** 评论id */
    public long id;
    /** 评论者账号（手机号） */
    public String commentUserAccount;
    public String commentUserNick;
    public String commentUserHeadImage;
    public String commentContent;
    /** 评论时间（毫秒），也作为分页的游标 */
    public long timestamp;

    public long getId() {
        return id;
    }

    public String getCommentUserAccount() {
        return commentUserAccount;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
