/*
 * Lists the books the user has downloaded in a grid and drives the download of one book at a time,
 * with pause, resume and cancel. Almost all work is routed through the handler mH: message 14
 * loads the saved download id and the book list, and tapping a row's type icon sends a
 * content-info request whose reply (message 4245) leads to downLoad(). downLoad() requests the
 * content URL and size (message 4240, which starts DLManager) and a DRM ticket. Progress ticks
 * come back as message 4238 and repaint the row in place, and completion reloads the list through
 * message 4131. The steps share state in fields and in SharedStatic.isLoading: 1 while a download
 * runs, 2 just after it finishes, 0 otherwise.
 */
package com.norsavik.android.sfreader.ui.profile;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.aigestudio.downloader.bizs.DLManager;
import cn.aigestudio.downloader.interfaces.SimpleDListener;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.ToolBarActivity;
import com.norsavik.android.sfreader.dialog.CancelLoadDialog;
import com.norsavik.android.sfreader.dialog.CustomAlertDialogClickListener;
import com.norsavik.android.sfreader.main.ZQBinder;
import com.norsavik.android.sfreader.main.ZQUtils;
import com.norsavik.android.sfreader.play.AudioBookDownLoadService;
import com.norsavik.android.sfreader.play.ui.PlayerActivity;
import com.norsavik.android.sfreader.pool.ZQThreadDispatcher;
import com.norsavik.android.sfreader.ui.shelf.ZQShelfPopWindow;
import com.norsavik.android.sfreader.utils.SESharedPerferencesUtil;
import com.quavivex.android.sfreader.animation.OpenBookAnimManagement;
import com.quavivex.android.sfreader.ui.BaseReaderActivity;
import com.quavivex.android.sfreader.util.ToastUtil;
import com.brarovan.httpsdk.bean.ZQBookInfo;
import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.http.callback.ActionListener;
import com.brarovan.httpsdk.http.callback.ActionListenerStub;
import com.brarovan.httpsdk.http.face.DownloadContentAction;
import com.brarovan.httpsdk.http.face.GetContentInfoAction;
import com.brarovan.httpsdk.http.face.norsavik.QryAudioBookDetailByColumnIdAction;
import com.brarovan.httpsdk.http.face.drm.DrmTicketAction;
import com.brarovan.httpsdk.util.NetUtil;
import com.brarovan.httpsdk.util.SimpleXmlHelper;
import com.brarovan.httpsdk.util.Util;
import com.brarovan.httpsdk.util.XmlHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import logic.action.DownloadBookAction;
import logic.action.GetDownloadedBooksAction;
import logic.action.QryUseServiceFinishedAction;
import logic.action.SaveDrmTicketAction;
import logic.bean.ReadBook;
import logic.bean.RecommendBook;
import logic.dao.external.BookMarks_Dao;
import logic.hzdracom.reader.bean.AudioBookDetail;
import logic.hzdracom.reader.bean.BookInfoBean;
import logic.hzdracom.reader.bean.DownloadInfo;
import logic.hzdracom.reader.bean.MessageInfo;
import logic.hzdracom.reader.data.SharedStatic;
import logic.util.AppConfig;
import logic.util.FileUtil;
import logic.util.NetWorkUtil;
import logic.util.Utils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 我的电子书的下载
 */
public class ZQBookDownloadActivity extends ToolBarActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Suffixes removed from a local book's displayed name; the first suffix that matches is
	 * removed and the search stops.
	 */
	private final ArrayList<String> FileSuffix = new ArrayList<String>();
	// 数据部分
	int mShelfTopMeNewIndicatorVisibility;
	/**
	 * Backing list of the grid adapter, rebuilt by message 4097; all positions used by clicks,
	 * trim handlers and the download messages index into this list.
	 */
	ArrayList<BookInfoBean> mShelfBookList;
	/**
	 * Replaced wholesale by BookMsgActionListener; message 4160 reads the id of its first entry.
	 */
	public List<MessageInfo> shelfAdInfos; // 广告信息

	private GetDownloadedBooksAction getBookShelfBooksAction;
	private BookMarks_Dao mBookMarksDb;

	/**
	 * Searched by book id in isRecomment.
	 */
	private List<RecommendBook> RecBook; // 小编推荐的书籍
	/**
	 * Holds the notice id read from preferences, or the newest message id, when message 4160 runs.
	 */
	private int msgId = 0;
	private boolean isRecBookValues = false;
	// UI部分
	private GridView gvGrid;
	/**
	 * Receives the DRM ticket bytes and the book id in a Bundle once the ticket request succeeds.
	 */
	private SaveDrmTicketAction mDrmTicketAction;
	private DownloadBookAction downloadBookAction;
	/**
	 * Last DownloadInfo built by message 4240 and handed to downloadBookAction.
	 */
	private DownloadInfo info;
	/**
	 * Content URL from the "url" tag; DLManager keys start, pause and cancel by this string, so it
	 * must still hold the same URL when 4237, 4239 or 4246 runs.
	 */
	private String urlPath = "";
	/**
	 * Raw "size" tag text; message 4240 parses it as a long and aborts the download if parsing
	 * fails.
	 */
	private String size;
	private String tickerURL;
	/**
	 * Copy of size taken after dlStart; saved to preferences on finish, and a non-empty saved size
	 * is what keeps a non-audio book in the list built by message 4097.
	 */
	private String fileSize;
	/**
	 * Target .ceb file of the current download; deleted on cancel, on a download error or when the
	 * size does not parse.
	 */
	public String localPath;
	/**
	 * True while the current download is paused; the start/stop button pauses on the first press
	 * and opens the cancel dialog on the next.
	 */
	private boolean isStop = false;
	/**
	 * Carries the "progressIncress" percentage from the download listener to updateItem and
	 * getView.
	 */
	public Bundle bundle1 = new Bundle();
	private CancelLoadDialog cancleLoadDialog;
	/**
	 * Id of the book chosen for download, saved through mPrefs.setLoadBook and restored in
	 * handleInitData, so the progress overlay finds its row after a restart.
	 */
	private String saveBookId;// 下载书的唯一标示
	/**
	 * Grid position of the book with saveBookId; refreshed whenever that row is bound or updated,
	 * and used by the download messages to fetch the bean.
	 */
	private int savePosition;
	private ZQShelfGridAdapter mZQShelfDataAdapter;
	private SESharedPerferencesUtil mPrefs;
	/**
	 * Set from the content-info reply; only the exact text "true" in canDownLoad makes it true.
	 */
	private boolean canDownload = false;
	Context mContext;

	// 试用提醒
	private View vService;// 试用过期提醒
	private TextView promptContent;
	private TextView tvContinue;
	private ImageView cancelPrompt;
	private View vTipDelete;

	/**
	 * The layout must be set before initView, because buildLayoutTree looks up its views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zq_book_download_layout);
		initView();
		initData();
	}

	/**
	 * mContext is assigned first because buildLayoutTree, the adapter and the handler all read it.
	 */
	private void initView() {
		mContext = this;
		ZQUtils.buildToolBar(this, getResources().getString(R.string.book_download_ed_tip));
		buildLayoutTree(mContext);
	}

	/**
	 * Posts the initial load (14) and starts the 5-second poll (1) that shows or hides the go-top
	 * button.
	 */
	private void initData() {
		mH.sendEmptyMessage(14);
		mH.sendEmptyMessageDelayed(1, 5 * 1000);
	}

	@Override
	public void onResume() {
		super.onResume();
		OpenBookAnimManagement.getInstance().OnComeBack();
	}

	@Override
	protected void onDestroy() {
		// Drops every pending message, which also ends the self-rescheduling poll, so no queued
		// step touches views after destruction.
		mH.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Creates the lists and the actions bound to mH, so their results come back as handler
	 * messages, then wires the go-top button, the service prompt and the grid adapter. The adapter
	 * must exist before any message reaches the handler, because the handler calls
	 * notifyDataSetChanged on it.
	 */
	protected void buildLayoutTree(Context c) {
		mShelfBookList = new ArrayList<BookInfoBean>();
		mBookMarksDb = new BookMarks_Dao(c);
		shelfAdInfos = new ArrayList<MessageInfo>();
		RecBook = new ArrayList<RecommendBook>();

		downloadBookAction = DownloadBookAction.newDownloadBookAction(this, mH);
		mDrmTicketAction = SaveDrmTicketAction.newSaveDrmTicketAction(this, mH);
		getBookShelfBooksAction = GetDownloadedBooksAction.newGetDownloadedBooksAction(this, mH);

		// Preferences are scoped to the current user id, so saved progress and download sizes are
		// per user.
		mPrefs = SESharedPerferencesUtil.getInstance(c, ActionConstant.user_id);

		gvGrid = (GridView) findViewById(R.id.read_shelf_grid);
		findViewById(R.id.zqListViewGoTop).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gvGrid.setSelection(0);
			}
		});
		vService = findViewById(R.id.read_shelf_service_llay);
		promptContent = (TextView) vService.findViewById(R.id.service_overdue_dialog_content);
		tvContinue = (TextView) vService.findViewById(R.id.service_overdue_dialog_continue);
		cancelPrompt = (ImageView) vService.findViewById(R.id.service_overdue_dialog_cancel);
		cancelPrompt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vService.setVisibility(View.GONE);
				mZQShelfDataAdapter.notifyDataSetChanged();
			}
		});
		mZQShelfDataAdapter = new ZQShelfGridAdapter();
		gvGrid.setAdapter(mZQShelfDataAdapter);
		gvGrid.setOnItemClickListener(this);

		mH.sendEmptyMessage(14);
		mH.sendEmptyMessageDelayed(1, 5 * 1000);
	}

	/**
	 * Events 12300 to 12304 and 4202 all post 4202, which restarts GetDownloadedBooksAction; 24
	 * enters tidy mode and 25 leaves it.
	 */
	protected void handleEvent(int nEvent, ZQBinder.BinderData data) {
		if (12300 == nEvent) {
			mH.sendEmptyMessage(4202);//读取本地书架更新
		} else if (12301 == nEvent) {
			mH.sendEmptyMessage(4202);
		} else if (12302 == nEvent) {
			mH.sendEmptyMessage(4202);
		} else if (12304 == nEvent) {
			mH.sendEmptyMessage(4202);
		} else if (4202 == nEvent) {
			mH.sendEmptyMessage(4202);
		} else if (12303 == nEvent) {
			mH.sendEmptyMessage(4202);
		} else if (24 == nEvent) {
			handleStartTrimShelf();
		} else if (25 == nEvent) {
			handleEndTrimShelf();
		}
	}

	boolean mbIsTidyState = false;

	/**
	 * Enters tidy (selection) mode, closes the shelf popup and clears every check mark, so a
	 * selection always starts empty.
	 */
	protected void handleStartTrimShelf() {
		mbIsTidyState = true;
		ZQShelfPopWindow.dismiss();
		int size = mShelfBookList.size();
		for (int i = 0; i < size; ++i) {
			BookInfoBean bookInfoBean = mShelfBookList.get(i);
			bookInfoBean.setChecked(false);
		}
		mZQShelfDataAdapter.notifyDataSetChanged();
	}

	/**
	 * Leaving tidy mode redraws the grid, which hides the check icons in getView.
	 */
	protected void handleEndTrimShelf() {
		mbIsTidyState = false;
		mZQShelfDataAdapter.notifyDataSetChanged();
	}

	/**
	 * Any non-zero int in data gives VISIBLE, zero gives GONE; the value is stored only while tidy
	 * mode is on.
	 */
	protected void updateAvatarNewIndicator(ZQBinder.BinderData data) {
		int visual = View.GONE;
		int bNewIndicator = data.getInt();
		if (0 != bNewIndicator) {
			visual = View.VISIBLE;
		}
		if (mbIsTidyState) {
			mShelfTopMeNewIndicatorVisibility = visual;
		}
	}

	/**
	 * Resets isLoading to 0 on every path. If the row is on screen it hides the progress views,
	 * e.g. savePosition 7 with first visible 4 gives child 3; rows off screen are drawn without
	 * the overlay on their next getView because the state is already 0.
	 */
	protected void clearDownLoad(int savePosition) {

		int visiblePos = gvGrid.getFirstVisiblePosition();
		int offset = savePosition - visiblePos;
		if (offset >= 0) {
			View view = gvGrid.getChildAt(offset);
			if (view == null) {
				SharedStatic.isLoading = 0;
				return;
			}
			ViewHolder viewHolder = (ViewHolder) view.getTag();
			viewHolder.vImgsfl.setVisibility(View.GONE);
			viewHolder.tvDownloadPercent.setVisibility(View.GONE);
			viewHolder.tvIHaveAlreadRead.setVisibility(View.VISIBLE);
			SharedStatic.isLoading = 0;
		} else {
			SharedStatic.isLoading = 0;
		}
	}

	/**
	 * Each callback posts to mH, so the player launch and the toast run on the handler's thread
	 * instead of the request's callback thread.
	 */
	protected class AudioInfoActionListener implements ActionListener {
		private String bookId;

		public AudioInfoActionListener(String bookId) {
			this.bookId = bookId;
		}

		@Override
		public void OK(final Object obj) {
			final AudioBookDetail audioBookinfo = (AudioBookDetail) obj;
			mH.post(new Runnable() {
				@Override
				public void run() {
					PlayerActivity.start(mContext, bookId, audioBookinfo, 2);
				}
			});
		}

		@Override
		public void ERROR(int resultCode, String message) {
			mH.post(new Runnable() {
				@Override
				public void run() {
					Utils.showToast(mContext, "获取有声书籍的详细信息出错");
				}
			});
		}

		@Override
		public void HTTPERROR(int statusCode) {
			mH.post(new Runnable() {
				@Override
				public void run() {
					Utils.showToast(mContext, "获取有声书籍的详细信息出错");
				}
			});
		}
	}

	/**
	 * Looks up the bean at savePosition and, only when user_id is non-zero, dispatches two
	 * independent requests: the content download info, whose reply reaches
	 * DLContentActionListener, and a DRM ticket. There is no ordering between the two replies.
	 */
	private void downLoad() {
		Context c = mContext;
		final BookInfoBean bean = (BookInfoBean) mZQShelfDataAdapter.getItem(savePosition);
		if (ActionConstant.user_id != 0) {

			ZQThreadDispatcher.dispatch(new DownloadContentAction(c, null, bean.getId(), new DLContentActionListener()));

			ZQThreadDispatcher.dispatch(new DrmTicketAction(c, "http://203.0.113.10:80/ReadPlatform_Drm/ticket", 2, Utils.getNonce(), "",
					bean.getId(), new ActionListenerStub() {

				@Override
				public void OK(Object obj) {
					Bundle bundle = new Bundle();
					bundle.putString("bookContentId", bean.getId());
					bundle.putByteArray("drm_tickets_data", (byte[]) obj);
					mDrmTicketAction.start(bundle);
				}
			}));
		}
	}

	/**
	 * Pulls url, tickerURL and size out of the reply XML by tag name and posts 4240 to start the
	 * file transfer; any failure posts 4246.
	 */
	public class DLContentActionListener extends ActionListenerStub {

		@Override
		public void OK(Object obj) {
			String result = (String) obj;
			urlPath = SimpleXmlHelper.getTagValue(result, "url");
			tickerURL = SimpleXmlHelper.getTagValue(result, "tickerURL");
			size = SimpleXmlHelper.getTagValue(result, "size");
			mH.sendEmptyMessage(4240);
		}

		@Override
		public void ERROR(int resultCode, String message) {
			mH.sendEmptyMessage(4246);
		}

		@Override
		public void HTTPERROR(int statusCode) {
			mH.sendEmptyMessage(4246);
		}
	}

	/**
	 * Counts the checked books in mShelfBookList.
	 */
	protected void updateSelectedFrame() {
		int total = 0;
		ArrayList<BookInfoBean> list = mShelfBookList;
		int size = list.size();
		for (int i = 0; i < size; ++i) {
			BookInfoBean bean = list.get(i);
			if (bean.getChecked()) {
				++total;
			}
		}

	}

	/**
	 * In tidy mode a tap toggles the check mark, except for status 5 books, and posts message 0.
	 * Otherwise the book opens, but the row being downloaded ignores taps while isLoading is 1 or
	 * 2.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		BookInfoBean bean = mShelfBookList.get(position);
		if (mbIsTidyState) {
			if (5 != bean.getStatus()) {
				bean.setChecked(!bean.getChecked());
				mZQShelfDataAdapter.notifyDataSetChanged();
				mH.sendEmptyMessage(0);
			}
		} else if (position == savePosition) {
			if (SharedStatic.isLoading == 2 || SharedStatic.isLoading == 1) {

			} else {

				readReadShelfBook(bean, view, position);
			}
		} else {
			readReadShelfBook(bean, view, position);
		}
	}

	// 更新item
	public void updateItem(int position) {

		String bookId = "";
		BookInfoBean bookInfoBean = (BookInfoBean) mZQShelfDataAdapter.getItem(position);
		if (!Utils.isEmpty(bookInfoBean.getId())) {
			bookId = bookInfoBean.getId();
		}

		int visiblePos = gvGrid.getFirstVisiblePosition();
		int offset = position - visiblePos;
		if (offset >= 0) {
			View view = gvGrid.getChildAt(offset);
			// No child exists when the row lies past the visible children, so there is nothing to
			// repaint.
			if (Utils.isNullOrEmpty(view)) {
				return;
			}
			ViewHolder viewHolder = (ViewHolder) view.getTag();

			// 找出savebookId在界面的位置
			if (bookId.equals(saveBookId)) {
				// Keeps savePosition in step with where the downloading book currently sits.
				savePosition = position;

				if (SharedStatic.isLoading == 1) {
					long progressIncress = bundle1.getLong("progressIncress", 0);

					if (isStop) {
						viewHolder.ivOnOff.setImageResource(R.drawable.shelf_download_start);
					} else {
						viewHolder.ivOnOff.setImageResource(R.drawable.shelf_download_stop);
					}

					viewHolder.vImgsfl.setVisibility(View.VISIBLE);
					viewHolder.tvDownloadPercent.setVisibility(View.VISIBLE);
					viewHolder.tvIHaveAlreadRead.setVisibility(View.INVISIBLE);
					viewHolder.loadBar.setProgress((int) progressIncress);
					// A value of -1 shows the label without a percentage; other values are turned
					// into a percentage through Utils.getPercent.
					if (progressIncress == -1) {
						viewHolder.tvDownloadPercent.setText("下载中...");
					} else {
						viewHolder.tvDownloadPercent.setText("下载中..." + Utils.getPercent(progressIncress, 100, 0) + "%");
					}

				} else if (SharedStatic.isLoading == 2) {
					// State 2 (just finished) hides the overlay once and resets the state to 0.
					viewHolder.vImgsfl.setVisibility(View.GONE);
					viewHolder.tvDownloadPercent.setVisibility(View.GONE);
					viewHolder.tvIHaveAlreadRead.setVisibility(View.VISIBLE);
					SharedStatic.isLoading = 0;
				} else if (SharedStatic.isLoading == 0) {
				}
			} else {
				viewHolder.vImgsfl.setVisibility(View.GONE);
				viewHolder.tvDownloadPercent.setVisibility(View.GONE);
				viewHolder.tvIHaveAlreadRead.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Parses the content-info reply: it descends two element levels from the response root,
	 * skipping one leading non-element node at each level, such as whitespace text. It then
	 * collects the text of the listed child tags, sets canDownload and posts 4245.
	 */
	private class MActionListener extends ActionListenerStub {
		@Override
		public void OK(Object obj) {
			String result = (String) obj;
			Element responseElement = XmlHelper.getElement(result);
			Node root = responseElement;
			// 向下走两层，跳过非元素节点
			for (int i = 0; i < 2; i++) {
				root = root.getFirstChild();
				if (root.getNodeType() != Element.ELEMENT_NODE) {
					root = root.getNextSibling();
				}
			}
			Map<String, String> args = new HashMap<String, String>();
			NodeList children = root.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				Node nodeParam = children.item(i);
				if (nodeParam.getNodeName().equals(Tag.contentName) || nodeParam.getNodeName().equals(Tag.contentType) || //
						nodeParam.getNodeName().equals(Tag.authorName) || nodeParam.getNodeName().equals(Tag.clickValue) || //
						nodeParam.getNodeName().equals(Tag.canDownLoad) || nodeParam.getNodeName().equals(Tag.description) || //
						nodeParam.getNodeName().equals(Tag.bigLogo) || nodeParam.getNodeName().equals(Tag.smallLogo) || //
						nodeParam.getNodeName().equals(Tag.catalogName) || nodeParam.getNodeName().equals(Tag.mark) || //
						nodeParam.getNodeName().equals(Tag.isFinish) || nodeParam.getNodeName().equals(Tag.totalChapterCount)) {
					// Tags with no child node are left out of the map, so a missing or empty
					// canDownLoad tag leaves canDownload false.
					if (nodeParam.getFirstChild() != null) {
						args.put(nodeParam.getNodeName(), nodeParam.getFirstChild().getNodeValue());
					}
				}
			}

			// The comparison is exact and case-sensitive: "True" gives false.
			canDownload = "true".equals(args.get(Tag.canDownLoad)) ? true : false;
			mH.sendEmptyMessage(4245);
		}
	}

	/**
	 * Only type 2 (audio) books show the music icon; the playing flag is always hidden here.
	 */
	private void setBookTypeIcon(BookInfoBean bean, ImageView img, View vPlaying) {
		img.setVisibility(View.VISIBLE);
		vPlaying.setVisibility(View.GONE);
		if (2 == bean.getType()) {
			img.setBackgroundResource(R.drawable.readshelf_music_type);
		} else {
			img.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds a minimal AudioBookDetail from the shelf entry with status 4, so the player starts
	 * without a network request.
	 */
	private void readLocalAudioBook(BookInfoBean bookInfoBean) {
		AudioBookDetail adb = new AudioBookDetail();
		adb.status = 4;
		adb.cover = bookInfoBean.getCover();
		adb.bookName = bookInfoBean.getName();
		adb.authorName = bookInfoBean.getAuthor();
		PlayerActivity.start(mContext, bookInfoBean.getId(), adb, 0);
	}

	/**
	 * Status 4 books play locally. Offline, a book plays locally only if AudioBookDownLoadService
	 * reports downloaded files, and otherwise a toast is shown. Online, the detail is fetched and
	 * AudioInfoActionListener opens the player.
	 */
	private void readAudioBook(BookInfoBean bookInfoBean) {
		if (bookInfoBean.getStatus() == 4) { // 如果是本地文件
			readLocalAudioBook(bookInfoBean);
		} else {
			if (!NetUtil.isNetworkConnected(mContext)) {
				if (!AudioBookDownLoadService.isDownloadFiles(mContext, bookInfoBean.getId())) {
					Utils.showToast(mContext, "没有下载的本地文件");
				} else {
					readLocalAudioBook(bookInfoBean);
				}
			} else { // 网络连接OK
				ZQThreadDispatcher.dispatch(new QryAudioBookDetailByColumnIdAction(mContext, bookInfoBean.getId(), new AudioInfoActionListener(bookInfoBean.getId())));
			}
		}
	}

	/**
	 * Only status 5 books change: the bean becomes status 2, and the bookmark row gets status 3 if
	 * the .ceb file exists in the download folder, or 2 if it does not. For any other status
	 * nothing is written.
	 */
	protected void confirmBookReaderStatus(BookInfoBean bean) {
		int status = bean.getStatus();
		ReadBook rb = new ReadBook();
		rb.bookId = bean.getId();
		rb.createTime = bean.getLastTime();
		rb.isOnline = 0;
		if (5 == status) {
			status = 2;
			bean.setStatus(status);

			File file = new File(FileUtil.DownloadBookPath(mContext) + bean.getId() + ".ceb");
			if (file.exists()) {
				rb.status = 3;
			} else {
				rb.status = 2;
			}
			mBookMarksDb.update(ActionConstant.user_id, rb);
		}
	}

	/**
	 * A status 2 non-audio book with no network shows a toast and stops; audio books skip this
	 * check because readAudioBook handles offline play itself.
	 */
	private void readReadShelfBook(BookInfoBean bean, View cover, int position) {
		Context c = mContext;
		if (2 == bean.getStatus() && !NetWorkUtil.isNetAvailable(c) && 2 != bean.getType()) {
			Utils.showToast(c, "网络未连接，请检查网络设置");
			return;
		}

		ZQUtils.confirmClickOfReadingThisBook(c, mH, bean.getId());
		if (2 == bean.getType()) { // 有声书籍
			readAudioBook(bean);
		} else {
			// 打开动画
			ImageView bookCover = (ImageView) cover.findViewById(R.id.zqShelfItemCover);
			if (bookCover != null) {
				OpenBookAnimManagement.getInstance().setOpenBookAnimVIew(bookCover);
			}
			confirmBookReaderStatus(bean);
			ZQBookInfo info = new ZQBookInfo();
			info.bookId = bean.getId();
			info.name = bean.getName();
			// Book type maps to the reader type string: 1 to "1", 3 to "3", 4 to "6", and any
			// other type to "10" when contentType is empty or parses to 0. Other content types
			// open nothing, and a non-numeric contentType throws NumberFormatException.
			if (1 == bean.getType()) {
				BaseReaderActivity.openReader(c, bean.getId(), bean.getName(), "1", "", true, info);
			} else if (3 == bean.getType()) {
				BaseReaderActivity.openReader(c, bean.getId(), bean.getName(), "3", "", true, info);
			} else if (4 == bean.getType()) {
				BaseReaderActivity.openReader(c, bean.getId(), bean.getName(), "6", "", true, info);
			} else {
				if (TextUtils.isEmpty(bean.getContentType())) {
					BaseReaderActivity.openReader(c, bean.getId(), bean.getName(), "10", "", true, info);
				} else if (Integer.valueOf(bean.getContentType()) == 0) {
					BaseReaderActivity.openReader(c, bean.getId(), bean.getName(), "10", "", true, info);
				}
			}
		}
	}

	/**
	 * OK ignores a null result and otherwise replaces shelfAdInfos and posts 4160 on the handler
	 * thread; errors post 4161.
	 */
	public class BookMsgActionListener implements ActionListener {

		@Override
		public void OK(final Object o) {
			mH.post(new Runnable() {
				@Override
				public void run() {
					if (o != null) {
						shelfAdInfos.clear();
						shelfAdInfos = (List<MessageInfo>) o;
						mH.sendEmptyMessage(4160);
					}
				}
			});

		}

		@Override
		public void ERROR(int resultCode, String message) {
			mH.sendEmptyMessage(4161);
		}

		@Override
		public void HTTPERROR(int statusCode) {
			mH.sendEmptyMessage(4161);
		}
	}

	// 初始化消息时的处理
	protected void handleInitData() {
		Context c = mContext;
		saveBookId = mPrefs.getLoadBook();
		getBookShelfBooksAction.start();
		if (System.currentTimeMillis() - mPrefs.getQryUseServiceFinishedActionTime() > 24 * 60 * 60 * 1000) { // ms
			ZQThreadDispatcher.dispatch(new QryUseServiceFinishedAction(c, new MyUseServiceFinishedAction()));
		}
		mZQShelfDataAdapter.notifyDataSetChanged();
	}

	/**
	 * Returns true when some RecBook entry has this book's id, and records the index of the first
	 * match in holld.
	 */
	public boolean isRecomment(BookInfoBean bean) {
		boolean isTure = false;
		if (RecBook == null && isRecBookValues) {
			return false;
		}

		for (int i = 0; i < RecBook.size(); i++) {
			if (RecBook.get(i).bookId.equals(bean.getId())) {
				isTure = true;
				holld.setId(i);
				break;
			}
		}
		return isTure;
	}

	/**
	 * Holds the index of the last match found by isRecomment.
	 */
	class Holld {
		private int id;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

	}

	Holld holld = new Holld();

	/**
	 * A null or empty reply is ignored, so the timestamp is not updated and the query runs again
	 * on the next init. When the ecard flag is shown, or when neither the register nor the ecard
	 * flag is shown, the text gets a ",请" suffix and the continue link stays; otherwise the link
	 * is hidden.
	 */
	private class MyUseServiceFinishedAction extends ActionListenerStub {
		@Override
		public void OK(final Object obj) {
			if (obj == null || Util.isEmpty(obj.toString())) {
				return;
			}
			mH.post(new Runnable() {
				@Override
				public void run() {
					mPrefs.setQryUseServiceFinishedActionTime(System.currentTimeMillis());

					if (AppConfig.getEcardShow() || (!AppConfig.getRegistShow() && !AppConfig.getEcardShow())) {
						promptContent.setText(obj.toString() + ",请");
					} else {
						promptContent.setText(obj.toString());
						tvContinue.setVisibility(View.GONE);
					}
					vService.setVisibility(View.VISIBLE);

				}
			});
		}
	}

	/**
	 * getItem returns null past the end of the list, and callers cast the result without a check.
	 */
	protected class ZQShelfGridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mShelfBookList.size();
		}

		@Override
		public Object getItem(int position) {
			if (position < mShelfBookList.size()) {
				return mShelfBookList.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses a ViewHolder stored as the cell's tag, then binds the cover, check mark, name,
		 * reading progress, the click handlers and the download overlay.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Context c = mContext;
			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(c, R.layout.book_download_grid_item, null);

				holder.itemView = convertView.findViewById(R.id.readshelf_item_layout);

				holder.ivCover = (ImageView) convertView.findViewById(R.id.zqShelfItemCover);
				holder.ivRecommend = (ImageView) convertView.findViewById(R.id.read_shelf_grid_item_recommend);
				holder.tvRecent = (TextView) convertView.findViewById(R.id.read_shelf_grid_item_recent_books);
				holder.tvRecent.setVisibility(View.GONE);
				holder.tvName = (TextView) convertView.findViewById(R.id.zqShelfItemBookName);
				holder.Book_type = (ImageView) convertView.findViewById(R.id.zqShelfItemBookType);
				holder.vPlaying = convertView.findViewById(R.id.bookshelf_play_flag);
				holder.ivPlay = (ImageView) convertView.findViewById(R.id.bookself_page_play_iv);
				holder.ivPlay.setImageResource(R.drawable.music_playing_flag);
				holder.tvIHaveAlreadRead = (TextView) convertView.findViewById(R.id.zqShelfItemIHaveAlreadyRead);
				holder.tvHowManyPeopleReading = (TextView) convertView.findViewById(R.id.zqShelfItemHowManyPeopleReading);

				holder.vImgsfl = convertView.findViewById(R.id.download_imgs);
				holder.ivOnOff = (ImageView) convertView.findViewById(R.id.download_start_stop);
				holder.loadBar = (ProgressBar) convertView.findViewById(R.id.download_progress_bar);
				holder.tvDownloadPercent = (TextView) convertView.findViewById(R.id.zqShelfItemDownloadPercent);
				// find start/stop layout for onClick.
				holder.llOnOff = convertView.findViewById(R.id.download_start);

				holder.ivCheckState = (ImageView) convertView.findViewById(R.id.zqShelfItemCheckState);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The position tag is written here and read back just before the async cover load, so
			// the cover is only requested when the tag still matches this position.
			holder.ivCover.setTag(position);
			final BookInfoBean bean = (BookInfoBean) getItem(position);
			holder.ivCover.setImageBitmap(ZQUtils.getDefaultBookCover());

			//show the right check state image
			if (mbIsTidyState && 5 != bean.getStatus()) {
				holder.ivCheckState.setVisibility(View.VISIBLE);
				if (bean.getChecked()) {
					holder.ivCheckState.setImageResource(R.drawable.zq_shelf_item_checked);
				} else {
					holder.ivCheckState.setImageResource(R.drawable.zq_shelf_item_unchecked);
				}
			} else {
				holder.ivCheckState.setVisibility(View.GONE);
			}

			holder.ivRecommend.setVisibility(bean.getStatus() == 5 ? View.VISIBLE : View.GONE);

			// For status 4 local files, the first matching suffix is removed from the displayed
			// name.
			if (bean.getStatus() == 4) {
				String name = bean.getName();
				for (String str : FileSuffix) {
					if (name.endsWith(str)) {
						name = name.replace(str, "");
						break;
					}
				}
				holder.tvName.setText(name);
			} else {
				holder.tvName.setText(bean.getName());

				int tagPosition;
				try {
					if (holder.ivCover.getTag() == null) {
						tagPosition = -1;
					} else {
						tagPosition = Integer.valueOf(holder.ivCover.getTag().toString());
					}
				} catch (NumberFormatException e) {
					tagPosition = -1;
					e.printStackTrace();
				}
				if (Util.isNotEmpty(bean.getLogoUrl()) && tagPosition == position) {
					ZQUtils.displayImageAsync(bean.getLogoUrl(), holder.ivCover, false);
				}
			}
			setBookTypeIcon(bean, holder.Book_type, holder.vPlaying);

			if (bean.getType() == 2) {
				// A stored audio id of -1 shows "未听"; otherwise the index plus one is shown, e.g.
				// stored 4 gives "已收听5章". The book id must be numeric for Integer.valueOf.
				long chaid = mPrefs.getAudioId(Integer.valueOf(bean.getId()));
				if (-1 == chaid) {
					holder.tvIHaveAlreadRead.setText("未听");
				} else {
					long currpage = chaid + 1;
					holder.tvIHaveAlreadRead.setText("已收听" + currpage + "章");
				}
			} else {
				if (4 == bean.getStatus()) {
					// For local files, progress is keyed by the name without its last extension,
					// e.g. "novel.txt" becomes "novel".
					String str = bean.getName().lastIndexOf(".") < 0 ? bean.getName() : (String) bean.getName().subSequence(0, bean.getName().lastIndexOf("."));
					int chapterIndex = mPrefs.getCurrentChapterIndex(str);
					if (chapterIndex < 0) {
						holder.tvIHaveAlreadRead.setText("未读");
					} else {
						++chapterIndex;
						holder.tvIHaveAlreadRead.setText("已阅读" + chapterIndex + "页");
					}
				} else {
					// Other books are keyed by id; a stored index of 0 shows 1, as pages for type
					// 3 and as chapters otherwise.
					int chapterIndex = mPrefs.getCurrentChapterIndex("" + bean.getId());
					if (chapterIndex < 0) {
						holder.tvIHaveAlreadRead.setText("未读");
					} else {
						++chapterIndex;
						if (3 == bean.getType()) {
							holder.tvIHaveAlreadRead.setText("已阅读" + chapterIndex + "页");
						} else {
							holder.tvIHaveAlreadRead.setText("已阅读" + chapterIndex + "章");
						}
					}
				}
			}

			// Starts a download. The tap is ignored in tidy mode, for status 4 and 3 books, for
			// audio books, and while isLoading is 1. isLoading becomes 1 before the request is
			// sent, so further taps are blocked.
			holder.Book_type.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mbIsTidyState) {
						return;
					}
					if (bean.getStatus() == 4) {
						return;
					}
					//已下载或者正在下载,则不触发事件
					if (bean.getStatus() == 3 || SharedStatic.isLoading == 1) {
						return;
					}

					if (bean.getStatus() == 4) {
						return;
					} else if (bean.getType() == 2) {
						return;
					}

					SharedStatic.isLoading = 1;
					// A different book replaces the saved id and position, and the id is
					// persisted.
					if (!bean.getId().equals(saveBookId)) { // 第一次选中下载的
						// 下载新的book下载标记
						savePosition = position;
						saveBookId = bean.getId();
						mPrefs.setLoadBook(bean.getId());

					}

					// Checks canDownLoad first; the reply goes through MActionListener to message
					// 4245.
					ZQThreadDispatcher.dispatch(new GetContentInfoAction(c, null, bean.getId(), 0, 1, new MActionListener()));

				}
			});

			// The first press pauses the download (isStop true, start icon, message 4237); a press
			// while paused opens the resume-or-cancel dialog.
			holder.llOnOff.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mbIsTidyState) {
						return;
					}
					int visiblePos = gvGrid.getFirstVisiblePosition();
					int offset = position - visiblePos;
					if (offset >= 0) {
						View view = gvGrid.getChildAt(offset);
						ViewHolder holder = (ViewHolder) view.getTag();

						if (!isStop) {
							isStop = true;
							holder.ivOnOff.setImageResource(R.drawable.shelf_download_start);
							mH.sendEmptyMessage(4237);
						} else {
							showDialog();
						}

					}
				}

				// OK resumes: it clears the pause, zeroes the bar and repeats the content-info
				// request, which runs the whole 4245, downLoad and 4240 path again. Cancel hides
				// the overlay, sets isLoading to 0 and posts 4239 to delete the file and cancel
				// the transfer. Both act only when the row is not above the first visible
				// position.
				private void showDialog() {
					cancleLoadDialog = new CancelLoadDialog(ZQUtils.getMainActivity());
					cancleLoadDialog.setPageListener(new CustomAlertDialogClickListener() {

						@Override
						public void okListener(View v) {
							cancleLoadDialog.dismiss();
							isStop = false;

							int visiblePos = gvGrid.getFirstVisiblePosition();
							int offset = position - visiblePos;
							if (offset >= 0) {
								View view = gvGrid.getChildAt(offset);
								ViewHolder holder = (ViewHolder) view.getTag();
								holder.ivOnOff.setImageResource(R.drawable.shelf_download_stop);
								holder.loadBar.setProgress(0);
								ZQThreadDispatcher.dispatch(new GetContentInfoAction(c, null, bean.getId(), 0, 1, new MActionListener()));
							}
						}

						@Override
						public void cancelListener(View v) {
							cancleLoadDialog.dismiss();
							isStop = false;

							int visiblePos = gvGrid.getFirstVisiblePosition();
							int offset = position - visiblePos;
							if (offset >= 0) {
								View view = gvGrid.getChildAt(offset);
								ViewHolder holder = (ViewHolder) view.getTag();
								holder.vImgsfl.setVisibility(View.GONE);
								holder.tvDownloadPercent.setVisibility(View.GONE);
								holder.tvIHaveAlreadRead.setVisibility(View.VISIBLE);
								holder.tvDownloadPercent.setText("下载中...0%");
								SharedStatic.isLoading = 0;
								mH.sendEmptyMessage(4239);
							}
						}

					});
					cancleLoadDialog.show();
				}

			});

			// 数据处理
			String bookId = bean.getId();
			// Only the row whose id equals saveBookId can show the overlay, and only in state 1;
			// state 2 hides it and resets the state to 0.
			if (!TextUtils.isEmpty(bookId)) {
				if (bookId.equals(saveBookId)) {
					savePosition = position;
					if (SharedStatic.isLoading == 1) {
						// The default here is -1, while updateItem defaults to 0.
						long progressIncress = bundle1.getLong("progressIncress", -1);

						if (isStop) {
							holder.ivOnOff.setImageResource(R.drawable.shelf_download_start);
						} else {
							holder.ivOnOff.setImageResource(R.drawable.shelf_download_stop);
						}

						holder.vImgsfl.setVisibility(View.VISIBLE);
						holder.tvDownloadPercent.setVisibility(View.VISIBLE);
						holder.tvIHaveAlreadRead.setVisibility(View.INVISIBLE);
						holder.tvDownloadPercent.setText("下载中..." + Utils.getPercent(progressIncress, 100, 0) + "%");
						holder.loadBar.setProgress((int) progressIncress);

					} else if (SharedStatic.isLoading == 2) {
						holder.vImgsfl.setVisibility(View.GONE);
						holder.tvDownloadPercent.setVisibility(View.GONE);
						holder.tvIHaveAlreadRead.setVisibility(View.VISIBLE);
						SharedStatic.isLoading = 0;
					}

				} else {
					holder.vImgsfl.setVisibility(View.GONE);
					holder.tvDownloadPercent.setVisibility(View.GONE);
					holder.tvIHaveAlreadRead.setVisibility(View.VISIBLE);
				}
			} else {
				holder.vImgsfl.setVisibility(View.GONE);
				holder.tvDownloadPercent.setVisibility(View.GONE);
				holder.tvIHaveAlreadRead.setVisibility(View.VISIBLE);
			}
			// In states 2 and 0 the overlay is hidden for every row, so only state 1 leaves it
			// visible.
			if (SharedStatic.isLoading == 2) {
				holder.vImgsfl.setVisibility(View.GONE);
				holder.tvDownloadPercent.setVisibility(View.GONE);
				holder.tvIHaveAlreadRead.setVisibility(View.VISIBLE);
			} else if (SharedStatic.isLoading == 0) {
				holder.vImgsfl.setVisibility(View.GONE);
				holder.tvDownloadPercent.setVisibility(View.GONE);
				holder.tvIHaveAlreadRead.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
	}

	/**
	 * One per inflated cell, kept as the cell's tag; vImgsfl, ivOnOff, loadBar, tvDownloadPercent
	 * and llOnOff form the download overlay.
	 */
	static class ViewHolder {
		View itemView;


		ImageView ivCover;
		ImageView ivRecommend;
		TextView tvRecent;

		// 在最近使用中标识正播放的
		ImageView ivPlay;

		TextView tvName;
		ImageView Book_type;
		TextView tvIHaveAlreadRead;
		TextView tvHowManyPeopleReading;

		View vImgsfl;
		ImageView ivOnOff;
		ProgressBar loadBar;
		TextView tvDownloadPercent;
		View llOnOff;
		ImageView ivCheckState;

		View vPlaying;// 代表音频书籍正播放标志
	}

	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that
	 * constructs the activity. Every message casts m.obj to BinderData, but only 4097 reads it.
	 */
	protected Handler mH = new Handler() {
		@Override
		public void handleMessage(Message m) {
			int what = m.what;
			final Context c = mContext;

			ZQBinder.BinderData data = (ZQBinder.BinderData) m.obj;
			switch (what) {
				case 0: // 更新勾选状态
					updateSelectedFrame();
					break;
				// Shows the go-top button once the first visible position is 5 or more, and
				// reschedules itself every 5 seconds; in tidy mode it hides the button and stops
				// rescheduling.
				case 1: // 判断gridview是否置顶
					if (mbIsTidyState) {
						findViewById(R.id.zqListViewGoTop).setVisibility(View.GONE);
					} else {
						if (5 <= gvGrid.getFirstVisiblePosition()) {
							findViewById(R.id.zqListViewGoTop).setVisibility(View.VISIBLE);
						} else {
							findViewById(R.id.zqListViewGoTop).setVisibility(View.GONE);
						}
						sendEmptyMessageDelayed(1, 5 * 1000);
					}
					break;
				case 14: // 初始化请求书架数据
					handleInitData();
					break;
				// Appends the second list into the first, then filters. Audio books stay only if
				// downloaded files exist; other books stay only if a download size was saved. An
				// audio book with a saved size but no files is dropped by the type check.
				case 4097: {
					// 设置下载类型的书籍
					mShelfBookList.clear();
					List<BookInfoBean> bookList = (List<BookInfoBean>) data.getObject();
					bookList.addAll((List<BookInfoBean>) data.getObject2());
					for (int i = 0; i < bookList.size(); i++) {
						BookInfoBean bean = bookList.get(i);
						if (bean != null) {
							//判断是否有下载完成的
							if (AudioBookDownLoadService.isDownloadFiles(mContext, bean.getId()) && 2 == bean.getType()) {
								mShelfBookList.add(bean);
							} else if (Util.isEmpty(mPrefs.getDownLoadSize(bean.getId()))) {
								continue;
							} else if (2 == bean.getType()) {
								continue;
							} else {
								mShelfBookList.add(bean);
							}
						}
					}
					mZQShelfDataAdapter.notifyDataSetChanged();
				}
				break;
				// All three codes reload the downloaded books.
				case 4131:
				case 4202:
				case 4203:
					getBookShelfBooksAction.start();
					break;
				// Compares the newest message id with the saved notice id, redrawing the grid when
				// they match or when the list is empty.
				case 4160: //请求消息小红点
					if (shelfAdInfos.size() <= 0) {
						mZQShelfDataAdapter.notifyDataSetChanged();
					} else {
						msgId = mPrefs.showShelfNoticeId();

						if (msgId == shelfAdInfos.get(0).id) {
							mZQShelfDataAdapter.notifyDataSetChanged();
						} else {
							msgId = shelfAdInfos.get(0).id;

						}

					}
					break;
				case 4161:
					mZQShelfDataAdapter.notifyDataSetChanged();
					break;
				case 4236:
					mZQShelfDataAdapter.notifyDataSetChanged();
					break;
				// Pauses the transfer keyed by urlPath.
				case 4237: // 暂停下载
					DLManager.getInstance(mContext).dlStop(urlPath);
					break;
				case 4238: // 更新进度
					updateItem(savePosition);
					break;
				// Deletes the partial file before cancelling the transfer.
				case 4239: // 取消下载
					if (!Utils.isEmpty(localPath)) {
						File file = new File(localPath);
						if (file.exists()) {
							file.delete();
						}
					}
					DLManager.getInstance(mContext).dlCancel(urlPath);

					break;
				// Works on the bean at savePosition. If size does not parse, it shows a toast,
				// deletes the file, sets isLoading to 0 and posts 4246. Otherwise it starts
				// DLManager writing to the .ceb path.
				case 4240: { // 书籍开始下载
					final BookInfoBean bean = (BookInfoBean) mZQShelfDataAdapter.getItem(savePosition);
					localPath = FileUtil.DownloadBookPath(c) + bean.getId() + ".ceb";
					long sizeNumber;
					try {
						sizeNumber = Long.parseLong(size);
					} catch (NumberFormatException e) {
						Utils.showToast(c, "无效的书籍");
						e.printStackTrace();
						File file = new File(localPath);
						if (file.exists()) {
							file.delete();
						}
						SharedStatic.isLoading = 0;
						mH.sendEmptyMessage(4246);
						break;
					}

					DLManager.getInstance(c).dlStart(urlPath, FileUtil.DownloadBookPath(mContext) + bean.getId() + ".ceb", new SimpleDListener() {

						// Starts at 1, so progress has a non-zero divisor before onStart supplies
						// the real length.
						int	fileLength	= 1;

						@Override
						public void onStart(String fileName, String realUrl, int fileLength) {
							this.fileLength = fileLength;
							super.onStart(fileName, realUrl, fileLength);
						}

						@Override
						public void onProgress(int progress) {
							// 100L forces long math, e.g. 3,000 of 12,000 bytes gives
							// 3000*100/12000 = 25; int math would overflow past about 21,474,836
							// bytes.
							bundle1.putLong("progressIncress", progress * 100L / fileLength);
							mH.sendEmptyMessage(4238);

						}

						@Override
						public void onFinish(File file) {
							if (file.exists()) {
								// Re-reads the bean at savePosition when the download completes.
								// It resets the chapter to "1", marks the book status 3 in the
								// bean and in the bookmarks DB unless its status is 5, saves
								// fileSize, sets isLoading to 2 and reloads the list through 4131.
								BookInfoBean bean = (BookInfoBean) mZQShelfDataAdapter.getItem(savePosition);
								mPrefs.setCurrentChapterId(bean.getId(), "1");
								if (5 != bean.getStatus()) {
									bean.setStatus(3);
									ReadBook book = new ReadBook();
									book.status = 3;
									book.bookId = bean.getId();
									book.isOnline = 0;
									book.createTime = bean.getLastTime();
									mBookMarksDb.update(ActionConstant.user_id, book);
								}
								mPrefs.setDownLoadSize(bean.getId(), fileSize);

								SharedStatic.isLoading = 2;
								mH.sendEmptyMessage(4131);
							} else {
								mH.sendEmptyMessage(4246);
							}

							super.onFinish(file);
						}

						@Override
						public void onError(int status, String error) {
							// Shows a toast, posts 4246 and deletes the partial file.
							super.onError(status, error);
							Utils.showToast(c, "下载错误,请重试");
							mH.sendEmptyMessage(4246);
							File file = new File(localPath);
							if (file.exists()) {
								file.delete();
							}

						}

					});
					// Assigned here for onFinish to read later; the DownloadInfo records the book,
					// the target path and both URLs for downloadBookAction.
					fileSize = size;
					String fileName = FileUtil.DownloadBookPath(c) + bean.getId() + ".ceb";
					info = new DownloadInfo(3, bean.getLogoUrl(), sizeNumber, sizeNumber, bean.getName(), bean.getId(), fileName, bean.getAuthor(), urlPath, tickerURL);

					downloadBookAction.start(info);
					break;
				}
				// Allowed: resets the visible row's icon and bar, then calls downLoad. Refused:
				// sets isLoading back to 0 and shows a toast.
				case 4245: { // 是否可以下载
					if (canDownload) {
						int visiblePos = gvGrid.getFirstVisiblePosition();
						int offset = savePosition - visiblePos;
						View view = offset >= 0 ? gvGrid.getChildAt(offset) : null;
						if (view != null) {
							ViewHolder viewHolder = (ViewHolder) view.getTag();
							viewHolder.ivOnOff.setImageResource(R.drawable.shelf_download_stop);
							viewHolder.loadBar.setProgress(0);
						}
						downLoad();
					} else {
						SharedStatic.isLoading = 0;
						ToastUtil.showToast(c, R.string.series_book_can_not_download);
						return;
					}
					break;
				}

				// Shows an error toast, clears the row overlay and cancels the transfer by URL.
				case 4246: // 下载错误
					Utils.showToast(c, "下载错误,请重试");
					clearDownLoad(savePosition);
					DLManager.getInstance(mContext).dlCancel(urlPath);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Element names that MActionListener keeps from the content-info reply.
	 */
	interface Tag {
		public static final String authorName   = "authorName";
		public static final String bigLogo      = "bigLogo";
		public static final String canDownLoad  = "canDownLoad";
		public static final String catalogName  = "catalogName";
		public static final String clickValue   = "clickValue";
		public static final String contentName  = "contentName";
		public static final String contentType  = "contentType";
		public static final String description  = "description";
		public static final String isFinish     = "isFinish";
		public static final String mark         = "mark";
		public static final String smallLogo    = "smallLogo";
		public static final String totalChapterCount = "totalChapterCount";
	}

}
