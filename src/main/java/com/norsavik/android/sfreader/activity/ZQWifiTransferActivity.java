/*
 * Runs a local web service so a computer on the same Wi-Fi network can upload books, and mirrors
 * its progress on screen. onCreate builds the layout, checks that Wi-Fi is enabled and connected,
 * and only then starts an anonymous WebServiceModule subclass whose callbacks drive a three-state
 * panel through onHttpStatusChange. Each file added inside the upload directory is put on the
 * bookshelf, and each deleted one is removed from the book store and the shelf. Callbacks share
 * the success and failure counts, the current file's progress and the last completed file name.
 * onDestroy stops the module and nulls the field, which the callbacks test before touching views.
 */
package com.norsavik.android.sfreader.activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norsavik.android.sfreader.BaseBusinessActivity;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.main.ZQUtils;
import com.quavivex.android.sfreader.util.DialogUtil;
import com.quavivex.android.transfer.WebServiceModule;
import com.quavivex.android.transfer.util.Constants;
import com.quavivex.android.transfer.util.SaverUtil;
import com.pelrotra.sfreader.shelf.ShelfManager;

import java.io.File;
import java.io.IOException;

import logic.action.AddOneBookShelfBooksAction;
import logic.action.AddViewPointAction;
import logic.action.RemoveBookAction;

public class ZQWifiTransferActivity extends BaseBusinessActivity {

	/**
	 * Root of uploads on external storage; onCreate points Constants.UPLOAD_DIR at its "sync/"
	 * subfolder.
	 */
	private static final String UPLOAD_DIR = Environment.getExternalStorageDirectory().toString() + "/zqsw/upload/";

	private WebServiceModule mWebServiceModule;
    
	// for wifi ssid
	private WifiManager mWifi;
	private TextView mTxtWifiSsid;
	
	private ProgressBar mPercentView;
	private TextView mIpView;
	private View mConnectContainerView;
	private TextView mTransferDesView;
	private TextView mTransferResultView;
	
	private View mTransferContainerView;
	private View mReadyContainerView;
	private View mUploadingContainerView;
	
	private AddOneBookShelfBooksAction<BaseBusinessActivity> addBookShelfBooksAction;
	private RemoveBookAction<BaseBusinessActivity> removeBookAction;

	/**
	 * Status codes for onHttpStatusChange; currentStatus starts at -1 so the first call always
	 * applies.
	 */
	private final int INVALID = 1;
	private final int CONNECTED = 2;
	private final int UPLOADING = 3;

	private int mSuccessCount = 0, mFailCount = 0, currentStatus = -1;
	/**
	 * Highest percent shown for the file in progress; reset to -1 when a file finishes or fails so
	 * the next file starts from zero.
	 */
	private int recordProgress = -1;// 记录当前传输文件的百分比
	
	/**
	 * Set by the first progress callback and cleared only when the service stops; while set, a
	 * connect callback does not switch back to the ready panel.
	 */
	private boolean isTransfering = false;
	/**
	 * Name of the last completed file; progress callbacks carrying that name are ignored so the
	 * bar stays at 100.
	 */
	private String recordAddFileName = null;// 记录当前传输成功的 文件名
	
	private Handler mH = new Handler();
	
	/**
	 * Repeating the current status does nothing. INVALID also resets both counters and shows the
	 * connect panel; CONNECTED and UPLOADING show the transfer panel with its ready or uploading
	 * subpanel.
	 */
	private void onHttpStatusChange(int status) {
		if (currentStatus != status) {
			switch (status) {
			case INVALID:
				mSuccessCount = 0;
				mFailCount = 0;
				mConnectContainerView.setVisibility(View.VISIBLE);
				mTransferContainerView.setVisibility(View.GONE);
				break;
			case CONNECTED:
				mConnectContainerView.setVisibility(View.GONE);
				mTransferContainerView.setVisibility(View.VISIBLE);
				mReadyContainerView.setVisibility(View.VISIBLE);
				mUploadingContainerView.setVisibility(View.GONE);
				break;
			case UPLOADING:
				mConnectContainerView.setVisibility(View.GONE);
				mTransferContainerView.setVisibility(View.VISIBLE);
				mReadyContainerView.setVisibility(View.GONE);
				mUploadingContainerView.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			currentStatus = status;
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Intent intent = getIntent();
		if (intent == null) {
			finish();
			return;
		}
		setContentView(R.layout.wifi_transfer);
		ZQUtils.buildToolBar(this, getString(R.string.import_from_computer));
		// Set before the module is created, because the add and delete callbacks build file paths
		// from this shared value.
		Constants.UPLOAD_DIR = UPLOAD_DIR + "sync/";
		SaverUtil.getSingleton(this).setExtraKey("");
		mConnectContainerView = findViewById(R.id.tranfer_bottom_connect);
		mTransferContainerView = findViewById(R.id.tranfer_bottom_ready);
		mReadyContainerView = findViewById(R.id.tranfer_bottom_ready_pre);
		mUploadingContainerView = findViewById(R.id.tranfer_bottom_ready_run);
		// for wifi ssid
		mTxtWifiSsid = (TextView) findViewById(R.id.wifi_tv_a_wifi);

		mPercentView = (ProgressBar) findViewById(R.id.transfer_progress);
		mIpView = (TextView) findViewById(R.id.transfer_ipport);
		
		String coning = getString(R.string.import_connecting);
		// Padded placeholder shown until onServiceStarted replaces it with the service address.
		mIpView.setText("       "+coning+"       ");

		mTransferDesView = (TextView) findViewById(R.id.transfer_desc);
		mTransferResultView = (TextView) findViewById(R.id.transfer_res);

		onHttpStatusChange(INVALID);
		mWebServiceModule = new WebServiceModule(this) {

			@Override
			protected void onComputerConnected() {
				if (!isTransfering && (mWebServiceModule != null))
					onHttpStatusChange(CONNECTED);
			}

			@Override
			protected void onServiceStarted(String ip) {
				if (mWebServiceModule != null) {
					onHttpStatusChange(INVALID);
					mIpView.setText(ip);
				}
			}

			@Override
			protected void onServiceStopped() {
				if (mWebServiceModule != null) {
					onHttpStatusChange(INVALID);
					String coning = getString(R.string.import_connecting);
					mIpView.setText("       "+coning+"       ");
					isTransfering =false;
				}
			}

			@Override
			protected void onFileUpload(final String fileName, final int percent) {
				isTransfering = true;
				if (mWebServiceModule != null) {
					onHttpStatusChange(UPLOADING);
					// Example: progress 30 then 25 for the same file shows only 30; after "a.txt"
					// completes, a late callback for "a.txt" is dropped.
					if (!TextUtils.isEmpty(fileName) && percent >= 0){
						if(percent > recordProgress){
							if(recordAddFileName == null || !recordAddFileName.equals(fileName)){
								recordProgress = percent;
								mTransferDesView.setText(getResources().getString(R.string.transfer_ing, fileName));
								mPercentView.setProgress(percent);
							}
						}
					}
				}
			}

			@Override
			public void onFileAdded(String fileName) {
				// The shelf import below runs even after onDestroy has nulled the module; only the
				// on-screen updates are guarded.
				AddViewPointAction.start("contentShelfWifiTransfer");
				recordAddFileName = fileName;
				recordProgress = -1;
				if (mWebServiceModule != null) {
					mSuccessCount++;
					mPercentView.setProgress(100);
					mTransferDesView.setText(getResources().getString(R.string.transfer_end, fileName));
					// The total shown is successes plus failures, with failures as the second
					// argument.
					mTransferResultView.setText(getResources().getString(R.string.transfer_res, mSuccessCount + mFailCount, mFailCount));
				}
				File f = new File(Constants.UPLOAD_DIR + fileName);
				// Only files whose resolved path lies inside the upload directory are imported.
				if (isInUploadDir(f)) {
					addBookShelfBooksAction.start(f, ZQWifiTransferActivity.this);
				}
			}

			@Override
			public void onFileDeleted(String fileName) {
				recordAddFileName = null;
			    Toast.makeText(ZQWifiTransferActivity.this.getApplicationContext(), "删除文件 " + fileName, Toast.LENGTH_LONG).show();
			    if (isInUploadDir(new File(Constants.UPLOAD_DIR + fileName))) {
			        Bundle bundle = new Bundle();
			        // The book id used for removal is the full file path.
			        bundle.putString("bookid", Constants.UPLOAD_DIR + fileName);
			        removeBookAction.start(bundle);
			        ShelfManager.getInstance().removeFromShelf(Constants.UPLOAD_DIR + fileName, 0, false);
			    }
			}

			@Override
			protected void onFileUploadError(String fileName, String error) {
				recordProgress = -1;
				recordAddFileName = null;
				if (mWebServiceModule != null) {
					mFailCount++;
					mPercentView.setProgress(0);
					mTransferDesView.setText(getResources().getString(R.string.transfer_error, fileName));
					mTransferResultView.setText(getResources().getString(R.string.transfer_res, mSuccessCount + mFailCount, mFailCount));
				}
			}

		};
		mWifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

		// Each check shows a dialog offering Wi-Fi settings or closing the screen; the service
		// starts only if both checks pass, and both dialogs can appear when Wi-Fi is off.
		boolean isCanEstablishWifiServer = true;
		if (!mWifi.isWifiEnabled()) {
			isCanEstablishWifiServer = false;
			DialogUtil.showAlertDialog(this, getString(R.string.alert_dialog_common_title), getString(R.string.import_no_wifi_tip), R.string.wifi_settings,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openWifiSettings();
						}
					}, R.string.btn_text_i_see, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
		}

		WifiInfo wifiInfo = mWifi.getConnectionInfo();
		if (wifiInfo == null || TextUtils.isEmpty(wifiInfo.getSSID())) {
			isCanEstablishWifiServer = false;
			DialogUtil.showAlertDialog(this, getString(R.string.alert_dialog_common_title), getString(R.string.import_no_wifi_connection_tip),
					R.string.wifi_settings, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openWifiSettings();
						}
					}, R.string.btn_text_i_see, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
		}

		if (isCanEstablishWifiServer) {
			mWebServiceModule.onCreate(icicle);
			mTxtWifiSsid.setText("此时的WIFI:" + wifiInfo.getSSID());
		}
		
        // These actions are created after the module is started.
        addBookShelfBooksAction = new AddOneBookShelfBooksAction<BaseBusinessActivity>(this);
        removeBookAction = new RemoveBookAction<BaseBusinessActivity>(ZQUtils.getMainActivity(), mH);
	}

	/**
	 * Canonical paths resolve ".." and links; appending the separator keeps a sibling such as
	 * ".../syncX" from matching. Example: a name "../x.txt" resolves outside the sync folder and
	 * returns false. An IOException also returns false.
	 */
	private static boolean isInUploadDir(File f) {
		try {
			String base = new File(Constants.UPLOAD_DIR).getCanonicalPath();
			return f.getCanonicalPath().startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * API levels above 10 open general settings, older ones the wireless settings; either way this
	 * screen closes.
	 */
	private void openWifiSettings() {
		int currentapiVersion = Build.VERSION.SDK_INT;
		if (currentapiVersion > 10) {
			startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
		} else {
			startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		// Nulling the field after stopping makes any later callback skip its view updates.
		mWebServiceModule.onDestroy();
		mWebServiceModule = null;
		super.onDestroy();
	}
}
