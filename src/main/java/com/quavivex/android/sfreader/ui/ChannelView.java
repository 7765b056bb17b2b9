/*
 * Panel that keeps a selected channel ID, which starts as VOICE_ID, along with channel infos and
 * per-channel tab hosts keyed by that ID. A channel switch runs in two steps through
 * performChannelChange. First the outgoing channel's tab host has its setting view dismissed, is
 * destroyed and detached, and its map slot is cleared. Then the incoming channel's ID becomes the
 * selection. onDestroy cancels any background thread and destroys the selected tab host, and
 * isStop reports idle only when both loading flags are clear.
 */
package com.quavivex.android.sfreader.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.norsavik.android.sfreader.R;
import com.quavivex.android.os.INetAsyncTask;
import com.quavivex.android.os.ITerminableThread;
import com.quavivex.android.sfreader.data.EntranceCatalogInfo;
import com.quavivex.android.sfreader.data.EntranceChannelInfo;
import com.quavivex.android.sfreader.util.PreferencesUtil;
import com.quavivex.android.sfreader.widgets.ChannelSlidableTabHost;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class ChannelView extends BaseNetPanelView implements INetAsyncTask {

	private static final String VOICE_CHANNEL_ID = "VOICE_ID";
	
	/**资讯频道ID*/
	public static final String INFORMATION_CHANNEL_ID = "INFORMATION_ID";

	private LinkedHashMap<String, EntranceChannelInfo> mChannels;

	private String mSelectedChannelID;

	private Activity mContext;
	
	private View mSettingView;
	
	private View mDropDownView;

	public OnNavigationListener mNavigationListener;

	private HashMap<String, ChannelSlidableTabHost> mTabHosts;

	private ITerminableThread mTerminableThread;
	
	private boolean isLoading = false;
	
	private boolean isConnectLoading = false;
	
	/**空页面*/
	private View mEmptyView;
	
	private ChannelSlidableTabHost.ActionClickListener mActionClickListener = new ChannelSlidableTabHost.ActionClickListener() {
		
		@Override
		public void onActionClick(View v) {
		}
	};
	
	public ChannelView(Activity context) {
		super(context);
		mContext = context;
	}
	
	@Override
	public void onReLoad() {
		super.onReLoad();
		setTitle();
	}

	private void setTitle() {
		setLeftButtonEnabled(true);
		setRightButtonEnabled(true);
		setMiddleRightButtonEnabled(true);
		
		//搜索
		setMiddleRightButton(null, R.drawable.search_icon, 0);
		//侧边栏
		setLeftButtonEnabled(true);
		setLeftButton(null, R.drawable.btn_cebianlan, 0);
	}

	public void onCreate() {
		setTitle();
		mSelectedChannelID = VOICE_CHANNEL_ID;
		
		if (mEmptyView != null)
			mEmptyView.setVisibility(View.GONE);
	}
	
	private void showChannel(){
		// TextUtils.isEmpty also covers null, so both an unset and an empty selection fall back to
		// the voice channel.
		if(TextUtils.isEmpty(mSelectedChannelID)){
			mSelectedChannelID = VOICE_CHANNEL_ID;
		}
		// Passing null as the old channel means no teardown step runs unless the channel map holds
		// a null key.
		performChannelChange(null, mSelectedChannelID, PreferencesUtil.getInstance(mContext).getDefaultChannelTabID());
	}

	public void onDestroy() {
		if (mTerminableThread != null)
			mTerminableThread.cancel();
		if(mTabHosts != null && mTabHosts.get(mSelectedChannelID) != null){
			mTabHosts.get(mSelectedChannelID).onDestroy();
		}
	}

	private void performChannelChange(String oldChannelID, String newChannelID,
			String defaultTabID) {
		// mChannels must be assigned before this runs. The outgoing channel is torn down before
		// the incoming one is selected, so dismissSettingView still sees the old selection.
		if (mChannels.get(oldChannelID) != null)
			beforeChanged(mChannels.get(oldChannelID));
		if (mChannels.get(newChannelID) != null)
			afterChanged(mChannels.get(newChannelID), defaultTabID);
	}

	private void beforeChanged(EntranceChannelInfo oldChannel) {
		if (mEmptyView != null)
			mEmptyView.setVisibility(View.GONE);
		
		if (mTabHosts.get(oldChannel.channelID) != null) {
			dismissSettingView();
			ChannelSlidableTabHost oldView = mTabHosts
					.get(oldChannel.channelID);
			oldView.onDestroy();
			oldView.detachFromView(this);
			// The slot is set to null rather than removed, and later lookups in onDestroy and
			// dismissSettingView treat that the same as an absent tab host.
			mTabHosts.put(oldChannel.channelID, null);
		}
	}

	private void afterChanged(EntranceChannelInfo newChannel,
			String defaultTabID) {
		// A channel without an ID leaves the current selection unchanged.
		if (newChannel != null && !TextUtils.isEmpty(newChannel.channelID)) {
			mSelectedChannelID = newChannel.channelID;
		}
	}


	private void switchToChannel(String channelID, EntranceCatalogInfo[] tabs,
			String defaultTabID) {

		ChannelSlidableTabHost tabHost = mTabHosts.get(channelID);
	}

	public void setNavigationListener(OnNavigationListener onNavigationListener) {
		this.mNavigationListener = onNavigationListener;
	}

	/**
	 * 拦截返回键
	 */
	public boolean onBackPressed() {
		// With a drop-down view present and no saved last channel, this returns false without
		// consulting the superclass.
		if (mDropDownView != null && TextUtils.isEmpty(PreferencesUtil.getInstance(mContext).getLastChannelID()))
			return false;
		return super.onBackPressed();
	}
	
	private boolean dismissSettingView() {
		boolean isSetContentSuccess = false;
		if (mSettingView != null && mTabHosts != null
				&& mTabHosts.get(mSelectedChannelID) != null) {
			mTabHosts.get(mSelectedChannelID).removeFromContent(mSettingView);
			mSettingView = null;
			mTabHosts.get(mSelectedChannelID).blockSlide(false);
			isSetContentSuccess = true;
		}
		return isSetContentSuccess;
	}
	

	public boolean isNeedReStart() {
		return true;
	}

	public boolean isStop() {
		return !isLoading && !isConnectLoading;
	}
	
	public void onReEntry() {
	}
	
	@Override
	public void start() {
		loadChannelTabs();
	}
	
	public static String invokeChannel;
	private void loadChannelTabs(){
		// The empty view is hidden only while neither load is in progress.
		if(!isLoading && !isConnectLoading && mEmptyView != null){
			mEmptyView.setVisibility(View.GONE);
		}
	}

	
	public interface OnNavigationListener{
		public void onDissmissNavigation();
	}
}
