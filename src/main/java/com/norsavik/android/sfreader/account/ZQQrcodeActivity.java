/*
 * Screen that only inflates zq_account_popwin_layout and sets the toolbar title from
 * zq_account_qr_code; it has no state or handlers.
 */
package com.norsavik.android.sfreader.account;

import android.os.Bundle;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.ToolBarActivity;

public class ZQQrcodeActivity extends ToolBarActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zq_account_popwin_layout);

        initToolBar(R.string.zq_account_qr_code);
    }

}
