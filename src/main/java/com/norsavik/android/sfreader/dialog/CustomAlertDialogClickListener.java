package com.norsavik.android.sfreader.dialog;

import android.view.View;

/**
 * Callback of a two-button dialog (CancelLoadDialog): each method gets the button that was tapped.
 */
public interface CustomAlertDialogClickListener {

    void okListener(View v);

    void cancelListener(View v);
}
