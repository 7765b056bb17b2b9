/*
 * Sends a single view-point event, named by the caller, to the server. start stores the name in a
 * static field and posts message 0; the handler then builds a ViewPointAction and runs it on
 * ZQThreadDispatcher, only printing a line on success.
 */
package logic.action;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.norsavik.android.sfreader.pool.ZQThreadDispatcher;
import com.brarovan.httpsdk.http.callback.ActionListenerStub;
import com.brarovan.httpsdk.http.face.norsavik.ViewPointAction;

public class AddViewPointAction {
	static AddViewPointAction mAddViewPointAction;
	private Handler mH = new Handler() {
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case 0:
				handleSyncServer();
				break;
			}
		};
	};

	Context mContext;
	static String mActionName = "";

	public static void init(Context contet) {
		if (mAddViewPointAction == null) {
			mAddViewPointAction = new AddViewPointAction(contet);
		}
	}

	private AddViewPointAction(Context contet) {
		mContext = contet;
	}

	public static void start(String actionName) {
		mActionName = actionName;
		mAddViewPointAction.startSyncServer();
	}

	protected void startSyncServer() {
		mH.sendEmptyMessage(0);
	}

	protected void handleSyncServer() {
		// mActionName is read when the message is handled, not when start was called, so two
		// starts before the handler runs both send the second name.
		ViewPointAction action = new ViewPointAction(mContext, mActionName,
				new ActionListenerStub() {
					public void OK(Object object) {
						System.out.print("ADD_VIEW_POINT_ACTION_OK ");
					}
				});
		ZQThreadDispatcher.dispatch(action);
	}
}
