/*
 * Keeps one user's bookshelf in memory and writes changes to ShelfDB by queuing TaskInfo objects
 * on a TaskLoop. The shelf is held as two lists: shown items (top-level books, folders with their
 * members, and special entries) and hidden records. initShelfItems loads local records and
 * requests the server list, and synchronizeShelfItems runs only after both have arrived. It merges
 * server entries into local ones, brings back records that are no longer hidden, renumbers
 * positions and saves. Public methods add, update, hide, move, rearrange and check items; each
 * marks changed items with itemUpdated, saves them and posts EventBus events for the UI. Almost
 * every method synchronizes on the singleton, and beginTransaction holds back list saves until
 * endTransaction or until the window lapses.
 */
package com.pelrotra.sfreader.shelf;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.ZQReaderApp;
import com.norsavik.android.sfreader.main.ZQBinder;
import com.norsavik.android.sfreader.main.ZQUtils;
import com.norsavik.android.sfreader.ui.shelf.GetBookShelfResult;
import com.quavivex.android.download.DownloadAPI;
import com.quavivex.android.sfreader.cache.DataCache;
import com.quavivex.android.sfreader.dao.BookmarkDBHanlder;
import com.quavivex.android.sfreader.data.Bookmark;
import com.quavivex.android.sfreader.data.ContentInfo;
import com.quavivex.android.sfreader.data.DownloadInfo;
import com.quavivex.android.sfreader.model.Book;
import com.quavivex.android.sfreader.presenter.DownloadPresenter;
import com.quavivex.android.sfreader.util.ToastUtil;
import com.pelrotra.epubreader.util.EpubRecordHelper;
import com.pelrotra.sfreader.http.GetSystemBookmarkNew;
import com.pelrotra.sfreader.utils.SharedPreferencesUtil;
import com.pelrotra.sfreader.utils.TaskLoop;
import com.pelrotra.sfreader.utils.Utils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import logic.action.NewGetBookShelfBooksAction;
import logic.hzdracom.reader.bean.BookInfoBean;

public class ShelfManager {

	private static final String TAG = "ShelfManager";
	private static final boolean SHOW_LOG = false;

	/**
	 * Item type codes stored in ShelfItemInfo.itemType; contentTypeToItemType maps content type
	 * strings onto them. Only SHELF_ITEM_TYPE_BOOK items can be hidden, uploaded, grouped by
	 * series or listed as recent.
	 */
	public static final int SHELF_ITEM_TYPE_BOOK = 0;
	public static final int SHELF_ITEM_TYPE_MONTH_PACKAGE = 1; // 包月,漫画专场
	public static final int SHELF_ITEM_TYPE_FOLDER = 2; // 文件夹
	public static final int SHELF_ITEM_TYPE_ZAZHI_SERIES = 3; // 系列杂志
	public static final int SHELF_ITEM_TYPE_NEW_USER_FREE_ZONE = 4; // 新用户免费专区
	public static final int SHELF_ITEM_LIMIT_INT = 100; // 架的限制内容个数
	public static final String SHELF_ITEM_LIMIT_STR = String.valueOf(SHELF_ITEM_LIMIT_INT); // 架的限制内容个数
	/**
	 * Used as the userId whenever no user is signed in. changeGuestIdToUserId moves records saved
	 * under it to the real user after login, and canUploadToServer rejects any item that carries
	 * it.
	 */
	public static final String GUEST_USER_ID = "00000";

	/**
	 * Task codes dispatched by mTaskRunner; each one expects a particular payload class in
	 * TaskInfo.info, and a payload of any other class is ignored.
	 */
	public static final int TASK_UPDATE = 0;
	public static final int TASK_DELETE = 1;
	public static final int TASK_DELETE_DOWNLOAD_FILE = 2;
	public static final int TASK_DELETE_TXT_FILE = 3;
	public static final int TASK_DELETE_EPUB_FILE = 4;
	public static final int TASK_UPDATE_GUEST_ID = 5;
	public static final int TASK_CHECK_IF_SERIAL_BOOK_DOWNLOADED_ALL = 6;

	/**
	 * mOnLoadedHandler acts only on MSG_SHOW_TOAST; every other code reaches its default branch
	 * and does nothing.
	 */
	public static final int MSG_ON_LOADED = 1;
	public static final int MSG_ON_ADD_UPLOADED = 2;
	public static final int MSG_ON_DELETE_UPLOADED = 3;
	public static final int MSG_SHOW_TOAST = 4;

	/**
	 * Built from the application package name when the class loads, so ZQReaderApp must already
	 * have an instance before ShelfManager is first used. noticeDownloadStarted and
	 * noticeBuyBookSucceed put the bookmark under KEY_BOOKMARK and add KEY_HIDE=true when a manhua
	 * of the same series is already shown.
	 */
	public static final String ACTION_REQUEST_ADD_ON_SHELF = ZQReaderApp.getInstance().getPackageName() + ".RequestAddOnShelf";
	public static final String KEY_BOOKMARK = ZQReaderApp.getInstance().getPackageName() + ".bookmark";
	public static final String KEY_HIDE = ZQReaderApp.getInstance().getPackageName() + ".hide";

	/**
	 * While the transaction timestamp is younger than this many milliseconds, saveListIfNeeded
	 * returns without writing. Once it is older, the next save clears it and goes ahead, so an
	 * open transaction never holds back saves beyond this window.
	 */
	private static final int TRANSACTION_EFFECTIVE_TIME = 30000;//事务保存禁止时长，单位ms

	/**
	 * NONE means the item takes no part in selection. CHECKED and UNCHECKED are set only while
	 * selection mode is on, and toggleItemChecked ignores any item still at NONE.
	 */
	public static enum CHECK_STATUS {
		NONE,//不允许操作
		CHECKED,
		UNCHECKED,// 允许操作
		;
	}

	/**
	 * One queued DB job: type selects the branch in mTaskRunner and info carries the payload.
	 */
	public static class TaskInfo {
		public int type;
		Object info;

		/**
		 * The shelf item is cloned, so the queued job keeps the values the item had when it was
		 * queued even if the live item changes before the job runs. The clone's folderContentList
		 * stays empty.
		 */
		public TaskInfo(int type, ShelfItemInfo info) {
			this.type = type;
			this.info = info.clone();
		}

		/**
		 * Lists, strings and other payloads are kept by reference, not copied. This overload is
		 * chosen whenever the argument's static type is not ShelfItemInfo.
		 */
		public TaskInfo(int type, Object o) {
			this.type = type;
			this.info = o;
		}

		@Override
		public String toString() {
			StringBuilder b = new StringBuilder();
			if (type == TASK_DELETE) {
				b.append("Delete:");
			} else if (type == TASK_UPDATE) {
				b.append("Update:");
			} else if (type == TASK_DELETE_DOWNLOAD_FILE) {
				b.append("Delete download:");
			} else if (type == TASK_DELETE_TXT_FILE) {
				b.append("Delete txt:");
			} else if (type == TASK_DELETE_EPUB_FILE) {
				b.append("Delete epub:");
			} else if (type == TASK_UPDATE_GUEST_ID) {
				b.append("Update guest id:");
			} else if (type == TASK_CHECK_IF_SERIAL_BOOK_DOWNLOADED_ALL) {
				b.append("Check if serial downloaded all:");
			} else {
				b.append("Unsupported:");
			}
			b.append(info.toString());
			return b.toString();
		}
	}

	/**
	 * The two halves of the shelf. shownItemList holds top-level entries, and each folder entry
	 * owns its members in folderContentList; hiddenItemList holds hidden records as a flat list.
	 * categoriesList builds an instance, and initShelfItems swaps in a fresh one when the user
	 * changes.
	 */
	public static class CategorisedLists {
		List<ShelfItemInfo> shownItemList = new ArrayList<ShelfItemInfo>();
		List<ShelfItemInfo> hiddenItemList = new ArrayList<ShelfItemInfo>();
	}
	/**
	 * Server books from the latest response that were not yet on the shelf. They wait here until
	 * synchronizeShelfItems merges them and clears the list.
	 */
	private List<GetSystemBookmarkNew.ContentInfo> mServerItemList = new ArrayList<GetSystemBookmarkNew.ContentInfo>();

	private CategorisedLists mCategorisedLists = new CategorisedLists();

	private static ShelfManager sInstance;

	/**
	 * Raw books from the last non-null server response; the list is replaced on each such
	 * response.
	 */
	private ArrayList<BookInfoBean> mShelfBookList = new ArrayList<BookInfoBean>();

	/**
	 * User whose shelf is loaded. initShelfItems compares the incoming id with it to decide
	 * whether the local DB must be reread.
	 */
	private String mUserId;
	/**
	 * mLoadedFromDB and mLoadedFromServer together gate synchronizeShelfItems: whichever load
	 * finishes second triggers the merge.
	 */
	private boolean mLoadedFromDB;
	private boolean mLoadedFromServer;
	/**
	 * Stops a second server request from starting while one is outstanding; the response callback
	 * clears it.
	 */
	private boolean mLoadingFromServer;
	/**
	 * Start time of the open transaction in milliseconds, or 0 when no transaction is open.
	 */
	private long mLastTransactionTime;
	/**
	 * Bound to the main looper, so toasts requested from any thread appear on the UI thread. Only
	 * a positive Integer resource id produces a toast.
	 */
	private Handler mOnLoadedHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_TOAST:
				if (msg.obj instanceof Integer) {
					Integer id = (Integer) msg.obj;
					if (id > 0) {
						ToastUtil.showToast(ZQReaderApp.getInstance(), id);
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Scanned by findDownloadInfoByContentId and reset by onDownloadStopped.
	 */
	private List<DownloadInfo> mDownloadInfoList = new ArrayList<DownloadInfo>();
	/**
	 * Posted by synchronizeShelfItems once the local and server data have been merged and saved.
	 */
	public static class ShelfEventInitialized {

		@Override
		public String toString() {
			return "ShelfEventInitialized";
		}
	}

	public static class ShelfEventAllItemsUpdated {

		@Override
		public String toString() {
			return "ShelfEventAllItemsUpdated";
		}
	}

	/**
	 * pos is copied when the event is built, so listeners see the position at posting time even if
	 * items are renumbered later.
	 */
	public static class ShelfEventAdd {
		public ShelfEventAdd(ShelfItemInfo info) {
			this.info = info;
			this.pos = info.itemPositionInContainer;
		}

		public ShelfItemInfo info;
		public int pos;

		@Override
		public String toString() {
			return "ShelfEventAdd at:" + pos + " : " + info.toString();
		}
	}

	/**
	 * index is the item's position before removal. fromWhichFolder is null for a top-level removal
	 * and the folder's contentID for a removal from a folder.
	 */
	public static class ShelfEventDelete {
		public ShelfEventDelete(String fromWhichFolder, int index, boolean anim) {
			this.fromWhichFolder = fromWhichFolder;
			this.index = index;
			this.anim = anim;
		}

		public String fromWhichFolder;
		public int index;
		public boolean anim;

		@Override
		public String toString() {
			return "ShelfEventDelete:" + index + " from:" + fromWhichFolder;
		}
	}

	/**
	 * from and to are indices in the top-level list when folderId is empty, and indices inside
	 * that folder otherwise.
	 */
	public static class ShelfEventRearrange {
		public ShelfEventRearrange(String folderId, int from, int to, boolean anim) {
			this.from = from;
			this.to = to;
			this.folderId = folderId;
			this.anim = anim;
		}

		public int from;
		public int to;
		public boolean anim;
		public String folderId;

		@Override
		public String toString() {
			return "ShelfEventRearrange from:" + from + " to:" + to + " folder:" + folderId;
		}
	}

	public static class ShelfEventRenameFolder {
		public ShelfEventRenameFolder(ShelfItemInfo fd) {
			this.pos = fd.itemPositionInContainer;
			this.folder = fd;
		}

		public int pos;
		public ShelfItemInfo folder;

		@Override
		public String toString() {
			return "ShelfEventMoveToFolder pos:" + pos + " folder:" + folder;
		}
	}

	public static class ShelfEventRecentUpdated {
		@Override
		public String toString() {
			return "ShelfEventRecentUpdated";
		}
	}

	/**
	 * sii must not be null, because the constructor reads its position and folder id at once.
	 * Those values are snapshots taken when the event is built.
	 */
	public static class ShelfEventItemUpdated {
		public ShelfEventItemUpdated(ShelfItemInfo sii) {
			this.sii = sii;
			this.pos = sii.itemPositionInContainer;
			this.inWhichFolder = sii.itemInWhichFolder;
		}

		public ShelfItemInfo sii;
		public int pos;
		public String inWhichFolder;

		@Override
		public String toString() {
			return "ShelfEventItemUpdated index:" + sii.itemPositionInContainer + " fdr:" + sii.itemInWhichFolder;
		}
	}

	/**
	 * One shelf entry (book, folder, package, series or free-zone entry): the server ContentInfo
	 * plus the state kept on the shelf side.
	 */
	public static class ShelfItemInfo {
		public ShelfItemInfo() {
		}

		public GetSystemBookmarkNew.ContentInfo contentInfo = new GetSystemBookmarkNew.ContentInfo();
		/**
		 * Zero-based index inside its container (the top-level list or its folder), or
		 * UNSET_POSITION (-1) until markPositionUpdate numbers it.
		 */
		public int itemPositionInContainer = -1;
		/**
		 * contentID of the owning folder; null or empty for top-level and hidden items.
		 */
		public String itemInWhichFolder;
		public int itemType;
		/**
		 * markUploadToServer sets it only when canUploadToServer holds, and saveListIfNeeded
		 * clears it again once that stops holding.
		 */
		public boolean itemNeedUploadToServer;
		/**
		 * Dirty flag: saveInfoToDBIfNeeded writes only items that have it set, and updateInfoInDB
		 * clears it after queuing the write.
		 */
		public boolean itemUpdated;
		public boolean itemExcludeFromRecent;
		/**
		 * Rank in the last getRecentList result, where 0 is the newest.
		 */
		public int itemRecentIndex;
		public boolean itemHidden;
		public float downloadRatio;
		public int itemDownloadState = -1;
		public List<ShelfItemInfo> folderContentList = new ArrayList<ShelfItemInfo>();
		public CHECK_STATUS itemCheckStatus = CHECK_STATUS.NONE;

		/**
		 * The copy gets everything assignWith copies, in its own ContentInfo object.
		 * folderContentList, itemRecentIndex and downloadRatio keep their default values.
		 */
		public ShelfItemInfo clone() {
			ShelfItemInfo sii = new ShelfItemInfo();
			sii.assignWith(this);
			return sii;
		}

		public void assignWith(ShelfItemInfo info) {
			contentInfo.assignWith(info.contentInfo);
			itemPositionInContainer = info.itemPositionInContainer;
			itemInWhichFolder = info.itemInWhichFolder;
			itemType = info.itemType;
			itemNeedUploadToServer = info.itemNeedUploadToServer;
			itemUpdated = info.itemUpdated;
			itemExcludeFromRecent = info.itemExcludeFromRecent;
			itemHidden = info.itemHidden;
			itemDownloadState = info.itemDownloadState;
			itemCheckStatus = info.itemCheckStatus;
			// list will not assign!
		}

		@Override
		public String toString() {
			String indent = "";
			// A folder gets " # " and a folder member gets " * ". The folder-id check runs second,
			// so it wins when both apply.
			if (itemType == SHELF_ITEM_TYPE_FOLDER) {
				indent = " # ";
			}
			if (!TextUtils.isEmpty(itemInWhichFolder)) {
				indent = " * ";
			}
			String ret = indent + "name:" + contentInfo.contentName + " ps:" + itemPositionInContainer + " cd:" + contentInfo.contentID + ":" + contentInfo.position
					+ " pd:" + contentInfo.chapterID + " cc:" + contentInfo.currentChapter + " at:" + contentInfo.addBookmarkTime + " fd:" + itemInWhichFolder + " it:"
					+ itemType + " efr:" + itemExcludeFromRecent + " tp:" + contentInfo.contentType + " ut:" + contentInfo.updateTime + " hd:" + itemHidden + " np:"
					+ itemNeedUploadToServer + " mk:" + contentInfo.bookmarkID + " ud:" + itemUpdated + " si:" + contentInfo.seriesId + " sn:" + contentInfo.seriesName;

			return ret;
		}

		public boolean isInFolder() {
			return !TextUtils.isEmpty(itemInWhichFolder);
		}

		/**
		 * Counts members in CHECKED state; returns 0 for anything that is not a folder.
		 */
		public int getCheckedNumInFolder() {
			int count = 0;
			if (itemType != SHELF_ITEM_TYPE_FOLDER) {
				return 0;
			} else {
				for (ShelfItemInfo folderItem : folderContentList) {
					if (folderItem.itemCheckStatus == CHECK_STATUS.CHECKED)
						count++;
				}
			}
			return count;
		}

		/**
		 * Only the new-user free zone is read-only; isValidIndex and the selection methods skip
		 * it.
		 */
		public boolean isEditable() {
			if (itemType == SHELF_ITEM_TYPE_NEW_USER_FREE_ZONE) {
				return false;
			} else {
				return true;
			}
		}

		public boolean isInSeries() {
			return isBook() && !TextUtils.isEmpty(contentInfo.seriesId);
		}

		/**
		 * These series tests all require a book item, so folders and other entry types are never
		 * manhua or zazhi, whatever their content type.
		 */
		public boolean isManhua() {
			return isBook() && getSeriesTypeByContentType(contentInfo.contentType) == SERIES_TYPE.MANHUA;
		}

		public boolean isZazhi() {
			return isBook() && getSeriesTypeByContentType(contentInfo.contentType) == SERIES_TYPE.ZAZHI;
		}

		public boolean isBook() {
			return itemType == SHELF_ITEM_TYPE_BOOK;
		}
	}

	public static enum SERIES_TYPE {
		UNKNOWN, MANHUA, ZAZHI
	}

	/**
	 * "2" maps to MANHUA, "3" or "6" to ZAZHI, and null, empty or any other value to UNKNOWN.
	 */
	public static SERIES_TYPE getSeriesTypeByContentType(String contentType) {
		if (TextUtils.isEmpty(contentType)) {
			return SERIES_TYPE.UNKNOWN;
		} else {
			if ("2".equals(contentType))
				return SERIES_TYPE.MANHUA;
			else if ("3".equals(contentType) || "6".equals(contentType))
				return SERIES_TYPE.ZAZHI;
			else
				return SERIES_TYPE.UNKNOWN;
		}
	}

	/**
	 * Returns the live list, not a copy, so a caller that changes it changes the shelf directly.
	 */
	public synchronized List<ShelfItemInfo> getShownItemList() {
		return mCategorisedLists == null ? null : mCategorisedLists.shownItemList;
	}

	public synchronized List<ShelfItemInfo> getHiddenItemList() {
		return mCategorisedLists == null ? null : mCategorisedLists.hiddenItemList;
	}

	/**
	 * Free-zone entries come first. If either item has no position, the newer addBookmarkTime
	 * comes first; otherwise lower position first, with ties going to the newer item. Example:
	 * positions 2 and 5 put 2 first, while positions 3 and -1 fall back to time. Times are
	 * compared as text, so their format must sort in time order.
	 */
	private static final Comparator<ShelfItemInfo> sItemPositionComparator = new Comparator<ShelfItemInfo>() {
		@Override
		public int compare(ShelfItemInfo object1, ShelfItemInfo object2) {
			int compare = -1;
			if (object1 == null || object2 == null) {
				compare = -1;
			} else if (object1.itemType == SHELF_ITEM_TYPE_NEW_USER_FREE_ZONE || object2.itemType == SHELF_ITEM_TYPE_NEW_USER_FREE_ZONE) {
				if (object1.itemType == SHELF_ITEM_TYPE_NEW_USER_FREE_ZONE && object2.itemType == SHELF_ITEM_TYPE_NEW_USER_FREE_ZONE) {
					compare = 0;
				} else {
					compare = object1.itemType == SHELF_ITEM_TYPE_NEW_USER_FREE_ZONE ? -1 : 1;
				}
			} else if (object1.itemPositionInContainer == UNSET_POSITION || object2.itemPositionInContainer == UNSET_POSITION) {
				// 两个item中有一个position未设置的时候，以时间排序
				compare = object2.contentInfo.addBookmarkTime.compareTo(object1.contentInfo.addBookmarkTime);
			} else {
				if (object1.itemPositionInContainer > object2.itemPositionInContainer) {
					compare = 1;
				} else if (object1.itemPositionInContainer < object2.itemPositionInContainer) {
					compare = -1;
				} else {
					// 一样的位置，以时间排序
					compare = object2.contentInfo.addBookmarkTime.compareTo(object1.contentInfo.addBookmarkTime);
				}
			}
			return compare;
		}
	};

	/**
	 * Newest addBookmarkTime first, compared as text; both items must have a non-null time.
	 */
	private static final Comparator<ShelfItemInfo> sItemTimeComparator = new Comparator<ShelfItemInfo>() {
		@Override
		public int compare(ShelfItemInfo object1, ShelfItemInfo object2) {
			int compare = object2.contentInfo.addBookmarkTime.compareTo(object1.contentInfo.addBookmarkTime);
			return compare;
		}
	};

	/**
	 * Creates the singleton lazily. Creation and the first load for DataCache's current user both
	 * happen inside the class lock.
	 */
	public static ShelfManager getInstance() {
		if (sInstance == null) {
			synchronized (ShelfManager.class) {
				if (sInstance == null) {
					sInstance = new ShelfManager();
					sInstance.initShelfItems(DataCache.getInstance().getUserID());
				}
			}
		}
		return sInstance;
	}

	/**
	 * Runs each queued TaskInfo. Every branch checks the payload's class before casting, so a
	 * payload of the wrong class is skipped rather than raising ClassCastException.
	 */
	private TaskLoop.TaskRunner mTaskRunner = new TaskLoop.TaskRunner() {
		@Override
		public void run(Object obj) {
			if (obj instanceof TaskInfo) {
				TaskInfo ti = (TaskInfo) obj;
				if (ti.type == TASK_UPDATE) {
				    if (ti.info instanceof ShelfItemInfo)
					ShelfDB.getInstance().updateRecord((ShelfItemInfo) ti.info);
				} else if (ti.type == TASK_DELETE) {
				    if (ti.info instanceof ShelfItemInfo) {
					ShelfItemInfo info = (ShelfItemInfo) ti.info;
					ShelfDB.getInstance().deleteRecord(info.contentInfo.contentID, info.contentInfo.userId);
				    }
				} else if (ti.type == TASK_DELETE_DOWNLOAD_FILE) {
				    if (ti.info instanceof List) {
					List<DownloadInfo> list = (List<DownloadInfo>) ti.info;
					DownloadPresenter.deleteDB(list, true);
				    }
				} else if (ti.type == TASK_DELETE_TXT_FILE) {
				    if (ti.info instanceof List) {
					List<String> list = (List<String>) ti.info;
					// Paths whose file does not exist are skipped, and the result of delete is not
					// checked.
					for (String filePath : list) {
					    File f = new File(filePath);
					    if (f.exists()) {
						f.delete();
					    }
					}
				    }
				} else if (ti.type == TASK_DELETE_EPUB_FILE) {
				    if (ti.info instanceof List) {
					List<String> list = (List<String>) ti.info;

					for (String epubPath : list) {
					    EpubRecordHelper.deleteEpubRecord(ZQReaderApp.getInstance(), epubPath, true);
					}
				    }
				} else if (ti.type == TASK_UPDATE_GUEST_ID) {
					if (ti.info instanceof ShelfItemInfo)
						ShelfDB.getInstance().updateGuestId((ShelfItemInfo) ti.info);
				} else if (ti.type == TASK_CHECK_IF_SERIAL_BOOK_DOWNLOADED_ALL) {
					// Counts rows in the download provider for this content id whose state column
					// is 3, and compares that count with the chapter count stored in
					// SharedPreferences.
					if (ti.info instanceof String) {
						String contentId = (String) ti.info;
						try {
							ContentResolver cr = ZQReaderApp.getInstance().getContentResolver();
							String w = "data0 = ? AND state = 3";
							Cursor c = cr.query(DownloadAPI.CONTENT_URI, null, w, new String[] { contentId }, null);
							if (c != null) {
								int downloadedChapterCount = c.getCount();
								int chapterCount = SharedPreferencesUtil.getFinishedBookChapterCount(contentId);
								// 已下载全本
								if (downloadedChapterCount == chapterCount) {
									// Recorded only when the counts are equal. In both cases the
									// shelf item, if present, gets an update event so its view is
									// redrawn. Any exception in this branch is printed and
									// swallowed.
									SharedPreferencesUtil.addDownloadedAllAndFinishedSerielizeBook(contentId);
								}
								c.close();

								// 改变缓存列表状态
								ShelfItemInfo info = getInstance().findOnShelfItem(contentId, null, SHELF_ITEM_TYPE_BOOK);
								if (info != null) {
									EventBus.getDefault().post(new ShelfEventItemUpdated(info));
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	};

	/**
	 * Runs the action inline when already on the main thread; otherwise it posts the action to
	 * mOnLoadedHandler.
	 */
	private final void runOnUiThread(Runnable action) {
		if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
			mOnLoadedHandler.post(action);
		} else {
			action.run();
		}
	}

	private TaskLoop mTaskLoop = new TaskLoop(mTaskRunner);

	/**
	 * Check state given to new checkable records by addToShelfInternal. setAllItemsChecked
	 * switches it to UNCHECKED, so items added during selection mode join the selection, and
	 * clearAllItemsCheckStatus sets it back to NONE.
	 */
	private CHECK_STATUS mDefaultCheckStatusForNewRecord = CHECK_STATUS.NONE;
	/**
	 * Resource strings read once, when the singleton is built: the author name used when a new
	 * record has none, and the base name for new folders.
	 */
	private String mDefaultAuthor = ZQReaderApp.getInstance().getString(R.string.unknown_name);
	private String mDefaultFolderName = ZQReaderApp.getInstance().getString(R.string.folder_name);
	/**
	 * Marker for "no position yet"; it equals the default value of itemPositionInContainer.
	 */
	private static final int UNSET_POSITION = -1;

	private ShelfManager() {
    }

	/**
	 * An empty userId means the guest. mLoadedFromServer is reset on every call, so the next merge
	 * waits for a fresh server answer. When the user changes, the lists and flags are reset and
	 * both loads start. For the guest, the server step sets its flag at once, so the DB load that
	 * follows triggers synchronizeShelfItems. For the same user only the server list is requested
	 * again.
	 */
	public synchronized void initShelfItems(String userId) {
		if (TextUtils.isEmpty(userId)) {
			userId = GUEST_USER_ID;
		}

		// 暂时设置为未从服务器获取
		mLoadedFromServer = false;
		if (!TextUtils.equals(userId, mUserId)) {
			// 初始化数据。
			mServerItemList.clear();
			mLoadedFromDB = false;
			mLoadingFromServer = false;
			// 用户切换，清空内存中的列表，并对userId重新赋值
			mCategorisedLists = new CategorisedLists();
			mUserId = userId;

			getShelfItemsFromServer(mUserId);
			getShelfItemsFromDB(mUserId);
		} else {
			// 用户未切换，仅从服务器获取数据。
			getShelfItemsFromServer(mUserId);
		}

		mergeManhuaSeries(null);
	}

	/**
	 * If the user has no records in ShelfDB, legacy system bookmarks are converted and then
	 * deleted from the old store. Guest records are reassigned next, before categorising, so the
	 * guest/user duplicates are resolved first. Top-level items and each folder are sorted, and
	 * then the DB flag lets synchronizeShelfItems proceed.
	 */
	private synchronized void getShelfItemsFromDB(final String userId) {
		List<ShelfItemInfo> rawList = ShelfDB.getInstance().queryRecordsByUser(userId);
		if (rawList == null || rawList.size() == 0) {
		    rawList = getOldSystemBookmarkFromDB(userId);
		    clearOldSystemBookmarkFromDB(userId);
		}

		changeGuestIdToUserId(rawList);

		// 将数据库得到的结果进行分类
		mCategorisedLists = categoriesList(rawList);
		sort(getShownItemList());
		for (ShelfItemInfo sii : getShownItemList()) {
			if (sii.folderContentList != null) {
				sort(sii.folderContentList);
			}
		}

		printListLog("getShelfItemsFromDB", getShownItemList());

		mLoadedFromDB = true;
		synchronizeShelfItems();
	}

	/**
	 * Status 6 or 4 makes a converted bookmark hidden, and status 2 sets the upload flag.
	 * itemUpdated is set so the first save writes each converted bookmark into ShelfDB.
	 */
	private synchronized List<ShelfItemInfo> getOldSystemBookmarkFromDB(String userId) {
	    Context context = ZQReaderApp.getInstance();
	    List<ShelfItemInfo> list = new ArrayList<ShelfItemInfo>();
	    List<Bookmark> oldList = BookmarkDBHanlder.getAllOldSystemBookmarks(context, userId);
	    if (oldList != null) {
		for(Bookmark oldInfo : oldList) {
		    ShelfItemInfo info = new ShelfItemInfo();
		    info.contentInfo = oldInfo.toNewContentInfo();
		    info.contentInfo.userId = userId;
		    info.itemHidden = (oldInfo.status == 6 || oldInfo.status == 4);
		    info.itemNeedUploadToServer = oldInfo.status == 2;
		    info.itemUpdated = true;
		    // let it upload
		    markUploadToServer(info);

		    list.add(info);
		}
	    }
	    return list;
	}

	private synchronized void clearOldSystemBookmarkFromDB(String userId) {
	    Context context = ZQReaderApp.getInstance();
	    BookmarkDBHanlder.deleteAllBookSystemBookmark(context, userId);
	}

	/**
	 * Returns at once while the current user is the guest, so guest records are reassigned only
	 * after a real user is set.
	 */
	private synchronized void changeGuestIdToUserId(List<ShelfItemInfo> rawList) {
		if (TextUtils.isEmpty(mUserId) || GUEST_USER_ID.equals(mUserId)) {
			return;
		}
		// 里面存放被处理的用户id为"00000"的Item
		List<ShelfItemInfo> guestList = new ArrayList<ShelfItemInfo>();
		// 第一步，计算rawList中哪些ShelfItem属于用户id为"00000"
		for (Iterator<ShelfItemInfo> rawIter = rawList.iterator(); rawIter.hasNext();) {
			// Guest records (empty or guest userId) are moved out of rawList so that the duplicate
			// check below compares guest records only against the user's own.
			ShelfItemInfo rawItem = rawIter.next();
			String rawItemUserId = rawItem.contentInfo.userId;
			if (TextUtils.isEmpty(rawItemUserId) || GUEST_USER_ID.equals(rawItemUserId)) {
				rawIter.remove();
				guestList.add(rawItem);
			}
		}
		printListLog("Guest items", guestList);
		printListLog("User items", rawList);
		// 第二步，删除guest 和 user 两部分item中重复的item，以time较晚的为准
		for (Iterator<ShelfItemInfo> guestIter = guestList.iterator(); guestIter.hasNext();) {
			ShelfItemInfo guestItem = guestIter.next();
			for (Iterator<ShelfItemInfo> userIter = rawList.iterator(); userIter.hasNext();) {
				ShelfItemInfo userItem = userIter.next();
				if (guestItem.contentInfo.contentID.equals(userItem.contentInfo.contentID)) {
					if (TextUtils.isEmpty(guestItem.contentInfo.addBookmarkTime)) {
						guestItem.contentInfo.addBookmarkTime = Utils.getNowFormattedDateString();
					}
					if (TextUtils.isEmpty(userItem.contentInfo.addBookmarkTime)) {
						userItem.contentInfo.addBookmarkTime = Utils.getNowFormattedDateString();
					}

					// time 较晚的保留，time较早的，从本地上删除。
					if (guestItem.contentInfo.addBookmarkTime.compareTo(userItem.contentInfo.addBookmarkTime) < 0) {
						// Equal times reach the else branch, so the guest copy wins a tie. The
						// losing copy leaves its list and its DB row is deleted. Example: both
						// copies hold content X and the guest copy's time text sorts lower, so the
						// guest copy is dropped.
						guestIter.remove();
						deleteInfoFromDB(guestItem);
					} else {
						userIter.remove();
						deleteInfoFromDB(userItem);
					}
				}
			}
		}
		printListLog("Merged guest items", guestList);
		printListLog("Merged user items", rawList);
		// 第三步，目前guest id的Item在rawList和guestList中已经没有重复，对guestList中的Item，进行修改用户id，记录本地Db，
		// 同时标志上传至服务器,顺带复查 container position
		for (ShelfItemInfo guestItem : guestList) {
			guestItem.contentInfo.userId = mUserId;
			guestItem.itemUpdated = true;

			// The kept guest item is compared with every user record through positionConflicts. On
			// the first clash its position is reset to unset, and later sorting then places it by
			// time.
			if (guestItem.itemPositionInContainer != UNSET_POSITION) {
				// position 复查
				for (ShelfItemInfo userItem : rawList) {
					if (positionConflicts(guestItem, userItem)) {
						guestItem.itemPositionInContainer = UNSET_POSITION;
						break;
					}
				}
			}

			markUploadToServer(guestItem);
			// updateGuestIdInDB clears itemUpdated, so the next list save does not write these
			// items again unless they change.
			updateGuestIdInDB(guestItem);
		}
		// 第四步，将guestList汇总至rawList中。
		rawList.addAll(guestList);
	}

	/**
	 * True when both items have the same assigned position and their folders agree, meaning both
	 * empty or both equal. Example: both at 3 on the top level is a clash; 3 on the top level and
	 * 3 inside folder F is not.
	 */
	private static boolean positionConflicts(ShelfItemInfo item1, ShelfItemInfo item2) {
		return (item1.itemPositionInContainer != UNSET_POSITION) && (item2.itemPositionInContainer != UNSET_POSITION)
				&& (item1.itemPositionInContainer == item2.itemPositionInContainer)
				&& (TextUtils.isEmpty(item1.itemInWhichFolder) || item1.itemInWhichFolder.equals(item2.itemInWhichFolder))
				&& (TextUtils.isEmpty(item2.itemInWhichFolder) || item2.itemInWhichFolder.equals(item1.itemInWhichFolder));
	}

	/**
	 * For the guest or an empty id there is nothing to fetch, so the server side counts as loaded
	 * at once. Otherwise NewGetBookShelfBooksAction is started from the main thread unless a
	 * request is already pending. Its callback takes the monitor again before touching shared
	 * state.
	 */
	private synchronized void getShelfItemsFromServer(final String userId) {
		if (TextUtils.isEmpty(userId) || GUEST_USER_ID.equals(userId)) {
			mLoadedFromServer = true;
			synchronizeShelfItems();
		} else if (!mLoadingFromServer) {
			mLoadingFromServer = true;
			runOnUiThread(new Runnable() {
				public void run() {
					NewGetBookShelfBooksAction nsba = new NewGetBookShelfBooksAction(ZQUtils.getMainActivity(), new GetBookShelfResult() {
						@Override
						public void Ok(ZQBinder.BinderData data) {
							synchronized (ShelfManager.this) {
							mLoadingFromServer = false;
							// 把从服务器获取的界面列表暂时存放到该列表之中，等从数据库查询到数据后进行合并。
							if (data != null) {
							    // A null response clears the pending flag but leaves
							    // mLoadedFromServer false, so no merge happens until a later
							    // response arrives.
							    mShelfBookList.clear();
							    mShelfBookList.addAll((List<BookInfoBean>)data.getObject());
								if (mShelfBookList.size() > 0) {
								    GetSystemBookmarkNew.ContentInfo contentInfo = null;
								    for (BookInfoBean bookInfo : mShelfBookList) {
									contentInfo = new GetSystemBookmarkNew.ContentInfo();
									contentInfo.contentID = bookInfo.getId();
									contentInfo.contentName = bookInfo.getName();
									// Every server book is typed "0". contentTypeToItemType maps
									// "0" to SHELF_ITEM_TYPE_BOOK, and canUploadToServer does not
									// accept it, so these records are not flagged for upload.
									contentInfo.contentType = String.valueOf(0);
									contentInfo.logoUrl = bookInfo.getLogoUrl();
									contentInfo.authorName = bookInfo.getAuthor();
									contentInfo.chapterID = String.valueOf(bookInfo.getServer_chapterid());
									contentInfo.bookType = bookInfo.getType();
									contentInfo.bookStatus = bookInfo.getStatus();
									contentInfo.lastTime = bookInfo.getLastTime();
									// Each server book not yet on the shelf is kept for the merge and
									// added straight through addToRecords with no toast and with
									// saving. Items already on the shelf are left as they are here.
									// saveAllIfNeeded afterwards writes whatever was flagged.
									if (findOnShelfItem(contentInfo.contentID, null, SHELF_ITEM_TYPE_BOOK) == null) {
										mServerItemList.add(contentInfo);
										addToRecords(contentInfo, true, false, false);
									}
								    }
								    saveAllIfNeeded();
								} else {
									// An empty response drops the pending server entries but still
									// counts as a completed load.
									mServerItemList.clear();
								}
								mLoadedFromServer = true;
								synchronizeShelfItems();
							}
							}
						}
					});
					nsba.start();
				}
			});
		}
	}

	/**
	 * Does nothing until both sources have loaded. Merging comes first because merge can clear
	 * itemHidden when the server copy is newer. reviveHiddenItemsIfNeeded then moves those records
	 * out of the hidden list. Sorting and renumbering follow the merge, so new server items get
	 * positions before they are saved.
	 */
	private synchronized void synchronizeShelfItems() {
		if (mLoadedFromDB && mLoadedFromServer) {
			// 相同的item最多覆盖一次。先覆盖后移动
			mergeServerItemList(mServerItemList, false);
			mServerItemList.clear();
			reviveHiddenItemsIfNeeded(getHiddenItemList());
			saveListIfNeeded(getHiddenItemList());// 有捞回去的hidden要保存进数据库

			sortAndSaveList(getShownItemList());
			for (ShelfItemInfo sii : getShownItemList()) {
				if (sii.folderContentList != null && sii.folderContentList.size() > 0) {
					sortAndSaveList(sii.folderContentList);
				}
			}

			mergeManhuaSeries(null);

			EventBus.getDefault().post(new ShelfEventInitialized());
			EventBus.getDefault().post(new ShelfEventRecentUpdated());
		}
	}

	/**
	 * Renumbering must follow the sort, so that the stored positions match the list order.
	 */
	private synchronized void sortAndSaveList(List<ShelfItemInfo> list) {
		// 排序list并保存至数据库
		sort(list);
		markPositionUpdate(list);
		printListLog("sortAndSaveList", list);
		saveListIfNeeded(list);
	}

	/**
	 * Any record in the hidden list whose hidden flag is now false is removed through the
	 * iterator, reset by reviveItemInfo and put into the shown list, which is then re-sorted.
	 */
	private synchronized void reviveHiddenItemsIfNeeded(List<ShelfItemInfo> list) {
		// 复活存在于hidden中的item，删除该行，添加进main列表上
		for (Iterator<ShelfItemInfo> iter = list.iterator(); iter.hasNext();) {
			ShelfItemInfo sii = iter.next();
			if (!sii.itemHidden) {
				iter.remove();
				reviveItemInfo(sii);
				addToMainItemList(sii, true);
			}
		}
	}

	/**
	 * Returns the record to a fresh top-level state: included in recent, out of any folder, time
	 * set to now, position unset, and marked dirty so the change is saved.
	 */
	private synchronized void reviveItemInfo(ShelfItemInfo info) {
		if (info.itemExcludeFromRecent)
			info.itemExcludeFromRecent = false;
		if (!TextUtils.isEmpty(info.itemInWhichFolder))
			info.itemInWhichFolder = null;
		info.contentInfo.addBookmarkTime = Utils.getNowFormattedDateString();
		if (info.itemPositionInContainer != UNSET_POSITION)
			info.itemPositionInContainer = UNSET_POSITION;
		info.itemUpdated = true;
	}

	/**
	 * Inserts at an index equal to the number of leading free-zone entries, so those stay at the
	 * head; a free-zone entry itself goes to index 0. Example: adding C to [FZ, A, B] gives [FZ,
	 * C, A, B]. Positions are renumbered afterwards, whether or not the list is sorted.
	 */
	private synchronized void addToMainItemList(ShelfItemInfo info, boolean sort) {
		if (info.itemType != SHELF_ITEM_TYPE_NEW_USER_FREE_ZONE) {
			// position is zero based, so here is a count, not index
			int i = 0;
			for (ShelfItemInfo prefix : getShownItemList()) {
				if (prefix.itemType == SHELF_ITEM_TYPE_NEW_USER_FREE_ZONE)
					i++;
				else
					break;
			}
			getShownItemList().add(i, info);
		} else {
			getShownItemList().add(0, info);
		}
		if (sort) {
			sort(getShownItemList());
		}
		markPositionUpdate(getShownItemList());
	}

	/**
	 * For each server entry the first local match wins. Top-level items and each one's folder
	 * members are searched in list order, then the hidden list. An entry with no match becomes a
	 * new top-level book with adjusted time and no upload flag, except when bookmarkIdOnly is set,
	 * in which case nothing is created.
	 */
	private synchronized void mergeServerItemList(List<GetSystemBookmarkNew.ContentInfo> serverItemList, boolean bookmarkIdOnly) {
		boolean merged;

		// 每条记录进行查询至记录合并
		for (GetSystemBookmarkNew.ContentInfo ci : serverItemList) {
			merged = false;

			// 第一次查询排除要移除（复活）的列表
			for (ShelfItemInfo sii : mCategorisedLists.shownItemList) {
				merged = bookmarkIdOnly ? mergeBookmarkIdOnly(sii, ci) : merge(sii, ci);
				if (merged)
					break;
				for (ShelfItemInfo si : sii.folderContentList) {
					merged = bookmarkIdOnly ? mergeBookmarkIdOnly(si, ci) : merge(si, ci);
					if (merged)
						break;
				}
				if (merged)
					break;
			}

			// 之前的查询遍历中，没有找到匹配项，再查询hidden列表
			if (!merged) {
				for (ShelfItemInfo sii : mCategorisedLists.hiddenItemList) {
					merged = bookmarkIdOnly ? mergeBookmarkIdOnly(sii, ci) : merge(sii, ci);
					if (merged)
						break;
				}

				// 本地无此记录，生成新记录，添加进主列表上
				if (merged == false) {
					if (!bookmarkIdOnly) {
						ShelfItemInfo sii = new ShelfItemInfo();
						adjustServerTime(ci);
						sii.contentInfo = ci;
						sii.itemType = SHELF_ITEM_TYPE_BOOK;
						sii.itemUpdated = true;
						sii.itemNeedUploadToServer = false;
						sii.itemPositionInContainer = UNSET_POSITION;
						addToMainItemList(sii, true);
					}
				}
			}
		}
	}

	/**
	 * Shifts the server time by -30 through Utils.getAdjustedTimestamp and writes the result back
	 * into src. If the result still sorts after the current time text, it is recomputed from a
	 * null base with the same offset. src is changed in place, so each call shifts it again.
	 */
	private Date adjustServerTime(GetSystemBookmarkNew.ContentInfo src) {
		String addBookmarkTime = src.addBookmarkTime;
		Date d = Utils.getAdjustedTimestamp(src.addBookmarkTime, -30);
		src.addBookmarkTime = Utils.getFormattedTimeString(d);
		String nowString = Utils.getNowFormattedDateString();
		if (src.addBookmarkTime.compareTo(nowString) > 0) {
			d = Utils.getAdjustedTimestamp(null, -30);
			src.addBookmarkTime = Utils.getFormattedTimeString(d);
		}
		return d;
	}

	/**
	 * Matches on content id or bookmark id. Name, type, series and bookmark id are copied when the
	 * server has a different non-empty value, a logo only when the local one is empty, and
	 * updateTime when the server's is later. The adjusted server time then decides which record
	 * wins.
	 */
	private synchronized boolean merge(ShelfItemInfo target, GetSystemBookmarkNew.ContentInfo src) {
		boolean merged = false;
		boolean isSameContent;
		boolean isSameBookmarkID;
		if (target.itemType == SHELF_ITEM_TYPE_BOOK) {
			// A record matches on either the content id or a valid bookmark id, so one server entry
			// can update a local item whose content id differs. mergeServerItemList stops at the
			// first match.
			isSameContent = src.contentID.equals(target.contentInfo.contentID);
			// The invalid bookmark id is excluded, so records that both carry it are not treated
			// as the same bookmark.
			isSameBookmarkID = !GetSystemBookmarkNew.INVALID_BOOKMARK_ID.equals(src.bookmarkID)
					&& src.bookmarkID.equals(target.contentInfo.bookmarkID);
			if (isSameContent || isSameBookmarkID) {
				if ((!TextUtils.isEmpty(src.bookmarkID)) && (!src.bookmarkID.equals(target.contentInfo.bookmarkID))) {
					target.contentInfo.bookmarkID = src.bookmarkID;
					target.itemUpdated = true;
				}
				if ((!TextUtils.isEmpty(src.contentName)) && !src.contentName.equals(target.contentInfo.contentName)) {
					target.contentInfo.contentName = src.contentName;
					target.itemUpdated = true;
				}

				if ((!TextUtils.isEmpty(src.contentType)) && !src.contentType.equals(target.contentInfo.contentType)) {
					target.contentInfo.contentType = src.contentType;
					target.itemUpdated = true;
				}

				updateSeriesIdAndSeriesName(src, target, false);

				if (TextUtils.isEmpty(target.contentInfo.logoUrl)) {
					target.contentInfo.logoUrl = src.logoUrl;
					target.itemUpdated = true;
				}

				// 从服务器上记录最后一次更新的时间
				if (!TextUtils.isEmpty(src.updateTime)) {
					if (TextUtils.isEmpty(target.contentInfo.updateTime) || //
					src.updateTime.compareTo(target.contentInfo.updateTime) > 0) {
						target.contentInfo.updateTime = src.updateTime;
						target.itemUpdated = true;
					}
				}

				// 获取当前item时间
				Date d = Utils.getDateFromFormattedDateStringMayReturnNull(target.contentInfo.addBookmarkTime);
				if (d == null) {
					d = new Date();
					target.contentInfo.addBookmarkTime = Utils.getFormattedTimeString(d);
					target.itemUpdated = true;
				}

				// 校正从服务器请求得到的时间
				Date d2 = adjustServerTime(src);

				// 比较时间，进行更新。
				int compare = d.compareTo(d2);
				// Example: with the local time later than the adjusted server time, compare is
				// positive, so the local record is kept and only a missing currentChapter is taken
				// from the server. With the server time later, compare is negative and the server
				// record replaces the local one. Equal times keep the local data but clear the
				// upload flag.
				if (compare != 0 && compare >= 0) { // 以本地记录为准不从服务端取
					// compare == 0 ：以从服务器取得的记录为准。
					// compare > 0 ：以本地记录为准不从服务端取（从服务器取得的数据比本地还旧，那么无意义）。

					if (target.itemNeedUploadToServer) {
						if (canUploadToServer(target)) {
							target.itemUpdated = true;
						}
					}

					// 以本地记录为准不从服务端取currentChapter，仅本地无有效currentChapter时取服务端的
					if ((!TextUtils.isEmpty(src.currentChapter)) && !"-1".equals(src.currentChapter)
							&& (TextUtils.isEmpty(target.contentInfo.currentChapter) || "-1".equals(target.contentInfo.currentChapter))) {
						target.contentInfo.currentChapter = src.currentChapter;
						target.itemUpdated = true;
					}
				} else {
					// compare <= 0 ：以从服务器取得的记录为准。
					boolean toUpdateDB = false;

					// 服务器上面的时间比较新，所以刷新addBookmarkTime
					if (compare < 0) {
						target.contentInfo.addBookmarkTime = src.addBookmarkTime;
						toUpdateDB = true;
					}

					// 清除掉itemNeedUploadToServer标记
					if (!target.itemHidden && target.itemNeedUploadToServer) {
						target.itemNeedUploadToServer = false;
						toUpdateDB = true;
					}

					// 章节相同时保留本地的currentChapter
					if (TextUtils.equals(src.chapterID, target.contentInfo.chapterID) && !TextUtils.isEmpty(target.contentInfo.currentChapter)
							&& !"-1".equals(target.contentInfo.currentChapter)) {
						// The local reading chapter is copied into src before src may replace
						// contentInfo, so adopting the server record keeps the local progress when
						// the chapter ids match.
						src.currentChapter = target.contentInfo.currentChapter;
					}
					if (compare < 0) {
						// 以从服务器取得的记录为准，更新本地ContentInfo，并设为当前用户
						if (!src.equals(target.contentInfo)) {
							// contentInfo becomes the server object itself, which is then stamped
							// with the current user, or the guest id when none is set.
							target.contentInfo = src;
							target.contentInfo.userId = mUserId;
							if (TextUtils.isEmpty(target.contentInfo.userId)) {
								target.contentInfo.userId = GUEST_USER_ID;
							}
							toUpdateDB = true;
						}
					}

					// 复活
					if (target.itemHidden && compare < 0) {
						// A hidden record that the server holds as newer is brought back;
						// reviveHiddenItemsIfNeeded then moves it to the shown list.
						target.itemHidden = false;
						toUpdateDB = true;
					}

					if (toUpdateDB) {
						target.itemUpdated = true;
					}

					if (compare < 0) {
						if ((!TextUtils.isEmpty(src.currentChapter)) && !"-1".equals(src.currentChapter)
								&& !src.currentChapter.equals(target.contentInfo.currentChapter)) {
							target.contentInfo.currentChapter = src.currentChapter;
							target.itemUpdated = true;
						}
					}
				}

				merged = true;
			}
		}
		return merged;
	}

	/**
	 * Copies only the bookmark id when the content ids match. It returns false in every case, so
	 * the caller keeps searching and every local record with that content id receives the id.
	 */
	private synchronized boolean mergeBookmarkIdOnly(ShelfItemInfo target, GetSystemBookmarkNew.ContentInfo src) {
		boolean merged = false;
		boolean isSameContent;
		if (target.itemType == SHELF_ITEM_TYPE_BOOK) {
		    isSameContent = src.contentID.equals(target.contentInfo.contentID);
		    if (isSameContent) {
			if (!TextUtils.isEmpty(src.bookmarkID) && !src.bookmarkID.equals(target.contentInfo.bookmarkID)) {
			    target.contentInfo.bookmarkID = src.bookmarkID;
			    target.itemUpdated = true;
			}
		    }
		}
		return merged;
	}

	/**
	 * Hidden records go to hiddenItemList, and visible records without a folder go to
	 * shownItemList. Folder members are attached in a second pass to the shown item whose
	 * contentID equals their folder id, so the order of rawList does not matter. Members whose
	 * folder is missing move to the top level and are marked dirty, so the cleared folder id gets
	 * saved.
	 */
	private synchronized CategorisedLists categoriesList(List<ShelfItemInfo> rawList) {
		CategorisedLists cl = new CategorisedLists();
		if (rawList != null) {
			List<ShelfItemInfo> itemsInFolder = new ArrayList<ShelfItemInfo>();
			for (ShelfItemInfo info : rawList) {
				if (!info.itemHidden) {
					if (TextUtils.isEmpty(info.itemInWhichFolder)) {
						cl.shownItemList.add(info);
					} else {
						itemsInFolder.add(info);
					}
				} else {
					cl.hiddenItemList.add(info);
				}
			}
			for (ShelfItemInfo info : itemsInFolder) {
				boolean found = false;
				for (ShelfItemInfo sii : cl.shownItemList) {
					if (TextUtils.equals(sii.contentInfo.contentID, info.itemInWhichFolder)) {
						if (sii.folderContentList == null)
							sii.folderContentList = new ArrayList<ShelfItemInfo>();
						sii.folderContentList.add(info);
						found = true;
						break;
					}
				}
				if (!found) {
					// 若所在文件夹不存在，删除文件夹的id
					info.itemInWhichFolder = null;
					info.itemUpdated = true;

					cl.shownItemList.add(info);
				}
			}
		}
		return cl;
	}

	/**
	 * A null list is ignored. An IllegalArgumentException from Collections.sort, which it throws
	 * when it detects an inconsistent comparator, is printed and not rethrown.
	 */
	private synchronized void sort(List<ShelfItemInfo> list) {
		if (list != null) {
			try {
				Collections.sort(list, sItemPositionComparator);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
	}

	private synchronized void sortByTime(List<ShelfItemInfo> list) {
		try {
			Collections.sort(list, sItemTimeComparator);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取最近阅读列表。
	 * 
	 * @return 参与最近阅读排序的Item列表。
	 */
	public synchronized List<ShelfItemInfo> getRecentList() {
		// Candidates come from top-level items and from folder members. After sorting newest
		// first, each candidate gets itemRecentIndex equal to its rank.
		List<ShelfItemInfo> list = new ArrayList<ShelfItemInfo>();
		List<ShelfItemInfo> itemList = getShownItemList();
		for (ShelfItemInfo sii : itemList) {
			if (canAddToRecent(sii)) {
				list.add(sii);
			}
			for (ShelfItemInfo si : sii.folderContentList) {
				if (canAddToRecent(si)) {
					list.add(si);
				}
			}
		}
		sortByTime(list);

		int i = 0;
		for (ShelfItemInfo info : list) {
			info.itemRecentIndex = i;
			i++;
		}
		return list;
	}

	/**
	 * 判断非Hidden状态中的条目是否能在书架上展示
	 */
	private synchronized boolean canBeShownOnShelf(ShelfItemInfo info) {
		// Only the hidden flag decides this; folder membership and item type do not.
		return !info.itemHidden;
	}

	/**
	 * 判断一个条目能否加入最近阅读列表
	 */
	private synchronized boolean canAddToRecent(ShelfItemInfo info) {
		// 排除currentChapter为"-1"的记录
		return (!info.itemExcludeFromRecent && info.itemType == SHELF_ITEM_TYPE_BOOK && canBeShownOnShelf(info)
				&& !TextUtils.isEmpty(info.contentInfo.currentChapter) && !info.contentInfo.currentChapter.equals("-1"));
	}

	/**
	 * 判断一个条目能否加入已隐藏列表
	 */
	private synchronized boolean canAddToHidden(ShelfItemInfo info) {
		// 仅图书条目可以添加至已隐藏列表
		return (info.itemType == SHELF_ITEM_TYPE_BOOK);
	}

	/**
	 * 判断一个条目能否上传至服务器
	 */
	private synchronized boolean canUploadToServer(ShelfItemInfo info) {
		// Requires a non-empty content type, a book item, a signed-in non-guest user, and content
		// type "1", "2", "3", "6" or "4". A hidden item also needs a bookmark id other than empty
		// or "-1". Example: a hidden type-"2" book with bookmark "-1" fails, while the same book
		// shown passes.
		boolean result = false;
		if (info != null && info.contentInfo != null && !TextUtils.isEmpty(info.contentInfo.contentType)) {
			// 仅已登陆、非"文件夹"、非"包月特权", 非“新用户免费专区”的条目可以上传至服务器。
			// 对于已隐藏的条目，若不存在bookmarkId，则不用向服务器请求增加书架接口
			if (info.itemType == SHELF_ITEM_TYPE_BOOK && !TextUtils.isEmpty(info.contentInfo.userId) && !GUEST_USER_ID.equals(info.contentInfo.userId)
					&& !(info.itemHidden && (TextUtils.isEmpty(info.contentInfo.bookmarkID) || "-1".equals(info.contentInfo.bookmarkID)))) {
				String contentType = info.contentInfo.contentType;
				if ("1".equals(contentType) || "2".equals(contentType) || "3".equals(contentType)
						|| "6".equals(contentType) || "4".equals(contentType))
					result = true;
			}
		}
		return result;
	}

	private synchronized void markUploadToServer(ShelfItemInfo info) {
		if (canUploadToServer(info)) {
			info.itemNeedUploadToServer = true;
		}
	}

	/**
	 * Numbers items 0..n-1 in list order and marks only those whose position changed. Example:
	 * after B is removed from [A0, B1, C2], only C changes, from 2 to 1, and only C is marked
	 * dirty.
	 */
	private synchronized void markPositionUpdate(List<ShelfItemInfo> list) {
		int i = 0;
		for (ShelfItemInfo sii : list) {
			if (sii.itemPositionInContainer != i) {
				sii.itemPositionInContainer = i;
				sii.itemUpdated = true;
			}
			i++;
		}
	}

	public synchronized static void printListLog(String head, List<ShelfItemInfo> list) {
	}

	private synchronized void saveListIfNeeded(List<ShelfItemInfo> list) {
		if (list == null)
			return;
		// Inside an open transaction nothing is written and the items keep their dirty flags, so
		// endTransaction's saveAllIfNeeded writes them later.
		if (mLastTransactionTime > 0) {
			if (System.currentTimeMillis() - mLastTransactionTime < TRANSACTION_EFFECTIVE_TIME) {
				return;
			} else {
				mLastTransactionTime = 0;
			}
		}
		for (ShelfItemInfo info : list) {
			// An upload flag that no longer qualifies, for example after the item was hidden
			// without a bookmark id, is cleared and the item is marked dirty so the cleared flag
			// is stored.
			if (info.itemNeedUploadToServer && !canUploadToServer(info)) {
				info.itemNeedUploadToServer = false;
				info.itemUpdated = true;
			}
			saveInfoToDBIfNeeded(info);
		}
	}

	/**
	 * Only dirty items are written. A hidden item that is not a book (a folder, package and so on)
	 * has its DB row deleted instead of being stored as hidden. The delete path leaves itemUpdated
	 * set.
	 */
	private synchronized void saveInfoToDBIfNeeded(ShelfItemInfo info) {
		if (info.itemUpdated) {
			if (info.itemHidden && !canAddToHidden(info))
				deleteInfoFromDB(info);
			else
				updateInfoInDB(info);
		}
	}

	private synchronized void deleteInfoFromDB(ShelfItemInfo info) {
		mTaskLoop.addTask(new TaskInfo(TASK_DELETE, info));
	}

	/**
	 * The queued task holds a clone and the dirty flag is cleared, so any later edit must mark the
	 * item again to be saved.
	 */
	private synchronized void updateInfoInDB(ShelfItemInfo info) {
		mTaskLoop.addTask(new TaskInfo(TASK_UPDATE, info));
		info.itemUpdated = false;
	}

	private synchronized void updateGuestIdInDB(ShelfItemInfo info) {
		mTaskLoop.addTask(new TaskInfo(TASK_UPDATE_GUEST_ID, info));
		info.itemUpdated = false;
	}

	// ----------------------------------------------------------------------------
	// 以下为对外接口，请慎重修改。
	// 原有书架的功能为收藏阅读记录，现在也收藏下载记录和购买记录，统称为records。
	public synchronized boolean addToShelf(GetSystemBookmarkNew.ContentInfo info) {
		// These public overloads show the item on the shelf; the two-argument form notifies and
		// saves.
		return addToRecords(info, true);
	}
	
	public synchronized boolean addToShelf(GetSystemBookmarkNew.ContentInfo info, boolean notify, boolean noSave) {
		return addToRecords(info, true, notify, noSave);
	}

	public synchronized boolean addToShelf(GetSystemBookmarkNew.ContentInfo info, boolean notify) {
		return addToRecords(info, true, notify, false);
	}

	/**
	 * showOnShelf=false stores the record hidden, which keeps a download or purchase in records
	 * without showing it.
	 */
	public synchronized boolean addToRecords(GetSystemBookmarkNew.ContentInfo info, boolean showOnShelf) {
		return addToRecords(info, showOnShelf, true, false);
	}

	/**
	 * Returns true only when a new record is created or a hidden one is reused. A null or empty
	 * content id returns false.
	 */
	public synchronized boolean addToRecords(GetSystemBookmarkNew.ContentInfo info, boolean showOnShelf, boolean notify, boolean noSave) {
		boolean result = false;
		if (info != null && !TextUtils.isEmpty(info.contentID)) {
			// A record with no user is given the manager's current user.
			if (TextUtils.isEmpty(info.userId)) {
				info.userId = mUserId;
			}
			String contentId = info.contentID;
			int itemType = contentTypeToItemType(info.contentType);
			ShelfItemInfo alreadyIn = findOnShelfItem(contentId, null, itemType);
			
			if (alreadyIn != null) {
				// An existing record gets the new ContentInfo object. itemUpdated is not set here,
				// so the record is written only if it was already dirty, and the method returns
				// false.
				alreadyIn.contentInfo = info;
				saveInfoToDBIfNeeded(alreadyIn);
			} else {
				ShelfItemInfo temp = new ShelfItemInfo();
				temp.itemHidden = !showOnShelf;
				temp.contentInfo = info;
				temp.itemType = itemType;
				
				ShelfItemInfo add = addToShelfInternal(temp);
				add.itemExcludeFromRecent = false;

				// When addToShelfInternal reused a hidden record, add has its own ContentInfo, so
				// a valid reading chapter is carried over from info.
				if (!TextUtils.isEmpty(info.currentChapter) && !"-1".equals(info.currentChapter)) {
					add.contentInfo.currentChapter = info.currentChapter;
				}
				markUploadToServer(add);
				printListLog("addToShelf(CI)", getShownItemList());
				// noSave lets a caller batch several adds and save once, as the server callback
				// does with saveAllIfNeeded.
				if (!noSave) {
					saveAllIfNeeded();
				}
				
				// Events, the ACTION_SYSTEM_BOOKMARK_UPDATE broadcast and the optional toast
				// happen only for records that end up visible.
				if (canBeShownOnShelf(add)) {
					EventBus.getDefault().post(new ShelfEventAdd(add));

					// 将图书加入书架成功之后，发送书签更新广播
					ZQReaderApp.getInstance().sendBroadcast(new Intent("ACTION_SYSTEM_BOOKMARK_UPDATE"));

					if (notify) {
						showToast(R.string.add_to_shelf_success);
					}
				}
				if (canAddToRecent(add)) {
					EventBus.getDefault().post(new ShelfEventRecentUpdated());
				}
				
				// Runs last, so a newly added manhua replaces older shown items of the same
				// series.
				mergeManhuaSeries(add);
				result = true;
			}
		}
		return result;
	}
	
	public synchronized boolean updateShelfItem(String contentId, String chapterId, int position, String currentChapter, boolean showOnShelf, int itemType) {
		return updateShelfItem(contentId, chapterId, position, currentChapter, showOnShelf, true, false, itemType);
	}

	/**
	 * Returns false for an empty content id or chapter id, or when neither list holds the item.
	 * Chapter and currentChapter values of "-1" are ignored so that a placeholder never overwrites
	 * a real value, while position is always overwritten. addBookmarkTime becomes now.
	 */
	public synchronized boolean updateShelfItem(String contentId, String chapterId, int position, String currentChapter, boolean showOnShelf, boolean notify, boolean noUpload, int itemType) {
		// showOnShelf，true显示到书架上，false从书架上移除
		boolean result = true;
		if (TextUtils.isEmpty(contentId) || TextUtils.isEmpty(chapterId)) {
			// 传入参数错误
			result = false;
		} else {
			ShelfItemInfo info = findOnShelfItem(contentId, null, itemType);
			if (info != null) {
				if (!TextUtils.isEmpty(chapterId) && !("-1".equals(chapterId))) {
					info.contentInfo.chapterID = chapterId;
				}
				info.contentInfo.position = position;
				if (!TextUtils.isEmpty(currentChapter) && !"-1".equals(currentChapter)) {
					info.contentInfo.currentChapter = currentChapter;
				}
				info.contentInfo.addBookmarkTime = Utils.getNowFormattedDateString();
				info.itemHidden = !showOnShelf;
				info.itemExcludeFromRecent = false;
				info.itemUpdated = true;
				markUploadToServer(info);
				// With showOnShelf false, the item leaves the shown list or its folder; only books
				// join the hidden list.
				if (info.itemHidden)
					moveHiddenItemToHiddenList(info);
				// noUpload writes only this item and leaves other dirty items for a later save.
				if (noUpload) {
					saveInfoToDBIfNeeded(info);
				} else {
					saveAllIfNeeded();
				}
				// For a folder member the folder also gets an update event, so its preview is
				// redrawn.
				if (canBeShownOnShelf(info)) {
					EventBus.getDefault().post(new ShelfEventItemUpdated(info));
					if (!TextUtils.isEmpty(info.itemInWhichFolder)) {
						ShelfItemInfo shelfItemInfo = findOnShelfItem(info.itemInWhichFolder, null, SHELF_ITEM_TYPE_FOLDER);
						EventBus.getDefault().post(new ShelfEventItemUpdated(shelfItemInfo));
					}
				}
				// Moves the item to the front of its container; see recentReadingSort.
				if (canBeShownOnShelf(info))
					recentReadingSort(info);
			} else {
				// 从隐藏列表找回到书架上。
				info = findHiddenItem(contentId, null, itemType);
				// Found only in the hidden list: its fields are updated the same way, and it is
				// brought back only when showOnShelf is true.
				if (info != null) {
					if (!TextUtils.isEmpty(chapterId) && !("-1".equals(chapterId))) {
						info.contentInfo.chapterID = chapterId;
					}
					info.contentInfo.position = position;
					if (!TextUtils.isEmpty(currentChapter) && !"-1".equals(currentChapter)) {
						info.contentInfo.currentChapter = currentChapter;
					}
					info.contentInfo.addBookmarkTime = Utils.getNowFormattedDateString();
					info.itemHidden = !showOnShelf;
					info.itemUpdated = true;
					markUploadToServer(info);

					if (!info.itemHidden) {
						// The private ShelfItemInfo overload is called. addToShelfInternal finds
						// this same record in the hidden list, removes it from there and inserts
						// it into the shown list.
						if (addToShelf(info)) {
							if (notify) {
								showToast(R.string.add_to_shelf_success);
							}
						}
						
						if (canAddToRecent(info)) {
							EventBus.getDefault().post(new ShelfEventRecentUpdated());
						}
					}

					saveAllIfNeeded();

					// 发送书签更新广播
					ZQReaderApp.getInstance().sendBroadcast(new Intent("ACTION_SYSTEM_BOOKMARK_UPDATE"));
				} else {
					// 没有查到相关联的书签
					result = false;
				}
			}
		}
		return result;
	}

	/**
	 * 按不同级别排最近读书列表，即不处于文件夹中的Item是直接排最前面，处于文件夹中的是排到文件夹第一位，文件夹本身也放到最前面。
	 * 
	 * @param info
	 */
	private synchronized void recentReadingSort(ShelfItemInfo info) {
	    // A top-level item moves to index 0. A folder member moves to the front of its folder, and
	    // the folder then moves to the front of the shelf. If index 0 holds a free-zone entry,
	    // isValidIndex rejects the move and the order stays the same.
	    if (!info.isInFolder()) {
		recentShelfSort(info);
	    } else {
		// 先在文件夹内移到第一位
		rearrangeShelfItems(info.itemInWhichFolder, info.itemPositionInContainer, 0, false);
		// 排序之后重置文件夹的顺序
		ShelfItemInfo folder = findOnShelfItem(info.itemInWhichFolder, null, SHELF_ITEM_TYPE_FOLDER);
		if (folder != null) {
		    recentShelfSort(folder);
		}
	    }
	}

	private synchronized void recentShelfSort(ShelfItemInfo info) {
	    rearrangeShelfItems(info.itemInWhichFolder, info.itemPositionInContainer, 0, false);
	}

	public synchronized void renameFolder(ShelfItemInfo info, String newName) {
		// The name is stored as given and saved at once.
		info.contentInfo.contentName = newName;
		info.itemUpdated = true;
		saveInfoToDBIfNeeded(info);
		EventBus.getDefault().post(new ShelfEventRenameFolder(info));
	}

	private synchronized boolean addToShelf(ShelfItemInfo sii) {
		// If an item with the same id and type is already shown, only a toast is shown and false
		// is returned; the toast text depends on whether the item is a monthly package, a series
		// or anything else.
		boolean result = false;
		if (sii != null && sii.contentInfo != null && !TextUtils.isEmpty(sii.contentInfo.contentID)) {
			String contentId = sii.contentInfo.contentID;
			ShelfItemInfo alreadyIn = findOnShelfItem(contentId, null, sii.itemType);

			if (alreadyIn != null) {
				if(alreadyIn.itemType == SHELF_ITEM_TYPE_MONTH_PACKAGE) {
					showToast(R.string.already_in_shelf_mp);
				} else if (alreadyIn.itemType == SHELF_ITEM_TYPE_ZAZHI_SERIES) {
					showToast(R.string.already_in_shelf_series);
				} else {
					showToast(R.string.already_in_shelf);
				}
			} else {
				ShelfItemInfo add = addToShelfInternal(sii);
				saveAllIfNeeded();
				if (canBeShownOnShelf(add)) {
					EventBus.getDefault().post(new ShelfEventAdd(add));
				}
				mergeManhuaSeries(add);
				result = true;
			}
		}
		return result;
	}

	/**
	 * @return 添加至书架的Item
	 */
	private synchronized ShelfItemInfo addToShelfInternal(ShelfItemInfo sii) {
		// Returns either sii or a hidden record with the same content id and type. Callers must
		// use the returned object, because sii is discarded when a hidden record is reused.
		ShelfItemInfo add = null;
		GetSystemBookmarkNew.ContentInfo info = sii.contentInfo;
		String contentId = info.contentID;
		if (TextUtils.isEmpty(info.userId)) {
			// The user id falls back first to DataCache's user and then to the guest id.
			info.userId = DataCache.getInstance().getUserID();
			if (TextUtils.isEmpty(info.userId)) {
				info.userId = GUEST_USER_ID;
			}
		}
		if (TextUtils.isEmpty(info.addBookmarkTime)) {
			info.addBookmarkTime = Utils.getNowFormattedDateString();
		}
		// 本地有已经上架过的hidden 条目，继续查找捞回
		ShelfItemInfo hiddenOne = findHiddenItem(contentId, null, sii.itemType);
		if (hiddenOne != null) {
			// 对itemInfo中存在的属性进行直接赋值。
			hiddenOne.contentInfo.bookStatus = sii.contentInfo.bookStatus;
			hiddenOne.contentInfo.bookType = sii.contentInfo.bookType;
			updateSeriesIdAndSeriesName(info, hiddenOne, false);
			if (hiddenOne.itemHidden != sii.itemHidden) {
				hiddenOne.itemHidden = sii.itemHidden;
				hiddenOne.itemUpdated = true;
			}
			if (!hiddenOne.itemHidden) {
				getHiddenItemList().remove(hiddenOne);
				reviveItemInfo(hiddenOne);
				addToMainItemList(hiddenOne, false);
			}
			add = hiddenOne;
		}
		if (add == null) {
			add = sii;
			add.itemUpdated = true;
			if (TextUtils.isEmpty(add.contentInfo.authorName)) {
				add.contentInfo.authorName = mDefaultAuthor;
			}

			if (add.itemHidden) {
				moveHiddenItemToHiddenList(add);
			} else {
				addToMainItemList(add, false);
			}
		}
		// Only non-folder, editable items get the current default check state, so they show up
		// correctly during selection mode.
		if (canBeChecked(add)) {
			add.itemCheckStatus = mDefaultCheckStatusForNewRecord;
		}
		return add;
	}

	private synchronized void moveHiddenItemToHiddenList(ShelfItemInfo info) {
		// The item is looked for first on the top level and then inside each folder, and the
		// container it leaves is renumbered.
		boolean removed = getShownItemList().remove(info);
		if (!removed) {
			for (ShelfItemInfo folderItem : getShownItemList()) {
				if (folderItem.folderContentList.remove(info)) {
					markPositionUpdate(folderItem.folderContentList);
					break;
				}
			}
		} else {
			markPositionUpdate(getShownItemList());
		}
		// Non-book items are not kept in the hidden list; saveInfoToDBIfNeeded deletes their DB
		// row if they are dirty.
		if (canAddToHidden(info)) {
			getHiddenItemList().add(info);
			saveListIfNeeded(getHiddenItemList());
		} else {
			saveInfoToDBIfNeeded(info);
		}
	}

	public synchronized boolean isAlreadyOnShelf(String contentId, int itemType) {
		boolean result = false;
		if (!TextUtils.isEmpty(contentId)) {
			ShelfItemInfo info = findOnShelfItem(contentId, null, itemType);
			if (info != null) {
				result = true;
			}
		}
		return result;
	}

	public synchronized boolean isAlreadyInRecords(String contentId, int itemType) {
		boolean result = false;
		if (!TextUtils.isEmpty(contentId)) {
			ShelfItemInfo info = findAllItem(contentId, null, itemType);
			if (info != null) {
				result = true;
			}
		}
		return result;
	}

	public synchronized ShelfItemInfo findAllItem(String contentId, ShelfItemInfo ignore, int itemType) {
		// The shown list is searched before the hidden list.
		ShelfItemInfo info = null;
		if (!TextUtils.isEmpty(contentId)) {
			info = findOnShelfItem(contentId, ignore, itemType);
			if (info == null) {
				info = findHiddenItem(contentId, ignore, itemType);
			}
		}
		return info;
	}

	private synchronized ShelfItemInfo findHiddenItem(String contentId, ShelfItemInfo ignore, int itemType) {
		if (!TextUtils.isEmpty(contentId)) {
			ShelfItemInfo info = null;
			List<ShelfItemInfo> list = mCategorisedLists.hiddenItemList;
			for (ShelfItemInfo si : list) {
				if (contentId.equals(si.contentInfo.contentID)) {
					if (itemType == si.itemType && si != ignore) {
						info = si;
						return info;
					}
				}
			}
			return info;
		}
		return null;
	}

	public synchronized ShelfItemInfo findOnShelfItem(String contentId, ShelfItemInfo ignore, int itemType) {
		// A top-level item is matched before its folder's members, in list order. ignore lets a
		// caller skip one particular instance.
		if (!TextUtils.isEmpty(contentId)) {
			ShelfItemInfo info = null;
			List<ShelfItemInfo> list = getShownItemList();
			for (ShelfItemInfo itemInfo : list) {
				if (contentId.equals(itemInfo.contentInfo.contentID)) {
					if (itemType == itemInfo.itemType && itemInfo != ignore) {
						info = itemInfo;
						return info;
					}
				}
				for (ShelfItemInfo folderItemInfo : itemInfo.folderContentList) {
					if (contentId.equals(folderItemInfo.contentInfo.contentID)) {
						if (itemType == folderItemInfo.itemType && folderItemInfo != ignore) {
							info = folderItemInfo;
							break;
						}
					}
				}
				if (info != null)
					return info;
			}
			return info;
		}
		return null;
	}

	/**
	 * 同系列是否已在书架上
	 */
	public synchronized boolean isSeriesAlreadyOnShelf(String seriesId, String contentType) {
		// Matches items of the same series kind; see findOnShelfSeriesItem.
		boolean result = false;
		if (!TextUtils.isEmpty(seriesId)) {
			List<ShelfItemInfo> list = findOnShelfSeriesItem(seriesId, null, contentType);
			if (list != null && list.size() > 0) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 同系列是否已在记录中
	 */
	public synchronized boolean isSeriesAlreadyInRecords(String seriesId, String contentType) {
		boolean result = false;
		if (!TextUtils.isEmpty(seriesId)) {
			List<ShelfItemInfo> list = findAllSeriesItem(seriesId, null, contentType);
			if (list != null && list.size() > 0) {
				result = true;
			}
		}
		return result;
	}

	public synchronized List<ShelfItemInfo> findAllSeriesItem(String seriesId, ShelfItemInfo ignore, String contentType) {
		// Returns null for an empty seriesId. Otherwise the result is never null, because
		// findOnShelfSeriesItem always returns a list.
		List<ShelfItemInfo> list = null;
		if (!TextUtils.isEmpty(seriesId)) {
			list = findOnShelfSeriesItem(seriesId, ignore, contentType);
			List<ShelfItemInfo> hiddenList = findHiddenSeriesItem(seriesId, ignore, contentType);
			if (list != null && hiddenList != null) {
				list.addAll(hiddenList);
			}
		}
		return list;
	}

	private synchronized List<ShelfItemInfo> findHiddenSeriesItem(String seriesId, ShelfItemInfo ignore, String contentType) {
		List<ShelfItemInfo> outList = new ArrayList<ShelfItemInfo>();
		// A hidden match needs a non-empty content type of a known series kind.
		if (!TextUtils.isEmpty(seriesId) && !TextUtils.isEmpty(contentType)) {
			SERIES_TYPE seriesType = getSeriesTypeByContentType(contentType);
			if (SERIES_TYPE.UNKNOWN != seriesType) {
				List<ShelfItemInfo> list = getHiddenItemList();
				for (ShelfItemInfo si : list) {
					if (seriesId.equals(si.contentInfo.seriesId)
							&& getSeriesTypeByContentType(si.contentInfo.contentType) == seriesType
							&& si != ignore) {
						outList.add(si);
					}
				}
			}
		}
		return outList;
	}

	public synchronized List<ShelfItemInfo> findOnShelfSeriesItem(String seriesId, ShelfItemInfo ignore, String contentType) {
		List<ShelfItemInfo> outList = new ArrayList<ShelfItemInfo>();
		if (!TextUtils.isEmpty(seriesId)) {
			// Items match by series id and series kind, so content types "3" and "6" count as the
			// same kind. An unknown kind returns an empty list.
			SERIES_TYPE seriesType = getSeriesTypeByContentType(contentType);
			if (SERIES_TYPE.UNKNOWN == seriesType)
				return outList;
			List<ShelfItemInfo> list = getShownItemList();
			for (ShelfItemInfo itemInfo : list) {
				if (seriesId.equals(itemInfo.contentInfo.seriesId)
						&& getSeriesTypeByContentType(itemInfo.contentInfo.contentType) == seriesType
						&& itemInfo != ignore) {
					outList.add(itemInfo);
				}
				for (ShelfItemInfo folderItemInfo : itemInfo.folderContentList) {
					if (seriesId.equals(folderItemInfo.contentInfo.seriesId)
							&& getSeriesTypeByContentType(folderItemInfo.contentInfo.contentType) == seriesType
							&& folderItemInfo != ignore) {
						outList.add(folderItemInfo);
					}
				}
			}
		}
		return outList;
	}

	public synchronized Bookmark findBookmark(String contentId) {
		// Returns null when the book is in neither list.
		ShelfItemInfo info = findAllItem(contentId, null, SHELF_ITEM_TYPE_BOOK);
		return info != null ? info.contentInfo.createBookmark() : null;
	}

	public synchronized boolean removeFromShelf(String contentId, int itemType, boolean anim) {
		// The exclusion from recent is applied first, while the item is still in the shown list,
		// so that the hidden record keeps it. Returns false when the item is not shown.
		removeFromRecent(contentId, itemType);
		ShelfItemInfo info = removeFromShelfTemporarily(contentId, itemType, anim);
		boolean result = false;
		if (info != null) {
			hide(info);
			result = true;
		}
		return result;
	}

	/**
	 * Removes the item from the shown list, so it can then be hidden or dragged out of a folder
	 */
	private synchronized ShelfItemInfo removeFromShelfTemporarily(String contentId, int itemType, boolean anim) {
		// i counts the top-level index and j the index inside the folder; each removal posts a
		// ShelfEventDelete with the index the item had. A folder left empty is itself removed
		// through removeFromShelf. Because a folder is not a book, hiding it leads
		// saveInfoToDBIfNeeded to delete its DB row.
		ShelfItemInfo removed = null;
		if (!TextUtils.isEmpty(contentId)) {
			int i = 0;
			Iterator<ShelfItemInfo> iter = mCategorisedLists.shownItemList.iterator();
			while (iter.hasNext()) {
				ShelfItemInfo info = iter.next();
				if (contentId.equals(info.contentInfo.contentID)) {
					if (itemType == info.itemType) {
						iter.remove();

						removed = info;

						markPositionUpdate(mCategorisedLists.shownItemList);
						printListLog("removeFromShelfTemporarily Main", mCategorisedLists.shownItemList);
						saveListIfNeeded(mCategorisedLists.shownItemList);
						EventBus.getDefault().post(new ShelfEventDelete(null, i, anim));
						return removed;
					}
				}
				int j = 0;
				Iterator<ShelfItemInfo> iter2 = info.folderContentList.iterator();
				while (iter2.hasNext()) {
					ShelfItemInfo info2 = iter2.next();
					if (contentId.equals(info2.contentInfo.contentID)) {
						if (itemType == info2.itemType) {
							iter2.remove();

							removed = info2;

							markPositionUpdate(info.folderContentList);
							printListLog("removeFromShelfTemporarily FD:" + contentId, info.folderContentList);
							saveListIfNeeded(info.folderContentList);
							EventBus.getDefault().post(new ShelfEventDelete(info2.itemInWhichFolder, j, anim));
							if (info.folderContentList.size() > 0) {
								EventBus.getDefault().post(new ShelfEventItemUpdated(info));
							} else {
								removeFromShelf(info.contentInfo.contentID, SHELF_ITEM_TYPE_FOLDER, anim);
							}
							break;
						}
					}
					j++;
				}
				if (removed != null)
					break;
				i++;
			}
		}
		return removed;
	}

	/**
	 * Books join the hidden list and are stored there. Other types go through
	 * saveInfoToDBIfNeeded, which deletes their rows because they are now hidden and not books.
	 */
	private synchronized void hide(ShelfItemInfo info) {
		info.itemHidden = true;
		info.itemUpdated = true;
		markUploadToServer(info);
		if (canAddToHidden(info)) {
			getHiddenItemList().add(info);
			saveListIfNeeded(getHiddenItemList());
		} else {
			saveInfoToDBIfNeeded(info);
		}
	}

	public synchronized int rearrangeShelfItems(String inWhichFolder, int from, int to, boolean anim) {
		// Works on the top-level list, or on a folder's members when a folder with that id is
		// found among the top-level items. A to value past the end is clamped to the last index.
		// Returns the final index, or from when the move is rejected. Example: size 5, from 1, to
		// 9 moves the item to 4 and returns 4.
		int result = from;
		if (from != to) {
			List<ShelfItemInfo> list = mCategorisedLists.shownItemList;
			if (!TextUtils.isEmpty(inWhichFolder)) {
				for (ShelfItemInfo sii : list) {
					if (inWhichFolder.equals(sii.contentInfo.contentID)) {
						list = sii.folderContentList;
						break;
					}
				}
			}
			if (to > list.size() - 1)
				to = list.size() - 1;
			if (isValidIndex(from, list) && isValidIndex(to, list)) {
				ShelfItemInfo sii = list.remove(from);
				list.add(to, sii);
				markPositionUpdate(list);
				printListLog("rearrangeShelfItems", list);
				saveListIfNeeded(list);
				EventBus.getDefault().post(new ShelfEventRearrange(inWhichFolder, from, to, anim));
				if (!TextUtils.isEmpty(inWhichFolder)) {
					ShelfItemInfo folder = findOnShelfItem(inWhichFolder, null, SHELF_ITEM_TYPE_FOLDER);
					EventBus.getDefault().post(new ShelfEventItemUpdated(folder));
				}
				result = to;
			}
		}
		return result;
	}

	/**
	 * Out-of-range indices and the read-only free-zone entry are both rejected.
	 */
	private synchronized boolean isValidIndex(int index, List<ShelfItemInfo> list) {
		boolean result = false;
		if (index >= 0 && index <= list.size() - 1) {
			ShelfItemInfo sii = list.get(index);
			if (sii.isEditable()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 将图书收藏到文件夹，并从外部移除。target为图书时，先新建文件夹容纳target
	 */
	public synchronized void moveToFolder(ShelfItemInfo src, ShelfItemInfo target, boolean anim) {
		// Only a book can be moved, and only onto a top-level book or folder. A book target is
		// first wrapped in a new folder that takes the target's place; the target becomes a
		// member, and src is then put at the front of the folder.
		if (src.itemType != SHELF_ITEM_TYPE_BOOK || (target.itemType != SHELF_ITEM_TYPE_BOOK && target.itemType != SHELF_ITEM_TYPE_FOLDER)
				|| target.isInFolder()) {
			return;
		}

		if (target.itemType == SHELF_ITEM_TYPE_BOOK) {
			// Add a virtual folder item, relocate target to it
			ShelfItemInfo folder = new ShelfItemInfo();
			folder.contentInfo = transformBookContentInfoToFolderContentInfo(target.contentInfo);
			folder.itemType = SHELF_ITEM_TYPE_FOLDER;
			folder.itemUpdated = true;
			folder.itemPositionInContainer = target.itemPositionInContainer;
			folder.itemDownloadState = -1; // 新创建的目录不用显示下载图标
			getShownItemList().remove(target);
			// The folder is inserted at the target's stored position, which relies on that
			// position matching its index after the last renumbering.
			getShownItemList().add(target.itemPositionInContainer, folder);

			target.itemInWhichFolder = folder.contentInfo.contentID;
			// The target is set to 1 because src will take 0; markPositionUpdate renumbers the
			// folder below anyway.
			target.itemPositionInContainer = 1;
			target.itemUpdated = true;
			folder.folderContentList.add(target);
			target = folder;
		}

		// This removal posts src's delete event and renumbers the container src leaves.
		removeFromShelfTemporarily(src.contentInfo.contentID, src.itemType, anim);

		src.itemInWhichFolder = target.contentInfo.contentID;
		src.itemPositionInContainer = 0;
		src.itemUpdated = true;
		target.folderContentList.add(0, src);

		markPositionUpdate(target.folderContentList);
		printListLog("moveToFolder fd", target.folderContentList);
		saveListIfNeeded(target.folderContentList);

		EventBus.getDefault().post(new ShelfEventAdd(src));
		markPositionUpdate(getShownItemList());
		printListLog("moveToFolder main", getShownItemList());
		saveListIfNeeded(getShownItemList());
		EventBus.getDefault().post(new ShelfEventItemUpdated(target));
	}

	/**
	 * Transform a book-type ContentInfo to folder-type ContentInfo, keeping the former's userId
	 */
	private synchronized GetSystemBookmarkNew.ContentInfo transformBookContentInfoToFolderContentInfo(GetSystemBookmarkNew.ContentInfo info) {
		// The folder name comes from findValidFolderName, and falls back to the book's name when
		// the default folder name is empty.
		GetSystemBookmarkNew.ContentInfo newInfo = new GetSystemBookmarkNew.ContentInfo();
		newInfo.addBookmarkTime = Utils.getNowFormattedDateString();
		newInfo.contentName = findValidFolderName(mDefaultFolderName, null, 0);
		if (TextUtils.isEmpty(newInfo.contentName)) {
			newInfo.contentName = info.contentName;
		}
		newInfo.logoUrl = "";
		newInfo.userId = info.userId;
		newInfo.contentID = getFolderId();
		return newInfo;
	}

	/**
	 * 新建一个空文件夹
	 * 
	 * @param folderName 空文件夹名字
	 * @return 新建的文件夹
	 */
	public synchronized ShelfItemInfo createEmptyFolder(String folderName) {
		// The folder is returned whether or not addToShelf added it. A new folder is shown, so
		// addToShelfInternal puts it near the top of the shelf.
		ShelfItemInfo folder = new ShelfItemInfo();

		GetSystemBookmarkNew.ContentInfo newInfo = new GetSystemBookmarkNew.ContentInfo();
		newInfo.addBookmarkTime = Utils.getNowFormattedDateString();
		newInfo.logoUrl = "";
		newInfo.userId = DataCache.getInstance().getUserID();
		newInfo.contentID = getFolderId();
		newInfo.contentName = folderName;

		folder.contentInfo = newInfo;
		folder.itemType = SHELF_ITEM_TYPE_FOLDER;
		folder.itemUpdated = true;
		folder.itemDownloadState = -1; // 新创建的空目录不用显示下载图标
		addToShelf(folder);

		return folder;
	}

	private String getFolderId() {
		// The id is "folder" followed by the current time in milliseconds.
		return "folder" + System.currentTimeMillis();
	}

	public synchronized String getValidFolderName() {
		return findValidFolderName(mDefaultFolderName, null, 0);
	}

	/**
	 * Tries defaultName, then defaultName plus " 1", " 2" and so on, against top-level folder
	 * names only. Example: with folders named "Folder" and "Folder 1", the result is "Folder 2".
	 * Returns null when defaultName is empty.
	 */
	private synchronized String findValidFolderName(String defaultName, String tryName, int suffixNum) {
		String realName = null;
		if (!TextUtils.isEmpty(defaultName)) {
			if (TextUtils.isEmpty(tryName))
				tryName = defaultName;
			boolean found = false;
			List<ShelfItemInfo> list = getShownItemList();
			for (ShelfItemInfo info : list) {
				if ((info.itemType == SHELF_ITEM_TYPE_FOLDER) && tryName.equals(info.contentInfo.contentName)) {
					found = true;
					break;
				}
			}
			if (!found) {
				realName = tryName;
			} else {
				realName = findValidFolderName(defaultName, defaultName + " " + (suffixNum + 1), suffixNum + 1);
			}
		}
		return realName;
	}

	public synchronized boolean dragOutOfFolder(String contentId, int itemType) {
		// The member is removed from its folder, its folder id is cleared, and it is re-added as a
		// new top-level item through the private addToShelf.
		ShelfItemInfo info = removeFromShelfTemporarily(contentId, itemType, true);
		boolean addToShelf = false;
		if (info != null) {
			info.itemInWhichFolder = null;
			addToShelf = addToShelf(info);
		}
		return addToShelf;
	}

	public synchronized boolean removeFromRecent(String contentId, int itemType) {
		// Only the first match is marked and only its container is saved; the recent list is told
		// to refresh only when an item was found.
		if (!TextUtils.isEmpty(contentId)) {
			boolean found = false;
			for (ShelfItemInfo sii : mCategorisedLists.shownItemList) {
				if (contentId.equals(sii.contentInfo.contentID)) {
					if (sii.itemType == itemType) {
						removeRecentInfo(sii);
						saveListIfNeeded(mCategorisedLists.shownItemList);
						found = true;
						break;
					}
				}
				for (ShelfItemInfo folderItemInfo : sii.folderContentList) {
					if (contentId.equals(folderItemInfo.contentInfo.contentID)) {
						if (folderItemInfo.itemType == itemType) {
							removeRecentInfo(folderItemInfo);
							saveListIfNeeded(sii.folderContentList);
							found = true;
							break;
						}
					}
				}
				if (found)
					break;
			}
			if (found)
				EventBus.getDefault().post(new ShelfEventRecentUpdated());
			return found;
		} else {
			return false;
		}
	}

	private synchronized void removeRecentInfo(ShelfItemInfo info) {
		if (!info.itemExcludeFromRecent) {
			info.itemExcludeFromRecent = true;
			info.itemUpdated = true;
		}
	}

	public synchronized DownloadInfo findDownloadInfoByContentId(String contentId) {
		if (!TextUtils.isEmpty(contentId)) {
			DownloadInfo info = null;
			List<DownloadInfo> diList = mDownloadInfoList;
			for (DownloadInfo di : diList) {
				if (contentId.equals(di.contentID)) {
					info = di;
					return info;
				}
			}
			return info;
		}
		return null;
	}

	public synchronized void saveAllIfNeeded() {
		// Top-level items first, then each folder's members, then the hidden list. In an open
		// transaction all three return without writing.
		saveListIfNeeded(getShownItemList());
		for (ShelfItemInfo sii : getShownItemList()) {
			saveListIfNeeded(sii.folderContentList);
		}
		saveListIfNeeded(getHiddenItemList());
	}

	public static synchronized boolean isTxt(ShelfItemInfo info) {
		return ContentInfo.CONTENT_TYPE_TEXT.equals(info.contentInfo.contentType);
	}

	public static synchronized boolean isUMD(String contentId, String contentType) {
		// Example: content id "book.UMD" with the text content type gives true, because the suffix
		// test ignores case.
		return !TextUtils.isEmpty(contentId) && !TextUtils.isEmpty(contentType) && contentId.toLowerCase().endsWith("umd")
				&& ContentInfo.CONTENT_TYPE_TEXT.equals(contentType);
	}

	public static synchronized boolean isEpub(ShelfItemInfo info) {
		return ContentInfo.CONTENT_TYPE_EPUB.equals(info.contentInfo.contentType);
	}

	private void showToast(int id) {
		// Goes through the main-looper handler so that it can be called from any thread.
		mOnLoadedHandler.sendMessage(mOnLoadedHandler.obtainMessage(MSG_SHOW_TOAST, id));
	}

	public static int contentTypeToItemType(String contentType) {
		// "-1" and "-2" give a monthly package, "-3" a magazine series, "-5" the free zone, and
		// anything else, including null, a book.
		int itemType = SHELF_ITEM_TYPE_BOOK;
		if ("-1".equals(contentType) || "-2".equals(contentType)) {
			itemType = SHELF_ITEM_TYPE_MONTH_PACKAGE;
		} else if("-3".equals(contentType)) {
			itemType = SHELF_ITEM_TYPE_ZAZHI_SERIES;
		} else if("-5".equals(contentType)) {
			itemType = SHELF_ITEM_TYPE_NEW_USER_FREE_ZONE;
		}
		return itemType;
	}

	public synchronized boolean isAllItemsChecked() {
		// Read-only entries are skipped. For a folder, or any entry that has members, every member
		// must be CHECKED; other entries must be CHECKED themselves. The first failure returns
		// false, and with nothing counted the result is false too, so an empty shelf is not "all
		// checked".
		boolean result = false;
		int count = 0;
		for (ShelfItemInfo info : getShownItemList()) {
			if (!info.isEditable())
				continue;
			if (info.folderContentList.size() > 0 || info.itemType == SHELF_ITEM_TYPE_FOLDER) {
				for (ShelfItemInfo folderItem : info.folderContentList) {
					if (folderItem.itemCheckStatus != CHECK_STATUS.CHECKED)
						return result;
					count++;
				}
			} else {
				if (!info.isEditable())
					continue;
				if (info.itemCheckStatus != CHECK_STATUS.CHECKED)
					return result;
				count++;
			}
		}
		if (count != 0) {
			result = true;
		}
		return result;
	}

	public synchronized boolean isAllItemsCheckedInFolder(String folderId) {
		// False for an empty id, a missing folder or an empty folder; otherwise true only if every
		// member is CHECKED.
		boolean result = false;
		if (!TextUtils.isEmpty(folderId)) {
			int count = 0;
			ShelfItemInfo folder = findOnShelfItem(folderId, null, SHELF_ITEM_TYPE_FOLDER);
			if (folder != null) {
				for (ShelfItemInfo folderItem : folder.folderContentList) {
					if (folderItem.itemCheckStatus == CHECK_STATUS.CHECKED)
						count++;
					else
						return result;
				}
			}
			if (count != 0) {
				result = true;
			}
		}
		return result;
	}

	public synchronized int getCheckedItemsCount() {
		// Members are counted in place of their folder, and an empty folder adds nothing.
		int count = 0;
		for (ShelfItemInfo info : getShownItemList()) {
			if (info.folderContentList.size() > 0 || info.itemType == SHELF_ITEM_TYPE_FOLDER) {
				for (ShelfItemInfo folderItem : info.folderContentList) {
					if (folderItem.itemCheckStatus == CHECK_STATUS.CHECKED)
						count++;
				}
			} else {
				if (info.itemCheckStatus == CHECK_STATUS.CHECKED)
					count++;
			}
		}
		return count;
	}

	/**
	 * 位于文件夹内部的item一并勾选
	 */
	public synchronized void setAllItemsChecked(boolean checked) {
		// Folders themselves go to NONE, because only their members can be checked.
		mDefaultCheckStatusForNewRecord = CHECK_STATUS.UNCHECKED;
		for (ShelfItemInfo info : getShownItemList()) {
			if (!info.isEditable())
				// 新用户免费专区
				continue;
			if (info.folderContentList.size() > 0 || info.itemType == SHELF_ITEM_TYPE_FOLDER) {
				for (ShelfItemInfo folderItem : info.folderContentList) {
					folderItem.itemCheckStatus = checked ? CHECK_STATUS.CHECKED : CHECK_STATUS.UNCHECKED;
				}
				info.itemCheckStatus = CHECK_STATUS.NONE;
			} else {
				info.itemCheckStatus = checked ? CHECK_STATUS.CHECKED : CHECK_STATUS.UNCHECKED;
			}
		}
		EventBus.getDefault().post(new ShelfEventAllItemsUpdated());
	}

	public synchronized void setAllItemsCheckedInFolder(String folderId, boolean checked) {
		if (!TextUtils.isEmpty(folderId)) {
			ShelfItemInfo folder = findOnShelfItem(folderId, null, SHELF_ITEM_TYPE_FOLDER);
			if (folder != null) {
				for (ShelfItemInfo folderItem : folder.folderContentList) {
					if (folderItem.isEditable()) {
						folderItem.itemCheckStatus = checked ? CHECK_STATUS.CHECKED : CHECK_STATUS.UNCHECKED;
					}
				}
				folder.itemCheckStatus = CHECK_STATUS.NONE;
				EventBus.getDefault().post(new ShelfEventAllItemsUpdated());
			}
		}
	}

	public synchronized void clearAllItemsCheckStatus() {
		// Resets the default too, so records added after this do not enter selection.
		mDefaultCheckStatusForNewRecord = CHECK_STATUS.NONE;
		for (ShelfItemInfo info : getShownItemList()) {
			if (!info.isEditable())
				// 新用户免费专区
				continue;
			if (info.folderContentList.size() > 0 || info.itemType == SHELF_ITEM_TYPE_FOLDER) {
				for (ShelfItemInfo folderItem : info.folderContentList) {
					folderItem.itemCheckStatus = CHECK_STATUS.NONE;
				}
			}
			info.itemCheckStatus = CHECK_STATUS.NONE;
		}
		EventBus.getDefault().post(new ShelfEventAllItemsUpdated());
	}

	public synchronized void toggleItemChecked(ShelfItemInfo info) {
		// Items at NONE are not in selection mode and are left alone, and so are folders and
		// read-only entries.
		if (info == null || info.itemCheckStatus == CHECK_STATUS.NONE)
			return;
		if (!canBeChecked(info))
			return;

		CHECK_STATUS oldStatus = info.itemCheckStatus;
		info.itemCheckStatus = oldStatus == CHECK_STATUS.UNCHECKED ? CHECK_STATUS.CHECKED : CHECK_STATUS.UNCHECKED;

		if (oldStatus != info.itemCheckStatus) {
			EventBus.getDefault().post(new ShelfEventItemUpdated(info));

			if (info.isInFolder()) {
				ShelfItemInfo folder = findOnShelfItem(info.itemInWhichFolder, null, SHELF_ITEM_TYPE_FOLDER);
				if (folder != null) {
					EventBus.getDefault().post(new ShelfEventItemUpdated(folder));
				}
			}
		}
	}

	public synchronized static boolean canBeDeleted(List<ShelfItemInfo> list) {
		// True only for a non-null, non-empty list.
		return !(list == null || list.size() == 0);
	}

	public synchronized static boolean canBeChecked(ShelfItemInfo info) {
		return info != null && (info.itemType != SHELF_ITEM_TYPE_FOLDER && info.isEditable());
	}

	/**
	 * Clears the output list first. For an entry with members only the members are examined; the
	 * entry itself is not.
	 */
	public synchronized void getCheckedItems(List<ShelfItemInfo> list) {
		if (list == null)
			return;
		list.clear();
		for (ShelfItemInfo info : getShownItemList()) {
			if (info.folderContentList.size() > 0) {
				for (ShelfItemInfo folderItem : info.folderContentList) {
					if (folderItem.itemCheckStatus == CHECK_STATUS.CHECKED)
						list.add(folderItem);
				}
			} else {
				if (info.itemCheckStatus == CHECK_STATUS.CHECKED)
					list.add(info);
			}
		}
	}

	/**
	 * The literal text "null" (any case) is treated as no series, in both src and dst. Values are
	 * copied only when non-empty and different. saveNow writes dst at once if anything changed.
	 */
	private synchronized void updateSeriesIdAndSeriesName(GetSystemBookmarkNew.ContentInfo src, ShelfItemInfo dst, boolean saveNow) {
	    if (src == null || dst == null || dst.contentInfo == null) {
		return;
	    }
	    if ("null".equalsIgnoreCase(src.seriesId)) {
		src.seriesId = null;
	    }
	    if ((!TextUtils.isEmpty(src.seriesId)) && (!src.seriesId.equals(dst.contentInfo.seriesId))) {
		dst.contentInfo.seriesId = src.seriesId;
		dst.itemUpdated = true;
	    }
	    if ("null".equalsIgnoreCase(dst.contentInfo.seriesId)) {
		dst.contentInfo.seriesId = null;
		dst.itemUpdated = true;
	    }
	    if ((!TextUtils.isEmpty(src.seriesName)) && (!src.seriesName.equals(dst.contentInfo.seriesName))) {
		dst.contentInfo.seriesName = src.seriesName;
		dst.itemUpdated = true;
	    }
	    if (saveNow && dst.itemUpdated) {
		saveInfoToDBIfNeeded(dst);
	    }
	}

	// 合并书架上同系列的漫画，只保留一条
	private synchronized void mergeManhuaSeries(ShelfItemInfo mergeTo) {
		// Groups shown manhua books, including folder members, by series id, then keeps one item
		// per series. The removals run inside a transaction so their list saves are deferred, and
		// endTransaction writes everything once. A shelf with fewer than two top-level entries is
		// skipped.
		List<ShelfItemInfo> shownList = getShownItemList();
		if (shownList.size() > 1) {
			List<List<ShelfItemInfo>> manhuaSeriesLists = new ArrayList<List<ShelfItemInfo>>();
			for (ShelfItemInfo info : shownList) {
				categoriesManhuaSeriesLists(info, manhuaSeriesLists);

				if (info.itemType == SHELF_ITEM_TYPE_FOLDER && info.folderContentList != null) {
					List<ShelfItemInfo> folderContents = info.folderContentList;

					for (ShelfItemInfo folderItem : folderContents) {
						categoriesManhuaSeriesLists(folderItem, manhuaSeriesLists);
					}
				}
			}

			beginTransaction();
			for (List<ShelfItemInfo> series : manhuaSeriesLists) {
				removeOldItemsInOneManhuaSeries(series, mergeTo);
			}
			endTransaction();
		}
	}

	/**
	 * Each group is keyed by the series id of its first item; a book that is not a manhua, or has
	 * no series, joins no group.
	 */
	private synchronized void categoriesManhuaSeriesLists(ShelfItemInfo info, List<List<ShelfItemInfo>> manhuaSeriesLists) {
		if (info.isManhua() && info.isInSeries()) {
			boolean found = false;
			for (List<ShelfItemInfo> series : manhuaSeriesLists) {
				if (series.size() != 0 && info.contentInfo.seriesId.equals(series.get(0).contentInfo.seriesId)) {
					series.add(info);
					found = true;
					break;
				}
			}
			if (!found) {
				List<ShelfItemInfo> list = new ArrayList<ShelfItemInfo>();
				list.add(info);
				manhuaSeriesLists.add(list);
			}
		}
	}

	/**
	 * Groups of one are left alone. The group is sorted newest first. Without mergeTo the newest
	 * item is kept and the rest are hidden. Example: three items with times t3 > t2 > t1 keep only
	 * the t3 item.
	 */
	private synchronized void removeOldItemsInOneManhuaSeries(List<ShelfItemInfo> list, ShelfItemInfo mergeTo) {
		if (list.size() > 1) {
			sortByTime(list);

			if (mergeTo != null) {
				// Keep mergeTo, move it into the folder of the newest other item, and remove the others
				list.remove(mergeTo);
				// With mergeTo, it is kept and moved into the folder of the newest other item if
				// that item is in a folder, and every other item in the group is hidden.
				ShelfItemInfo info = list.get(0);
				if (info.isInFolder()) {
					ShelfItemInfo folder = findOnShelfItem(info.itemInWhichFolder, null, SHELF_ITEM_TYPE_FOLDER);
					moveToFolder(mergeTo, folder, false);
				}
				for (ShelfItemInfo oldItem : list) {
					removeFromShelf(oldItem.contentInfo.contentID, SHELF_ITEM_TYPE_BOOK, false);
				}
			} else {
				// All the manhua series items will be merged to the one added last.
				list.remove(0);
				for (ShelfItemInfo info : list) {
					removeFromShelf(info.contentInfo.contentID, SHELF_ITEM_TYPE_BOOK, false);
				}
			}
		}
	}

	/**
	 * Opens the save-deferral window used by saveListIfNeeded; see TRANSACTION_EFFECTIVE_TIME.
	 */
	public synchronized void beginTransaction() {
		mLastTransactionTime = System.currentTimeMillis();
	}

	/**
	 * Closes the window and writes everything that became dirty while it was open.
	 */
	public synchronized void endTransaction() {
		mLastTransactionTime = 0;
		saveAllIfNeeded();
	}
	
	public synchronized void onDownloadStopped() {
		// Every download state other than 3 is reset to -1, and list tags are emptied. Shelf items
		// and folder members get their ratio zeroed, and an update event is posted only for items
		// whose state changed.
		for (DownloadInfo di : mDownloadInfoList) {
			if (di.state != 3) {
				di.state = -1;
			}
			if (di.tag instanceof ArrayList) {
				ArrayList<?> list = (ArrayList<?>) di.tag;
				list.clear();
			}
		}
		List<ShelfItemInfo> showList = getShownItemList();
		for (ShelfItemInfo showItem : showList) {
			showItem.downloadRatio = 0.0f;
			if (showItem.itemDownloadState != 3) {
				showItem.itemDownloadState = -1;

				EventBus.getDefault().post(new ShelfEventItemUpdated(showItem));
			}
			for (ShelfItemInfo folderItem : showItem.folderContentList) {
				folderItem.downloadRatio = 0.0f;
				if (folderItem.itemDownloadState != 3) {
					folderItem.itemDownloadState = -1;

					EventBus.getDefault().post(new ShelfEventItemUpdated(folderItem));
				}
			}
		}
	}

	public static synchronized void noticeDownloadStarted(ContentInfo contentInfo, boolean isVoice) {
		// Returns without broadcasting when the book is already shown. For voice content, the
		// bookmark's contentID takes the content type value and the type becomes the voice type.
		// KEY_HIDE is set when a manhua of the same series is already shown.
		if (contentInfo != null && getInstance().isAlreadyOnShelf(contentInfo.contentID, SHELF_ITEM_TYPE_BOOK)) {
			return;
		}
		
		Intent i = new Intent(ACTION_REQUEST_ADD_ON_SHELF);
		Bookmark b = contentInfoToBookmark(contentInfo);
		if (isVoice) {
			b.contentID = b.contentType;
			b.contentType = ContentInfo.CONTENT_TYPE_VOICE;
		}
		i.putExtra(KEY_BOOKMARK, b);
		if (contentInfo != null &&
				getSeriesTypeByContentType(contentInfo.contentType) == SERIES_TYPE.MANHUA &&
				getInstance().isSeriesAlreadyOnShelf(contentInfo.serialID, contentInfo.contentType)) {
			i.putExtra(KEY_HIDE, true);
		}
		ZQReaderApp.getInstance().sendBroadcast(i);
	}

	public static void noticeBuyBookSucceed(Book book) {
		// Converts the book to a local bookmark and broadcasts the request to add it to the shelf.
		noticeBuyBookSucceed(bookToBookmark(book));
	}
	
	/**
	 * 购买成功后发送上架请求广播，同系列漫画已在书架上时附带隐藏标志
	 */
	private synchronized static void noticeBuyBookSucceed(Bookmark bookmark) {
		// Same series check as noticeDownloadStarted, but the series comes from the bookmark; a
		// null bookmark is still broadcast, without KEY_HIDE.
		Intent i = new Intent(ACTION_REQUEST_ADD_ON_SHELF);
		i.putExtra(KEY_BOOKMARK, bookmark);
		if (bookmark != null &&
				getSeriesTypeByContentType(bookmark.contentType) == SERIES_TYPE.MANHUA &&
				getInstance().isSeriesAlreadyOnShelf(bookmark.seriesId, bookmark.contentType)) {
			i.putExtra(KEY_HIDE, true);
		}
		ZQReaderApp.getInstance().sendBroadcast(i);
	}

	public static Bookmark contentInfoToBookmark(ContentInfo contentInfo) {
		return BookmarkDBHanlder.newLocalSystemBookmark(contentInfo.contentID, "-1", "", 0, contentInfo.contentType, contentInfo.contentName, contentInfo.authorName,
				contentInfo.logoUrl, contentInfo.serialID, contentInfo.serialName);
	}

	private static Bookmark bookToBookmark(Book book) {
		return BookmarkDBHanlder.newLocalSystemBookmark(book.contentID, "-1", "", 0, book.type, book.name, book.author, book.logoUrl, book.seriesId, book.seriesName);
	}
	
	public synchronized List<Bookmark> getAllShownItemRecord() {
		// Collects top-level items and folder members, keeps only books that are not EPUB, text or
		// voice content, and returns new Bookmark objects built from them.
		List<ShelfItemInfo> list = new ArrayList<ShelfItemInfo>();
		list.addAll(getShownItemList());
		for (ShelfItemInfo info : getShownItemList()) {
			list.addAll(info.folderContentList);
		}
		
		List<Bookmark> readList = new ArrayList<Bookmark>();
		for (ShelfItemInfo info : list) {
			if (info.itemType != SHELF_ITEM_TYPE_BOOK)
				continue;
			if (ContentInfo.CONTENT_TYPE_EPUB.equals(info.contentInfo.contentType) || ContentInfo.CONTENT_TYPE_TEXT.equals(info.contentInfo.contentType)
					|| ContentInfo.CONTENT_TYPE_VOICE.equals(info.contentInfo.contentType))
				continue;
			Bookmark bm = info.contentInfo.createBookmark();
			readList.add(bm);
		}
		return readList;
	}
}
