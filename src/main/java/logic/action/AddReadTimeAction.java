/*
 * Keeps uploading locally stored reading-time and sound-reading records to the server once a
 * minute. init creates the single instance, whose constructor starts the cycle; the Handler's
 * message 0 runs handleSyncServer and re-posts itself with a 60-second delay. Each record is sent
 * on its own through ZQThreadDispatcher. Only when its callback reports OK is that record deleted,
 * on the Handler's thread.
 */
package logic.action;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.norsavik.android.sfreader.pool.ZQThreadDispatcher;
import com.brarovan.httpsdk.http.callback.ActionListenerStub;
import com.brarovan.httpsdk.http.face.norsavik.OfflineAction;
import com.brarovan.httpsdk.http.face.norsavik.OfflineAction2;

import java.util.ArrayList;

import logic.dao.external.ReadTime_Dao;
import logic.dao.external.SoundRead_Dao;
import logic.hzdracom.reader.bean.ReadRecordBean;

public class AddReadTimeAction {
	static AddReadTimeAction mAddReadTimeAction;
	/**
	 * Created without a Looper argument, so it binds to the Looper of the thread that builds the
	 * instance; init must be called from a thread that has one.
	 */
	private Handler mH = new Handler() {
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case 0:
				handleSyncServer();
				this.sendEmptyMessageDelayed(0, 60 * 1000);
				break;
			}
		};
	};
	ReadTime_Dao mReadTime_Dao;
	SoundRead_Dao mSoundRead_Dao;

	Context mContext;

	public static void init(Context contet) {
		if (mAddReadTimeAction == null) {
			mAddReadTimeAction = new AddReadTimeAction(contet);
		}
	}
	private AddReadTimeAction(Context contet) {
		mContext = contet;
		mReadTime_Dao = new ReadTime_Dao(contet);
		mSoundRead_Dao = new SoundRead_Dao(contet);
		startSyncServer();
	}

	/**
	 * Requires init to have run first; otherwise mAddReadTimeAction is null here.
	 */
	public static void start() {
		mAddReadTimeAction.startSyncServer();
	}

	/**
	 * Pending message 0 is removed before a new one is sent, so calling start again restarts the
	 * loop rather than running two minute-long cycles side by side.
	 */
	protected void startSyncServer() {
		// 阅读器常规频率去提交阅读器历史记录
		mH.removeMessages(0);
		mH.sendEmptyMessage(0);
	}

	protected void handleSyncServer() {
		final ArrayList<ReadRecordBean> recordBookList = mReadTime_Dao
				.getAllReadRecord();
		for (int i = 0; i < recordBookList.size(); i++) {
			// A one-element list per record means an upload that never calls OK leaves just that
			// record in the database, to be sent again on the next cycle.
			ArrayList<ReadRecordBean> toList = new ArrayList<ReadRecordBean>();
			toList.add(recordBookList.get(i));
			OfflineAction action = new OfflineAction(mContext, toList,
					new ActionListenerStub() {
						@Override
						public void OK(Object object) {
							mH.post(new Runnable() {

								@Override
								public void run() {
									mReadTime_Dao.deleteRecords(toList);
								}
							});
						}
					});
			ZQThreadDispatcher.dispatch(action);
		}
		
		//读秀
		final ArrayList<ReadRecordBean> recordSoundList = mSoundRead_Dao
				.getAllSoundReadRecord();
		for (int i = 0; i < recordSoundList.size(); i++) {
			ArrayList<ReadRecordBean> toList = new ArrayList<ReadRecordBean>();
			toList.add(recordSoundList.get(i));
			OfflineAction2 action = new OfflineAction2(mContext, toList,
					new ActionListenerStub() {
						@Override
						public void OK(Object object) {
							mH.post(new Runnable() {

								@Override
								public void run() {
									mSoundRead_Dao.deleteSoundRecords(toList);
								}
							});
						}
					});
			ZQThreadDispatcher.dispatch(action);
		}
	}
}
