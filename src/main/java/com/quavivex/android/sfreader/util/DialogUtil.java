/*
 * Builds Android dialogs: an indeterminate spinner ProgressDialog returned unshown, and a
 * two-button AlertDialog shown at once unless the activity is finishing. AlertDialog's standard
 * button handling closes the dialog on a click, and the wrapped View listeners receive the Button
 * that was clicked.
 */
package com.quavivex.android.sfreader.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * 通用对话框
 */
public class DialogUtil {

	/**
	 * 等待（加载中）对话框，显示msg
	 */
	public static Dialog getWaittingDialog(Context context, String msg) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setIndeterminate(true);
		dialog.setMessage(msg);
		return dialog;
	}

	/**
	 * 显示带两个按钮的提示框；点击按钮先关闭对话框，再回调对应的监听
	 */
	public static Dialog showAlertDialog(Activity activity, String title, String msg,
			int positiveRes, final View.OnClickListener positiveListener,
			int negativeRes, final View.OnClickListener negativeListener) {
		// The dialog is created before the buttons are added, so each click handler can use the
		// final dialog reference to look up its button.
		final AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(msg)
				.create();
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(positiveRes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				if (positiveListener != null) {
					// getButton(which) maps the BUTTON_POSITIVE constant to the actual Button
					// view, so the View listener gets a view rather than the DialogInterface.
					positiveListener.onClick(dialog.getButton(which));
				}
			}
		});
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(negativeRes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				if (negativeListener != null) {
					negativeListener.onClick(dialog.getButton(which));
				}
			}
		});
		// The dialog is returned even when it is not shown, so callers always get a non-null
		// dialog.
		if (!activity.isFinishing()) {
			dialog.show();
		}
		return dialog;
	}
}
