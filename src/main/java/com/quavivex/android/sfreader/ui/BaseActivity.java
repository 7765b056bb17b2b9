/*
 * Builds every screen as a 48 dp title bar above a body frame. The frame stacks the subclass's
 * content, a loading overlay and a retry overlay. tryStartNetTack remembers the latest network
 * task and registers a single connectivity receiver. That receiver, and a tap on the retry
 * overlay, restart the task when it is stopped and needs restarting. The show and hide methods
 * switch between the two overlays, so they may only be called after onCreate has created them.
 * onDestroy unregisters the receiver and drops the task.
 */
package com.quavivex.android.sfreader.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;
import com.quavivex.android.os.INetAsyncTask;
import com.quavivex.android.sfreader.util.DensityUtil;
import com.quavivex.android.sfreader.util.QASNetStat;
import com.quavivex.android.sfreader.util.ToastUtil;
import com.quavivex.android.util.ApnUtil;

/**
 * 带标题栏的界面模板：标题栏（返回、标题）+ 子类的内容 + 加载中/加载失败重试的覆盖层。
 * 子类在newContentView中返回内容，需要联网加载时调用tryStartNetTack。
 */
public abstract class BaseActivity extends Activity {

	/**
	 * Created in createTitleBar during onCreate, and null before that.
	 */
	private TextView mTitleView;
	private View mLoadingView;
	private View mRetryView;
	/**
	 * The last task passed to tryStartNetTack. It is shared by the retry click and the
	 * connectivity receiver, and cleared in onDestroy.
	 */
	private INetAsyncTask mNetTask;
	/**
	 * Non-null only while registered, which keeps registration to a single receiver.
	 */
	private BroadcastReceiver mNetReceiver;

	/**
	 * 创建界面内容
	 */
	protected abstract View newContentView(Bundle savedInstanceState);

	/**
	 * 标题栏显示的标题，默认为空，可由子类覆盖或用setTitleContent设置
	 */
	protected String getContentTitle() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the window rejects the feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		// The title bar is created first, because mTitleView does not exist until then.
		root.addView(createTitleBar(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				DensityUtil.dip2px(this, 48)));

		FrameLayout body = new FrameLayout(this);
		// Read before newContentView runs, so a subclass's getContentTitle cannot depend on views
		// built there.
		mTitleView.setText(getContentTitle());
		View content = newContentView(savedInstanceState);
		if (content != null) {
			body.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		// Added after the content, so the frame draws the overlays on top of it.
		mLoadingView = createLoadingView();
		body.addView(mLoadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mRetryView = createRetryView();
		body.addView(mRetryView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Both overlays start hidden until a task is started.
		hideLoadAndRetryView();
		// Zero height with weight 1 lets the body fill whatever space the title bar leaves.
		root.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
	}

	private View createTitleBar() {
		FrameLayout bar = new FrameLayout(this);
		bar.setBackgroundColor(Color.rgb(0xf7, 0xf7, 0xf7));
		ImageButton back = new ImageButton(this);
		back.setImageResource(R.drawable.common_toolbar_back);
		back.setBackgroundColor(Color.TRANSPARENT);
		back.setContentDescription("返回");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		int size = DensityUtil.dip2px(this, 48);
		bar.addView(back, new FrameLayout.LayoutParams(size, size, Gravity.START | Gravity.CENTER_VERTICAL));
		mTitleView = new TextView(this);
		mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		mTitleView.setTextColor(Color.rgb(0x33, 0x33, 0x33));
		mTitleView.setSingleLine(true);
		bar.addView(mTitleView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		return bar;
	}

	private View createLoadingView() {
		FrameLayout layout = new FrameLayout(this);
		layout.setBackgroundColor(Color.WHITE);
		// A clickable overlay absorbs touches, so content underneath cannot be used while loading.
		layout.setClickable(true);
		layout.addView(new ProgressBar(this), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		return layout;
	}

	private View createRetryView() {
		TextView retry = new TextView(this);
		retry.setBackgroundColor(Color.WHITE);
		retry.setGravity(Gravity.CENTER);
		retry.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		retry.setTextColor(Color.GRAY);
		retry.setText("加载失败，点击重试");
		retry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retries with the last remembered task, and does nothing if no task has been set.
				tryStartNetTack(mNetTask);
			}
		});
		return retry;
	}

	/**
	 * 设置标题栏的标题
	 */
	public void setTitleContent(String title) {
		if (mTitleView != null) {
			mTitleView.setText(title);
		}
	}

	/**
	 * 启动联网任务：任务需要（重新）加载且当前未在加载时启动并显示加载中；没有网络时显示重试。
	 * 之后网络恢复时会自动再试一次。
	 */
	protected void tryStartNetTack(INetAsyncTask task) {
		if (task == null) {
			return;
		}
		// Kept even when the task does not start, so a later tap or network change can start it.
		mNetTask = task;
		registerNetReceiver();
		// Returns early when the task does not need restarting or is still running. Starting only
		// from a stopped state avoids running the same task twice.
		if (!task.isNeedReStart() || !task.isStop()) {
			return;
		}
		// With no network the retry overlay is shown, and the receiver below starts the task once
		// connectivity returns.
		if (!ApnUtil.isNetAvailable(this)) {
			showRetryView();
			ToastUtil.showToast(this, "网络不可用，请检查网络设置");
			return;
		}
		showLoadingView();
		task.start();
	}

	private void registerNetReceiver() {
		if (mNetReceiver != null) {
			return;
		}
		mNetReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				INetAsyncTask task = mNetTask;
				// Applies the same conditions as tryStartNetTack, so repeated connectivity
				// broadcasts cannot start a task that is already running.
				if (task != null && ApnUtil.isNetAvailable(context) && task.isNeedReStart() && task.isStop()) {
					showLoadingView();
					task.start();
				}
			}
		};
		registerReceiver(mNetReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/**
	 * Both overlays are created in onCreate, so calling this earlier would throw.
	 */
	protected void showLoadingView() {
		mRetryView.setVisibility(View.GONE);
		mLoadingView.setVisibility(View.VISIBLE);
	}

	/**
	 * 加载失败：显示点击重试
	 */
	protected void showRetryView() {
		mLoadingView.setVisibility(View.GONE);
		mRetryView.setVisibility(View.VISIBLE);
	}

	/**
	 * 加载完成：隐藏加载中和重试
	 */
	protected void hideLoadAndRetryView() {
		mLoadingView.setVisibility(View.GONE);
		mRetryView.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page statistics are reported on resume, and on pause with this screen's simple class
		// name.
		QASNetStat.getInstance().onResumePage();
	}

	@Override
	protected void onPause() {
		super.onPause();
		QASNetStat.getInstance().onPausePage(getClass().getSimpleName());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mNetReceiver != null) {
			// Unregistered here to match the registration in tryStartNetTack. Clearing the field
			// lets a later registration happen cleanly.
			unregisterReceiver(mNetReceiver);
			mNetReceiver = null;
		}
		// Dropped so that nothing keeps a reference to the task after the screen is destroyed.
		mNetTask = null;
	}
}
