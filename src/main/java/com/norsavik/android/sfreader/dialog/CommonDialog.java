/*
 * Base for two-button dialogs. The constructor inflates the common layout and keeps its title,
 * text, OK and cancel views for subclasses. It routes taps on OK and cancel to clickOk and
 * clickCancel, which dismiss by default and can be overridden.
 */
package com.norsavik.android.sfreader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;

public abstract class CommonDialog extends Dialog {
    private Context context;
    protected View vCancel;
    protected View vDivider;
    protected TextView tvOk;
    protected TextView tvTitle;
    protected TextView tvText;

    public CommonDialog(Context context) {
        // findViews and setListeners are private, so subclasses cannot change this setup, and both
        // run before any subclass field initializer.
        super(context, R.style.common_dialog);
        this.context = context;
        setCanceledOnTouchOutside(true);
        findViews();
        setListeners();
    }

    private void findViews() {
        View view = LayoutInflater.from(context).inflate(R.layout.common_dialog, null);
        tvTitle = (TextView) view.findViewById(R.id.common_dialog_title);
        tvText = (TextView) view.findViewById(R.id.common_dialog_text);
        tvOk = (TextView) view.findViewById(R.id.common_dialog_ok);
        vDivider = view.findViewById(R.id.common_dialog_divider);
        vCancel = view.findViewById(R.id.common_dialog_cancel);

        setContentView(view);
    }

    private void setListeners() {
        ClickListener listener = new ClickListener();
        tvOk.setOnClickListener(listener);
        vCancel.setOnClickListener(listener);
    }

    /**
     * One listener serves both buttons and chooses the hook by view id; any other id is ignored.
     */
    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.common_dialog_ok:
                    clickOk(v);
                    break;
                case R.id.common_dialog_cancel:
                    clickCancel(v);
                    break;
                default:
                    break;
            }
        }
    }

    protected void clickOk(View v) {
        dismiss();
    }

    protected void clickCancel(View v) {
        dismiss();
    }
}
