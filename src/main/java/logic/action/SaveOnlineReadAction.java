/*
 * Stores an online bookmark through BookMarks_Dao on the Handler's thread. start posts a Runnable
 * that inserts the bookmark when hasOnlineBook reports it absent and otherwise updates its status.
 */
package logic.action;

import android.content.Context;
import android.os.Handler;

import logic.dao.external.BookMarks_Dao;
import logic.hzdracom.reader.data.OnlineBookMark;

public class SaveOnlineReadAction {
	
	Handler mH;
	BookMarks_Dao mBookMarks_Dao;
	
	public static SaveOnlineReadAction newSaveOnlineAction(Context context,final Handler mH){
		return new SaveOnlineReadAction(context, mH);
	}
	
	private SaveOnlineReadAction(Context context,final Handler mH){
		this.mH=mH;
		mBookMarks_Dao = new BookMarks_Dao(context);
	}
	
	public void start(final OnlineBookMark bookMark){
		mH.post(new Runnable() {
			@Override
			public void run() {
				// The check and the write are separate calls; posts made through the same Handler
				// run one after another in posting order.
				if (!mBookMarks_Dao.hasOnlineBook(bookMark)) {
					mBookMarks_Dao.saveOnlineBook(bookMark);
				} else {
					mBookMarks_Dao.updateBookStatus(bookMark);
				}
			}
		});
		
	}
}
