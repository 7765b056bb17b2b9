/*
 * Holds the app's custom permission name as a constant string.
 */
package com.norsavik.android.sfreader;

/**
 * 描述AndroidManifest中的常量。
 */
public final class Manifest {
	public static final class permission {
		public static final String RECEIVE_MSG = "com.norsavik.android.sfreader.permission.RECEIVE_MSG";
	}
}
