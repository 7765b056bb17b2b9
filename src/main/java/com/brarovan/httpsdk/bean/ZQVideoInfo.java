/*
 * Serializable, read-only holder of one video's transcoded play addresses and its original
 * address, filled by deserialization.
 */
package com.brarovan.httpsdk.bean;

import java.io.Serializable;

/**
 * Transcoded addresses of a video (Gson).
 */
public class ZQVideoInfo implements Serializable {

	/**
	 * A fixed serialVersionUID keeps stored instances readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = -6400836287941525473L;

	private long id;
	private String hdMp4Url;
	private String sdMp4Url;
	private String shdMp4Url;
	private String origUrl;

	public long getId() {
		return id;
	}

	public String getHdMp4Url() {
		return hdMp4Url;
	}

	public String getSdMp4Url() {
		return sdMp4Url;
	}

	public String getShdMp4Url() {
		return shdMp4Url;
	}

	public String getOrigUrl() {
		return origUrl;
	}
}
