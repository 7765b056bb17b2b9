package com.norsavik.android.sfreader.dialog;

/**
 * Callback of a plain confirm/cancel dialog such as ServiceTimeOutDialog.
 */
public interface IDialogCommonClickListener {

    void ok();

    void cancel();
}
