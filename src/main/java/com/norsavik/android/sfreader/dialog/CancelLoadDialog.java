/*
 * Confirmation dialog that asks whether to continue a download and hands both button taps to a
 * listener supplied by the caller. CommonDialog's constructor first sets up the common layout, and
 * this constructor then inflates its own layout and replaces the content. The buttons that are
 * shown are therefore wired to dialogListener rather than to CommonDialog's click handling.
 */
package com.norsavik.android.sfreader.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;

public class CancelLoadDialog extends CommonDialog {

    private Context context;
    protected View vCancel;
    protected View vDivider;
    protected TextView tvOk;
    protected TextView tvText;
    protected TextView vTitle;
    /**
     * Must be set through setPageListener before either button is tapped; the taps do not dismiss
     * the dialog by themselves.
     */
    private CustomAlertDialogClickListener dialogListener;

    public CancelLoadDialog(Context context) {
        super(context);
        this.context = context;
        setCanceledOnTouchOutside(true);
        findViews();
        setListeners();
    }

    private void findViews() {
        View view = LayoutInflater.from(context).inflate(R.layout.cancel_load_dialog, null);
        tvText = (TextView) view.findViewById(R.id.load_dialog_text);
        tvText.setText("继续下载？");
        tvOk = (TextView) view.findViewById(R.id.load_dialog_ok);
        vDivider = view.findViewById(R.id.load_dialog_divider);
        vCancel = view.findViewById(R.id.load_dialog_cancel);
        vTitle = (TextView) view.findViewById(R.id.load_dialog_title);
        setContentView(view);
    }

    private void setListeners() {
        tvOk.setOnClickListener(okListener);
        vCancel.setOnClickListener(cancelListener);
    }

    /**
     * Field initializers run after CommonDialog's constructor and before this constructor's body,
     * so both listeners exist when setListeners attaches them.
     */
    private View.OnClickListener okListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dialogListener.okListener(v);
        }
    };

    private View.OnClickListener cancelListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dialogListener.cancelListener(v);
        }
    };

    @Override
    protected void clickOk(View v) {
    }

    @Override
    protected void clickCancel(View v) {
        dismiss();
    }

    public void setPageListener(CustomAlertDialogClickListener dialogListener) {
        this.dialogListener = dialogListener;
    }

}
