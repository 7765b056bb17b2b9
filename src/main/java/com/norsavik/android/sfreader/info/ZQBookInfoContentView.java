/*
 * Shows a book's detail screen: it inflates a fixed layout, fetches the book's metadata, flattens
 * it into a key/value map, and fills the cover, rating, prices, tags, description, catalog and
 * comments from that map. Work starts in handleEvent, where event 14 carries the launching Intent;
 * network callbacks that touch views first post to the handler mH. The shared fields mXmlData,
 * mStrContentType, mCatalogList and mOnlineBookMark are filled in that order, and the open,
 * add-to-shelf and download actions read them. A download runs through a confirm dialog, a
 * notification and the IoTaskProgress callbacks; a finished download stores the file size in
 * preferences, and that stored size marks the book as already downloaded.
 */
package com.norsavik.android.sfreader.info;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import base.tina.core.task.infc.ITaskProgress;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.activity.MainActivity;
import com.norsavik.android.sfreader.main.ZQBinder;
import com.norsavik.android.sfreader.main.ZQUtils;
import com.norsavik.android.sfreader.pool.ZQThreadDispatcher;
import com.norsavik.android.sfreader.ui.bookstore.BookstoreClassifyInfoActivity;
import com.norsavik.android.sfreader.ui.city.ZQCityClassifyInfoTagViewGroup;
import com.norsavik.android.sfreader.utils.SESharedPerferencesUtil;
import com.quavivex.android.sfreader.animation.OpenBookAnimManagement;
import com.quavivex.android.sfreader.ui.BaseReaderActivity;
import com.quavivex.android.sfreader.util.CommonUtil;
import com.quavivex.android.sfreader.util.ToastUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.brarovan.httpsdk.bean.From_tag_enum;
import com.brarovan.httpsdk.bean.ZQBookInfo;
import com.brarovan.httpsdk.bean.ZQClassifyInfo;
import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.http.callback.ActionListenerStub;
import com.brarovan.httpsdk.http.callback.EmptyActionListener;
import com.brarovan.httpsdk.http.callback.IoTaskProgress;
import com.brarovan.httpsdk.http.face.DownloadContentAction;
import com.brarovan.httpsdk.http.face.GetChapterListAction;
import com.brarovan.httpsdk.http.face.QryCommentListAction;
import com.brarovan.httpsdk.http.face.QryCommentListCountAction;
import com.brarovan.httpsdk.http.face.ZQGetContentInfoAction;
import com.brarovan.httpsdk.http.face.norsavik.QryBooksForFuzzyAction2;
import com.brarovan.httpsdk.http.face.norsavik.ReadMsgByViewIdAction;
import com.brarovan.httpsdk.http.face.drm.DrmTicketAction;
import com.brarovan.httpsdk.http.face.self.DownloadForProgressAction;
import com.brarovan.httpsdk.util.SimpleXmlHelper;
import com.brarovan.httpsdk.util.Util;
import com.pelrotra.sfreader.shelf.ShelfManager;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import logic.action.AddViewPointAction;
import logic.action.DownloadBookAction;
import logic.action.SaveDrmTicketAction;
import logic.action.SaveOnlineReadAction;
import logic.bean.SearchBookResultColumninfos;
import logic.bean.ZQCommentBean;
import logic.dao.external.BookMarks_Dao;
import logic.hzdracom.reader.bean.DownloadInfo;
import logic.hzdracom.reader.bean.TOCItem;
import logic.hzdracom.reader.data.OnlineBookMark;
import logic.util.DateUtil;
import logic.util.FileUtil;
import logic.util.ImageUtil;
import logic.util.NetWorkUtil;
import logic.util.Utils;
import logic.xml.parser.NCXHandler;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Elements;

/**
 * Detail view for one book. It receives download progress for its own downloads because
 * tryDownloadThisBook passes this view as the progress listener.
 */
public class ZQBookInfoContentView extends FrameLayout implements IoTaskProgress {
	
	/**
	 * Context given at construction. Other code casts it to AppCompatActivity for the toolbar and
	 * to Activity for the confirm dialog, and checks it for ZQBookInfoActivity before setting a
	 * share intent.
	 */
	Context mContext;
	BookMarks_Dao mBookMarksDb;
	SESharedPerferencesUtil mPrefs;
	/**
	 * Result of the latest comment list query. The adapter reads this field directly, so it is set
	 * before updateCommentUI installs an adapter.
	 */
	List<ZQCommentBean> mCommentBeanList;
	TextView mViewActionAddToShelf;
	TextView mViewActionDownload;
	ZQCityClassifyInfoTagViewGroup mClassifyInfoTagGroup;
	ZQBookInfo mBookInfo;
	Element mJsoupBody;
	String mStrContentType;
	/**
	 * Built by DLContentActionListener and handed to mDownloadBookAction only when a download
	 * completes.
	 */
	DownloadInfo mDownloadInfo;
	/**
	 * Built in updateCatalogUI from the first catalog entry and left null when the catalog is
	 * empty. Add-to-shelf and download completion both save it.
	 */
	OnlineBookMark mOnlineBookMark;
	Notification mNotification;
	NotificationManager mNotificationManager;
	Dialog mConfirmDialog;
	/**
	 * Becomes true once download info has arrived. Later download taps then show the stored
	 * mConfirmDialog again instead of requesting the info a second time.
	 */
	boolean mHasGetDownloadInfo = false;
	DownloadBookAction mDownloadBookAction;
	SaveDrmTicketAction mDrmTicketAction;
	SaveOnlineReadAction mSaveOnlineReadAction;
	/**
	 * Nav points parsed from toc.ncx. Its size also serves as the availability check: while it is
	 * empty, open, add and download are refused with a toast.
	 */
	ArrayList<TOCItem> mCatalogList = new ArrayList<TOCItem>();
	/**
	 * Nav labels parsed from toc.ncx. An empty list hides the catalog row.
	 */
	ArrayList<String> mDirectoryList = new ArrayList<String>();
	String mStrFromPage;
	/**
	 * Maps a tag name to its text from the content info response, for example "contentname",
	 * "price", "filesize" or "totalchaptercount". It also gets "dlurl" once download info arrives.
	 */
	HashMap<String, String> mXmlData = new HashMap<String, String>();
	private LinearLayout bookToShopLayout;
	private TextView tvPrice;
	private TextView tvNewPrice;
	/**
	 * Private, so instances come from newZQBookInfoContentView. The layout is inflated at once,
	 * but nothing is shown until handleEvent receives event 14.
	 */
	private ZQBookInfoContentView(Context c) {
		super(c);
		mContext = c;
		buildLayoutTree(c);
	}
	
	/**
	 * Label shown on the download button once the book is downloaded. The click handler compares
	 * the button text with exactly this string, so the progress text (this label plus a percentage
	 * such as "42%") does not match; only the final label triggers the toast instead of a new
	 * download.
	 */
	private String IS_DOWNLOAD = "已下载";

	public static ZQBookInfoContentView newZQBookInfoContentView(Context c) {
		return new ZQBookInfoContentView(c);
	}

	/**
	 * Inflates the layout and wires the click handlers only. The handlers read state that is
	 * filled later by handleInitData and the network callbacks.
	 */
	private void buildLayoutTree(Context c) {
		View v = View.inflate(c, R.layout.zq_book_info_layout, null);
		this.addView(v, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		
		v.findViewById(R.id.zqBookInfoActionOpen).setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View v) {
				handleOpenIt();
			}
		});
		
		mViewActionAddToShelf = (TextView) v.findViewById(R.id.zqBookAddToShelf);
		mViewActionAddToShelf.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				handleAddToShelf();
			}
		});
		
		mViewActionDownload = (TextView) v.findViewById(R.id.zqBookInfoActionDownload);
		mViewActionDownload.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An exact match means the download finished earlier, so the user gets a toast and
				// no new request is made.
				if(mViewActionDownload.getText().equals(IS_DOWNLOAD)){
					Toast.makeText(mContext, "该书已下载", Toast.LENGTH_LONG).show();
				}else{
					handleDownloadIt();
				}
			}
		});
		
		// Created once here and attached to the tag frame by updateBookTagFrame; the tag views are
		// added to it there.
		mClassifyInfoTagGroup = new ZQCityClassifyInfoTagViewGroup(c);
		bookToShopLayout = (LinearLayout) this.findViewById(R.id.bookToShopLayout);
		// The empty listener makes this layout clickable, so taps on it are consumed here instead
		// of reaching the views beneath it.
		bookToShopLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// This View is disable Click
			}
		});
		
	}

	/**
	 * Routes binder events: 14 starts the full load from the Intent in data, 4116 reloads only the
	 * comments, and any other event is ignored.
	 */
	public void handleEvent(int nEvent, ZQBinder.BinderData data) {
		if(14 == nEvent) {
			handleInitData(data);
		} else if(4116 == nEvent) {
			loadCommentData();
		}
	}

	/**
	 * Reads the book from the Intent, shows the progress view, and starts the content info
	 * request. That request's callback builds mXmlData, then derives the content type, then fills
	 * the UI. This method also creates the helper actions and queues the on-shelf check.
	 */
	protected void handleInitData(ZQBinder.BinderData data) {
		Context c = mContext;
		Intent intent = (Intent) data.getObject();
		try {
			// The extras must carry "zq_bookinfo". On failure only a toast is shown and the error
			// is logged; the steps below still read mBookInfo.
			mStrFromPage = intent.getExtras().getString("zq_frompage");
			mBookInfo = (ZQBookInfo) intent.getExtras().getSerializable("zq_bookinfo");	
		} catch(Exception e) {
			Utils.showToast(mContext, "入参有误！");
			e.printStackTrace();
		}
				
		// The content stays hidden and the spinner stays visible until updateBookInfoUI swaps them
		// back.
		this.findViewById(R.id.zqBookInfoLayout).setVisibility(GONE);
		this.findViewById(R.id.zqBookInfoProgress).setVisibility(VISIBLE);
		
		ZQUtils.buildToolBar((AppCompatActivity)c, c.getString(R.string.catalog_book_info));
		
		mBookMarksDb = new BookMarks_Dao(c);		
		mPrefs = SESharedPerferencesUtil.getInstance(c, ActionConstant.user_id);
		
		// A non-empty stored download size means the book was downloaded before. finishProgress
		// writes this value when a download completes.
		if(!Util.isEmpty(mPrefs.getDownLoadSize(mBookInfo.bookId))){
			updateOfAlreadyDownloaded();
		}
		
		// An optional extra: it marks a message as read when the screen was opened from a message.
		// The result is ignored.
		if(intent.hasExtra("NoRead_MsgViewId")) {
			ZQThreadDispatcher.dispatch(new ReadMsgByViewIdAction(c, 
					intent.getStringExtra("NoRead_MsgViewId"), 
					From_tag_enum.MSGNOTICE, 
					new EmptyActionListener()));
		}
		
		// OK runs off the UI thread, so the parsing and every view update are posted to mH.
		ZQGetContentInfoAction action = new ZQGetContentInfoAction(c, null, mBookInfo.bookId, 0, 1, new ActionListenerStub() {
			@Override
			public void OK(final Object o) {
				mH.post(new Runnable() {
					@Override
					public void run() {
						Document doc = Jsoup.parse((String)o, "utf-8");
						mJsoupBody = doc.body();
						// Only elements with these three names are flattened into mXmlData.
						String[] needCheck = {"contentInfo", "Copyright", "secondSortId"};
						for(int i = 0; i < needCheck.length; i++) {
							Elements eles = mJsoupBody.select(needCheck[i]);

							for (Element ele : eles) {
								List<Node> nodeList = ele.childNodes();						
								
								// A container element: each child becomes key = lowercased child
								// name and value = the child's first text node. For example,
								// <contentInfo><contentName>X</contentName></contentInfo> gives
								// "contentname" → "X". A child whose first node is not text is
								// skipped.
								if(nodeList.size() > 1) {
									for(Node n : nodeList) {
										String key = n.nodeName().toLowerCase();

										if(n.childNodeSize() > 0) {
											Node node_0 = n.childNode(0);

											if(node_0 instanceof TextNode) {
												mXmlData.put(key, ((TextNode)node_0).text());
											}
										}
									}
								} else if(nodeList.size() == 1) {
									// A leaf element with a single text node is stored under its
									// own tag name.
									Node node_0 = nodeList.get(0);

									if(node_0 instanceof TextNode) {
										mXmlData.put(ele.tagName(), ((TextNode)node_0).text());
									}
								}
							}
						}
						// Must run before updateBookInfoUI, which parses mStrContentType as an
						// integer.
						confirmContentType();
						updateBookInfoUI();
					}
				});
			}
		});
		
		// Attaches the source page and the book's sort and column ids to the request before it is
		// dispatched.
		action.BuriedPoint_Banner(mStrFromPage);
		action.BuriedPoint(mBookInfo.firstSortId, mBookInfo.secondSortId, mBookInfo.columnId);
		ZQThreadDispatcher.dispatch(action);
		
		// These helpers report to mH. They are created right after the dispatch, and the request's
		// callback is posted to mH, so they exist by the time any UI can use them.
		mDrmTicketAction = SaveDrmTicketAction.newSaveDrmTicketAction(c, mH);
		mDownloadBookAction = DownloadBookAction.newDownloadBookAction(c, mH);
		mSaveOnlineReadAction = SaveOnlineReadAction.newSaveOnlineAction(c, mH);
		// Message 0 makes the handler run checkWhetherThisBookIsOnShelf.
		mH.sendEmptyMessage(0);
	}
	
	/**
	 * Only switches the add button to its disabled look; nothing here enables it again.
	 */
	protected void checkWhetherThisBookIsOnShelf() {
		if(mBookMarksDb.checkWhetherThisBookIsOnShelf(mBookInfo.bookId)) {
			mViewActionAddToShelf.setText("已加书架");
			mViewActionAddToShelf.setTextColor(0xFF999999);
			mViewActionAddToShelf.setEnabled(false);
			mViewActionAddToShelf.setBackgroundResource(R.drawable.zq_book_info_download_disable);
		}
	}
	
	protected void updateOfAlreadyDownloaded() {
		mViewActionDownload.setText(IS_DOWNLOAD);
		mViewActionDownload.setTextColor(0xFF999999);
		mViewActionDownload.setBackgroundResource(R.drawable.zq_book_info_download_disable);
	}
	
	/**
	 * Maps the server's content type to a local code: 2 → "5"; 3 with type 1 → "3"; 3 with any
	 * other type → "4"; 4 → "6"; anything else → "1". For example, contenttype 3 with type 2 gives
	 * "4". The code is written to mBookInfo.type, which Util.tocNcx later receives, and to
	 * mStrContentType.
	 */
	protected void confirmContentType() {
		HashMap<String, String> xml = mXmlData;
		String contentType;
		
		if(2 == Integer.parseInt(xml.get("contenttype"))) {
			contentType = "5";
		} else if(3 == Integer.parseInt(xml.get("contenttype"))) {
			if(1 == Integer.parseInt(xml.get("type"))) {
				contentType = "3";
			} else {
				contentType = "4";
			}
		} else if(4 == Integer.parseInt(xml.get("contenttype"))) {
			contentType = "6";
		} else {
			contentType = "1";
		}
		
		mBookInfo.type = contentType;
		mStrContentType = contentType;
	}
	
	/**
	 * Fills every detail view from mXmlData and mStrContentType, starts the catalog and comment
	 * loads, hides the spinner, and sets the share intent.
	 */
	protected void updateBookInfoUI() {
		final Context c = mContext;
		final ZQBookInfo info = mBookInfo;
		final String contentType = mStrContentType;
		final HashMap<String, String> xml = mXmlData;
		
		this.findViewById(R.id.zqBookInfoActionLayout).setVisibility(VISIBLE);
		
		ImageView bookCover = (ImageView) this.findViewById(R.id.zqBookInfoBookCover);
		// The default cover shows until the async load of "biglogo" replaces it.
		bookCover.setImageBitmap(ZQUtils.getDefaultBookCover());
		ZQUtils.displayImageAsync(xml.get("biglogo"), bookCover, false);
		
		TextView mClassify = (TextView) this.findViewById(R.id.zqBookInfoBookClassify);
		
		((TextView) this.findViewById(R.id.zqBookInfoBookName)).setText(xml.get("contentname"));
		float mMark ;
		// A missing or empty mark counts as 5.0. The rating bar gets half the mark, so "8.6" shows
		// 4.3 stars next to the label "(8.6)".
		if(xml.get("mark") != null && !xml.get("mark").isEmpty()) {
			mMark = Float.parseFloat(xml.get("mark"));
		}else{
			mMark = 5.0f;
		}

		((RatingBar) this.findViewById(R.id.zqBookInfoBookRate)).setRating(mMark / 2);
		((TextView) this.findViewById(R.id.zqBookInfoBookRateScore)).setText("(" + ZQUtils.parseFloatWithFormat(mMark) + ")");

		//设置图书的价格
		tvPrice = (TextView) this.findViewById(R.id.zqBookPrice);
		tvNewPrice = (TextView) this.findViewById(R.id.zqBookNewPrice);
		// Prices arrive in hundredths: "350" shows as 3.5. A missing or malformed value leaves 0
		// and only logs the exception.
		float price = 0;
		try {
			price = Float.parseFloat(xml.get("price")) / 100;
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		float newPrice = 0;
		try {
			newPrice = Float.parseFloat(xml.get("chargeprice")) / 100;
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		// chargemode "1" adds the per-book suffix to both prices; any other value, including a
		// missing one, adds the per-chapter suffix.
		if (xml.get("chargemode") != null && xml.get("chargemode").equals("1")){
			tvPrice.setText(getResources().getString(R.string.xliff_price, price) + "本");
			tvNewPrice.setText(getResources().getString(R.string.xliff_price, newPrice) + "本");
		}else{
			tvPrice.setText(getResources().getString(R.string.xliff_price, price) + "章");
			tvNewPrice.setText(getResources().getString(R.string.xliff_price, newPrice) + "章");
		}

		//给价格设置中划线
		tvPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线

		// Falls back from author name to publisher, and then to a fixed placeholder when both are
		// empty.
		String author = xml.get("authorname");
		if(author == null || author.isEmpty()) {
			author = xml.get("publisher");
		}
		if(author != null && !author.isEmpty()){			
			((TextView) this.findViewById(R.id.zqBookInfoBookAuthor)).setText(author);
		}else{
			((TextView) this.findViewById(R.id.zqBookInfoBookAuthor)).setText("未名");
		}
		
		TextView wordCount = (TextView) this.findViewById(R.id.zqBookInfoBookWordCount);
		
		// Types 3 and 4 show the raw "periodcontentcount". All other types show "count" formatted
		// by ZQUtils.
		if(3 == Integer.parseInt(contentType) || 4 == Integer.parseInt(contentType)) {
			wordCount.setText(xml.get("periodcontentcount"));
		} else {
			wordCount.setText(ZQUtils.getFinalWordCount(xml.get("count")));
		}
		
		// Shows the catalog name. Only when "secondsortid" is present does a tap open the classify
		// screen, with that id parsed as a long.
		final String catalog = xml.get("catalogname");
		if( catalog != null && !catalog.isEmpty()) {
			mClassify.setText(catalog);
			if(xml.get("secondsortid") != null && !xml.get("secondsortid").isEmpty()) {
				mClassify.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						ZQClassifyInfo classifyInfo = new ZQClassifyInfo();
						classifyInfo.id = Long.parseLong(xml.get("secondsortid"));
						classifyInfo.name = catalog;						
						Intent intent = new Intent(mContext, BookstoreClassifyInfoActivity.class);
						intent.putExtra("data", classifyInfo);
						mContext.startActivity(intent);
					}
				});
			}				
		} else {
			mClassify.setText("书籍");
		}
		
		// Type 6 gets no download button. The action row gains 100 px of padding on each side
		// instead.
		if(6 == Integer.parseInt(contentType)) {
			mViewActionDownload.setVisibility(GONE);
			View action = this.findViewById(R.id.zqBookInfoActionLayout);
			action.setPadding(
					action.getPaddingLeft() + 100, 
					action.getPaddingTop(), 
					action.getPaddingRight() + 100, 
					action.getPaddingBottom());
		}
		
		TextView bookStatus = (TextView) this.findViewById(R.id.zqBookInfoBookStatus);
		// Only the exact text "true" selects the finished label.
		String status = xml.get("isfinish");
		if(status.compareTo("true") == 0) {
			bookStatus.setText("已完结");
		} else {
			bookStatus.setText("未完结");
		}
		
		((TextView) this.findViewById(R.id.zqBookInfoBookPopularity)).setText(ZQUtils.getFinalPopularity(xml.get("clickvalue")) + "已读");

		this.findViewById(R.id.zqBookInfoTagFrame).setVisibility(GONE);

		// Keywords come from the response first, then from the passed-in ZQBookInfo, and finally
		// from a fuzzy search by book name.
		String keyWords = xml.get("keywords");
		if(keyWords == null || keyWords.isEmpty()) {
			keyWords = info.keyWords;			
		}
		if(keyWords != null && !keyWords.isEmpty()) {
			updateBookTagFrame(keyWords);
		} else {			
			trySearchKeywordsOfThisBook(xml.get("contentname"));
		}
		
		View recommentLayout = this.findViewById(R.id.zqBookInfoRecommmend);
		if(TextUtils.isEmpty(info.editorRecommend)){
			recommentLayout.setVisibility(View.GONE);
		}else{
			((TextView) recommentLayout).setText("编辑推荐："+info.editorRecommend);
		}
		
		
		// If the description's one-line pixel width reaches three screen widths minus 20 px each,
		// it is clamped to three ellipsized lines with an expand hint. For example, a 1080 px
		// screen gives a threshold of 3180 px. Tapping the area toggles it.
		String brief = xml.get("description");		
		final TextView content = (TextView) this.findViewById(R.id.zqBookInfoContent);
		final View expandAll = this.findViewById(R.id.zqBookInfoContentExpandAll);
		final View pushUp = this.findViewById(R.id.zqBookInfoContentUp);
		TextPaint tp = content.getPaint();
		if(brief == null) brief = "";
		int width = (int)tp.measureText(brief);
		if(width >= (ZQUtils.getScreenWidth() - 20) * 3) {
			content.setMaxLines(3);
			content.setEllipsize(TextUtils.TruncateAt.END);
			expandAll.setVisibility(VISIBLE);
			pushUp.setVisibility(GONE);
			this.findViewById(R.id.zqBookInfoContentLay).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// More than three laid-out lines means the text is expanded, so it collapses
					// to 3 lines; otherwise it expands to at most 20.
					if(content.getLineCount() > 3) {
						content.setMaxLines(3);
						expandAll.setVisibility(VISIBLE);
						pushUp.setVisibility(GONE);
					} else {
						content.setMaxLines(20);
						pushUp.setVisibility(VISIBLE);
						expandAll.setVisibility(GONE);
					}
				}
			});
		}
		content.setText("简介：" + brief);
		
		// Shown as the chapter count, and also used as the upper bound of the chapter range when
		// the chapter list has to be fetched.
		Integer totalChapterCount = Integer.parseInt(xml.get("totalchaptercount"));
		TextView mChapterCount = (TextView) this.findViewById(R.id.zqBookInfoCatalogCount);
		
		mChapterCount.setText(mContext.getString(R.string.zq_book_detail_catalog, totalChapterCount));
		
		// A cached toc.ncx is reused by sending message 4115 directly. Otherwise
		// ChapterListActionListener writes the file first and then sends the same message.
		if(FileUtil.readOnlineXML(c, info.bookId, "toc.ncx") == null) {
			GetChapterListAction getChapterListAction = new GetChapterListAction(c, info.bookId, 0, totalChapterCount, new ChapterListActionListener());
			ZQThreadDispatcher.dispatch(getChapterListAction);	
		} else {
			mH.sendEmptyMessage(4115);
		}
		
		loadCommentData();
		
		// The content appears only after all fields above are filled.
		this.findViewById(R.id.zqBookInfoLayout).setVisibility(VISIBLE);
		this.findViewById(R.id.zqBookInfoProgress).setVisibility(GONE);
		
		// Only ZQBookInfoActivity receives the share data: the book id, the title and the cover
		// URL.
		if(mContext instanceof ZQBookInfoActivity) {
			Intent intent = new Intent();
			intent.putExtra("book_id", info.bookId);
			intent.putExtra("book_title", info.name);
			intent.putExtra("book_cover", xml.get("biglogo"));
			((ZQBookInfoActivity) mContext).setShareIntent(intent);
		}
	}
	
	/**
	 * Sends two independent requests: one for the comment count label and one for the comment
	 * list. Each updates its own views on mH, so the order in which they arrive does not matter.
	 */
	protected void loadCommentData() {
		final Context c = mContext;
		ZQThreadDispatcher.dispatch(new QryCommentListCountAction(c, "1", mBookInfo.bookId, 0L, 10, new ActionListenerStub() {
			@Override
			public void OK(Object o) {
				final int count = (Integer)o;
				mH.post(new Runnable() {
					@Override
					public void run() {
						((TextView) findViewById(R.id.zqBookInfoCommentCount)).setText("评论  (" + count + ")");
					}
				});				
			}
		}));
		
		// Four comments are requested while the adapter shows at most three, so a fourth result is
		// what makes the "more" link appear.
		ZQThreadDispatcher.dispatch(new QryCommentListAction(c, "1", mBookInfo.bookId, 0L, 4, new ActionListenerStub() {
			@Override
			public void OK(final Object obj) {				
				mH.post(new Runnable() {
					@SuppressWarnings("unchecked")
					@Override
					public void run() {
						mCommentBeanList = (List<ZQCommentBean>)obj;
						updateCommentUI();
					}
				});
			}
		}));
	}
	
	/**
	 * Runs on mH once toc.ncx exists. If reading or parsing fails, the error is logged and the
	 * lists keep their earlier contents, initially empty; the catalog row is then hidden and the
	 * book counts as unavailable.
	 */
	protected void updateCatalogUI() {
		final Context c = mContext;
		try {
			String dir = FileUtil.OnlinePath(c, mBookInfo.bookId) + "toc.ncx";
			
			SAXParserFactory saxFactory = SAXParserFactory.newInstance();
			SAXParser sax;
			sax = saxFactory.newSAXParser();
			InputStream is = new FileInputStream(new File(dir));
			NCXHandler handle = new NCXHandler();
			try {
				sax.parse(is, handle);
			} finally {
				is.close();
			}
			mDirectoryList = handle.getNavLabels();
			mCatalogList = handle.getNavPointList();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(!mDirectoryList.isEmpty()) {
			findViewById(R.id.zqBookInfoCatalogLayout).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ZQBinder.dispatchPopEvent(mContext, 45, new ZQBinder.BinderData().setObject(mBookInfo), 0L);
				}
			});
		} else {
			findViewById(R.id.zqBookInfoCatalogLayout).setVisibility(View.GONE);
		}
		
		// The bookmark points at the first nav point at position 0 and carries the title, author
		// and cover from mXmlData.
		if (mCatalogList.size() > 0) {			
			mOnlineBookMark = BookMarks_Dao.newLocalSystemBookmark(
					mBookInfo.bookId, 
					mCatalogList.get(0).getId(), 
					mCatalogList.get(0).getContentSrc(), 0, 
					mStrContentType, 
					mXmlData.get("contentname"), 
					mXmlData.get("authorname"), 
					mXmlData.get("biglogo"));
		}
		
	}
	
	/**
	 * Lists at most three entries of mCommentBeanList. Each row shows an avatar, a name, a time
	 * and the text.
	 */
	protected class ZQBookInfoCommentRecyclerViewDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		protected class RecyclerViewHolder_Data extends RecyclerView.ViewHolder {
			ImageView mIvAvatar;
			TextView mTvName, mTvContent, mTvTime;
			
			public RecyclerViewHolder_Data(View itemView) {
				super(itemView);
				mIvAvatar = (ImageView) itemView.findViewById(R.id.zqBookCommentListItemAvatar);
				mTvTime = (TextView) itemView.findViewById(R.id.zqBookCommentListItemTime);
				mTvName = (TextView) itemView.findViewById(R.id.zqBookCommentListItemName);
				mTvContent = (TextView) itemView.findViewById(R.id.zqBookCommentListItemContent);
			}

			/**
			 * Loads the avatar from its URL and rounds it once loading completes. Without a URL,
			 * the default avatar is rounded immediately.
			 */
			public void updateData(ZQCommentBean bean) {
				Context c = mContext;

				if (bean.commentUserHeadImage != null && !bean.commentUserHeadImage.isEmpty()) {
					ImageUtil.loadWebUrl(bean.commentUserHeadImage, mIvAvatar, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							Bitmap bitmap_bg = loadedImage;
							//创建圆角位图
							Bitmap roundBitmap = Utils.getRoundBitmap(bitmap_bg);
							((ImageView) view).setImageBitmap(roundBitmap);
						}
					});
				} else {
					//默认的头像图片
					Bitmap b = BitmapFactory.decodeResource(c.getResources(), R.drawable.zq_user_avatar_default);
					b = Utils.getRoundBitmap(b);
					mIvAvatar.setImageBitmap(b);
				}

				mTvContent.setText(bean.commentContent);
				mTvTime.setText(DateUtil.getRegionTime(bean.timestamp));
				mTvName.setText(ZQUtils.getCommentPublisherName(bean));
			}
		}
		
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			Context c = mContext;
			View view = LayoutInflater.from(c).inflate(R.layout.zq_book_comment_list_item, parent, false);
			return new RecyclerViewHolder_Data(view);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			ZQCommentBean info = mCommentBeanList.get(position);
			((RecyclerViewHolder_Data)holder).updateData(info);
		}

		@Override
		public int getItemCount() {
			// Caps the list at three rows even though up to four comments are fetched.
			return Math.min(mCommentBeanList.size(), 3);
		}
	}
	
	/**
	 * Splits the keywords on ";", so "a;b;c" gives three tag views, each given mH. It then shows
	 * the frame that updateBookInfoUI hid.
	 */
	protected void updateBookTagFrame(String keyWords) {
		Context c = mContext;
		String[] tagList = keyWords.split(";");
		FrameLayout frame = (FrameLayout) findViewById(R.id.zqBookInfoTagFrame);
		
		frame.addView(mClassifyInfoTagGroup);

		for(int i = 0; i < tagList.length; i++) {
			ZQBookInfoTagView v = new ZQBookInfoTagView(c);
			v.setData(tagList[i], mH);
			mClassifyInfoTagGroup.addView(v);
		}
		frame.setVisibility(VISIBLE);
	}

	/**
	 * An empty list shows the empty placeholder and hides "more". Otherwise the adapter is
	 * installed and "more" appears only for more than three comments. Both the write-comment and
	 * "more" links dispatch pop event 46 with the book.
	 */
	protected void updateCommentUI() {
		final Context c = mContext;
		TextView want = (TextView) this.findViewById(R.id.zqBookInfoComment);
		TextView more = (TextView) this.findViewById(R.id.zqBookInfCommentMore);
		RecyclerView listView = (RecyclerView) this.findViewById(R.id.zqBookInfoCommentList);

		this.findViewById(R.id.zqBookInfoCommentLayout).setVisibility(VISIBLE);
		if(mCommentBeanList.isEmpty()) {
			listView.setVisibility(GONE);
			findViewById(R.id.zqBookInfoCommentEmpty).setVisibility(VISIBLE);
			more.setVisibility(GONE);
		} else {
			listView.setVisibility(VISIBLE);
			findViewById(R.id.zqBookInfoCommentEmpty).setVisibility(GONE);
			listView.setAdapter(new ZQBookInfoCommentRecyclerViewDataAdapter());
			listView.setLayoutManager(new LinearLayoutManager(c));

			if(mCommentBeanList.size() > 3) {
				more.setVisibility(VISIBLE);
			}
		}

		
		want.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ZQBinder.dispatchPopEvent(c, 46, new ZQBinder.BinderData().setObject(mBookInfo),  0L);
			}
		});

		more.setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View view) {
				ZQBinder.dispatchPopEvent(c, 46, new ZQBinder.BinderData().setObject(mBookInfo), 0L);
			}
		});
	}
	
	/**
	 * Refused while the network is down or the catalog is empty. It saves the bookmark with
	 * styleId 2 when one exists, then sends message 0 so the add button switches to its disabled
	 * look.
	 */
	private void handleAddToShelf() {
		if(checkWhetherThisBookIsAvailable()){
			if(mOnlineBookMark != null) {						
				mOnlineBookMark.styleId = 2;
				mSaveOnlineReadAction.start(mOnlineBookMark);
			}
			ToastUtil.showToast(mContext, R.string.add_to_shelf_success);
			AddViewPointAction.start("contentDetailAddShelf_"+mBookInfo.bookId);
			mH.sendEmptyMessage(0);
		}
	}
	
	/**
	 * Checks the network first and the catalog second, so an offline device never gets the
	 * unavailable-book toast.
	 */
	protected boolean checkWhetherThisBookIsAvailable() {
		Context c = mContext;
		boolean avaliable = false;
		if(!NetWorkUtil.isNetAvailable(c)) {
			Utils.showToast(c, "网络未连接，请检查网络设置！");
		} else {
			if(mCatalogList.size() <= 0) {
				Utils.showToast(c, "该书已下架");
			} else {
				avaliable = true;
			}
		}
		return avaliable;
	}
	
	/**
	 * Registers the cover for the open animation, then maps the local content type to the reader's
	 * code: "5" → "2", "3" → "3", "4" → "6", "6" → "4", anything else → "1".
	 */
	protected void handleOpenIt() {
		if(checkWhetherThisBookIsAvailable()) {
			AddViewPointAction.start("contentDetailRead_"+mBookInfo.bookId);
			final Context c = mContext;
			final ZQBookInfo info = mBookInfo;
			final String contentType = mStrContentType;									
			OpenBookAnimManagement.getInstance().setOpenBookAnimVIew((ImageView) this.findViewById(R.id.zqBookInfoBookCover));					
			if(5 == Integer.parseInt(contentType)) {
				BaseReaderActivity.openReader(c, info.bookId, info.name, "2", "", true, info);
			} else if(3 == Integer.parseInt(contentType)){
				BaseReaderActivity.openReader(c, info.bookId, info.name, "3", "", true, info);
			} else if(4 == Integer.parseInt(contentType)) {
				BaseReaderActivity.openReader(c, info.bookId, info.name, "6", "", true, info);
			} else if(6 == Integer.parseInt(contentType)) {
				BaseReaderActivity.openReader(c, info.bookId, info.name, "4", "", true, info);
			} else {
				BaseReaderActivity.openReader(c, info.bookId, info.name, "1", "", true, info);
			}
			ZQUtils.confirmClickOfReadingThisBook(c, mH, info.bookId);
		}		
	}
	
	/**
	 * Does nothing when a download size is already stored. Otherwise it checks network and
	 * catalog, then reuses the confirm dialog, or requests download info when user_id is non-zero,
	 * or dispatches pop event 12 when it is zero.
	 */
	protected void handleDownloadIt() {
		Context c = mContext;
		ZQBookInfo info = mBookInfo;
		
		if(Util.isEmpty(mPrefs.getDownLoadSize(info.bookId))) {
			if(!NetWorkUtil.isNetAvailable(c)) {
				Utils.showToast(c, "网络未连接，请检查网络设置！");
			} else {
				if(mCatalogList.size() <= 0) {
					Utils.showToast(c, "该书已下架");
				} else {		
					if(mHasGetDownloadInfo) {
						mConfirmDialog.show();
					} else {
						if(0L != ActionConstant.user_id) {
							ZQThreadDispatcher.dispatch(new DownloadContentAction(c, null, info.bookId, new DLContentActionListener()));
						} else {
							ZQBinder.dispatchPopEvent(c, 12, null, 0L);
						}
					}
				}
			}
		} 
	}
	
	/**
	 * Reads the "url" and "tickerURL" tags from the response, puts the target file at the download
	 * folder + bookId + ".ceb", builds mDownloadInfo using "filesize" for both size arguments,
	 * stores "dlurl" for tryDownloadThisBook, and shows the confirm dialog.
	 */
	protected class DLContentActionListener extends ActionListenerStub {
		@Override
		public void OK(final Object obj) {
			mH.post(new Runnable() {
				@Override
				public void run() {
					String xml = (String) obj;
					mHasGetDownloadInfo = true;
					String dlUrl = SimpleXmlHelper.getTagValue(xml, "url");
					String ticketUrl = SimpleXmlHelper.getTagValue(xml, "tickerURL");
					String localPath = FileUtil.DownloadBookPath(mContext) + mBookInfo.bookId + ".ceb";
					mDownloadInfo = new DownloadInfo(
							3,
							mXmlData.get("biglogo"), 
							Long.parseLong(mXmlData.get("filesize")), 
							Long.parseLong(mXmlData.get("filesize")), 
							mBookInfo.name, 
							mBookInfo.bookId, 
							localPath, 
							mXmlData.get("authorname"),
							dlUrl,
							ticketUrl);
					mXmlData.put("dlurl", dlUrl);
					showDownloadConfirmDialog();
				}
			});			
		}
	}
	
	/**
	 * Builds a new dialog each time and keeps it in mConfirmDialog so handleDownloadIt can show it
	 * again. Confirming dismisses it and starts the download; cancelling only dismisses it.
	 */
	protected void showDownloadConfirmDialog() {
		mConfirmDialog = CommonUtil.createSpecialConfirmDialog2(
				(Activity)mContext,
				R.string.zq_book_detail_downloadconfirm,
				new CommonUtil.ConfirmListener() {
					@Override
					public void onClick(View v) {
						mConfirmDialog.dismiss();
						tryDownloadThisBook();
					}
				},
				new CommonUtil.CancelListener() {						
					@Override
					public void onClick(View v) {
						mConfirmDialog.dismiss();
					}
				},
				R.string.sure,
				R.string.cancel);
		mConfirmDialog.show();
	}
	
	/**
	 * Prepares a notification whose tap reopens MainActivity with the book's details, disables the
	 * download button, and starts the DRM ticket request and the file download in parallel.
	 * Progress comes back through this view's IoTaskProgress methods.
	 */
	protected void tryDownloadThisBook() {
		final Context c = mContext;
		final ZQBookInfo info = mBookInfo;			
		final String contentType = mStrContentType;
		Intent intent = new Intent(c, MainActivity.class);
		// Uses the same type mapping as handleOpenIt except that "6" falls through to "1"; type 6
		// never shows the download button.
		if(5 == Integer.parseInt(contentType)) {
			intent.putExtra("bookContentType", "2");
		} else if(3 == Integer.parseInt(contentType)) {
			intent.putExtra("bookContentType", "3");
		} else if(4 == Integer.parseInt(contentType)){
			intent.putExtra("bookContentType", "6");
		} else {
			intent.putExtra("bookContentType", "1");
		}
		intent.putExtra("zq_from_noti_d", true);
		intent.putExtra("bookName", info.name);
		intent.putExtra("bookContentId", info.bookId);
		intent.putExtra("bookChapterId", mPrefs.getCurrentChapterId(info.bookId));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pIntent = PendingIntent.getActivity(c, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);			

		// Notification id 0 is used here and in both progress callbacks, so every update replaces
		// this same notification.
		mNotification = new Notification();
		mNotificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotification.icon = R.drawable.ic_launcher;
		mNotification.flags = Notification.FLAG_ONLY_ALERT_ONCE;
		mNotification.tickerText = "下载";
		mNotification.contentView = new RemoteViews(c.getPackageName(), R.layout.notice_dialog_xml);
		mNotification.contentView.setTextViewText(R.id.mobile_kan_dian, mBookInfo.name);
		mNotification.contentIntent = pIntent;
		
		// Stays disabled until finishProgress enables it again, whatever the outcome.
		mViewActionDownload.setEnabled(false);
		mNotificationManager.notify(0, mNotification);
		
		// The ticket bytes are handed, together with the book id, to mDrmTicketAction from the
		// worker thread without posting to mH.
		ZQThreadDispatcher.dispatch(new DrmTicketAction(
				c, 
				"http://203.0.113.10:80/ReadPlatform_Drm/ticket", 
				2,  
				Utils.getNonce(),
				"",
				info.bookId, 
				new ActionListenerStub() {
					@Override
					public void OK(final Object obj) {								
						Bundle bundle = new Bundle();
						bundle.putString("bookContentId", info.bookId);
						bundle.putByteArray("drm_tickets_data", (byte[])obj);
						mDrmTicketAction.start(bundle);
					}
				}));
		
		// The target path matches the localPath given to mDownloadInfo, so the completed file is
		// where DownloadBookAction expects it.
		ZQThreadDispatcher.dispatch(new DownloadForProgressAction(c, info.bookId, mXmlData.get("dlurl"), FileUtil.DownloadBookPath(c)+info.bookId+".ceb", this));
	}
	
	/**
	 * Uses the keywords of the first search result, if any. No result, an empty list or empty
	 * keywords leave the tag frame hidden.
	 */
	protected void trySearchKeywordsOfThisBook(String bookName) {
		Context c = mContext;
		ZQThreadDispatcher.dispatch(new QryBooksForFuzzyAction2(c, bookName, 1, 10, new ActionListenerStub() {
			@Override
			public void OK(final Object o) {
				final SearchBookResultColumninfos r = (SearchBookResultColumninfos)o;
				mH.post(new Runnable() {
					@Override
					public void run() {
						if(r != null) {
							if(r.getBookList() != null && !r.getBookList().isEmpty()) {
								String keyWords = ((ZQBookInfo) r.getBookList().get(0)).keyWords;
								if(keyWords != null && !keyWords.isEmpty()) {
									updateBookTagFrame(keyWords);
								}
							}
						}
					}
				});
			}
		}));
	}

	/**
	 * Turns the chapter list response into an NCX document with Util.tocNcx, caches it as toc.ncx
	 * for this book, and sends message 4115 so updateCatalogUI parses the file just written.
	 */
	protected class ChapterListActionListener extends ActionListenerStub {
		@Override
		public void OK(final Object obj) {
			mH.post(new Runnable() {
				@Override
				public void run() {
					String xml = (String) obj;
					String toc = Util.tocNcx(
							mBookInfo.name, 
							mBookInfo.author, 
							mBookInfo.bookId, 
							mBookInfo.type, 
							xml);
					FileUtil.writeOnlineXML(mContext, mBookInfo.bookId, "toc.ncx", toc);
					mH.sendEmptyMessage(4115);
				}
			});
		}
	}

	/**
	 * Created with the thread that builds the view, which callers rely on being the UI thread.
	 * Message 0 re-checks the shelf state and 4115 loads the catalog; any other message is
	 * ignored.
	 */
	protected Handler mH = new Handler() {
		@Override
		public void handleMessage(Message m) {
			int what = m.what;
			if(what == 0) {
				checkWhetherThisBookIsOnShelf();
			} else if(4115 == what) {
				updateCatalogUI();
			}
		}
	};

	@Override
	public void createProgress(HttpType httpType, ITaskProgress.TaskProgressType type, long max) {
	}
	
	/**
	 * The download button shows the label plus a whole percentage only when the progress belongs
	 * to the displayed book. The notification text and its 0–100 bar are updated in every case.
	 */
	@Override
	public void updateProgress(final String bookId, 
			final HttpType httpType, 
			final ITaskProgress.TaskProgressType type, 
			final long increase, 
			final long max) {
		mH.post(new Runnable() {
			@Override
			public void run() {
				if(mBookInfo.bookId.equals(bookId)) {
					mViewActionDownload.setText(IS_DOWNLOAD + Utils.getPercent(increase, max, 0)+"%");
				}
				mNotification.contentView.setTextViewText(R.id.content_view_text1, Utils.getPercent(increase, max, 0)+"%");
				mNotification.contentView.setProgressBar(R.id.content_view_progress, 100, Integer.valueOf(Utils.getPercent(increase, max, 0)), false);
				mNotificationManager.notify(0, mNotification);
			}
		});
	}

	/**
	 * Every outcome enables the button again. Only "complete" records the download, and only
	 * "cancel" or "error" mark the notification as failed; any other type does nothing more.
	 */
	@Override
	public void finishProgress(final String bookId, HttpType httpType, final ITaskProgress.TaskProgressType type) {
		mH.post(new Runnable() {
			@Override
			public void run() {
				mViewActionDownload.setEnabled(true);
				if (type.name().equals("complete")) {
					updateOfAlreadyDownloaded();
					Utils.showToast(mContext, "下载完成，已加入书架");
					AddViewPointAction.start("contentDetailDownload_"+bookId);
					
					// Saved as bookmark type 3 with styleId 2, the same style as add-to-shelf, so
					// the book appears on the shelf.
					mOnlineBookMark.bookmarkType = 3;
					mOnlineBookMark.styleId = 2;
					mSaveOnlineReadAction.start(mOnlineBookMark);
					
					mDownloadBookAction.start(mDownloadInfo);					
					// This stored size is the marker that handleInitData and handleDownloadIt
					// check to treat the book as downloaded.
					mPrefs.setDownLoadSize(bookId, mXmlData.get("filesize"));
					
					mNotification.contentView.setProgressBar(R.id.content_view_progress, 100, 100, false);
					mNotification.contentView.setTextViewText(R.id.content_view_text1, "下载完成");
					// The completed notification clears itself when tapped.
					mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
					mNotificationManager.notify(0, mNotification);
					
					EventBus.getDefault().post(new ShelfManager.ShelfEventAllItemsUpdated());
					// Refreshes the add button now that the book is on the shelf.
					mH.sendEmptyMessage(0);
				} else if (type.name().equals("cancel") || type.name().equals("error")) {
					mNotification.contentView.setTextViewText(R.id.content_view_text1, "下载失败");
					mNotificationManager.notify(0, mNotification);
				}
			}
		});
	}
}
