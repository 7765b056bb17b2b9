/*
 * Loads one enterprise news item into a WebView and keeps that WebView in step with the host's
 * lifecycle. handleEvent sends event 14 to handleInitData, which starts a
 * QryEnterpriseNewsByColumnIdAction, and events 69, 70 and 71 to resume, pause and destroy. A
 * successful reply is cached through ZQUtils.setClubEnterpriseColumnInfo and then shown. An ERROR
 * reply falls back to the cached column, and an HTTPERROR only shows a toast. All result handling
 * is posted to mH, so enterprisColumn and mWebView are touched on that handler's thread.
 */
package com.norsavik.android.sfreader.ui.club;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.main.ZQBinder;
import com.norsavik.android.sfreader.main.ZQUtils;
import com.norsavik.android.sfreader.pool.ZQThreadDispatcher;
import com.quavivex.android.sfreader.util.ToastUtil;
import com.brarovan.httpsdk.bean.From_tag_enum;
import com.brarovan.httpsdk.bean.NewEnterpriseInfo;
import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.http.callback.ActionListenerStub;
import com.brarovan.httpsdk.http.callback.EmptyActionListener;
import com.brarovan.httpsdk.http.face.norsavik.QryEnterpriseNewsByColumnIdAction;
import com.brarovan.httpsdk.http.face.norsavik.ReadMsgByViewIdAction;
import com.brarovan.httpsdk.util.Util;

import logic.util.AppConfig;

@SuppressWarnings("deprecation")
public class ZQEnterpriseInformationInfoContentView extends FrameLayout {

	Context mContext;
	WebView					mWebView	= null;
	private NewEnterpriseInfo.NewEnterpriseColumn enterprisColumn;

	private ZQEnterpriseInformationInfoContentView(Context context) {
		super(context);
		mContext = context;
		buildLayoutTree(context);
	}

	public static ZQEnterpriseInformationInfoContentView newZQEnterpriseInformationInfoContentView(Context context) {
		return new ZQEnterpriseInformationInfoContentView(context);
	}

	private void buildLayoutTree(Context c) {
		View v = View.inflate(c, R.layout.zq_enterprise_information_info, null);
		addView(v, new FrameLayout.LayoutParams(-1, -1));
		mWebView = (WebView) findViewById(R.id.zqEnterpriseInformationWebUrlView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links starting with "http", https included, reload in this same WebView; other
				// schemes are swallowed because the method always returns true.
				if(url != null && url.startsWith("http")) {
					mWebView.loadUrl(url);
				}
				return true;
			};
		});
	}

	public void handleEvent(int nEvent, ZQBinder.BinderData data) {
		if (14 == nEvent) {
			handleInitData((Intent) data.getObject());
		} else if (69 == nEvent) {
			handleActivityResume();
		} else if (70 == nEvent) {
			handleActivityPause();
		} else if (71 == nEvent) {
			handleActivityDestroy();
		}
	}
	
	protected void handleActivityPause() {
		if (mWebView != null) {
			mWebView.onPause();
			mWebView.pauseTimers();
		}
	}
	
	protected void handleActivityResume() {
		if (mWebView != null) {
			mWebView.onResume();
			mWebView.resumeTimers();
		}
	}
	
	protected void handleActivityDestroy() {
		if (mWebView != null) {
			// Nulling the field after destroy makes later updates and lifecycle calls see null and
			// skip the WebView.
			mWebView.destroy();
			mWebView = null;
		}
	}
	
	protected void updateEnterpriseInformationInfo() {
		// the reply may arrive after the web view was destroyed or with no cached column
		if (enterprisColumn == null || mWebView == null) {
			return;
		}
		// With bodyForms "0" the content is a URL loaded with a wide viewport, and with "1" it is
		// HTML markup passed to loadData; any other value leaves the page unchanged.
		if ("0".equals(enterprisColumn.bodyForms)) {
			mWebView.getSettings().setUseWideViewPort(true);
			if (Util.isNotEmpty(enterprisColumn.content)) {
				mWebView.loadUrl(enterprisColumn.content);
			} else {
				// Empty content clears the page to about:blank instead of keeping the old one.
				mWebView.loadUrl("about:blank");
			}
		} else if ("1".equals(enterprisColumn.bodyForms)) {
			if (Util.isNotEmpty(enterprisColumn.content)) {
				mWebView.loadData(enterprisColumn.content, "text/html;charset=utf-8",null);
			} else {
				mWebView.loadUrl("about:blank");
			}
		}
	}

	/**
	 * This handler handles no messages; it is used only through post, to run callbacks on its
	 * thread.
	 */
	protected Handler mH = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	protected void dispatchQueryIfNeeded(String id, String enterpriseId) {
		ZQThreadDispatcher.dispatch(new QryEnterpriseNewsByColumnIdAction(mContext, ActionConstant.phone_number, id, enterpriseId, 
				new ActionListenerStub() {
			@Override
			public void OK(final Object data) {
				mH.post(new Runnable() {
					@Override
					public void run() {
						// The cast assumes the reply is a NewEnterpriseColumn, and null is
						// accepted and makes the update return early.
						enterprisColumn = (NewEnterpriseInfo.NewEnterpriseColumn) data;
						// The cache is what the ERROR path below and the activity's share menu
						// read later.
						ZQUtils.setClubEnterpriseColumnInfo(enterprisColumn);
						updateEnterpriseInformationInfo();
					}
				});
			}
			
			@Override
			public void ERROR(int httpErrorCode, String errorString) {
				mH.post(new Runnable() {
					@Override
					public void run() {
						// Falls back to whatever column was cached last; with none cached,
						// updateEnterpriseInformationInfo returns without loading anything.
						enterprisColumn = ZQUtils.getClubEnterpriseColumnInfo();
						updateEnterpriseInformationInfo();
					}
				});
				
			}
			
			@Override
			public void HTTPERROR(int httpErrorCode) {
				// Unlike ERROR, this path shows no cached content and only tells the user the
				// connection is unavailable.
				ToastUserOfNetworkError();
			}
		}));
	}
	
	protected void ToastUserOfNetworkError() {
		mH.post(new Runnable() {

			@Override
			public void run() {
				ToastUtil.showToast(mContext, R.string.conection_unavailable);
			}
		});
	}

	protected void handleInitData(Intent intent) {
		Context c = mContext;
		String id = intent.getStringExtra("message_id");
		// When a "message" extra is present, the enterprise id sent is "-1" instead of the
		// configured one.
		if (intent.hasExtra("message")) {
			dispatchQueryIfNeeded(id,"-1");
		} else {
			dispatchQueryIfNeeded(id, AppConfig.getEnterpriseId());
		}
		
		// The cast requires the hosting context to be an AppCompatActivity.
		ZQUtils.buildToolBar((AppCompatActivity) c, "资讯详情");
		// The read mark is sent with EmptyActionListener, so its outcome has no effect on this
		// view.
		if (intent.hasExtra("NoRead_MsgViewId")) {
			ZQThreadDispatcher.dispatch(new ReadMsgByViewIdAction(c, intent.getStringExtra("NoRead_MsgViewId"), 
					From_tag_enum.MSGNOTICE, new EmptyActionListener()));
		}
	}
}
