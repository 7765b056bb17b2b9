package com.brarovan.httpsdk.bean;

/**
 * A department of the enterprise (Gson: id, name).
 */
public class NimOrgInfo {

	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
