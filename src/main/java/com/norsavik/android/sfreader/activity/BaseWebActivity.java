package com.norsavik.android.sfreader.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norsavik.android.sfreader.BaseBusinessActivity;
import com.norsavik.android.sfreader.R;
import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.util.NetUtil;

import java.util.Map;

/**
 * Base of the web screens that load their page themselves (BookShopActivity): a toolbar with a
 * title view, and a WebView set up like WebActivity's with a progress spinner while a page
 * loads. Subclasses get webView, titleTv and synCookies, which hands the signed-in account to the
 * site before a page is requested. Addresses on the fixed server are sent to the configured
 * server (NetUtil.mapUrl). Back goes back in the page history first.
 */
public abstract class BaseWebActivity extends BaseBusinessActivity {

    protected WebView webView;
    protected TextView titleTv;
    protected ProgressBar progressBar;
    private boolean isLoading = false;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        titleTv = new TextView(this);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleTv.setSingleLine(true);
        titleTv.setEllipsize(TextUtils.TruncateAt.END);
        if (getSupportActionBar() == null) {
            Toolbar toolbar = new Toolbar(this);
            TypedValue primary = new TypedValue();
            getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
            toolbar.setBackgroundColor(primary.data);
            toolbar.setContentInsetsAbsolute(0, 0);
            toolbar.setTitle("");
            toolbar.addView(titleTv, new Toolbar.LayoutParams(Gravity.CENTER));
            root.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
            setSupportActionBar(toolbar);
        } else {
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setCustomView(titleTv, new ActionBar.LayoutParams(Gravity.CENTER));
        }
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.common_toolbar_back);

        FrameLayout content = new FrameLayout(this);
        webView = new MappedWebView(this);
        content.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(this);
        progressBar.setVisibility(View.GONE);
        content.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        webView.requestFocusFromTouch();
        webView.setScrollbarFadingEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings settings = webView.getSettings();
        settings.setAllowFileAccess(true);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String mapped = NetUtil.mapUrl(url);
                if (mapped != null && !mapped.equals(url)) {
                    view.loadUrl(mapped);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                isLoading = true;
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                isLoading = false;
                progressBar.setVisibility(View.GONE);
                invalidateOptionsMenu();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                isLoading = false;
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private int dp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Stores the account cookies (phone number, user id, login token) for the host of url, so the
     * site knows who is signed in.
     */
    protected void synCookies(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String target = NetUtil.mapUrl(url);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(target, "account=" + ActionConstant.phone_number);
        cookieManager.setCookie(target, "userId=" + ActionConstant.user_id);
        cookieManager.setCookie(target, "token=" + ActionConstant.login_token);
        cookieManager.flush();
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            if (isLoading) {
                webView.stopLoading();
            }
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * WebView that sends requests for the fixed server addresses to the configured server.
     */
    private static class MappedWebView extends WebView {
        MappedWebView(Context context) {
            super(context);
        }

        @Override
        public void loadUrl(String url) {
            super.loadUrl(NetUtil.mapUrl(url));
        }

        @Override
        public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
            super.loadUrl(NetUtil.mapUrl(url), additionalHttpHeaders);
        }

        @Override
        public void postUrl(String url, byte[] postData) {
            super.postUrl(NetUtil.mapUrl(url), postData);
        }
    }
}
