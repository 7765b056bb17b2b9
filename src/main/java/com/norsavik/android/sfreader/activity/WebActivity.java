/*
 * Shows a web page passed in through the "title" and "url" extras, and closes at once when either
 * one is missing. When a "NoRead_MsgViewId" extra is present, it first dispatches a request that
 * marks that message read, tagged with the source named by "from_tag". The URL gets a
 * cache-busting time parameter and a sojumpparm that identifies the user. The page runs with
 * JavaScript and DOM storage on and with caching off. Same-site links stay in the view, and page
 * script can reach a zqreader bridge that opens the dialer or an SMS composer.
 */
package com.norsavik.android.sfreader.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.norsavik.android.sfreader.BaseBusinessActivity;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.main.ZQUtils;
import com.norsavik.android.sfreader.pool.ZQThreadDispatcher;
import com.brarovan.httpsdk.bean.From_tag_enum;
import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.http.callback.EmptyActionListener;
import com.brarovan.httpsdk.http.face.norsavik.ReadMsgByViewIdAction;
import com.brarovan.httpsdk.util.Util;

import logic.util.Utils;

public class WebActivity extends BaseBusinessActivity {

	private ProgressBar bar;
	private WebSettings mWebSettings;
	private WebView webView;
	/**
	 * True between onPageStarted and onPageFinished; onDestroy stops loading only while it is set.
	 */
	private boolean isLoading = false;
	private String title;
	private String url;
	/**
	 * Set by the first onDestroy so that the WebView teardown runs only once.
	 */
	private volatile boolean mHasDestroy;

	@Override
	public Handler getUIHandler() {
		return null;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);

		if (getIntent().hasExtra("NoRead_MsgViewId")) {
			// Stays MSGNOTICE when from_tag matches none of the four values.
			From_tag_enum from_tag_enum = From_tag_enum.MSGNOTICE;
			String from_tag = getIntent().getStringExtra("from_tag");
			if (from_tag.equals(From_tag_enum.MSGNOTICE.getValue())) {
				from_tag_enum = From_tag_enum.MSGNOTICE;
			} else if (from_tag.equals(From_tag_enum.BOOKREADSHELF.getValue())) {
				from_tag_enum = From_tag_enum.BOOKREADSHELF;
			} else if (from_tag.equals(From_tag_enum.MSGNEWS.getValue())) {
				from_tag_enum = From_tag_enum.MSGNEWS;
			} else if (from_tag.equals(From_tag_enum.BANNER.getValue())) {
				from_tag_enum = From_tag_enum.BANNER;
			}
			ZQThreadDispatcher.dispatch(new ReadMsgByViewIdAction(this,
					getIntent().getStringExtra("NoRead_MsgViewId"),
					from_tag_enum, new EmptyActionListener()));
		}
		if (getIntent().hasExtra("title") && getIntent().hasExtra("url")) {
			title = getIntent().getStringExtra("title");
			url = getIntent().getStringExtra("url");
			// Adds time=<current millis>, joined with ? when the URL has no query and with &
			// otherwise: "a.html" becomes "a.html?time=..." and "a.html?x=1" becomes
			// "a.html?x=1&time=...". Either way the URL now has a query, so sojumpparm below can
			// always be joined with &.
			url = (url.indexOf("?") == -1) ? (url + "?" + "time="
					+ System.currentTimeMillis()) : (url + "&" + "time="
					+ System.currentTimeMillis());

			StringBuilder sb = new StringBuilder();
			sb.append("&sojumpparm=");

			// The parameter holds the phone number alone when no user name is set, and name[phone]
			// otherwise.
			if (ActionConstant.user_name.isEmpty()) {
				sb.append(ActionConstant.phone_number);
			} else {
				sb.append(ActionConstant.user_name).append("[")
						.append(ActionConstant.phone_number).append("]");
			}
			url += sb.toString();

			initView();
		} else {
			finish();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	void initView() {
		ZQUtils.buildToolBar(this, Util.isEmpty(title) ? "活动" : title);
		webView = (WebView) findViewById(R.id.web_webview);
		bar = (ProgressBar) findViewById(R.id.web_progress);
		webView.requestFocusFromTouch();
		webView.setScrollbarFadingEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		mWebSettings = webView.getSettings();

		mWebSettings.setAllowFileAccess(true);
		mWebSettings.setUseWideViewPort(true);
		mWebSettings.setSupportZoom(false);
		mWebSettings.setSavePassword(false);
		mWebSettings.setBuiltInZoomControls(false);
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setDomStorageEnabled(true);
		mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only pages of the opened page's own site load here, where the zqreader bridge is
				// exposed; other web links open in the browser, and other schemes are not loaded.
				Uri target = Uri.parse(url);
				if (url.startsWith("http") && TextUtils.equals(target.getHost(), Uri.parse(view.getUrl()).getHost())) {
					return false;
				} else if (url.startsWith("http")) {
					startActivity(new Intent(Intent.ACTION_VIEW, target));
				}
				return true;
			}

			// While a page loads, the progress bar replaces the WebView; finishing or failing
			// swaps them back.
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				isLoading = true;
				bar.setVisibility(View.VISIBLE);
				webView.setVisibility(View.GONE);
			};

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				isLoading = false;
				bar.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
			};

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				bar.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}

			// JavaScript dialogs never appear: alerts are confirmed, confirms and prompts are
			// cancelled, and returning true tells the WebView each one was handled.
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				result.confirm();
				return true;
			}

			@Override
			public boolean onJsPrompt(WebView view, String url,
					String message, String defaultValue, JsPromptResult result) {
				result.cancel();
				return true;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, JsResult result) {
				result.cancel();
				return true;
			}
		});

		// The @JavascriptInterface methods of JSInterface become callable from page script as
		// zqreader.dial and zqreader.sendTo.
		webView.addJavascriptInterface(new JSInterface(), "zqreader");

		isLoading = false;
		webView.loadUrl(url);
	}

	@Override
	public void onBackPressed() {
		// Back steps through the page history first and leaves the screen only when no earlier
		// page is left.
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		if (mHasDestroy) {
			return;
		}
		mHasDestroy = true;

		// webView is null when onCreate returned early for missing extras, so teardown is skipped
		// then; after destroy the field is cleared so that no later call touches the destroyed
		// view.
		if (webView != null) {
			if (isLoading) {
				webView.stopLoading();
			}

			webView.removeAllViews();
			webView.setVisibility(View.GONE);
			webView.destroy();
			webView = null;
		}

		super.onDestroy();
	}

	class JSInterface {

		@JavascriptInterface
		public void dial(String num) {

			// Only non-empty numeric strings reach the dialer; ACTION_DIAL fills in the number
			// without placing the call.
			if (!Util.isEmpty(num) && Utils.isNumeric(num)) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
						+ num));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		}

		@JavascriptInterface
		public void sendTo(String phoneNumber, String content) {

			// Opens an SMS composer for a numeric number, with content as the body or an empty
			// body when content is empty.
			if (Utils.isNumeric(phoneNumber)) {
				Intent it = new Intent(Intent.ACTION_SENDTO,
						Uri.parse("smsto:" + phoneNumber));
				it.putExtra("sms_body", Util.isNotEmpty(content) ? content : "");
				startActivity(it);
			}
		}
	}
}
