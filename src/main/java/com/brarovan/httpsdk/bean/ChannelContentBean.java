package com.brarovan.httpsdk.bean;

/**
 * One resource of a channel (Gson). type: 1 news, 2 cloud file, 3 magazine, 4 video, 5 book,
 * 6 audio.
 */
public class ChannelContentBean {

	private long id;
	private String title;
	private String desc;
	private String time;
	private String source;
	private String cover;
	private String type;

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	public String getTime() {
		return time;
	}

	public String getSource() {
		return source;
	}

	public String getCover() {
		return cover;
	}

	public String getType() {
		return type;
	}
}
