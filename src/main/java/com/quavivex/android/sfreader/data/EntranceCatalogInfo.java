/*
 * Adds no fields; it only gives entrance catalogs a type of their own.
 */
package com.quavivex.android.sfreader.data;

/**
 * 频道下的一个栏目入口
 */
public class EntranceCatalogInfo extends CatalogInfo {

	private static final long serialVersionUID = 1L;
}
