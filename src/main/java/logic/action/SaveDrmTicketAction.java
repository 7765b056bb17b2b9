/*
 * Saves DRM ticket bytes for a book content id through Drm_Dao, running the insert on the thread
 * of the given Handler; start only posts the work and returns.
 */
package logic.action;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import logic.dao.external.Drm_Dao;

public class SaveDrmTicketAction {
	Handler mH;
	Drm_Dao mDrm_Dao;
	public static SaveDrmTicketAction newSaveDrmTicketAction(Context context,Handler handler){
		return new SaveDrmTicketAction(context, handler);
	}
	
	private SaveDrmTicketAction(Context context,Handler handler){
		this.mH = handler;
		mDrm_Dao = new Drm_Dao(context);
	}
	
	public void start(final Bundle bundle){
		mH.post(new Runnable() {
			
			@Override
			public void run() {
				// Keys are read when the Runnable runs; missing keys give null values, which are
				// passed straight to insertData.
				byte[] datas = bundle.getByteArray("drm_tickets_data");
				String contentId = bundle.getString("bookContentId");
				mDrm_Dao.insertData(contentId, datas);
			}
		});
	}
}
