/*
 * Full-width sex picker that slides in at the bottom of the screen. Picking a side stores "1" or
 * "2" in the per-user preferences, posts empty message 4114 to the caller's handler and dismisses.
 * Cancel only dismisses. setCurrentSex pre-checks one radio button, and the menu key also closes
 * the dialog.
 */
package com.norsavik.android.sfreader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RadioButton;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.utils.SESharedPerferencesUtil;
import com.brarovan.httpsdk.constant.ActionConstant;

public class SexDialog extends Dialog {

	public SexDialog(final Context context, final Handler handler) {
		super(context, R.style.common_dialog);
		setCanceledOnTouchOutside(true);
		setContentView(View.inflate(context, R.layout.sex__dialog, null));
		getWindow().setLayout(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.BOTTOM);
		// Uses the platform's input-method window animation for the slide in and out.
		getWindow().setWindowAnimations(android.R.style.Animation_InputMethod);

		// The preferences object is fetched once, keyed by ActionConstant.user_id as it is at
		// construction, and shared by both choice listeners.
		final SESharedPerferencesUtil prefs = SESharedPerferencesUtil
				.getInstance(context, ActionConstant.user_id);
		findViewById(R.id.cancel_comment_cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
		findViewById(R.id.user_sex_boy).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The preference is written before the handler message, so whatever
						// handles 4114 can read the new value.
						prefs.setUserSex("1");
						handler.sendEmptyMessage(4114);
						dismiss();

					}
				});
		findViewById(R.id.user_sex_girl).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						prefs.setUserSex("2");
						handler.sendEmptyMessage(4114);
						dismiss();
					}
				});
	}

	public void setCurrentSex(String sex) {
		// Only an exact "男" checks the boy button; every other string, including an empty one,
		// checks the girl button, and null throws.
		if (sex.equals("男")) {
			((RadioButton) findViewById(R.id.user_sex_boy)).setChecked(true);
		} else {
			((RadioButton) findViewById(R.id.user_sex_girl)).setChecked(true);
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The dialog dismisses, and the key event is still passed on to the superclass.
			dismiss();
		}
		return super.onKeyDown(keyCode, event);
	}
}
