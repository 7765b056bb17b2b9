/*
 * Saves a download record through DLBooks_Dao on the thread of the Handler the caller supplies;
 * the static factory is the only way to build one.
 */
package logic.action;

import android.content.Context;
import android.os.Handler;

import logic.dao.external.DLBooks_Dao;
import logic.hzdracom.reader.bean.DownloadInfo;

public class DownloadBookAction {

	Handler mH;
	DLBooks_Dao mDLBooks_Dao;

	public static DownloadBookAction newDownloadBookAction(Context context,
			Handler h) {
		return new DownloadBookAction(context, h);
	}

	private DownloadBookAction(Context context, Handler h) {
		mH = h;
		mDLBooks_Dao = new DLBooks_Dao(context);
	}

	public void start(final DownloadInfo info) {
		mH.post(new Runnable() {

			@Override
			public void run() {
				mDLBooks_Dao.saveBook(info);
			}
		});
	}
}
