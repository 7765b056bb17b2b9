/*
 * Shows a bottom popup grid of downloaded shelf books over the current activity and dims the
 * window while it is open. Tapping a book outside edit mode opens it in the reader or the audio
 * player. In edit mode a tap toggles a per-index checked flag kept in deleteList and mirrored on
 * each BookInfoBean. The edit button cycles between entering edit mode, checking everything and
 * inverting the selection. The delete button asks for confirmation, then removes the checked books
 * from storage, from the shelf and from the shared list. The popup is built and shown from the
 * constructor.
 */
package com.norsavik.android.sfreader.ui.shelf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.main.ZQUtils;
import com.norsavik.android.sfreader.play.AudioBookDownLoadService;
import com.norsavik.android.sfreader.play.ui.PlayerActivity;
import com.norsavik.android.sfreader.utils.SESharedPerferencesUtil;
import com.quavivex.android.sfreader.animation.OpenBookAnimManagement;
import com.quavivex.android.sfreader.ui.BaseReaderActivity;
import com.quavivex.android.sfreader.util.CommonUtil;
import com.brarovan.httpsdk.bean.ZQBookInfo;
import com.brarovan.httpsdk.constant.ActionConstant;
import com.pelrotra.sfreader.shelf.ShelfManager;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import logic.action.AddViewPointAction;
import logic.bean.ReadBook;
import logic.dao.external.BookMarks_Dao;
import logic.hzdracom.reader.bean.AudioBookDetail;
import logic.hzdracom.reader.bean.BookInfoBean;
import logic.util.FileUtil;
import logic.util.NetWorkUtil;
import logic.util.Utils;

@SuppressLint("NewApi")
public class BookDownloadPOP extends PopupWindow {

	private Context mContext;
	private View parent;
	private GridView gvGrid;

	/**
	 * Maps each index of mShelfBookList to its checked state; it must keep exactly one entry per
	 * list index, and resetStateList rebuilds it after deletions.
	 */
	private Map<Integer, Boolean>  deleteList = new HashMap<Integer, Boolean>();
	private View contentView;
	private TextView editTv,finishTv;
	private View deleteBtn;
	private ZQShelfGridAdapter mZQShelfDataAdapter;
	private boolean isEdit = false;
	/**
	 * The edit button's text is compared with this label to choose between check-all and invert.
	 */
	private String selectAll = "全选";
	private SESharedPerferencesUtil mPrefs = SESharedPerferencesUtil.getInstance(ZQUtils.getMainActivity(), ActionConstant.user_id);
	private List<BookInfoBean> mShelfBookList;
	private Dialog mDeleteBookDialog;
	private Activity mActivity;
	private BookMarks_Dao mBookMarksDb;



	/**
	 * The caller's list is kept by reference and deleted books are removed from it in place. The
	 * stored edit state is cleared before the popup is built and shown.
	 */
	public BookDownloadPOP(Context context, List<BookInfoBean> shelfBookList) {
		super(context);
		this.mContext = context;
		this.mShelfBookList = shelfBookList;
		mBookMarksDb = new BookMarks_Dao(this.mContext);
		mPrefs.setEditState(false);
		initView();
	}

	/*
	* 打开《已下载》书架中的书
	* */
	private void readReadShelfBook(BookInfoBean bean, View parent, int position){
		Context context = mContext;
		// Status 2 with no network shows a toast, except for type 2. Type 2 goes to the audio
		// path. Types 1, 3 and 4 open the reader with mode "1", "3" and "6". Any other type opens
		// with "10" only when its content type is empty or 0; otherwise nothing opens.
		if (2 == bean.getStatus() && !NetWorkUtil.isNetAvailable(context) && 2 != bean.getType()){
			Utils.showToast(context, "网络未连接，请检查网络设置");
		}else if(2 == bean.getType()){
			readAudioBook(bean);
		} else {
			// The tapped cell's cover is handed to the open-book animation; a cell without that
			// view simply skips the animation.
			ImageView ivBookCover = (ImageView) parent.findViewById(R.id.zqShelfItemCover);
			if(null != ivBookCover) {
				OpenBookAnimManagement.getInstance().setOpenBookAnimVIew(ivBookCover);
			}

			// The stored reading record is corrected before the reader opens.
			confirmBookReaderStatus(bean);
			ZQBookInfo bookInfo = new ZQBookInfo();
			bookInfo.bookId = bean.getId();
			bookInfo.name = bean.getName();

			if(1 == bean.getType()) {
				BaseReaderActivity.openReader(context, bean.getId(), bean.getName(), "1", "", true, bookInfo);
			}else if(3 == bean.getType()){
				BaseReaderActivity.openReader(context, bean.getId(), bean.getName(), "3", "", true, bookInfo);
			}else if(4 == bean.getType()){
				BaseReaderActivity.openReader(context, bean.getId(), bean.getName(), "6", "", true, bookInfo);
			}else if(TextUtils.isEmpty(bean.getContentType()) || Integer.valueOf(bean.getContentType()) == 0){
				BaseReaderActivity.openReader(context, bean.getId(), bean.getName(), "10", "", true, bookInfo);
			}
		}
	}

	private void readAudioBook(BookInfoBean bookInfoBean){
		// Status 4 opens the player directly; any other status opens it only when downloaded files
		// exist for the book id.
		if(bookInfoBean.getStatus() == 4){
			readLocalAudioBook(bookInfoBean);
		}else{
			if(!AudioBookDownLoadService.isDownloadFiles(mContext, bookInfoBean.getId())){
				Utils.showToast(mContext, "没有下载的本地文件");
			}else{
				readLocalAudioBook(bookInfoBean);
			}
		}
	}

	private void readLocalAudioBook(BookInfoBean bookInfoBean){
		AudioBookDetail bookDetail = new AudioBookDetail();
		// The detail is always marked status 4, and playback starts at index 0.
		bookDetail.status = 4;
		bookDetail.cover = bookInfoBean.getCover();
		bookDetail.bookName = bookInfoBean.getName();
		bookDetail.authorName = bookInfoBean.getAuthor();
		PlayerActivity.start(mContext, bookInfoBean.getId(), bookDetail, 0);
	}

	/**
	 * 确定在《已下载》书架阅读时的阅读状态
	 */
	protected void confirmBookReaderStatus(BookInfoBean bean) {
		int bookStatus = bean.getStatus();

		ReadBook readBook = new ReadBook();
		readBook.bookId = bean.getId();
		readBook.createTime = bean.getLastTime();
		readBook.isOnline = 0;

		// Only status 5 is changed. The bean is set to 2 in memory, and the record is saved as
		// offline with status 3 if the .ceb file exists, otherwise status 2. For id b1 the path
		// checked is the download path plus "b1.ceb".
		if(5 == bookStatus) {
			bean.setStatus(2);
			String fileUrl = FileUtil.DownloadBookPath(mContext) + bean.getId()+ ".ceb";
			File lcebFile = new File(fileUrl);
			if(lcebFile.exists()) {
				readBook.status = 3;
			}else {
				readBook.status = 2;
			}

			mBookMarksDb.update(ActionConstant.user_id, readBook);
		}
	}

	/**
	 * Reflection failures are only printed; the context's activity is used instead, or the popup is not built.
	 */
	private void initView() {
		try {
			mActivity = getGlobeActivity();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		// Falls back to the constructor's context when reflection finds no resumed activity.
		if(mActivity == null && mContext instanceof Activity){
			mActivity = (Activity) mContext;
		}
		if(mActivity != null ){
			parent = mActivity.getWindow().getDecorView();// 获得根View
		} else {
			// With no activity the popup keeps no content and is never shown.
			return;
		}

		// Seeds one unchecked entry per book so that the lookups in the click handlers find every
		// index.
		for (int i = 0; i < mShelfBookList.size(); i++) {
			deleteList.put(i, false);
		}
		LayoutInflater layoutInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = layoutInflater.inflate(R.layout.book_download_pop, null);
		editTv = (TextView) contentView.findViewById(R.id.edit_tv);
		finishTv = (TextView) contentView.findViewById(R.id.finish_tv);
		deleteBtn = (View) contentView.findViewById(R.id.delete_bt);

		editTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setEditState();
			}
		});

		finishTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onFunctionToDeleteClicked();
			}
		});

		gvGrid = (GridView) contentView.findViewById(R.id.read_shelf_grid);

		mZQShelfDataAdapter = new ZQShelfGridAdapter(mContext,mShelfBookList);
		gvGrid.setAdapter(mZQShelfDataAdapter);

		// The position indexes both mShelfBookList and deleteList, so the two must stay aligned.
		gvGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BookInfoBean bookInfoBean = mShelfBookList.get(position);
				if(isEdit){
					boolean toCheck = !deleteList.get(position);
					deleteList.put(position, toCheck);
					bookInfoBean.setChecked(toCheck);
					updateSingle(position, toCheck);
				}else{
					readReadShelfBook(bookInfoBean, view, position);
				}
			}
		});
		
		// 可触mPopupWindow外面其它地方Dismiss  
        setContentView(contentView);
        setAnimationStyle(R.style.popwin_push_anim);
		setOutsideTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(parent.getContext().getResources().getDrawable(R.color.transparent));
        setWidth(WindowManager.LayoutParams.FILL_PARENT);  
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);  
        
        // 显示mPopupWindow  
        showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		// Dims the activity to 0.2 while the popup is shown; the dismiss listener restores the
		// alpha to 1.
		backgroundAlpha(0.2f);
        setOnDismissListener(new popOnDismissListener());

	}

	/**
	 * Only visible rows have child views, so the adapter position is offset by the first visible
	 * position; position 7 with first visible 4 is child 3.
	 */
	private void updateSingle(int position, final boolean toCheck) {
		// 子View下标相对于第一个可见项
		View targetView = gvGrid.getChildAt(position - gvGrid.getFirstVisiblePosition());
		ImageView ivCheckState = (ImageView)targetView.findViewById(R.id.zqShelfItemCheckState);
		
		if(toCheck){
			ivCheckState.setImageResource(R.drawable.shelf_item_checked);
		} else {
			ivCheckState.setImageResource(R.drawable.shelf_item_unchecked);
		}
	}

	/**
	 * Outside edit mode, enters it with every flag cleared. In edit mode, if the label equals
	 * selectAll every book is checked and the label switches. Otherwise each flag is inverted and
	 * the label returns to selectAll. For example, with {0} checked among 3 books, inverting
	 * leaves {1, 2}. The adapter is refreshed in every case.
	 */
	private void setEditState() {

		if (isEdit) {
			String text = (String) editTv.getText();
			if (text != null && text.equals(selectAll)) {
				editTv.setText("反选");
				for (int i = 0; i < mShelfBookList.size(); i++) {
					BookInfoBean bookInfoBean = mShelfBookList.get(i);

					deleteList.put(i, true);
					bookInfoBean.setChecked(true);
				}
			} else {
				editTv.setText(selectAll);
				for (int i = 0; i < mShelfBookList.size(); i++) {
					BookInfoBean bookInfoBean = mShelfBookList.get(i);
					boolean toCheck = !deleteList.get(i);
					deleteList.put(i, toCheck);
					bookInfoBean.setChecked(toCheck);
				}
			}
		} else {
			for (int i = 0; i < mShelfBookList.size(); i++) {
				BookInfoBean bookInfoBean = mShelfBookList.get(i);
				deleteList.put(i, false);
				bookInfoBean.setChecked(false);
			}
			isEdit = true;
			mPrefs.setEditState(isEdit);
			editTv.setText(selectAll);
			finishTv.setVisibility(View.VISIBLE);
			deleteBtn.setVisibility(View.VISIBLE);
		}

		mZQShelfDataAdapter.notifyDataSetChanged();
	}

	/**
	 * Any exception, such as a null mActivity, is printed and the alpha stays unchanged.
	 */
	public void backgroundAlpha(float bgAlpha) {
		try {
			WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
			lp.alpha = bgAlpha; //0.0-1.0

			mActivity.getWindow().setAttributes(lp);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	class popOnDismissListener implements OnDismissListener{

		@Override
		public void onDismiss() {
			backgroundAlpha(1f);
			
		}
		
	}

	/**
	 * Reads ActivityThread's internal mActivities map by reflection. Returns the activity of the
	 * first record, in the map's iteration order, whose paused flag is false, or null if every
	 * record is paused.
	 */
	public static Activity getGlobeActivity() throws ClassNotFoundException,
            IllegalArgumentException, SecurityException, IllegalAccessException,
            InvocationTargetException, NoSuchMethodException,
            NoSuchFieldException {
		Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
		Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
		Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
		activitiesField.setAccessible(true);
		Map activities = (Map) activitiesField.get(activityThread);
		for (Object activityRecord : activities.values()) {
			Class activityRecordClass = activityRecord.getClass();
			Field pausedField = activityRecordClass.getDeclaredField("paused");
			pausedField.setAccessible(true);
			if (!pausedField.getBoolean(activityRecord)) {
				Field activityField = activityRecordClass.getDeclaredField("activity");
				activityField.setAccessible(true);
				Activity activity = (Activity) activityField.get(activityRecord);
				return activity;
			}
		}

		return null;
	}




	/**
	 * Counts the checked indexes and remembers the last one for the single-book message; nothing
	 * happens when none is checked. The dialog is created once and reused, but its message is
	 * rebuilt on each click. With 3 checked, the multi-book text is formatted with 3; with 1
	 * checked, it is formatted with that book's name.
	 */
	@SuppressLint("StringFormatMatches") private void onFunctionToDeleteClicked() {
		int deleteCount = 0;
		int singlePosition = 0;
		boolean hasSelected = false;

		for (int i = 0, count = deleteList.size(); i < count; i++) {
			if (deleteList.get(i)) {
				deleteCount ++;
				hasSelected = true;
				singlePosition = i;
			}
		}

		if(hasSelected) {
			if(null == mDeleteBookDialog) {
				mDeleteBookDialog = CommonUtil.createSpecialConfirmDialog2(mActivity, R.string.confirm_to_delete_book,
						new CommonUtil.ConfirmListener() {
							@Override
							public void onClick(View v) {
								mDeleteBookDialog.dismiss();
								// Removals are grouped between beginTransaction and
								// endTransaction. Each checked book is cleaned up in storage first
								// and then removed from the shelf.
								ShelfManager.getInstance().beginTransaction();
								for (int i = 0, count = deleteList.size(); i < count; i++) {
									boolean toDelete = deleteList.get(i);
									if (toDelete) {
										BookInfoBean bookInfoBean = mShelfBookList.get(i);
										removeBookInfoFromDatabase(bookInfoBean);
										ShelfManager.getInstance().removeFromShelf(bookInfoBean.getId(),0, true);

									}
								}
								ShelfManager.getInstance().endTransaction();

								AddViewPointAction.start("contentShelfDelete");

								// Runs after the loops because it removes list entries and shifts
								// the indexes the loops rely on.
								resetStateList();
							}
						},
						new CommonUtil.CancelListener() {
							@Override
							public void onClick(View v) {
								mDeleteBookDialog.dismiss();
							}
						},
						R.string.btn_text_delete,
						R.string.dialog_cancel);
			}

			if (deleteCount > 1) {
				CommonUtil.updateDialogMsg(mDeleteBookDialog,
					String.format(parent.getContext().getString(R.string.confirm_to_delete_multiple_books), deleteCount));
			} else {
				BookInfoBean targetBookInfo = mShelfBookList.get(singlePosition);
				CommonUtil.updateDialogMsg(mDeleteBookDialog,
					String.format(parent.getContext().getString(R.string.confirm_to_delete_book), targetBookInfo.getName()));
			}

			mDeleteBookDialog.show();
		}
	}

	/*
   * 移除一本书
   * */
	void removeBookInfoFromDatabase(BookInfoBean item) {
		// 删除音频书下载的文件
		if (2 == item.getType()){
			// Type 2 books also have their downloaded audio files deleted.
			AudioBookDownLoadService.deleteDwonloadedAudioFiles(mContext, item.getId());
		}
		// Books not in status 4 get their bookmark record marked with sync status 2 for the
		// current account.
		if(4 != item.getStatus()){
			ReadBook tmpRead = new ReadBook();
			tmpRead.bookId = item.getId();
			tmpRead.syncStatus = 2;
			tmpRead.account = ActionConstant.phone_number;
			mBookMarksDb.updateSyncStatus(ActionConstant.user_id, tmpRead);
		}
		// Status 3 also clears the saved download size and deletes the .ceb file if present.
		if (3 == item.getStatus()) {
			// 删除记录下来的下载进度
			mPrefs.setDownLoadSize(item.getId(), "");
			String fileUrl = FileUtil.DownloadBookPath(mContext) + item.getId() + ".ceb";
			File file = new File(fileUrl);
			if (file.exists()) {
				file.delete();
			}
		}

		// Notification id 0 is cancelled on every removal, whatever the book's type or status.
		NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(0);
	}

	/**
	 * Each earlier removal shifts later books left, so index i is reduced by the number already
	 * removed. With {1, 3} checked among 5, index 1 is removed, then index 2, which held original
	 * item 3. Afterwards the flags are rebuilt unchecked, edit mode is left, the buttons are
	 * hidden and the grid is refreshed.
	 */
	private void resetStateList(){
		int pos = 0;
		//更新变长的List
		for (int i = 0; i < deleteList.size(); i++) {
			if(deleteList.get(i)){
				mShelfBookList.remove(i - pos);
				pos++;
			}
		}
		deleteList.clear();
		for (int i = 0; i < mShelfBookList.size(); i++) {
			deleteList.put(i, false);
		}

		isEdit = false;
		mPrefs.setEditState(isEdit);
		editTv.setText("编辑");
		finishTv.setVisibility(View.GONE);
		deleteBtn.setVisibility(View.GONE);
		mZQShelfDataAdapter.notifyDataSetChanged();
	}


}
