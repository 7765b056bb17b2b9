/*
 * Same one-button dialog as the no-login variant, but tied to a QyCardLoginedActivity and posting
 * empty message 4207 instead. It inflates the same layout and view ids. The two-argument
 * constructor must run in this order: store the text, inflate and fill the view, attach the click
 * listener, then size and center the window.
 */
package com.norsavik.android.sfreader.dialog;

import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.norsavik.android.sfreader.BaseBusinessActivity;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.activity.QyCardLoginedActivity;

public class QyCardActivateLoginedDialog extends Dialog implements  View.OnClickListener {

	private QyCardLoginedActivity baActivity;
	private Button btnEnsure;
	private TextView tvContent;
	private String content;

	public QyCardActivateLoginedDialog(BaseBusinessActivity activity) {
		super(activity);
	}

	public QyCardActivateLoginedDialog(QyCardLoginedActivity activity,String str) {
		super(activity, R.style.common_dialog);
		baActivity = activity;
		content = str;
		// content has to be set before this call because findViews pushes it into tvContent right
		// away.
		findViews();
		setOnClick();
		getWindow().setLayout(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.CENTER_VERTICAL);
	}

	private void setOnClick() {
		btnEnsure.setOnClickListener(this);
	}

	private void findViews() {
		View view = LayoutInflater.from(baActivity).inflate(R.layout.qycard_activate_dialog, null);
		btnEnsure = (Button) view.findViewById(R.id.qycard_activate_dialog_btn);
		tvContent = (TextView) view.findViewById(R.id.qycard_activate_dialog_tv);
		tvContent.setText(content);
		setContentView(view);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.qycard_activate_dialog_btn:
			// Only the owning activity's UI handler reacts to 4207; the dialog itself just closes
			// afterwards.
			baActivity.getUIHandler().sendEmptyMessage(4207);
			dismiss();
			break;

		default:
			break;
		}
	}
}
