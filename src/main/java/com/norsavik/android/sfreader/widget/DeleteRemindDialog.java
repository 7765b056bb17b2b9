/*
 * A confirmation dialog with a message and two text buttons. The constructor inflates the layout,
 * makes this dialog the click handler of both buttons, and sizes the window to 90% of the screen
 * width, centered. Callers set the texts through the setters and register a
 * DeleteRemindClickListener. Tapping confirm closes the dialog and then calls that listener;
 * tapping cancel only closes it.
 */
package com.norsavik.android.sfreader.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;

public class DeleteRemindDialog extends Dialog implements View.OnClickListener {

	/**
	 * Called only by the confirm button. onClick calls it without a null check, so
	 * setDeleteRemindClick must be called before that button can be tapped.
	 */
	DeleteRemindClickListener listener;
	private Context context;
	private TextView btnDelete;
	private TextView btnCancel;
	private TextView tv_message;

	/**
	 * Same effect as setOkBtnText: both relabel the confirm button, replacing the default label
	 * set in findViews.
	 */
	public void setDeleteText(String text) {
		this.btnDelete.setText(text);
	}

	public void setCancelText(String text) {
		this.btnCancel.setText(text);
	}

	public void setShowText(String text) {
		this.tv_message.setText(text);
	}

	public void setCancelBtnColor(){ //设置取消按钮的颜色
		btnCancel.setTextColor(context.getResources().getColor(R.color.material_blue_400));
	}

	// 暴露给外部方法的一个接口
	public void setDeleteRemindClick(DeleteRemindClickListener listener) {
		this.listener = listener;
	}

	/**
	 * findViews must run before setListeners, because setListeners uses the button fields that
	 * findViews assigns.
	 */
	public DeleteRemindDialog(Context context) {
		super(context, R.style.common_dialog);
		this.context = context;
		setCanceledOnTouchOutside(false);
		findViews();
		setListeners();

		Window dialogWindow = getWindow();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int width = dm.widthPixels;

		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取窗口的属性
		// For example, a 1080-pixel-wide screen gives a dialog width of (int)(1080 * 0.9) = 972
		// pixels.
		p.width = (int) (width * 0.9); // 这里设置dailog的宽度,我这里是设置为屏幕宽的 0.9

		dialogWindow.setAttributes(p); // 生效

		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setWindowAnimations(android.R.style.Animation_InputMethod); // dailog动画

	}

	private void setListeners() {
		btnDelete.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}

	private void findViews() {
		// The layout is inflated with a null parent, so the window attributes set in the
		// constructor decide the dialog's width, not the layout's root params.
		View view = LayoutInflater.from(context).inflate(R.layout.delete_remind_dialog, null);
		tv_message = (TextView) view.findViewById(R.id.tv_message);
		btnDelete = (TextView) view.findViewById(R.id.delete_remind_delete);
		btnDelete.setText("确定");
		btnCancel = (TextView) view.findViewById(R.id.delete_remind_cancel);
		setContentView(view);
	}

	public void setHintMessage(String message) {
		this.tv_message.setText(message);
	}
	
	public void setOkBtnText(String text){
		this.btnDelete.setText(text);
	}

	@Override
	public void onClick(View v) {
		// Any click closes the dialog first. The switch only decides whether the listener is also
		// notified.
		dismiss();
		switch (v.getId()) {
		case R.id.delete_remind_cancel:
			dismiss();
			break;
		case R.id.delete_remind_delete:
			dismiss();
			// The listener runs after dismissal, so it can open another dialog without this one
			// still on screen.
			listener.DeleteRemindClick();
			break;

		default:
			break;
		}
	}

	public interface DeleteRemindClickListener {
		public void DeleteRemindClick();
	}
	
}
