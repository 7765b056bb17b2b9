/*
 * Opens the bookstore web page. start puts the fixed shop URL and a title into the intent.
 * onCreate reads them back, sets the title, syncs cookies and loads the URL with a query string of
 * enterprise id, account, time, cid and user id. The cid is a Base64.base64Encode of those fields,
 * keyed by the login token when one exists.
 */
package com.norsavik.android.sfreader.ui.bookstore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.activity.BaseWebActivity;
import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.util.norsavik.Base64;

import logic.util.AppConfig;
import logic.util.Utils;

/**
 * 书城主界面
 */
public class BookShopActivity extends BaseWebActivity {
	
	// WebView 的后退的步数
	public static final int BACK_COUNT = -3;

	public static final String SHOPURL = "http://203.0.113.10:8002/zqswserver/entityBookIndex.do";

	public static void start(Context context, String title) {
		Intent intent=new Intent();
		intent.setClass(context, BookShopActivity.class);
		intent.putExtra("url", SHOPURL);
		intent.putExtra("title", title);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		postUrl();
	}

	public void postUrl() {
		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		// With a missing or empty url nothing happens, and the title is left unset.
		if (!TextUtils.isEmpty(url)) {
			String title = intent.getStringExtra("title");
			titleTv.setText(title);

			synCookies(url);

			// The form is appended as the query string, so each load carries a fresh time and cid.
			webView.postUrl(url + '?' + getShopForm(), null);
		}
	}

	/**
	 * 监听menu
     */
	@Override 
	public boolean onCreateOptionsMenu(Menu menu) {
		// True only when the history holds at least three earlier entries. It is checked at the
		// moment the menu is created.
		if (webView.canGoBackOrForward(BACK_COUNT)) {
			getMenuInflater().inflate(R.menu.menu_bookshop, menu);
		}
		
		return true;

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId())
		{
		case R.id.action_bookstore :
			// Closes the page, then still falls through to the superclass handler.
			finish();
			break ;
		
		default :
			break ;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	public String getShopForm() {
		String submitPhone = ActionConstant.phone_number;
		String enterpriseId = AppConfig.getEnterpriseId();
		String submitTime = String.valueOf(System.currentTimeMillis());
		// The parts are joined with no separator. For example, enterprise id "E1", phone "138" and
		// time "1700" give "E11381700".
		String cid = cid(AppConfig.getEnterpriseId() + submitPhone + submitTime);
		String form = "enterpriseId=" + enterpriseId + "&account=" + submitPhone
			+ "&time=" + submitTime + "&cid=" + cid + "&userId="+
				ActionConstant.user_id;
		
		return form;
	}
	//加密
	protected String cid(String cString) {
		String re = "";

		// The login token is preferred as the key. Without it, a fixed key is used.
		if (Utils.isNotEmpty(ActionConstant.login_token)) {
			re = Base64.base64Encode(cString, ActionConstant.login_token, "UTF-8");
		} else {
			re = Base64.base64Encode(cString, "<CID_KEY>", "UTF-8");
		}
		return re;
	}

}
