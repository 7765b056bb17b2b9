/*
 * Hosts a WebView that shows a web page named by the launching Intent and lets that page call back
 * into the app. Integer event codes passed to handleEvent drive it. One code reads the Intent
 * extras, builds the toolbar and loads the URL with a time value and user parameters added. Three
 * other codes forward the host activity's resume, pause and destroy to the WebView. Pages call the
 * zqreader bridge to open a book, dial, compose an SMS or go back, and the open-book call sends
 * along the from-page value saved at init. JavaScript dialogs are answered in code rather than
 * shown.
 */
package com.norsavik.android.sfreader.book;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.JavascriptInterface;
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
import com.brarovan.httpsdk.bean.ZQBookInfo;
import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.util.Util;

import logic.util.Utils;

public class ZQBookSpecialContentView extends FrameLayout {
    /**
     * Set to null by handleActivityDestroy; the pause and resume handlers check for that before
     * touching it.
     */
    WebView mWebView; //webview
    Context mContext;
    /**
     * Saved by handleInitData and sent back with each book the page selects through setBookInfo.
     */
    String mStrFromPage; //fromPage

    /**
     * The constructor is private, so this factory is the only way to build the view; the layout
     * and WebView are fully set up before it returns.
     */
    public static ZQBookSpecialContentView newZQBookSpecialContentView(Context c) {
        ZQBookSpecialContentView v = new ZQBookSpecialContentView(c);
        return v;
    }

    private ZQBookSpecialContentView(Context c) {
        super(c);
        mContext = c;
        buildLayoutTree(c);
    }

    private void buildLayoutTree(final Context c) {
        View inflatedView = View.inflate(c, R.layout.zq_book_special_layout, null);
        addView(inflatedView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The WebView comes from the inflated layout, so that layout must contain
        // zqBookSpecialWebView.
        mWebView = (WebView) findViewById(R.id.zqBookSpecialWebView);
        WebSettings settings = mWebView.getSettings();
        // JavaScript must be on for pages to reach the zqreader bridge registered at the end of
        // this method.
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setUseWideViewPort(true);
        // Every handler returns true, so the WebView never shows its own dialog: alerts become a
        // toast and are confirmed, confirm() and prompt() are cancelled so the page gets false and
        // null, and leaving the page is always allowed.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                Utils.showToast(c, message);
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
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only pages of the special page's own site load here, where the zqreader bridge is
                // exposed; other web links open in the browser, and other schemes are not loaded.
                Uri target = Uri.parse(url);
                // Only hosts are compared, so http and https or different ports on one host count
                // as the same site; the "http" prefix test also accepts "https" URLs.
                if (url.startsWith("http") && TextUtils.equals(target.getHost(), Uri.parse(view.getUrl()).getHost())) {
                    view.loadUrl(url);
                } else if (url.startsWith("http")) {
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, target));
                }
                // Returning true in every branch stops the WebView from loading on its own, so a
                // same-site page loads only through the explicit loadUrl above.
                return true;
            }
        });
        // Pages see this object as window.zqreader; its methods run on a WebView background
        // thread, not the UI thread.
        mWebView.addJavascriptInterface(new ZQBookSpecialJavaScriptInterface(), "zqreader");
    }

    /**
     * Codes other than 14, 69, 70 and 71 are ignored. handleInitData uses mWebView without the
     * null check the lifecycle handlers have, so code 14 has to arrive before code 71.
     */
    public void handleEvent(int nEvent, ZQBinder.BinderData data) {
        if (14 == nEvent) {
            handleInitData(data);
        } else if (69 == nEvent) {
            handleActivityResume();
        } else if (70 == nEvent) {
            handleActivityPause();
        } else if (71 == nEvent) {
            handleActivityDestroy();
        }
    }

    protected void handleActivityPause() {
        if (null != mWebView) {
            // onPause stops this WebView's work, while pauseTimers is process-wide and pauses
            // JavaScript timers in every WebView until resumeTimers runs.
            mWebView.onPause();
            mWebView.pauseTimers();
        }
    }

    protected void handleActivityResume() {
        if (null != mWebView) {
            mWebView.onResume();
            mWebView.resumeTimers();
        }
    }

    protected void handleActivityDestroy() {
        if (null != mWebView) {
            // Cleared after destroy so later pause or resume events skip the destroyed WebView.
            mWebView.destroy();
            mWebView = null;
        }
    }

    protected void handleInitData(ZQBinder.BinderData data) {
        final Context c = mContext;
        // The event data must carry the launching Intent with extras present and zq_web_url set,
        // since the calls below dereference them directly.
        Intent it = (Intent) data.getObject();
        Bundle b = it.getExtras();
        mStrFromPage = b.getString("zq_frompage");
        String strWebUrl = b.getString("zq_web_url");
        String strTitle = b.getString("zq_column_name");
        // The context must be an AppCompatActivity; the column name becomes the toolbar title.
        ZQUtils.buildToolBar((AppCompatActivity) c, strTitle);
        StringBuilder strUrl = new StringBuilder();
        // Picks ? or & so the query stays well formed: "h/a?x=1" with user "u" and phone "p" ends
        // as "h/a?x=1&time=T&sojumpparm=u[p]", with T the current milliseconds, so each load's URL
        // differs.
        if (strWebUrl.contains("?")) {
            strUrl.append("&time=" + System.currentTimeMillis());
        } else {
            strUrl.append("?time=" + System.currentTimeMillis());
        }

        strUrl.append("&sojumpparm=");//附加用户名和手机号
        // With an empty user name only the phone number is sent, for example "&sojumpparm=p".
        if (ActionConstant.user_name.isEmpty()) {
            strUrl.append(ActionConstant.phone_number);
        } else {
            strUrl.append(ActionConstant.user_name).append("[").append(ActionConstant.phone_number).append("]");
        }
        mWebView.loadUrl(strWebUrl + strUrl.toString());
    }

    /**
     * 此处定义了webview的处理类，由JavaScript和应用程序异步处理。
     */
    final class ZQBookSpecialJavaScriptInterface {
        /**
         * Wraps the three strings in a ZQBookInfo and pops event 44 with it and the saved
         * from-page value; the strings are passed on as given.
         */
        @JavascriptInterface
        public void setBookInfo(String strBookId, String strBookName, String strBookType) {
            ZQBookInfo bookInfo = new ZQBookInfo();
            bookInfo.bookId = strBookId;
            bookInfo.name = strBookName;
            bookInfo.type = strBookType;

            //获取点击的电子书信息跳转
            ZQBinder.dispatchPopEvent(mContext, 44, new ZQBinder.BinderData()
                    .setString(mStrFromPage)
                    .setObject(bookInfo), 0);
        }

        @JavascriptInterface
        public void dial(String number) {
            // Only a non-empty numeric string opens the dialer with the number filled in, and no
            // call is placed. NEW_TASK lets the start succeed when mContext is not an Activity.
            if (!Util.isEmpty(number) && Utils.isNumeric(number)) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        }

        @JavascriptInterface
        public void sendTo(String phoneNumber, String smsBody) {
            // Opens an SMS composer addressed to the number, with the body filled in or an empty
            // body when smsBody is empty; a non-numeric number does nothing.
            if (Utils.isNumeric(phoneNumber)) {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));
                intent.putExtra("sms_body", Util.isNotEmpty(smsBody) ? smsBody : "");
                mContext.startActivity(intent);
            }
        }

        /**
         * 统计打点信息（空实现）
         */
        @JavascriptInterface
        public void fireLog(String param) {

        }

        /**
         * 返回上一界面
         */
        @JavascriptInterface
        public void goBack() {
            // Pops event 18 with no data attached.
            ZQBinder.dispatchPopEvent(mContext, 18, null, 0);
        }

    }


}
