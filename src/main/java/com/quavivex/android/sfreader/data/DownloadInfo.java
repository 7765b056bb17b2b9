package com.quavivex.android.sfreader.data;

/**
 * 书架上的下载项：state 3 为已下载，-1 为未在下载；tag 存放分章下载进度
 */
public class DownloadInfo {

	public String contentID;
	public int state = -1;
	public Object tag;
}
