/*
 * Shows the feedback page in a WebView, loading a fixed base URL followed by a metadata query
 * fragment built from the signed-in user's details. Links open inside the same WebView, and an SSL
 * error cancels the load. JavaScript dialogs never reach the user: alerts and before-unload
 * prompts are confirmed, while confirm and prompt dialogs are cancelled. Pop event 18 closes the
 * activity.
 */
package com.norsavik.android.sfreader.account;

import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.ToolBarActivity;
import com.norsavik.android.sfreader.main.ZQBinder;
import com.brarovan.httpsdk.constant.ActionConstant;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import logic.util.AppConfig;

/**
 * @描述 意见反馈页面
 */
public class ZQFeedBackActivity extends ToolBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zq_feed_back);
        initView();


    }

    private void initView() {
        initToolBar("意见反馈");
        WebView webView = (WebView) findViewById(R.id.zqWebView);
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true); //启用JS脚本
        ws.setSupportZoom(false);
        webView.setWebViewClient(new WebViewClient(){
            // Each link is reloaded in this same WebView, and returning true tells the system the
            // load was handled here.
            public boolean shouldOverrideUrlLoading(WebView view, String url) { // 重写此方法表明在网页中接受链接
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                // On any certificate error the load is cancelled instead of continuing.
                handler.cancel(); // 证书无效时不再加载
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Each JavaScript dialog is answered at once and true is returned, so the WebView
                // shows no native dialog.
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                result.cancel();
                return true;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                result.cancel();
                return true;
            }

            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
                result.confirm();
                return true;
            }
        });
        // The base URL constant is expected to end so that a following "&metadata=" parameter fits
        // onto it.
        webView.loadUrl(MeChatConstant.ME_CHAT_URL + appendUserInfo());
    }


    /**
     * Builds "&metadata={...}" with each key and value URL-encoded in UTF-8, wrapped in quotes and
     * separated by commas; for example a single entry k→v gives &metadata={"k":"v"}. The braces,
     * quotes and colon are not encoded, and pair order follows HashMap iteration rather than
     * insertion order. A null or empty map gives an empty string.
     */
    protected String appendUserInfo() {
        StringBuilder userInfo = new StringBuilder(1024);
        HashMap<String, String> extraInfoMap = getUserInfoMap();
        if (extraInfoMap != null && !extraInfoMap.isEmpty()) {
            Set<String> keys = extraInfoMap.keySet();
            Iterator<String> it = keys.iterator();
            String tempKey = null;
            String tempValue = null;
                userInfo.append("&metadata={");
            while (it.hasNext()) {
                tempKey = it.next();
                tempValue = extraInfoMap.get(tempKey);
                // Pairs with an empty key or value are skipped, so if every pair is skipped the
                // result is "&metadata={}".
                if (!TextUtils.isEmpty(tempKey) && !TextUtils.isEmpty(tempValue)) {

                    try {
                        tempKey = URLEncoder.encode(tempKey, "utf-8");
                        tempValue = URLEncoder.encode(tempValue, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    // A trailing '{' means no pair has been written yet, so no comma comes before
                    // the first pair.
                    if (userInfo.charAt(userInfo.length() - 1) != '{') {
                        userInfo.append(",");
                    }
                    userInfo.append("\"").append(tempKey).append("\":").append("\"").append(tempValue).append("\"");
                }
            }
            userInfo.append("}");
        }
        return userInfo.toString();
    }

    protected HashMap<String, String> getUserInfoMap() {
        HashMap<String, String> userInfo = new HashMap<String, String>();

        // Name and phone are added only for a positive user_id; the comment entry is always added,
        // so the returned map is never empty.
        if (0 < ActionConstant.user_id) {
        userInfo.put(MeChatConstant.TAG_PUBLIC_NAME, String.valueOf(ActionConstant
                .user_id));
        userInfo.put(MeChatConstant.TAG_PUBLIC_TELEPHONE, ActionConstant.phone_number);
        }

        StringBuilder comments = new StringBuilder(255);
        comments.append("enterpriseId：" + AppConfig.getEnterpriseId()).append
                (";clientVersion：ZQSW_Android_2_2");
        userInfo.put(MeChatConstant.TAG_PUBLIC_COMMENT, comments.toString());
        return userInfo;
    }

    @Override
    public void handlePopEvent(int nEvent, ZQBinder.BinderData data) {
        // Only pop event 18 is handled here, and it closes the page.
        if (18 == nEvent) {
            finish();
        }

    }
}
