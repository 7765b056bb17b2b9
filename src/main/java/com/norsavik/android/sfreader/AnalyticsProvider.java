/*
 * Configures a content provider whose database is named "analytics" at version 8 and holds
 * AnalyticsTable, published under a fixed authority string.
 */
package com.norsavik.android.sfreader;

import logic.external.base.BaseProvider;
import logic.external.base.BaseProviderConfig;
import logic.table.AnalyticsTable;

/**
 * 数据库，用于缓存统计数据
 * */
public class AnalyticsProvider extends BaseProvider{

	@Override
	protected void customsTable(BaseProviderConfig config) {
		config.setDdName("analytics");
        config.setDdVersion(8);
        try {
            // A failure to add the table is printed, not rethrown.
            config.addNewTable(AnalyticsTable.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	@Override
	protected String getAuthority() {
		return "com.norsavik.android.sfreader10000916.PROVIDER_ANALYTICS";
	}

}
