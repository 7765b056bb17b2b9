/*
 * Read-only colleague record with getters and no setters, so its values come from deserialization
 * matching the field names.
 */
package com.brarovan.httpsdk.bean;

/**
 * A colleague with an IM account (Gson).
 */
public class NimUserInfo {

	private long staffId;
	private String accid;
	private String staffName;
	private String userHead;
	private String organizationStructurePath;

	public long getStaffId() {
		return staffId;
	}

	public String getAccid() {
		return accid;
	}

	public String getStaffName() {
		return staffName;
	}

	public String getUserHead() {
		return userHead;
	}

	public String getOrganizationStructurePath() {
		return organizationStructurePath;
	}
}
