/*
 * Shows the rule page in a WebView, with a spinner until loading reaches full progress. onCreate
 * defers initViewData through mH. initViewData hides the WebView, sets it up, and loads the
 * address returned by NetUtil.mapUrl.
 */
package com.norsavik.android.sfreader.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.ToolBarActivity;
import com.brarovan.httpsdk.util.NetUtil;

public class ZQUserIntegralRuleActivity extends ToolBarActivity {
	private Handler mH = new Handler() {
		@Override
		public void handleMessage(Message msg) {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.read_news_detail_web);
		initToolBar(R.string.zq_account_integral_rule);
		// Runs initViewData after onCreate returns, from the handler's queue.
		mH.post(new Runnable() {

			@Override
			public void run() {
				initViewData();
			}
		});
	}

	protected void initViewData() {
		final View progress = findViewById(R.id.zqWebViewLoadProgress);
		final WebView webView = (WebView) findViewById(R.id.zqWebView);

		// The spinner stays up and the WebView stays hidden until the chrome client sees full
		// progress.
		progress.setVisibility(View.VISIBLE);
		webView.setVisibility(View.GONE);

		WebSettings ws = webView.getSettings();
		ws.setSupportZoom(false);
		ws.setJavaScriptEnabled(true);
		// Keep link navigation inside this WebView.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The swap happens only at 100; a load that stops short of that leaves the spinner
				// showing and the WebView hidden.
				if (100 == newProgress) {
					progress.setVisibility(View.GONE);
					webView.setVisibility(View.VISIBLE);
				}
			}
		});
		// The literal is passed through NetUtil.mapUrl, and the string it returns is what gets
		// loaded.
		webView.loadUrl(NetUtil.mapUrl("http://203.0.113.10/static/zqsw/topic/jifen/index.html"));
	}
}
