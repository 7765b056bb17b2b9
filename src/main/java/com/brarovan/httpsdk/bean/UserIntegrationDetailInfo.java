package com.brarovan.httpsdk.bean;

import java.util.ArrayList;

/**
 * One page of the points ledger.
 */
public class UserIntegrationDetailInfo {

	public int curPage;
	public int totalPage;
	public ArrayList<UserIntegrationDetailListInfo> listInfos = new ArrayList<UserIntegrationDetailListInfo>();

	/**
	 * One ledger entry (Gson): addOrSub 1 adds the points, otherwise they are taken.
	 */
	public static class UserIntegrationDetailListInfo {
		private String integrationTypeString;
		private int addOrSub;
		private int integration;
		private String modifyTime;

		public String getintegrationTypeString() {
			return integrationTypeString;
		}

		public int getAddOrSub() {
			return addOrSub;
		}

		public int getIntegration() {
			return integration;
		}

		public String getModifyTime() {
			return modifyTime;
		}
	}
}
