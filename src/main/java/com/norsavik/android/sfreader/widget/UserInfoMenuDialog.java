/*
 * Shows a full-width dialog at the bottom of the screen with two choices, camera and local, and
 * forwards the choice to the listener given in the constructor. The layout is inflated and wired
 * before the window is sized, and each click dismisses the dialog before the listener runs.
 */
package com.norsavik.android.sfreader.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norsavik.android.sfreader.R;

public class UserInfoMenuDialog extends Dialog implements View.OnClickListener {
	private View btnCamera, btnLocal;

	private OnUserinfoMenuClickListener menuClickListener;

	private Context context;

	public UserInfoMenuDialog(Context context,OnUserinfoMenuClickListener menuClickListener) {
		super(context,R.style.common_dialog);
		this.menuClickListener = menuClickListener;
		this.context = context;
		setCanceledOnTouchOutside(true);
		findViews();
		setListeners();
		getWindow().setLayout(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setWindowAnimations(android.R.style.Animation_InputMethod);
	}


	private void findViews() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.userinfo_change_logo_dialog, null);
		btnCamera = view.findViewById(R.id.userinfo_dialog_camera);
		btnLocal = view.findViewById(R.id.userinfo_dialog_local);
		setContentView(view);
	}

	private void setListeners() {
		btnCamera.setOnClickListener(this);
		btnLocal.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			// The menu key closes the dialog, and the event still goes on to the default key
			// handling.
			case KeyEvent.KEYCODE_MENU:
				dismiss();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		switch (v.getId()) {
			case R.id.userinfo_dialog_camera:
				dismiss();
				// Both listener calls happen without a null check, so the constructor's listener
				// argument must not be null.
				menuClickListener.openCamera();
				break;
			case R.id.userinfo_dialog_local:
				dismiss();
				menuClickListener.openLocal();
				break;
			default:
				break;
		}
	}

	public interface OnUserinfoMenuClickListener {
		public void openCamera();

		public void openLocal();

	}
}
