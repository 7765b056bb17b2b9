package com.brarovan.httpsdk.bean;

/**
 * Comment, praise and share counts of a resource, and whether the user praised it.
 */
public class CommentPraiseShareTotalNumBean {

	public int commentNum;
	public int praiseNum;
	public int shareNum;
	public boolean prised;

	public boolean isPrised() {
		return prised;
	}
}
