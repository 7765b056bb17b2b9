/*
 * Two-button dialog that reports "activate" or "cancel" to an IDialogCommonClickListener and then
 * dismisses itself. The view is built in onCreate, which Dialog runs the first time it is shown.
 * The text comes from content at that moment, so setContent must be called before the first show.
 * Later calls change the field but not the TextView.
 */
package com.norsavik.android.sfreader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;

public class ServiceTimeOutDialog extends Dialog implements  View.OnClickListener {

	private Context mContext;
	private Button btnActivate;
	private Button btnCancel;
	private TextView tvContent;
	private String content;
	
	public void setContent(String content) {
		this.content = content;
	}
	public String getContent() {
		return content;
	}
	/**
	 * Used without a null check in both click paths, so it must be non-null.
	 */
	private IDialogCommonClickListener listener;
	public ServiceTimeOutDialog(Context context, IDialogCommonClickListener listener) {
		super(context, R.style.common_dialog);
		mContext = context;
		this.listener = listener;
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Width matches the parent, unlike the wrap-content card dialogs.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.CENTER_VERTICAL);
		// findViews must run before setOnClick because it assigns the two buttons.
		findViews();
		setOnClick();
	}
	private void setOnClick() {
		btnCancel.setOnClickListener(this);
		btnActivate.setOnClickListener(this);
	}

	private void findViews() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.service_time_out_dialog, null);
		btnActivate = (Button) view.findViewById(R.id.service_time_out_dialog_activate_btn);
		btnCancel = (Button) view.findViewById(R.id.service_time_out_dialog_cancel_btn);
		tvContent = (TextView) view.findViewById(R.id.service_time_out_dialog_tv);
		tvContent.setText(content);
		setContentView(view);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.service_time_out_dialog_cancel_btn:
				clickCancel(v);
			break;
			
		case R.id.service_time_out_dialog_activate_btn:
				cliclckActivate(v);
				break;

		default:
			break;
		}
	}
	
	/**
	 * Protected so a subclass can change cancel handling; the listener is notified before the
	 * dialog is dismissed.
	 */
	protected void clickCancel(View v) {
		listener.cancel();
		
		dismiss();
	}
	
	private void cliclckActivate(View v) {
		// ok() runs before dismiss, so the listener sees the dialog still open.
		listener.ok();
		dismiss();
	}
}
