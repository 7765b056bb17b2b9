/*
 * Plain ID and name of a channel entrance; this class is not Serializable.
 */
package com.quavivex.android.sfreader.data;

/**
 * 频道入口
 */
public class EntranceChannelInfo {

	public String channelID;
	public String channelName;
}
