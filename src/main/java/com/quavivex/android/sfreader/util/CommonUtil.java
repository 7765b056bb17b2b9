/*
 * Reader UI helpers: waiting and two-button confirm dialogs, time text relative to today,
 * substring extraction, the system share chooser, and comment submission. submitComment shows a
 * waiting dialog and hands an AddCommentAction to ZQThreadDispatcher. Each of the action's three
 * callbacks posts to the main thread, which closes the dialog and then calls the result listener
 * and the confirm listener, in that order. ConfirmDialog leaves dismissal to its listeners, and
 * updateDialogMsg only changes dialogs this class created.
 */
package com.quavivex.android.sfreader.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.norsavik.android.sfreader.dialog.CommonDialog;
import com.norsavik.android.sfreader.pool.ZQThreadDispatcher;
import com.brarovan.httpsdk.http.callback.ActionListenerStub;
import com.brarovan.httpsdk.http.face.AddCommentAction;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 阅读器的通用界面工具：确认框、等待框、分享、评论提交等
 */
public class CommonUtil {

	/** 确认按钮监听 */
	public interface ConfirmListener extends View.OnClickListener {
	}

	/** 取消按钮监听 */
	public interface CancelListener extends View.OnClickListener {
	}

	/** 提交评论的结果回调 */
	public interface HandlerListener {
		/**
		 * @param commentId 服务器返回的评论ID，提交失败时为null
		 */
		void onResult(String commentId);

		void flash(String url);
	}

	/**
	 * 等待对话框
	 */
	public static Dialog getWaittingDialog(Activity activity) {
		// The dialog is returned unshown, so the caller decides when to show it.
		return DialogUtil.getWaittingDialog(activity, "正在加载，请稍候...");
	}

	/**
	 * 取src中最后一个start之后、其后第一个end之前的部分：("http://a/b/c.jpg", "/", ".") -> "c"。
	 * 没有start时从头开始，没有end时取到结尾。
	 */
	public static String subEndString(String src, String start, String end) {
		if (TextUtils.isEmpty(src)) {
			return src;
		}
		int from = src.lastIndexOf(start);
		// Adding start.length() skips past the delimiter itself, and a missing start (-1) becomes
		// 0; an empty start gives an empty result, because lastIndexOf("") is the string length.
		from = from < 0 ? 0 : from + start.length();
		// Searching from "from" ignores earlier ends: for "a.b/c.d" with "/" and ".", from is 4
		// and to is 5, giving "c".
		int to = src.indexOf(end, from);
		if (to < 0) {
			to = src.length();
		}
		return src.substring(from, to);
	}

	/**
	 * 把时间文字换成相对今天的说法：今天/昨天显示“今天 HH:mm”“昨天 HH:mm”，更早的显示日期。
	 * 无法解析时原样返回。
	 */
	public static String getNowDay(String time) {
		if (TextUtils.isEmpty(time)) {
			return time;
		}
		String[] patterns = {"yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyy-MM-dd HH:mm"};
		Date date = null;
		// The first pattern that parses wins, and parse(String) accepts trailing text after the
		// match.
		for (String p : patterns) {
			try {
				date = new SimpleDateFormat(p).parse(time);
				break;
			} catch (ParseException e) {
			}
		}
		if (date == null) {
			return time;
		}
		Calendar target = Calendar.getInstance();
		target.setTime(date);
		Calendar today = Calendar.getInstance();
		String hm = new SimpleDateFormat("HH:mm").format(date);
		if (isSameDay(target, today)) {
			return "今天 " + hm;
		}
		// Stepping back one day crosses year boundaries: on January 1 the comparison day becomes
		// December 31 of the previous year, and isSameDay matches it by year and day-of-year.
		today.add(Calendar.DAY_OF_YEAR, -1);
		if (isSameDay(target, today)) {
			return "昨天 " + hm;
		}
		// Older dates and any future date beyond today both land here and print as a bare date.
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	/**
	 * Compares calendar days, not elapsed time, so 23:59 yesterday and 00:01 today fall in
	 * different buckets.
	 */
	private static boolean isSameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	public static Dialog createSpecialConfirmDialog2(Activity activity, int msgRes, ConfirmListener confirmListener,
			CancelListener cancelListener, int confirmRes, int cancelRes) {
		return createSpecialConfirmDialog2(activity, activity.getString(msgRes), confirmListener, cancelListener,
				confirmRes, cancelRes);
	}

	/**
	 * 两个按钮的确认框。按钮只回调监听，由调用方决定何时关闭对话框。
	 */
	public static Dialog createSpecialConfirmDialog2(Activity activity, String msg, ConfirmListener confirmListener,
			CancelListener cancelListener, int confirmRes, int cancelRes) {
		return new ConfirmDialog(activity, msg, confirmListener, cancelListener, activity.getString(confirmRes),
				activity.getString(cancelRes));
	}

	/**
	 * 更新确认框的提示文字
	 */
	public static void updateDialogMsg(Dialog dialog, String msg) {
		// Dialogs of any other type are silently left unchanged.
		if (dialog instanceof ConfirmDialog) {
			((ConfirmDialog) dialog).setMessage(msg);
		}
	}

	/**
	 * 通过系统分享把content发送出去，title为选择框标题
	 */
	public static void showShareOrRecommendDialog(Activity activity, String content, String title, boolean isRecommend) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, content);
		// A missing handler activity is caught and reported with a toast instead of propagating.
		try {
			activity.startActivity(Intent.createChooser(intent, title));
		} catch (ActivityNotFoundException e) {
			ToastUtil.showToast(activity, "没有可用于分享的应用");
		}
	}

	/**
	 * 提交对图书（contentId）的评论/回复。提交结束后先把服务器返回的评论ID交给handlerListener
	 * （失败时为null），再回调confirmListener，由它根据结果继续。
	 *
	 * @param replyCommentId 被回复的评论ID，发表新评论时为null
	 */
	public static void submitComment(final Activity activity, String contentId, String chapterId, String content,
			String replyUser, String replyCommentId, final HandlerListener handlerListener,
			final ConfirmListener confirmListener) {
		// The dialog is shown before dispatch, so it covers the whole request.
		final Dialog waitDialog = getWaittingDialog(activity);
		waitDialog.show();
		// The handler is bound to the main looper, so finish can run on any thread and the UI work
		// still happens on the main thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		ZQThreadDispatcher.dispatch(new AddCommentAction(activity, "1", contentId, content, replyCommentId, chapterId,
				replyUser, new ActionListenerStub() {
					@Override
					public void OK(final Object obj) {
						// A non-null result is stringified, so an Integer 42 becomes "42"; a null
						// result counts as a failure.
						finish(obj == null ? null : String.valueOf(obj));
					}

					@Override
					public void ERROR(int resultCode, String message) {
						finish(null);
					}

					@Override
					public void HTTPERROR(int statusCode) {
						finish(null);
					}

					private void finish(final String commentId) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								// Both the isShowing check and the caught IllegalArgumentException
								// keep a closed screen from crashing the callback.
								if (waitDialog.isShowing()) {
									try {
										waitDialog.dismiss();
									} catch (IllegalArgumentException e) {
										// 界面已关闭，对话框的窗口已不存在
									}
								}
								// The result listener runs even when the activity is finishing.
								if (handlerListener != null) {
									handlerListener.onResult(commentId);
								}
								// The confirm listener gets a null view, so it must not rely on
								// its argument.
								if (confirmListener != null && !activity.isFinishing()) {
									confirmListener.onClick(null);
								}
							}
						});
					}
				}));
	}

	/**
	 * 提示文字加确认、取消两个按钮的对话框
	 */
	private static class ConfirmDialog extends CommonDialog {

		private final ConfirmListener mConfirmListener;
		private final CancelListener mCancelListener;

		/**
		 * tvOk, vCancel and tvText come from CommonDialog; the cancel label is only set when
		 * vCancel is a TextView.
		 */
		ConfirmDialog(Context context, String msg, ConfirmListener confirmListener, CancelListener cancelListener,
				String confirmText, String cancelText) {
			super(context);
			mConfirmListener = confirmListener;
			mCancelListener = cancelListener;
			tvOk.setText(confirmText);
			if (vCancel instanceof TextView) {
				((TextView) vCancel).setText(cancelText);
			}
			setMessage(msg);
		}

		void setMessage(String msg) {
			tvText.setText(msg);
		}

		@Override
		protected void clickOk(View v) {
			// A supplied listener replaces the default dismissal, so a listener that wants the
			// dialog closed must dismiss it itself.
			if (mConfirmListener != null) {
				mConfirmListener.onClick(v);
			} else {
				dismiss();
			}
		}

		@Override
		protected void clickCancel(View v) {
			if (mCancelListener != null) {
				mCancelListener.onClick(v);
			} else {
				dismiss();
			}
		}
	}
}
