/*
 * One book comment with its counters and flags. Replies sit in subCommentList as further Comment
 * objects, so a thread forms a tree.
 */
package com.quavivex.android.sfreader.data;

import java.io.Serializable;
import java.util.List;

/**
 * 图书评论
 */
public class Comment implements Serializable {

	private static final long serialVersionUID = 1L;

	public String commentID;
	public String parentCommondId;
	public String content;
	public String fromUser;
	public String fromUserId;
	public String time;
	public int flowerValue;
	public int eggValue;
	public int supportValue;
	public int mark;
	public int commentNum;
	public boolean isDeleted;
	public boolean isHiden;
	public boolean isEssence;
	public List<Comment> subCommentList;
}
