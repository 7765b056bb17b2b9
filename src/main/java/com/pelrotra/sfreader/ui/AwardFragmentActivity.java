/*
 * Reward-centre screen: newContentView titles it from R.string.reward_center and inflates
 * activity_award as the body.
 */
package com.pelrotra.sfreader.ui;

import android.os.Bundle;
import android.view.View;

import com.norsavik.android.sfreader.R;
import com.quavivex.android.sfreader.ui.BaseActivity;

public class AwardFragmentActivity extends BaseActivity{
	@Override
	protected View newContentView(Bundle savedInstanceState) {
		setTitleContent(getString(R.string.reward_center));
		return View.inflate(this, R.layout.activity_award, null);
	}
}
