/*
 * Shows a news article in a WebView with JavaScript on and zoom off. Event 14 sets the toolbar
 * title and loads the address carried in the event data. Links clicked inside the page open in the
 * same WebView. JavaScript dialogs never show native windows: alerts become toasts, and confirm
 * and prompt are cancelled.
 */
package com.norsavik.android.sfreader.info;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.main.ZQBinder;
import com.norsavik.android.sfreader.main.ZQUtils;

import logic.util.Utils;

public class ZQNewsInfoContentView extends FrameLayout {
	public static ZQNewsInfoContentView newZQNewsInfoContentView(Context c) {
		return new ZQNewsInfoContentView(c);
	}
	
    Context mContext;
	private ZQNewsInfoContentView(Context c) {
		super(c);

        mContext = c;
        buildLayoutTree(c);
	}
	
	private WebView wvSpecial;
    private void buildLayoutTree(Context c) {
		View v = View.inflate(c, R.layout.read_news_detail_web, null);
		addView(v, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		wvSpecial = (WebView) v.findViewById(R.id.zqWebView);
		WebSettings ws = wvSpecial.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setSupportZoom(false);

		wvSpecial.setWebChromeClient(new HarlanWebChromeClient());
		// Calling loadUrl here and returning true keeps clicked links inside this WebView, so they
		// are not handed to another app.
		wvSpecial.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
	}

	public void handleEvent(int nEvent, ZQBinder.BinderData data) {
		// 14: 初始化数据事件
		if (14 == nEvent) {
			handleInitData(data);
		}
	}

    protected void handleInitData(ZQBinder.BinderData data) {
        Context c = mContext;
        // The cast needs the view's context to be an AppCompatActivity; any other context throws
        // ClassCastException.
        ZQUtils.buildToolBar((AppCompatActivity)c, "资讯详情");

        String url = data.getString();
        wvSpecial.loadUrl(url);
    }

	/**
	 * Each handler resolves its JsResult and returns true. This tells WebView the dialog is
	 * handled, so it draws none itself, and the page's script does not stay blocked waiting for an
	 * answer.
	 */
	protected class HarlanWebChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			Utils.showToast(mContext, message);
			result.confirm();
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
			// Cancelling makes confirm() return false inside the page.
			result.cancel();
			return true;
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
			// A cancelled prompt() returns null to the page.
			result.cancel();
			return true;
		}

		@Override
		public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
			result.confirm();
			return true;
		}
	}

}
