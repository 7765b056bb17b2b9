/*
 * Builds the detail screen for an audio book and fills it from a server request. `handleEvent(14,
 * ...)` first reads the `ZQBookInfo` from the Intent and dispatches a detail query. The query's
 * callback, and every later network callback, posts its work to `mH` so that views change on the
 * thread that created this view. `updateBookInfoUI` then fills the cover, texts, rating, tags and
 * brief, and starts the comment requests. Message 0 on `mH` refreshes the shelf button. Every
 * method after `handleInitData` reads `mBookInfo`, so event 14 must come first.
 */
package com.norsavik.android.sfreader.info;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.main.ZQBinder;
import com.norsavik.android.sfreader.main.ZQUtils;
import com.norsavik.android.sfreader.play.ui.PlayerActivity;
import com.norsavik.android.sfreader.pool.ZQThreadDispatcher;
import com.norsavik.android.sfreader.ui.bookstore.BookstoreClassifyInfoActivity;
import com.norsavik.android.sfreader.ui.city.ZQCityClassifyInfoTagViewGroup;
import com.quavivex.android.sfreader.util.ToastUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.brarovan.httpsdk.bean.ZQBookInfo;
import com.brarovan.httpsdk.bean.ZQClassifyInfo;
import com.brarovan.httpsdk.http.callback.ActionListenerStub;
import com.brarovan.httpsdk.http.face.QryCommentListAction;
import com.brarovan.httpsdk.http.face.QryCommentListCountAction;
import com.brarovan.httpsdk.http.face.norsavik.QryAudioBookDetailByColumnIdAction;
import com.brarovan.httpsdk.http.face.norsavik.QryBooksForFuzzyAction2;

import java.util.List;

import logic.action.AddViewPointAction;
import logic.action.SaveOnlineReadAction;
import logic.bean.DlListBean;
import logic.bean.SearchBookResultColumninfos;
import logic.bean.ZQCommentBean;
import logic.dao.external.BookMarks_Dao;
import logic.dao.external.DownLoadList_Dao;
import logic.hzdracom.reader.bean.AudioBookDetail;
import logic.hzdracom.reader.data.OnlineBookMark;
import logic.util.DateUtil;
import logic.util.ImageUtil;
import logic.util.Utils;

public class ZQBookInfoMusicContentView extends FrameLayout
{
	public static ZQBookInfoMusicContentView newZQBookInfoMusicContentView(Context context)
	{
		return new ZQBookInfoMusicContentView(context);
	}
	/**
	 * Creates the download-list DAO before the layout is built. `mContext` is later cast to
	 * `AppCompatActivity`, so the context passed here must be one.
	 */
	private ZQBookInfoMusicContentView(Context context)
	{
		super(context);

		mContext = context;
		dlDao = new DownLoadList_Dao(mContext);
		buildLayoutTree(context);
	}


	private void buildLayoutTree(Context c)
	{
		// The layout is inflated without a parent and then added so that it fills this frame.
		View contentView = View.inflate(c, R.layout.zq_book_info_music_layout, null);
		addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		contentView.findViewById(R.id.zqBookInfoActionOpen).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Jump value 0 goes to `PlayerActivity.start`; the download button reaches the
				// same path with 1.
				handleOpenIt(0);
			}
		});

		mViewActionAddToShelf = (TextView)contentView.findViewById(R.id.zqBookAddToShelf);
		mViewActionAddToShelf.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				handleAddToShelf();
			}
		});

		mViewActionDownload = (TextView)contentView.findViewById(R.id.zqBookInfoActionDownload);
		mViewActionDownload.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				handleDownloadIt();
			}
		});

		// The tag group is created here but is only attached to the tag frame when keywords arrive
		// in `updateBookTagFrame`.
		mClassifyInfoTagGroup = new ZQCityClassifyInfoTagViewGroup(c);
	}


	/**
	 * Only events 14 (full initialisation) and 4116 (reload the comments) do anything; any other
	 * value is ignored.
	 */
	public void handleEvent(int nEvent, ZQBinder.BinderData data)
	{
		if(14 == nEvent)
		{
			handleInitData(data);
		}
		else if(4116 == nEvent)
		{
			loadCommentData();
		}
	}


	protected void handleInitData(ZQBinder.BinderData data)
	{
		Context c = mContext;
		Intent intent = (Intent)data.getObject();
		// The extras must hold a `ZQBookInfo` under `zq_bookinfo`, because every later request and
		// click handler reads `mBookInfo`.
		mStrFromPage =  intent.getExtras().getString("zq_frompage");
		mBookInfo = (ZQBookInfo)intent.getExtras().getSerializable("zq_bookinfo");
		
		// The progress view stays up until `updateBookInfoUI` swaps the two views back.
		findViewById(R.id.zqBookInfoLayout).setVisibility(View.GONE);
		findViewById(R.id.zqBookInfoProgress).setVisibility(View.VISIBLE);

		mBookMarksDb = new BookMarks_Dao(c);

		ZQUtils.buildToolBar((AppCompatActivity)c, c.getString(R.string.catalog_book_info));


		// `mH` was created on the thread that constructed this view, so posting through it runs
		// `updateBookInfoUI` on that thread rather than on the dispatcher's thread.
		QryAudioBookDetailByColumnIdAction action = new QryAudioBookDetailByColumnIdAction(c, mBookInfo.bookId, new ActionListenerStub()
		{
			@Override
			public void OK(final Object o)
			{
				mH.post(new Runnable()
				{
					@Override
					public void run()
					{
						mMusicBookDetail = (AudioBookDetail)o;
						updateBookInfoUI();
					}
				});
			}
		});

		// The tracking fields (sort ids, column and source page) are attached before the action is
		// dispatched.
		action.BuriedPoint(mBookInfo.firstSortId, mBookInfo.secondSortId, mBookInfo.columnId);
		action.BuriedPoint_Banner(mStrFromPage);

		ZQThreadDispatcher.dispatch(action);


		mSaveOnlineReadAction = SaveOnlineReadAction.newSaveOnlineAction(c, mH);


		// Message 0 makes `mH` run `checkWhetherThisBookIsOnShelf`, which needs `mBookMarksDb` set
		// just above.
		mH.sendEmptyMessage(0);
	}


	protected void checkWhetherThisBookIsOnShelf()
	{
		// The button is only ever disabled here, never re-enabled, so once the book is on the
		// shelf the button stays inactive.
		if(mBookMarksDb.checkWhetherThisBookIsOnShelf(mBookInfo.bookId))
		{
			mViewActionAddToShelf.setText("已加书架");
			mViewActionAddToShelf.setTextColor(0xff999999);
			mViewActionAddToShelf.setEnabled(false);
			mViewActionAddToShelf.setBackgroundResource(R.drawable.zq_book_info_download_disable);
		}
	}


	protected void updateBookInfoUI()
	{
		final ZQBookInfo info = mBookInfo;
		final AudioBookDetail detail = mMusicBookDetail;


		// The download label changes only when the stored download rows equal the chapter count.
		// For example, 12 chapters with 12 rows changes it, while 12 with 11 does not. A zero
		// chapter count is skipped, so an empty list never matches.
		List<DlListBean> localDlListBean = dlDao.getDownLoadList(info.bookId,true);
		int count = detail.chapterCount;
		if(0 != count &&
				count == localDlListBean.size())
		{
			mViewActionDownload.setText("已下载");
		}

		findViewById(R.id.zqBookInfoActionLayout).setVisibility(View.VISIBLE);


		ImageView bookCover = (ImageView)findViewById(R.id.zqBookInfoBookCover);
		// The default cover shows at once and is replaced when the asynchronous load finishes.
		bookCover.setImageBitmap(ZQUtils.getDefaultBookCover());
		ZQUtils.displayImageAsync(detail.cover, bookCover, false);

		TextView mClassify = (TextView)findViewById(R.id.zqBookInfoBookClassify);
		
		ImageView mIvType = (ImageView)findViewById(R.id.zqCityRecommendListItemType);
		
		// The audio badge shows when either `bookType2` or `type` reads as "2". Concatenating with
		// "" turns a null into the text "null", so the comparison cannot throw.
		if(0 == "2".compareToIgnoreCase("" + info.bookType2) || 0 == "2".compareToIgnoreCase("" + info.type)){
			mIvType.setVisibility(View.VISIBLE);
			mIvType.setBackgroundResource(R.drawable.book_tag_audio);
		}else{
			mIvType.setVisibility(View.GONE);
		}
		

		((TextView)findViewById(R.id.zqBookInfoBookName)).setText(detail.bookName);

		((TextView)findViewById(R.id.zqBookInfoBookAuthor)).setText("作者：" + detail.authorName);

		((TextView)findViewById(R.id.zqBookInfoBookAnchor)).setText("主播：" + detail.announcerName);

		if(null != detail.subClassName && !detail.subClassName.isEmpty())
		{
			mClassify.setText(detail.subClassName);
			// The category label is only clickable when a nonzero sub-class id came back with the
			// name.
			if(0 != detail.subClassID)
			{
				mClassify.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						ZQClassifyInfo classifyInfo = new ZQClassifyInfo();
						classifyInfo.id = detail.subClassID;
						classifyInfo.name = detail.subClassName;

						Intent intent = new Intent(mContext, BookstoreClassifyInfoActivity.class);
						intent.putExtra("data", classifyInfo);
						mContext.startActivity(intent);
					}
				});
			}
		}
		else
		{
			mClassify.setText("书籍");
		}

		((TextView)findViewById(R.id.zqBookInfoBookStatus)).setText(detail.statusDescribe);

		((TextView)findViewById(R.id.zqBookInfoBookPopularity)).setText(ZQUtils.getFinalPopularity("" + detail.audience) + "在听");

		((RatingBar)findViewById(R.id.zqBookInfoBookRate)).setRating(Float.parseFloat("" + detail.stars) / 2);
		((TextView)findViewById(R.id.zqBookInfoBookRateScore)).setText("(" + ZQUtils.parseFloatWithFormat(detail.stars) + ")");
		((TextView)findViewById(R.id.zqBookChapter)).setText(detail.chapterCount+"集");
		// Keywords from the book info are preferred; without them a search by the book name may
		// supply them later.
		if(null != info.keyWords && !info.keyWords.isEmpty())
		{
			updateBookTagFrame(info.keyWords);
		}
		else
		{
			trySearchKeywordsOfThisBook(detail.bookName);
		}	

		View recommentLayout = (View)findViewById(R.id.zqBookInfoRecommmend);
		// The recommendation view is hidden when the text is null or empty.
		if(TextUtils.isEmpty(info.editorRecommend)) {
			recommentLayout.setVisibility(View.GONE);
		} else {
			((TextView)findViewById(R.id.zqBookInfoRecommmend)).setText("编辑推荐：" + info.editorRecommend);
		}


		// A null brief becomes empty, so the width measurement and the label below never see null.
		final String brief = detail.brief == null ? "" : detail.brief;
		final TextView content = (TextView)findViewById(R.id.zqBookInfoContent);
		final View expandAll = findViewById(R.id.zqBookInfoContentExpandAll);
		final View pushUp = findViewById(R.id.zqBookInfoContentUp);

		// Collapse to three lines when the brief is wider than three screen lines
		TextPaint tp = content.getPaint();
		int width = (int)tp.measureText(brief);
		// The brief is measured as one unbroken line in pixels. For example, on a 1080-pixel
		// screen the threshold is 3 × 1060 = 3180 pixels. Shorter text keeps no line limit and
		// gets no toggle.
		if(width >= (ZQUtils.getScreenWidth() - 20) * 3)
		{
			content.setMaxLines(3);
			content.setEllipsize(TextUtils.TruncateAt.END);

			expandAll.setVisibility(View.VISIBLE);
			pushUp.setVisibility(View.GONE);

			findViewById(R.id.zqBookInfoContentLay).setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// A line count above 3 means the text is currently expanded, so it collapses;
					// otherwise it expands to at most 20 lines.
					if(content.getLineCount() > 3)
					{
						content.setMaxLines(3);

						expandAll.setVisibility(View.VISIBLE);
						pushUp.setVisibility(View.GONE);
					}
					else
					{
						content.setMaxLines(20);
						pushUp.setVisibility(View.VISIBLE);
						expandAll.setVisibility(View.GONE);
					}
				}
			});
		}
		content.setText("简介：" + brief);


		// Comments load once the detail is shown; event 4116 reloads them later through the same
		// method.
		loadCommentData();

		findViewById(R.id.zqBookInfoLayout).setVisibility(View.VISIBLE);
		findViewById(R.id.zqBookInfoProgress).setVisibility(View.GONE);

		// A share intent is only handed over when the host is `ZQBookInfoMusicActivity`.
		if(mContext instanceof ZQBookInfoMusicActivity) {
			Intent intent = new Intent();
			intent.putExtra("book_id", info.bookId);
			intent.putExtra("book_title", detail.bookName);
			intent.putExtra("book_cover", detail.cover);
			intent.putExtra("book_type", info.type);
			((ZQBookInfoMusicActivity)mContext).setShareIntent(intent);
		}
	}


	/**
	 * Two independent requests: the count and the first four comments (three shown, the fourth
	 * only tells that there are more). Their results may arrive in either order.
	 */
	protected void loadCommentData()
	{
		Context c = mContext;
		// The count request and the list request share the book id and the "1" argument; only
		// their paging numbers differ.
		ZQThreadDispatcher.dispatch(new QryCommentListCountAction(c, "1", mBookInfo.bookId, 0, 10, new ActionListenerStub()
		{
			@Override
			public void OK(Object o)
			{
				final int count = (Integer)o;
				mH.post(new Runnable()
				{
					@Override
					public void run()
					{
						((TextView)findViewById(R.id.zqBookInfoCommentCount)).setText("评论  (" + count + ")");
					}
				});
			}
		}));


		ZQThreadDispatcher.dispatch(new QryCommentListAction(c, "1", mBookInfo.bookId, 0, 4, new ActionListenerStub()
		{
			@Override
			public void OK(Object o)
			{
				mH.post(new Runnable()
				{
					@Override
					public void run()
					{
						// The list is stored before `updateCommentUI`, because both it and the
						// adapter read `mCommentBeanList`.
						mCommentBeanList = (List<ZQCommentBean>)o;
						updateCommentUI();
					}
				});
			}
		}));
	}


	protected void updateBookTagFrame(String keyWords)
	{
		Context c = mContext;
		// Tags are separated by ';'. For example, "a;b;" gives two tags, since `String.split`
		// drops trailing empty strings.
		String[] tagList = keyWords.split(";");
		FrameLayout frame = (FrameLayout)findViewById(R.id.zqBookInfoTagFrame);
		frame.addView(mClassifyInfoTagGroup);
		for(int i = 0; i < tagList.length; ++i)
		{
			ZQBookInfoTagView tagView = new ZQBookInfoTagView(c);
			// A click on a tag sends message 38, carrying the tag text, to `mH`.
			tagView.setData(tagList[i],mH);
			mClassifyInfoTagGroup.addView(tagView);
		}
		frame.setVisibility(View.VISIBLE);
	}


	protected void updateCommentUI()
	{
		TextView want = (TextView)findViewById(R.id.zqBookInfoComment);
		TextView more = (TextView)findViewById(R.id.zqBookInfCommentMore);

		ListView listView = (ListView)findViewById(R.id.zqBookInfoCommentList);

		findViewById(R.id.zqBookInfoCommentLayout).setVisibility(View.VISIBLE);

		// An empty list shows the empty-state view and hides the "more" link.
		if(mCommentBeanList.isEmpty())
		{
			listView.setVisibility(View.GONE);
			findViewById(R.id.zqBookInfoCommentEmpty).setVisibility(View.VISIBLE);
			more.setVisibility(View.GONE);
		}
		else
		{
			listView.setVisibility(View.VISIBLE);
			findViewById(R.id.zqBookInfoCommentEmpty).setVisibility(View.GONE);
			listView.setAdapter(new ZQBookCommentListAdapter());

			// The list's height is set from its rows so that all of them are laid out at full
			// size.
			ZQUtils.setListViewHeightBasedOnChildren(listView);

			// A fourth comment exists only to show the "more" link; the adapter renders at most
			// three rows.
			if(mCommentBeanList.size() > 3)
			{
				more.setVisibility(View.VISIBLE);
			}
		}

		want.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Both the write link and the "more" link dispatch pop event 46 with the current
				// book info.
				ZQBinder.dispatchPopEvent(mContext, 46, new ZQBinder.BinderData().setObject(mBookInfo), 0);
			}
		});
		more.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				ZQBinder.dispatchPopEvent(mContext, 46, new ZQBinder.BinderData().setObject(mBookInfo), 0);
			}
		});
	}


	protected void handleOpenIt(int jump)
	{
		Context c = mContext;
		ZQBookInfo info = mBookInfo;
		AudioBookDetail detail = mMusicBookDetail;
		// Records a view point keyed by book id, then opens the player with the loaded detail.
		// `mMusicBookDetail` stays null until the detail request has answered.
		AddViewPointAction.start("contentDetailRead_" + mBookInfo.bookId);
		PlayerActivity.start(c,
				info.bookId,
				detail,
				jump);

		ZQUtils.confirmClickOfReadingThisBook(c, mH, info.bookId);
	}


	protected void handleDownloadIt()
	{
		// Downloading opens the player with jump 1 instead of 0.
		handleOpenIt(1);
	}


	protected void trySearchKeywordsOfThisBook(String bookName)
	{
		final Context c = mContext;
		final String theBookName = bookName;

		// Searches by book name, asking for page 1 with 10 results; only the first result's
		// keywords are used.
		ZQThreadDispatcher.dispatch(new QryBooksForFuzzyAction2(c, theBookName, 1, 10, new ActionListenerStub()
		{
			@Override
			public void OK(Object o)
			{
				final SearchBookResultColumninfos r = (SearchBookResultColumninfos)o;

				mH.post(new Runnable()
				{
					@Override
					public void run()
					{
						if(null != r && null != r.getBookList() && !r.getBookList().isEmpty())
						{
							// 通过书名搜索返回的是多条，因为还进行了模糊查找。所以默认第一条为目标
							String keyWords = r.getBookList().get(0).keyWords;
							if(null != keyWords && !keyWords.isEmpty())
							{
								updateBookTagFrame(keyWords);
							}
						}
					}
				});
			}
		}));
	}


	/**
	 * Builds a bookmark from the book info with `styleId` 2 and saves it. It then shows a toast,
	 * records a view point and sends message 0. That message re-runs the shelf check, which
	 * disables the button once the database reports the book.
	 */
	private void handleAddToShelf() {
		final ZQBookInfo info = mBookInfo;
		mOnlineBookMark = BookMarks_Dao
		.NewNetSystemBookmark(info.bookId + "", 1, "2", info.name, info.author,info.logoUrl);
		mOnlineBookMark.styleId = 2;
		mSaveOnlineReadAction.start(mOnlineBookMark);
		ToastUtil.showToast(mContext, R.string.add_to_shelf_success);
		AddViewPointAction.start("contentDetailAddShelf_" + mBookInfo.bookId);
		mH.sendEmptyMessage(0);
	}


	Context mContext;
	/**
	 * Only message 0 is handled; tag clicks send 38, which falls through here with no effect.
	 */
	protected Handler mH = new Handler()
	{
		@Override
		public void handleMessage(Message m)
		{
			int what = m.what;
			if(0 == what)
			{
				checkWhetherThisBookIsOnShelf();
			}
		}
	};
	ZQBookInfo mBookInfo;
	AudioBookDetail mMusicBookDetail;
	ZQCityClassifyInfoTagViewGroup mClassifyInfoTagGroup;
	/**
	 * Filled by the comment list request; the adapter and `updateCommentUI` both read it.
	 */
	List<ZQCommentBean> mCommentBeanList;
	BookMarks_Dao mBookMarksDb;
	OnlineBookMark mOnlineBookMark;
	SaveOnlineReadAction mSaveOnlineReadAction;
	String mStrFromPage;

	TextView mViewActionAddToShelf;
	TextView mViewActionDownload;
	private DownLoadList_Dao dlDao;
	protected class ZQBookCommentListAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			// At most three rows are shown, even when four comments came back.
			return Math.min(mCommentBeanList.size(), 3);
		}

		@Override
		public Object getItem(int position)
		{
			return mCommentBeanList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			Context c = mContext;
			// A recycled row view is reused and only inflated when none is given.
			if(null == convertView)
			{
				convertView = View.inflate(c, R.layout.zq_book_comment_list_item, null);
			}
			ZQCommentBean bean = mCommentBeanList.get(position);
			
			
			ImageView ivAvatar = (ImageView) convertView.findViewById(R.id.zqBookCommentListItemAvatar);
			TextView tvTime = (TextView) convertView.findViewById(R.id.zqBookCommentListItemTime);
			TextView tvName = (TextView) convertView.findViewById(R.id.zqBookCommentListItemName);
			TextView tvContent = (TextView) convertView.findViewById(R.id.zqBookCommentListItemContent);
			
			// A non-empty avatar address is loaded and rounded in the completion callback;
			// otherwise the bundled default avatar is rounded and shown at once.
			if(null != bean.commentUserHeadImage && !bean.commentUserHeadImage.isEmpty())
			{
				ImageUtil.loadWebUrl(bean.commentUserHeadImage, ivAvatar, new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						Bitmap b;
						b = loadedImage;
						b = Utils.getRoundBitmap(b);
						
						ImageView iv = (ImageView)view;
						iv.setImageBitmap(b);
						
					}
				});
			}else {
				Bitmap b;
				b = BitmapFactory.decodeResource(c.getResources(), R.drawable.zq_user_avatar_default);
				b = Utils.getRoundBitmap(b);
				ivAvatar.setImageBitmap(b);
			}
			tvContent.setText(bean.commentContent);
			tvTime.setText(DateUtil.getRegionTime(bean.timestamp));
			tvName.setText(ZQUtils.getCommentPublisherName(bean));

			return convertView;
		}
	}


}
