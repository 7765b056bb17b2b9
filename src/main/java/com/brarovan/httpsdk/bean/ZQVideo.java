package com.brarovan.httpsdk.bean;

import java.io.Serializable;

/**
 * A video (Gson). The play address is the first non-empty one of videoInfo, else url.
 */
public class ZQVideo implements Serializable {

	private static final long serialVersionUID = 3190746825563290151L;

	private long id;
	private String name;
	private String description;
	private String url;
	private String thumbnails;
	private ZQVideoInfo videoInfo;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getUrl() {
		return url;
	}

	public String getThumbnails() {
		return thumbnails;
	}

	public ZQVideoInfo getVideoInfo() {
		return videoInfo;
	}
}
