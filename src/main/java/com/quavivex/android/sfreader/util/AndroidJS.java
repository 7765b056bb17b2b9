/*
 * Exposes methods a WebView page can call to share text, open links, download images into DCIM,
 * start searches and open detail screens, all acting on the Activity given at construction. Calls
 * that touch the UI are posted to the main thread: through the main-looper Handler for search, or
 * through Activity.runOnUiThread for bookInfo. On API 9 and above, image downloads go through
 * DownloadManager. Each enqueued id is mapped to its target path, and one lazily registered
 * receiver looks the id up on completion to show a success dialog. release() unregisters that
 * receiver and clears the id map, so it belongs at the end of the page's life.
 */
package com.quavivex.android.sfreader.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import com.norsavik.android.sfreader.R;
import com.quavivex.android.sfreader.ui.BookInfoActivity;
import com.quavivex.android.util.DownLoadAndInstallUtil;
import com.quavivex.android.util.LogUtil;
import com.quavivex.android.util.PkgManagerUtil;

import java.io.File;
import java.util.HashMap;

public class AndroidJS implements IProguardFilter{

	private static final String TAG = "AndroidJS";
	
	private Activity mActivity;
	private Handler mHandler;
	private WebView mWebView;
	
	private OnSearchListener mOnSearchListener;
	
	public interface OnSearchListener{
		public void onSearch(String text ,int refType);
	}
	
	public AndroidJS(Activity context , WebView webView){
		mWebView = webView;
		// Bound to the main looper so that search callbacks reach the listener on the UI thread,
		// even though page calls arrive on another thread.
		mHandler = new Handler(Looper.getMainLooper());
		mActivity = context;
	}
	
	/**
	 * 在网页显示分享到的微博列表
	 * ！！！注意:APP与网页交互提供此方法
	 * @param content 微博内容
	 */
	public void shareMicroblog(final String content){
		LogUtil.v(TAG, "shareMicroblog content: " + content);
		
		// Null or empty content shows no dialog.
		if(!TextUtils.isEmpty(content)){
			CommonUtil.showShareOrRecommendDialog(mActivity, content, mActivity.getString(R.string.btn_text_share) ,false);
		}
	}
	
	/**
	 * Set only by the pre-API-9 download callbacks, between onStart and onEnd; while it is true,
	 * further image requests return early.
	 */
	private boolean isDownloadImageStarting = false;
	/**
	 * 判断应用 com.anysoft.tyyd 是否已安装
	 */
	public boolean YS_hideIMG(){
		return PkgManagerUtil.isAppInstall(mActivity, "com.anysoft.tyyd");
	}
	
	/**
	 * 用系统浏览器打开下载地址
	 */
	public void YS_download(final String url){
		LogUtil.v(TAG, "YS_download");
		// While ClientInfoUtil.isSamSungAppOpen is true, the call does nothing.
		if(!ClientInfoUtil.isSamSungAppOpen){
			Uri uri = Uri.parse(url); 
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);    
			mActivity.startActivity(intent);
		}
	}
	/**
	 * 通用下载接口：type为2时用浏览器打开下载地址，type为1时下载图片到DCIM目录
	 */
	public void ZX_Common_Download(final String url,final String title,final int type){
		if(!ClientInfoUtil.isSamSungAppOpen){
			LogUtil.e(TAG, "ZX_Common_Download");
			// Type 2 hands the URL to whatever app handles ACTION_VIEW; types other than 1 or 2
			// are ignored.
			if(type==2){//下载安装APK
				Uri uri = Uri.parse(url); 
				Intent it = new Intent(Intent.ACTION_VIEW, uri);    
				mActivity.startActivity(it);
			}else if(type==1){//下载图片
				// Images are saved only when external storage is mounted; otherwise the request is
				// dropped without notice.
				boolean isHasMemory = Environment.getExternalStorageState().equals(   
						Environment.MEDIA_MOUNTED);  
				if(isHasMemory){
					if(isDownloadImageStarting)return;
					
					if(Build.VERSION.SDK_INT >= 9){//2.3以上版本，使用系统下载
						// Reduces the derived name to its last path segment so the file lands
						// directly in DCIM; for example, a/b/cover.jpg becomes cover.jpg, and a
						// name that reduces to empty, "." or ".." aborts the download.
						String imgPath = toFileName(DownLoadAndInstallUtil.getDownloadFileName(url, title));
						if(imgPath == null)return;
						// The absolute DCIM path is kept only to report the saved file's location
						// in the completion dialog; the request itself uses
						// setDestinationInExternalPublicDir.
						String downloadPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();

						DownloadManager dm=(DownloadManager)mActivity.getSystemService(Context.DOWNLOAD_SERVICE);
						DownloadManager.Request oRequest=new DownloadManager.Request(Uri.parse(url));
						oRequest.setTitle(mActivity.getString(R.string.image_downloading_tip));
						oRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DCIM, "/" + imgPath);
						long id = dm.enqueue(oRequest);
						// Maps the enqueue id to the final path so the receiver can tell this
						// bridge's downloads apart from other completions the system broadcasts.
						mDownloadCompletePath.put(id, new DownloadInfo(downloadPath+"/"+imgPath, title));
						
						//当系统通知下载完成后，显示下载完成提示框
						if(mDownloadCompleteReceiver == null){
							mDownloadCompleteReceiver = new BroadcastReceiver() {
								
								@Override
								public void onReceive(Context context, Intent intent) {
									// -1 is the fallback when the broadcast carries no id, so such
									// intents are ignored.
									long extraDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
									if(extraDownloadId != -1){
										DownloadInfo info = mDownloadCompletePath.get(extraDownloadId);
										if(info != null){
											// No dialog is shown once the activity is finishing.
											if(!mActivity.isFinishing()){
												// The previous dialog is kept so the new one is
												// shown first and the old one dismissed afterwards,
												// leaving a single completion dialog when several
												// downloads finish.
												Dialog dialog = mDownloadCompleteTipDialog;
												mDownloadCompleteTipDialog = DownLoadAndInstallUtil.createDownlaodSuccessedDialog(mActivity, info.path , null);
												mDownloadCompleteTipDialog.show();
												if(dialog != null && dialog.isShowing()){
													dialog.dismiss();
												}
											}
										}
									}
								}
							};
							mActivity.registerReceiver(mDownloadCompleteReceiver, 
									new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
						}
					}else{//2.3以下版本，使用旧的下载机制
						// Devices below API 9 download through DownLoadAndInstallUtil into the
						// DCIM directory, with a non-cancelable wait dialog.
						File file = FileUtil.getExternalStorageDcimDirectory();
						DownLoadAndInstallUtil.downloadImage(mActivity, url, title, file.toString(), new DownLoadAndInstallUtil.DownloadImageCallBack() {
							private Dialog dialog;
							
							@Override
							public void onStart() {
								isDownloadImageStarting = true;
							}
							
							@Override
							public void onPreLoadImage() {
								dialog = CommonUtil.getWaittingDialog(mActivity);
								dialog.setCancelable(false);
								dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
									
									@Override
									public void onDismiss(DialogInterface dialogInterface) {
										// Clearing the reference lets onPostLoadImage tell that
										// the dialog is already gone.
										dialog = null;
									}
								});
								dialog.show();
							}
							
							@Override
							public boolean onPostLoadImage() {
								// Returns true when there is nothing to dismiss, because the
								// activity is finishing or the wait dialog is gone; returns false
								// after dismissing it here.
								if(mActivity.isFinishing() || dialog == null || !dialog.isShowing()){
									return true;
								}
								dialog.dismiss();
								return false;
							}
							
							@Override
							public void onEnd() {
								isDownloadImageStarting = false;
							}
						});
					}
				}
			}
		}
	}
	
	/**
	 * 供网页调用进行搜索，在主线程中回调搜索监听
	 * @param searchWord 搜索内容
	 * @param searchType 搜索类型
	 */
	public void search(final String searchWord , final int searchType){
		// Posted through mHandler so the listener runs on the main thread; a null word or an unset
		// listener makes the posted runnable a no-op.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(searchWord != null && mOnSearchListener != null){
					mOnSearchListener.onSearch(searchWord , searchType);
				}
			}
		});
	}
	
	/**
	 * 跳转至详情页面
	 * @param type   [1:图书;   2:电台]
	 * @param contentId
	 * @param contentName
	 */
	public void bookInfo(final String contentId, final String contentName, final String type) {
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// The type arrives as a string; any value other than "1" or "2" opens nothing.
				if ("1".equals(type)) {
					BookInfoActivity.openBookInfoActivity(mActivity, contentId, contentName);
				} else if ("2".equals(type)) {
					BookInfoActivity.openVoiceInfoActivity(mActivity, contentId, contentName);
				}				
			}
		});
	}
	
	public void setOnSearchListener(OnSearchListener l){
		mOnSearchListener = l;
	}
	
	
	private class DownloadInfo{
		private String path;
		private String title;
		private DownloadInfo(String path, String title) {
			this.path = path;
			this.title = title;
		}
	}
	private Dialog mDownloadCompleteTipDialog;
	/**
	 * Entries are added for each enqueued download and removed only by release(), so ids stay
	 * resolvable until then.
	 */
	private HashMap<Long , DownloadInfo> mDownloadCompletePath = new HashMap<Long , DownloadInfo>();
	private BroadcastReceiver mDownloadCompleteReceiver;
	
	
	
	private void runOnUiThread(Runnable r){
		if(r != null){
			// Null runnables are dropped rather than posted.
			mHandler.post(r);
		}
	}
	
	private static String toFileName(String name){
		// Keeps only the final path segment; null input yields null.
		String fileName = name == null ? null : new File(name).getName();
		if(TextUtils.isEmpty(fileName) || ".".equals(fileName) || "..".equals(fileName)){
			return null;
		}
		return fileName;
	}
	
	public void release(){
		if(mDownloadCompleteReceiver != null){
			// Needed because the receiver was registered on the activity; if no DownloadManager
			// download ever ran, the field is still null and this is skipped.
			mActivity.unregisterReceiver(mDownloadCompleteReceiver);
		}
		mDownloadCompletePath.clear();
	}
	
}
