/*
 * A plain holder with public mutable fields and no constructor logic, so every field starts as
 * null.
 */
package com.quavivex.android.sfreader.model;

/**
 * 购买成功的图书
 */
public class Book {

	public String contentID;
	public String type;
	public String name;
	public String author;
	public String logoUrl;
	public String seriesId;
	public String seriesName;
}
