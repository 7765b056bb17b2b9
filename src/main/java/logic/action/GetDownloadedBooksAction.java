/*
 * Loads every bookshelf book from BookMarks_Dao on the given Handler's thread and hands the list
 * back through that same Handler as message 4097. The message's BinderData carries the book list
 * as its first object and, as its second, a list that is always empty.
 */
package logic.action;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.norsavik.android.sfreader.main.ZQBinder;

import java.util.ArrayList;

import logic.dao.external.BookMarks_Dao;
import logic.hzdracom.reader.bean.BookInfoBean;

public class GetDownloadedBooksAction {

	private Handler mH;
	private BookMarks_Dao bookList_Dao;

	public static GetDownloadedBooksAction newGetDownloadedBooksAction(
			Context context, Handler h) {
		return new GetDownloadedBooksAction(context, h);
	}

	private GetDownloadedBooksAction(Context context, Handler h) {
		mH = h;
		bookList_Dao = new BookMarks_Dao(context);
	}

	public void start() {
		mH.post(new Runnable() {

			@Override
			public void run() {
				ArrayList<BookInfoBean> bookInfoBeans = new ArrayList<BookInfoBean>();
				ArrayList<BookInfoBean> BookStoreInfoBeans = new ArrayList<BookInfoBean>();

				bookInfoBeans.clear();
				bookInfoBeans.addAll(bookList_Dao.getAllBookList());

				BookStoreInfoBeans.clear();
				ZQBinder.BinderData mdata = new ZQBinder.BinderData();
				mdata.setObject(bookInfoBeans);
				mdata.setObject2(BookStoreInfoBeans);
				// obtainMessage ties the message to mH, so the result is delivered on the same
				// Handler that ran the load.
				Message msg1 = mH.obtainMessage(4097, mdata);
				mH.sendMessage(msg1);
			}
		});
	}
}
