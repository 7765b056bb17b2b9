package com.norsavik.android.sfreader.dialog;

import com.brarovan.httpsdk.bean.EnterpriseInfo;

/**
 * Callback of LoginChooseEnterpriseDialog: ok with the enterprise the user picked, or cancel.
 */
public interface IDialogClickListener {

    void ok(EnterpriseInfo info);

    void cancel();
}
