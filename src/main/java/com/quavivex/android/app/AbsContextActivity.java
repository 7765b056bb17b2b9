/*
 * Base activity that reports page visits to QASNetStat: resume and pause calls bracket each visit,
 * and the concrete class's simple name is given at pause.
 */
package com.quavivex.android.app;

import android.app.Activity;

import com.quavivex.android.sfreader.util.QASNetStat;

/**
 * 阅读器中以对话框样式显示的界面的基类：与其他界面一样计入页面访问统计。
 */
public abstract class AbsContextActivity extends Activity {

	@Override
	protected void onResume() {
		super.onResume();
		QASNetStat.getInstance().onResumePage();
	}

	@Override
	protected void onPause() {
		super.onPause();
		QASNetStat.getInstance().onPausePage(getClass().getSimpleName());
	}
}
