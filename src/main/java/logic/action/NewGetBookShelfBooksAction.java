/*
 * Loads every book on the shelf from BookMarks_Dao inside a Runnable passed to runOnUiThread. It
 * copies the books into a fresh ArrayList, wraps that list in a ZQBinder.BinderData and hands it
 * to the GetBookShelfResult callback through Ok.
 */
package logic.action;

import android.app.Activity;

import com.norsavik.android.sfreader.main.ZQBinder;
import com.norsavik.android.sfreader.ui.shelf.GetBookShelfResult;

import java.util.ArrayList;

import logic.dao.external.BookMarks_Dao;
import logic.hzdracom.reader.bean.BookInfoBean;

/**
 * 
 * @FileName logic.action.NewGetBookShelfBooksAction.java
 * 
 * @Function2 在 Activity runOnUiThread 中一次性读取书架上的所有 BookInfoBean，放到 ZQBinder 中返回。
 */
public class NewGetBookShelfBooksAction {

	private BookMarks_Dao bookList_Dao;
	private GetBookShelfResult mGetBookShelfResult;
	private Activity mActivity;

	/** 构造函数 */
	public NewGetBookShelfBooksAction(Activity activity, GetBookShelfResult result) {
		mActivity = activity;
		mGetBookShelfResult = result;
		this.bookList_Dao = new BookMarks_Dao(activity);
	}

	/** 启动，执行结果通过成员变量 mGetBookShelfResult 返回给调用类 */
	public void start() {
		// runOnUiThread runs the Runnable at once when start is called on the UI thread and queues
		// it otherwise, so Ok may fire before or after start returns.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ArrayList<BookInfoBean> listData = new ArrayList<BookInfoBean>();
				listData.addAll(bookList_Dao.getShelfBookList());

				ZQBinder.BinderData bd_1 = new ZQBinder.BinderData();
				bd_1.setObject(listData);
				mGetBookShelfResult.Ok(bd_1);
			}

		});
	}

}
