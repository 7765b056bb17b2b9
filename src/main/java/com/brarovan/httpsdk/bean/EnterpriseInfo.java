/*
 * Value class holding an enterprise's id, name and logo address. They are set once in the
 * constructor and can only be read afterwards.
 */
package com.brarovan.httpsdk.bean;

/**
 * An enterprise the account belongs to.
 */
public class EnterpriseInfo {

	private String enterpriseId;
	private String enterpriseName;
	private String logoUrl;

	/**
	 * Arguments are stored as given, null included.
	 */
	public EnterpriseInfo(String enterpriseId, String enterpriseName, String logoUrl) {
		this.enterpriseId = enterpriseId;
		this.enterpriseName = enterpriseName;
		this.logoUrl = logoUrl;
	}

	public String getEnterpriseId() {
		return enterpriseId;
	}

	public String getEnterpriseName() {
		return enterpriseName;
	}

	public String getLogoUrl() {
		return logoUrl;
	}
}
