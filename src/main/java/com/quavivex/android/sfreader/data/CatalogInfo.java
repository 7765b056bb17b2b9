/*
 * Serializable pair of a catalog ID and its name.
 */
package com.quavivex.android.sfreader.data;

import java.io.Serializable;

/**
 * 书城中的一个栏目
 */
public class CatalogInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String catalogID;
	public String catalogName;
}
