/*
 * Shows a small centered dialog with one text and one confirm button for a QyCardNoLoginActivity.
 * The two-argument constructor stores the activity and text, builds the view, wires the button and
 * then sizes the window. Pressing the button posts empty message 4206 to the activity's UI handler
 * and closes the dialog.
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
import com.norsavik.android.sfreader.activity.QyCardNoLoginActivity;

public class QyCardActivateDialog extends Dialog implements  View.OnClickListener {

	private QyCardNoLoginActivity baActivity;
	private Button btnEnsure;
	private TextView tvContent;
	private String content;

	public QyCardActivateDialog(BaseBusinessActivity activity) {
		super(activity);
	}

	public QyCardActivateDialog(QyCardNoLoginActivity activity,String str) {
		super(activity, R.style.common_dialog);
		baActivity = activity;
		content = str;
		// findViews copies content into the TextView, so content must be assigned first, and
		// setOnClick needs the btnEnsure that findViews assigns.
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
			// The message goes out before dismiss, and the owning activity's handler decides what
			// happens next.
			baActivity.getUIHandler().sendEmptyMessage(4206);
			dismiss();
			break;

		default:
			break;
		}
	}
}
