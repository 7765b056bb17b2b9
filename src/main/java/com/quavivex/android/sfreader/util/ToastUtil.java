/*
 * Shows short or long toasts from any thread. Every public overload ends in show, which drops a
 * null context or message and switches to the application context. It then shows the toast
 * directly on the main thread, or posts it to a lazily created main-looper Handler from any other
 * thread.
 */
package com.quavivex.android.sfreader.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toast提示，可在任意线程调用（非主线程时转到主线程显示）
 */
public class ToastUtil {

	private static Handler sHandler;

	public static void showToast(Context context, String msg) {
		show(context, msg, Toast.LENGTH_SHORT);
	}

	public static void showToast(Context context, int resId) {
		if (context == null) {
			return;
		}
		// The null check comes first because resolving the string resource needs the context.
		show(context, context.getString(resId), Toast.LENGTH_SHORT);
	}

	public static void showLongToast(Context context, int resId) {
		if (context == null) {
			return;
		}
		show(context, context.getString(resId), Toast.LENGTH_LONG);
	}

	/**
	 * @param success 操作结果；失败的提示显示得更久，便于看清原因
	 */
	public static void showToastWithStatus(Context context, String msg, boolean success) {
		show(context, msg, success ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
	}

	public static void showToastWithStatus(Context context, int resId, boolean success) {
		if (context == null) {
			return;
		}
		showToastWithStatus(context, context.getString(resId), success);
	}

	private static void show(Context context, final String msg, final int duration) {
		if (context == null || msg == null) {
			return;
		}
		// The application context keeps a toast that is posted for later from holding the caller's
		// Activity. The caller's own context is the fallback when it has no application context.
		final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(appContext, msg, duration).show();
			return;
		}
		// The class lock makes concurrent background callers share one Handler instead of each
		// creating its own.
		synchronized (ToastUtil.class) {
			if (sHandler == null) {
				sHandler = new Handler(Looper.getMainLooper());
			}
		}
		sHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(appContext, msg, duration).show();
			}
		});
	}
}
