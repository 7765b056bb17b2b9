/*
 * Runs a chapter-by-chapter reader shell around a reading view supplied by a subclass. openBook
 * opens a local or online plugin on a single background thread. loadChapter then fetches one
 * chapter's PageData there, and showChapter hands it to setChapterData on the main thread. Results
 * are posted through mHandler and dropped when mGeneration has changed since the work began.
 * mCurrentData and curChapter describe the chapter on screen, and bookmarks, progress saving,
 * notes, speech and read-time records all check them. Menus, panels and the loading overlay are
 * plain views stacked in mRoot.
 */
package com.quavivex.android.sfreader.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brarovan.httpsdk.bean.ZQBookInfo;
import com.brarovan.httpsdk.constant.ActionConstant;
import com.norsavik.android.sfreader.main.ZQReaderTrackDao;
import com.norsavik.android.sfreader.utils.SESharedPerferencesUtil;
import com.pelrotra.epubreader.views.FontSettingsView;
import com.pelrotra.sfreader.font.FontDB;
import com.pelrotra.sfreader.font.FontManager;
import com.pelrotra.sfreader.soundreader.MSCSpeechService;
import com.pelrotra.sfreader.soundreader.SoundSettingPopWindow;
import com.pelrotra.sfreader.ui.CartoonReaderCatalogActivity;
import com.pelrotra.sfreader.utils.ScreenBrightnessTool;
import com.pelrotra.sfreader.utils.UIEvent;
import com.pelrotra.sfreader.utils.Utils;
import com.quavivex.android.sfreader.animation.OpenBookAnimManagement;
import com.quavivex.android.sfreader.dao.BookDigestsDB;
import com.quavivex.android.sfreader.dao.BookmarkDBHanlder;
import com.quavivex.android.sfreader.data.Bookmark;
import com.quavivex.android.sfreader.data.ContentInfo;
import com.quavivex.android.sfreader.entity.BookDigests;
import com.quavivex.android.sfreader.magazine2.MagazineReadView;
import com.quavivex.android.sfreader.magazine2.SmilPageData;
import com.quavivex.android.sfreader.net.exception.ResultCodeException;
import com.quavivex.android.sfreader.net.exception.ServerErrException;
import com.quavivex.android.sfreader.presenter.DownloadPresenter;
import com.quavivex.android.sfreader.widgets.AbsBaseReadView;
import com.quavivex.android.sfreader.widgets.AlertDialog;
import com.quavivex.android.sfreader.widgets.BookDigestsPopWin;
import com.quavivex.android.sfreader.widgets.BookDigestsRemarksDialog;
import com.quavivex.android.sfreader.widgets.BookMarkInfoAdapter;
import com.quavivex.android.sfreader.widgets.text.AbsTextSelectHandler;
import com.quavivex.bookformats.TOCItem;
import com.quavivex.bookformats.ceb.streammagazine.PageData;
import com.quavivex.bookformats.exception.TocItemNotFoundException;
import com.quavivex.bookformats.local.LocalBookPlugin;
import com.quavivex.bookformats.online.OnlineReadingPlugin;
import com.quavivex.bookformats.online.OnlineStreamMagazinePlugin;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import logic.action.AddReadTimeAction;
import logic.dao.external.ReadTime_Dao;
import logic.hzdracom.reader.bean.ReadRecordBean;
import logic.util.AppConfig;
import logic.util.NetWorkUtil;

/**
 * 按章阅读的阅读器基类：取目录和章节内容，交给子类的阅读视图显示；菜单里有目录/书签/笔记、
 * 字号字体、亮度、朗读和夜间模式；记录阅读进度和阅读时长（每分钟上传一次）。
 * 系列（漫画、杂志）可在首章首页/末章末页翻到上一期/下一期。
 */
public abstract class SmilReaderActivity extends BaseReaderActivity {

	/**
	 * Per-book progress store: the key is the book id and the value is
	 * "chapterIndex,charPosition", e.g. "3,120". saveProgress writes it, openBook reads it and
	 * clearReadingPosition removes it.
	 */
	private static final String PROGRESS_PREFS = "reader_progress";
	private static final String PREFS_NAME = "reader_preferences";
	private static final String KEY_NIGHT = "read_night";
	/**
	 * While the activity is resumed, read time is flushed and uploaded every 60 000 ms; onPause
	 * flushes the rest.
	 */
	private static final long READ_TIME_INTERVAL = 60 * 1000;
	private static final int REQUEST_SERIES = 101;
	private static final int REQUEST_ORDER = 102;
	/**
	 * Each volume key press changes the text size by this step, clamped to 12..25 in onKeyDown.
	 */
	private static final int FONT_STEP = 3;

	/** 当前显示的章节序号，未显示时为 -1 */
	protected int curChapter = -1;

	private String mBookId;
	private String mBookName;
	private String mType;
	private ZQBookInfo mBookInfo;
	private OnlineReadingPlugin mPlugin;
	private List<TOCItem> mToc = new ArrayList<TOCItem>();
	private SmilPageData mCurrentData;
	/**
	 * openBook and destroy increment this. Each background result carries the value it started
	 * with and is dropped if that no longer matches, so a stale open or a load finishing after
	 * destroy never reaches the views.
	 */
	private int mGeneration;
	/**
	 * Series this book belongs to, with its position in periodContentList held in mSeriesIndex.
	 * setSeries sets both only when the book id is found in that list.
	 */
	private ContentInfo mSeries;
	private int mSeriesIndex = -1;
	/**
	 * Chapter id of the last openBook call, plus the index and position of the last loadChapter
	 * call. The retry button replays whichever of the two steps failed.
	 */
	private String mOpenChapterId;
	private int mLoadIndex;
	private int mLoadPosition = -1;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * A single worker thread, so opens and chapter loads run one at a time in submission order,
	 * and the last chapter requested is the last one shown.
	 */
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

	private FrameLayout mRoot;
	private RelativeLayout mReaderContentLay;
	private View mReaderView;
	private FrameLayout mLoadingHolder;
	private ImageView mLoadingBg;
	private ProgressBar mLoadingProgress;
	private TextView mLoadingTv;
	private Button mRetryBtn;
	private LinearLayout mTopBar;
	private LinearLayout mBottomBar;
	private TextView mSeriesBtn;
	private View mPanel;
	private boolean mNight;

	private float mTouchDownX;
	private float mTouchDownY;

	private MSCSpeechService mSpeech;
	private boolean mContinueSpeech;
	private SoundSettingPopWindow mSoundPopWindow;

	/**
	 * Character range of the current selection in the chapter text, read by TextSelectHandler when
	 * it builds a digest.
	 */
	private int mSelStart = -1;
	private int mSelEnd = -1;
	private final TextSelectHandler mTextSelectHandler = new TextSelectHandler();

	/**
	 * Start of the read-time interval being measured; 0 means not counting, as set in onPause
	 * until onResume restarts it.
	 */
	private long mReadStartTime;

	/**
	 * Reschedules itself after each flush, so it runs once a minute until onPause removes it.
	 */
	private final Runnable mReadTimeTask = new Runnable() {
		@Override
		public void run() {
			flushReadTime(true);
			mHandler.postDelayed(this, READ_TIME_INTERVAL);
		}
	};

	// ---------------------------------------------------------------- 子类实现的部分

	/** 阅读视图 */
	protected abstract View newReaderContentView();

	/** 显示一章 */
	protected abstract void setChapterData(SmilPageData pageData, int chapterIndex) throws Exception;

	protected abstract void sethasPrevSet(boolean value, boolean isNeedupdate);

	protected abstract void sethasNextSet(boolean value, boolean isNeedupdate);

	protected abstract Bitmap getCurrentPageBitmap();

	/** 阅读区的触摸，返回 true 表示已处理（翻页等） */
	protected abstract boolean touchEvent(MotionEvent event);

	/** 朗读用的页面数据，null 时朗读当前章 */
	protected abstract PageData getPageData();

	/** 朗读回调，null 时由阅读器自己跟随朗读位置翻页 */
	protected abstract MSCSpeechService.MSCListener getMSCListener();

	/** 是否可以下拉添加书签 */
	protected abstract boolean allowPull();

	/** 目录面板里是否列出章节 */
	protected abstract boolean isShowCatalogViewEnabled();

	/** 菜单里是否有设置（夜间模式） */
	protected abstract boolean isShowSettingsViewEnabled();

	/** 菜单里是否有亮度调节 */
	protected abstract boolean isTurnLightnessEnabled();

	/** 音量键是否调节字号 */
	protected abstract boolean isZoomFontSizeEnabled();

	/** 字号改变后调用，随后阅读器重新排版当前章 */
	protected void setFontSize(int fontSize) {
	}

	protected void setFontTypeface(Typeface tf) {
		// Only an AbsBaseReadView receives the typeface; any other reading view keeps its font.
		if (mReaderView instanceof AbsBaseReadView) {
			((AbsBaseReadView) mReaderView).setFontTypeface(tf);
		}
	}

	/** 同屏页数：竖屏 1，横屏 2 */
	protected void setPageNums(int pageNums) {
	}

	/** 在阅读区底部（或由子类重新放置）的页脚 */
	protected void onFillFootView(ViewGroup footViewLayout) {
	}

	protected boolean isBookViewAnimFinish() {
		// Taps do not open the menu while the open-book animation is still running.
		return !OpenBookAnimManagement.getInstance().isAnimating();
	}

	protected ViewGroup getReaderContentLay() {
		return mReaderContentLay;
	}

	// ---------------------------------------------------------------- 生命周期

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Intent intent = getIntent();
		mBookId = intent.getStringExtra(EXTRA_BOOK_ID);
		mBookName = intent.getStringExtra(EXTRA_BOOK_NAME);
		mType = intent.getStringExtra(EXTRA_BOOK_TYPE);
		mBookInfo = (ZQBookInfo) intent.getSerializableExtra(EXTRA_BOOK_INFO);
		mNight = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getBoolean(KEY_NIGHT, false);

		// buildLayout creates mReaderView through newReaderContentView, so the night mode and
		// selection listener below can only be set after it runs.
		buildLayout();
		setContentView(mRoot);
		setPageNums(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1);
		if (mReaderView instanceof AbsBaseReadView) {
			AbsBaseReadView readView = (AbsBaseReadView) mReaderView;
			readView.setNightMode(mNight);
			readView.setOnTextSelectListener(new AbsBaseReadView.OnTextSelectListener() {
				@Override
				public void onTextSelected(int start, int end, float x, float y) {
					onTextSelect(start, end, x, y);
				}
			});
		}
		EventBus.getDefault().register(this);
		AddReadTimeAction.init(getApplicationContext());
		// Posted so the open animation starts only after mRoot has been attached and laid out.
		mRoot.post(new Runnable() {
			@Override
			public void run() {
				OpenBookAnimManagement.getInstance().startOpenAnim(mRoot);
			}
		});
		// Without a book id nothing is loaded, and the overlay shows the message with no retry
		// button.
		if (TextUtils.isEmpty(mBookId)) {
			showError("参数错误", false);
		} else {
			openBook(intent.getStringExtra(EXTRA_CHAPTER_ID));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts a new read-time interval, with the first upload one minute later.
		mReadStartTime = System.currentTimeMillis();
		mHandler.postDelayed(mReadTimeTask, READ_TIME_INTERVAL);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The timer stops and the time read so far is recorded. The start is then set to 0 so time
		// spent away is not counted, and the position is saved each time the activity leaves the
		// foreground.
		mHandler.removeCallbacks(mReadTimeTask);
		flushReadTime(true);
		mReadStartTime = 0;
		saveProgress();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroy();
	}

	/** 释放阅读器的资源，子类先调用本方法再释放自己的视图 */
	public void destroy() {
		stopSpeech();
		// Invalidates every pending result; shutdownNow also drops queued tasks and interrupts the
		// running one.
		mGeneration++;
		mExecutor.shutdownNow();
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Landscape shows two pages side by side and portrait shows one.
		setPageNums(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1);
	}

	// ---------------------------------------------------------------- 界面

	private int dp(float v) {
		// Converts dp to pixels, rounding to the nearest: at density 1.5, dp(10) gives (int)(15 +
		// 0.5) = 15.
		return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
	}

	private TextView newBarButton(LinearLayout bar, String text, View.OnClickListener l) {
		TextView tv = new TextView(this);
		tv.setText(text);
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(15);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(dp(12), dp(12), dp(12), dp(12));
		tv.setOnClickListener(l);
		// Width 0 with weight 1 splits the bar equally between buttons. Callers replace the params
		// for fixed-width ones such as back and bookmark.
		bar.addView(tv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		return tv;
	}

	private void buildLayout() {
		// Children of mRoot are stacked in this order: reading area with its footer, the
		// loading/error overlay, the top bar, then the bottom bar. Panels added later sit above
		// all of them.
		mRoot = new FrameLayout(this);
		mReaderContentLay = new RelativeLayout(this);
		mRoot.addView(mReaderContentLay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mReaderView = newReaderContentView();
		mReaderContentLay.addView(mReaderView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		RelativeLayout footViewLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams flp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		flp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mReaderContentLay.addView(footViewLayout, flp);
		onFillFootView(footViewLayout);

		// 加载/出错层
		mLoadingHolder = new FrameLayout(this);
		mLoadingHolder.setBackgroundColor(0xFFF6F0E0);
		// Clickable so touches on the overlay do not reach the reading view underneath.
		mLoadingHolder.setClickable(true);
		mLoadingBg = new ImageView(this);
		mLoadingBg.setScaleType(ImageView.ScaleType.FIT_XY);
		// A faint snapshot of the last page shows behind the progress text.
		mLoadingBg.setAlpha(0.4f);
		mLoadingHolder.addView(mLoadingBg, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		LinearLayout loadingLay = new LinearLayout(this);
		loadingLay.setOrientation(LinearLayout.VERTICAL);
		loadingLay.setGravity(Gravity.CENTER);
		mLoadingProgress = new ProgressBar(this);
		loadingLay.addView(mLoadingProgress);
		mLoadingTv = new TextView(this);
		mLoadingTv.setTextColor(0xFF666666);
		mLoadingTv.setPadding(dp(24), dp(12), dp(24), dp(12));
		mLoadingTv.setGravity(Gravity.CENTER);
		loadingLay.addView(mLoadingTv);
		mRetryBtn = new Button(this);
		mRetryBtn.setText("重试");
		mRetryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty table of contents means the open itself failed, so the whole book is
				// reopened. Otherwise only the last requested chapter is reloaded at its position.
				if (mToc.isEmpty()) {
					openBook(mOpenChapterId);
				} else {
					loadChapter(mLoadIndex, mLoadPosition);
				}
			}
		});
		loadingLay.addView(mRetryBtn);
		mLoadingHolder.addView(loadingLay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mRoot.addView(mLoadingHolder, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// 顶部菜单
		mTopBar = new LinearLayout(this);
		mTopBar.setBackgroundColor(0xE6222222);
		mTopBar.setGravity(Gravity.CENTER_VERTICAL);
		TextView back = newBarButton(mTopBar, "返回", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		back.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		TextView title = newBarButton(mTopBar, mBookName != null ? mBookName : "", null);
		title.setSingleLine(true);
		// The tag lets showMenu find this view and put the chapter name in it.
		title.setTag("title");
		TextView mark = newBarButton(mTopBar, "书签", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addBookmark();
			}
		});
		mark.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mTopBar.setVisibility(View.GONE);
		mRoot.addView(mTopBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));

		// 底部菜单
		mBottomBar = new LinearLayout(this);
		mBottomBar.setBackgroundColor(0xE6222222);
		newBarButton(mBottomBar, "目录", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the catalog tab is disabled, the list panel opens on bookmarks instead.
				showListPanel(isShowCatalogViewEnabled() ? 0 : 1);
			}
		});
		newBarButton(mBottomBar, "字体", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPanel(newFontPanel());
			}
		});
		if (isTurnLightnessEnabled()) {
			newBarButton(mBottomBar, "亮度", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPanel(newBrightnessPanel());
				}
			});
		}
		newBarButton(mBottomBar, "朗读", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideMenu();
				startSpeech();
			}
		});
		if (isShowSettingsViewEnabled()) {
			newBarButton(mBottomBar, mNight ? "日间" : "夜间", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mNight = !mNight;
					// Stored so that onCreate of the next reader reads the same mode.
					getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putBoolean(KEY_NIGHT, mNight).apply();
					((TextView) v).setText(mNight ? "日间" : "夜间");
					if (mReaderView instanceof AbsBaseReadView) {
						((AbsBaseReadView) mReaderView).setNightMode(mNight);
					}
				}
			});
		}
		mSeriesBtn = newBarButton(mBottomBar, "往期", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideMenu();
				if (mSeries != null) {
					CartoonReaderCatalogActivity.openActivityForResult(SmilReaderActivity.this, mSeries.serialID, mBookId, REQUEST_SERIES);
				}
			}
		});
		// setSeries makes this visible only when the book belongs to a series with more than one
		// issue.
		mSeriesBtn.setVisibility(View.GONE);
		mBottomBar.setVisibility(View.GONE);
		mRoot.addView(mBottomBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
	}

	private boolean isMenuShowing() {
		// A panel replaces the bars, so the menu counts as showing when the top bar is visible or
		// a panel is attached.
		return mTopBar.getVisibility() == View.VISIBLE || mPanel != null;
	}

	private void showMenu() {
		TextView title = (TextView) mTopBar.findViewWithTag("title");
		// Falls back to the book name until a chapter has been shown.
		title.setText(mCurrentData != null && mCurrentData.chapterName != null ? mCurrentData.chapterName : mBookName);
		mTopBar.setVisibility(View.VISIBLE);
		mBottomBar.setVisibility(View.VISIBLE);
	}

	private void hideMenu() {
		mTopBar.setVisibility(View.GONE);
		mBottomBar.setVisibility(View.GONE);
		if (mPanel != null) {
			mRoot.removeView(mPanel);
			mPanel = null;
		}
	}

	/** 在底部显示一个设置面板（代替底部菜单） */
	private void showPanel(View panel) {
		// hideMenu also removes any earlier panel, so at most one panel is in mRoot at a time.
		hideMenu();
		mPanel = panel;
		panel.setClickable(true);
		mRoot.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
	}

	private View newFontPanel() {
		LinearLayout panel = new LinearLayout(this);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setBackgroundColor(Color.WHITE);
		FontSettingsView fontSettingsView = new FontSettingsView(this);
		fontSettingsView.setListener(new FontSettingsView.FontSettingsListener() {
			@Override
			public void updateFontSize(int size) {
				setFontSize(size);
				// Re-lays out the chapter and returns to the same start character, so the reader
				// stays on the same text.
				redisplayCurrentChapter();
			}

			@Override
			public void updateColorTheme(int theme) {
			}

			@Override
			public void updateParaHeight(int paraHeight) {
				redisplayCurrentChapter();
			}

			@Override
			public void updateFontFamily(String family) {
				FontManager.setPreferedFont(FontManager.SYSTEM_DEFAULT_PATH);
				setFontTypeface(MagazineReadView.resolveTypeface(SmilReaderActivity.this));
			}
		});
		panel.addView(fontSettingsView);
		Button more = new Button(this);
		more.setText("更多字体");
		more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideMenu();
				FontListviewActivity.openFontListviewActivity(SmilReaderActivity.this, mNight);
			}
		});
		panel.addView(more);
		return panel;
	}

	private View newBrightnessPanel() {
		LinearLayout panel = new LinearLayout(this);
		panel.setBackgroundColor(0xE6222222);
		panel.setPadding(dp(16), dp(16), dp(16), dp(16));
		TextView label = new TextView(this);
		label.setText("亮度");
		label.setTextColor(Color.WHITE);
		panel.addView(label);
		SeekBar seekBar = new SeekBar(this);
		float current = getWindow().getAttributes().screenBrightness;
		// A negative window brightness means no override is set, so the bar starts at the middle.
		// Otherwise 0.0..1.0 maps to 0..100, e.g. 0.35 gives 35.
		seekBar.setProgress(current < 0 ? 50 : (int) (current * 100));
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				ScreenBrightnessTool.brightnessPreviewFromPercent(SmilReaderActivity.this, progress / 100f);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		panel.addView(seekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		return panel;
	}

	/**
	 * 目录（0）、书签（1）、笔记（2）面板
	 */
	private void showListPanel(int tab) {
		hideMenu();
		final LinearLayout panel = new LinearLayout(this);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setBackgroundColor(Color.WHITE);
		LinearLayout tabs = new LinearLayout(this);
		tabs.setBackgroundColor(0xFF333333);
		final ListView listView = new ListView(this);
		String[] names = { "目录", "书签", "笔记" };
		for (int i = 0; i < names.length; i++) {
			// The catalog tab is left out entirely, so the tab row may hold only bookmarks, notes
			// and close.
			if (i == 0 && !isShowCatalogViewEnabled()) {
				continue;
			}
			final int which = i;
			TextView t = newBarButton(tabs, names[i], new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fillList(listView, which);
				}
			});
			t.setTextColor(i == tab ? 0xFFFF9900 : Color.WHITE);
		}
		newBarButton(tabs, "关闭", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideMenu();
			}
		});
		panel.addView(tabs);
		panel.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		fillList(listView, tab);
		// Set up like showPanel, but the list panel fills the whole screen instead of sitting at
		// the bottom.
		mPanel = panel;
		panel.setClickable(true);
		mRoot.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private void fillList(final ListView listView, int tab) {
		// The tab row is the first child of the panel holding listView, and its last child is the
		// close button, which the loop skips. Highlighting matches tab text rather than index, so
		// it stays right when the catalog tab is missing.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) listView.getParent()).getChildAt(0);
		for (int i = 0; i < tabs.getChildCount() - 1; i++) {
			String name = ((TextView) tabs.getChildAt(i)).getText().toString();
			((TextView) tabs.getChildAt(i)).setTextColor(name.equals(new String[] { "目录", "书签", "笔记" }[tab]) ? 0xFFFF9900 : Color.WHITE);
		}
		// Cleared first because only the bookmark and note tabs set a long-click handler.
		listView.setOnItemLongClickListener(null);
		if (tab == 0) {
			List<String> titles = new ArrayList<String>();
			for (TOCItem item : mToc) {
				// Paid chapters get a fee marker after their title.
				titles.add(item.isFree() ? item.getTitle() : item.getTitle() + "（收费）");
			}
			listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
			if (curChapter >= 0) {
				// Scrolls the list to the chapter now on screen.
				listView.setSelection(curChapter);
			}
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					hideMenu();
					// Position 0 opens the chosen chapter at its first character.
					loadChapter(position, 0);
				}
			});
		} else if (tab == 1) {
			final List<Bookmark> marks = BookmarkDBHanlder.getUserBookmarks(this, mBookId, userId());
			listView.setAdapter(new BookMarkInfoAdapter(this, marks));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					hideMenu();
					Bookmark b = marks.get(position);
					gotoChapter(b.chapterID, b.position);
				}
			});
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
					confirm("删除这个书签？", new Runnable() {
						@Override
						public void run() {
							BookmarkDBHanlder.deleteBookmark(SmilReaderActivity.this, marks.get(position).bookmarkID);
							// Reloads from the database so list positions match the bookmarks that
							// remain.
							fillList(listView, 1);
						}
					});
					return true;
				}
			});
		} else {
			final List<BookDigests> digests = BookDigestsDB.getInstance(this).query(mBookId, null, userId());
			listView.setAdapter(new BaseAdapter() {
				@Override
				public int getCount() {
					return digests.size();
				}

				@Override
				public Object getItem(int position) {
					return digests.get(position);
				}

				@Override
				public long getItemId(int position) {
					return position;
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(SmilReaderActivity.this);
					tv.setPadding(dp(16), dp(10), dp(16), dp(10));
					tv.setTextColor(0xFF333333);
					BookDigests d = digests.get(position);
					tv.setText((d.getChapterName() != null ? d.getChapterName() + "\n" : "") + d.getContent()
							+ (TextUtils.isEmpty(d.getMsg()) ? "" : "\n笔记：" + d.getMsg()));
					tv.setBackgroundColor(d.getBGColor());
					return tv;
				}
			});
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					hideMenu();
					// Opens the note's chapter at the note's start character.
					gotoChapter(digests.get(position).getChapterId(), digests.get(position).getStart());
				}
			});
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					hideMenu();
					showRemarksDialog(digests.get(position));
					return true;
				}
			});
		}
	}

	private void confirm(String text, final Runnable onOk) {
		final AlertDialog dialog = new AlertDialog(this);
		dialog.setContent(text);
		dialog.showContentLayout(false);
		dialog.setButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The dialog is dismissed before the confirmed action runs.
				onOk.run();
			}
		}, "取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void showLoading(String text) {
		// Only a chapter already on screen can supply a page image; on the first open the
		// background stays empty.
		Bitmap page = mCurrentData != null ? getCurrentPageBitmap() : null;
		mLoadingBg.setImageBitmap(page);
		mLoadingProgress.setVisibility(View.VISIBLE);
		mRetryBtn.setVisibility(View.GONE);
		mLoadingTv.setText(text);
		mLoadingHolder.setVisibility(View.VISIBLE);
	}

	private void hideLoading() {
		mLoadingHolder.setVisibility(View.GONE);
		// Drops the bitmap reference once the overlay is hidden.
		mLoadingBg.setImageBitmap(null);
	}

	/**
	 * 出错提示；已显示着章节时只弹出提示
	 */
	private void showError(String text, boolean retry) {
		if (mCurrentData != null) {
			hideLoading();
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
			return;
		}
		mLoadingHolder.setVisibility(View.VISIBLE);
		mLoadingProgress.setVisibility(View.GONE);
		mLoadingTv.setText(text);
		mRetryBtn.setVisibility(retry ? View.VISIBLE : View.GONE);
	}

	// ---------------------------------------------------------------- 触摸与按键

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While the menu or a panel is up, every touch is consumed, and lifting the finger closes
		// it.
		if (isMenuShowing()) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				hideMenu();
			}
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mTouchDownX = event.getX();
			mTouchDownY = event.getY();
		}
		// The reading view gets the gesture first; only gestures it does not consume can count as
		// a pull or a tap.
		boolean consumed = touchEvent(event);
		if (!consumed && event.getAction() == MotionEvent.ACTION_UP) {
			float dx = event.getX() - mTouchDownX;
			float dy = event.getY() - mTouchDownY;
			int h = mRoot.getHeight();
			// Pull-down bookmark: the touch starts in the top third and drags down more than a
			// quarter of the height, mostly vertically. With h = 1200, a drag from y = 300 to y =
			// 650 (dy 350 > 300, start 300 < 400) adds a bookmark.
			if (allowPull() && dy > h / 4f && mTouchDownY < h / 3f && Math.abs(dy) > Math.abs(dx)) {
				addBookmark();
			} else if (Math.abs(dx) < dp(10) && Math.abs(dy) < dp(10) && isBookViewAnimFinish()) {
				showMenu();
			}
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes the menu or panel; only a later press reaches the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && isMenuShowing()) {
			hideMenu();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (isMenuShowing()) {
				hideMenu();
			} else {
				showMenu();
			}
			return true;
		}
		if (isZoomFontSizeEnabled() && (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
			com.pelrotra.epub.reader.Configuration config = com.pelrotra.epub.reader.Configuration.createInstance(this);
			// Size 24 with volume up gives 27, clamped to 25; size 13 with volume down gives 10,
			// clamped to 12. The new size is stored in the shared configuration before the chapter
			// is re-laid out.
			int size = config.getTextSize() + (keyCode == KeyEvent.KEYCODE_VOLUME_UP ? FONT_STEP : -FONT_STEP);
			size = Math.max(12, Math.min(25, size));
			config.setTextSize(size);
			setFontSize(size);
			redisplayCurrentChapter();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// ---------------------------------------------------------------- 打开书、翻章

	/**
	 * 后台取目录，然后显示 chapterId 所在的章（为空时显示上次读到的位置）
	 */
	private void openBook(final String chapterId) {
		// A new generation makes any open or chapter load still in flight drop its result.
		final int generation = ++mGeneration;
		mOpenChapterId = chapterId;
		final String bookId = mBookId;
		final String type = mType;
		showLoading("正在打开《" + (mBookName != null ? mBookName : "") + "》...");
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Local files use LocalBookPlugin; any other book reads its chapters through the
				// online stream plugin.
				final OnlineReadingPlugin plugin = LocalBookPlugin.isLocalBook(bookId) ? new LocalBookPlugin() : new OnlineStreamMagazinePlugin();
				String error = null;
				try {
					plugin.openBook(SmilReaderActivity.this, bookId);
				} catch (ResultCodeException e) {
					error = e.getMessage();
				} catch (ServerErrException e) {
					error = "网络连接失败，请检查网络后重试";
				}
				ContentInfo series = null;
				// Series info is fetched only for online books of type "2", "3" or "6", and only
				// when the open succeeded.
				if (error == null && plugin instanceof OnlineStreamMagazinePlugin && ("2".equals(type) || "3".equals(type) || "6".equals(type))) {
					series = DownloadPresenter.loadAndSaveManhuaSeriesInfos(null, bookId, true);
				}
				final String fError = error;
				final ContentInfo fSeries = series;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Ignores the result if another open, a book switch or destroy has
						// happened since.
						if (generation != mGeneration) {
							return;
						}
						if (fError != null) {
							showError(fError, true);
							return;
						}
						if (plugin.getTocItems() == null || plugin.getTocItems().isEmpty()) {
							showError("该书暂无可阅读的章节", false);
							return;
						}
						mPlugin = plugin;
						mToc = plugin.getTocItems();
						setSeries(fSeries);
						// A null chapter id, or one not in the table of contents, gives a negative
						// index and falls back to the saved progress.
						int index = plugin.indexOfChapter(chapterId);
						int position = 0;
						if (index < 0) {
							String saved = getSharedPreferences(PROGRESS_PREFS, MODE_PRIVATE).getString(mBookId, null);
							index = 0;
							if (saved != null) {
								String[] parts = saved.split(",");
								try {
									// The saved index is clamped to the current table: "7,350"
									// with 5 chapters opens chapter 4 at character 350. A
									// malformed value falls back to chapter 0 at position 0.
									index = Math.min(Integer.parseInt(parts[0]), mToc.size() - 1);
									position = Integer.parseInt(parts[1]);
								} catch (RuntimeException e) {
									index = 0;
								}
							}
						}
						loadChapter(index, position);
					}
				});
			}
		});
	}

	private void setSeries(ContentInfo series) {
		mSeries = null;
		mSeriesIndex = -1;
		if (series != null && series.periodContentList != null) {
			// There is no break, so if the id appears more than once, the last match sets
			// mSeriesIndex.
			for (int i = 0; i < series.periodContentList.size(); i++) {
				if (mBookId.equals(series.periodContentList.get(i).contentID)) {
					mSeries = series;
					mSeriesIndex = i;
				}
			}
		}
		mSeriesBtn.setVisibility(mSeries != null && mSeries.periodContentList.size() > 1 ? View.VISIBLE : View.GONE);
	}

	/**
	 * 换到系列中的另一期
	 */
	private void switchBook(String bookId, String bookName) {
		// Progress and read time of the current issue are stored before its state is reset; the
		// read time is not uploaded here.
		saveProgress();
		flushReadTime(false);
		stopSpeech();
		mBookId = bookId;
		mBookName = bookName;
		// With mCurrentData and mToc cleared, errors show in the full overlay and the retry button
		// reopens the new book.
		mCurrentData = null;
		curChapter = -1;
		mToc = new ArrayList<TOCItem>();
		// A null chapter id makes the new issue open at its saved progress, or at its first
		// chapter.
		openBook(null);
	}

	protected AbsBaseReadView.PrevNextSetCallBack newPrevNextSetCallBack() {
		return new AbsBaseReadView.PrevNextSetCallBack() {
			@Override
			public void onPrevSet() {
				// The reading view calls these at the edge of the first or last chapter; openSet
				// ignores indices outside the series.
				openSet(mSeriesIndex - 1);
			}

			@Override
			public void onNextSet() {
				openSet(mSeriesIndex + 1);
			}
		};
	}

	private void openSet(int index) {
		if (mSeries != null && index >= 0 && index < mSeries.periodContentList.size()) {
			ContentInfo ci = mSeries.periodContentList.get(index);
			switchBook(ci.contentID, ci.contentName);
		}
	}

	protected void gotoPreChapter() {
		loadChapter(curChapter - 1, -1);
	}

	protected void gotoNextChapter() {
		loadChapter(curChapter + 1, -1);
	}

	private void gotoChapter(String chapterId, int position) {
		// Does nothing when no book is open or the chapter id is not in the table of contents.
		int index = mPlugin != null ? mPlugin.indexOfChapter(chapterId) : -1;
		if (index < 0) {
			return;
		}
		// When the chapter is already on screen, the view jumps within it instead of reloading.
		if (index == curChapter && mReaderView instanceof AbsBaseReadView) {
			((AbsBaseReadView) mReaderView).gotoPosition(position);
		} else {
			loadChapter(index, position);
		}
	}

	/**
	 * 后台取一章的内容并显示；position 为章内字的下标，-1 表示往回翻时停在末页、往后翻时停在首页
	 */
	private void loadChapter(final int index, final int position) {
		if (mPlugin == null) {
			return;
		}
		// Remembered so the retry button can repeat this exact request.
		mLoadIndex = index;
		mLoadPosition = position;
		// Takes the current generation without incrementing it, so a later openBook or destroy
		// cancels this load but another loadChapter does not.
		final int generation = mGeneration;
		// Captured so the worker keeps using this book's plugin even if mPlugin is replaced
		// meanwhile.
		final OnlineReadingPlugin plugin = mPlugin;
		showLoading("正在加载...");
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				PageData pd = null;
				String error = null;
				boolean notOrdered = false;
				boolean retry = false;
				try {
					pd = plugin.getStreamMagazinePage(index);
					if (pd == null) {
						error = "本章暂无内容";
					}
				} catch (TocItemNotFoundException e) {
					error = e.getMessage();
				} catch (ResultCodeException e) {
					// An unordered paid chapter is told apart from other result-code errors by its
					// code and goes to the order dialog instead of the error view.
					notOrdered = ResultCodeException.CODE_NOT_ORDERED.equals(e.getResultCode());
					error = e.getMessage();
				} catch (ServerErrException e) {
					error = "网络连接失败，请检查网络后重试";
					// Only a network failure offers the retry button.
					retry = true;
				} catch (Exception e) {
					error = "章节内容解析失败";
				}
				final PageData fPd = pd;
				final String fError = error;
				final boolean fNotOrdered = notOrdered;
				final boolean fRetry = retry;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// The result is also dropped when the activity is finishing.
						if (generation != mGeneration || isFinishing()) {
							return;
						}
						if (fNotOrdered) {
							hideLoading();
							showNotOrdered(index, fError);
						} else if (fError != null) {
							// A failed chapter load during continuous reading ends speech.
							if (mContinueSpeech) {
								stopSpeech();
							}
							showError(fError, fRetry);
						} else {
							showChapter(index, fPd, position);
						}
					}
				});
			}
		});
	}

	private void showChapter(int index, PageData pd, int position) {
		// Records the time spent on the previous chapter before the switch.
		flushReadTime(false);
		TOCItem item = mToc.get(index);
		SmilPageData data = new SmilPageData(index, item.getId(), item.getTitle(), pd);
		try {
			// If the view rejects the data, mCurrentData and curChapter still point at the old
			// chapter.
			setChapterData(data, index);
		} catch (Exception e) {
			showError("章节显示失败", true);
			return;
		}
		mCurrentData = data;
		curChapter = index;
		hideLoading();
		if (mReaderView instanceof AbsBaseReadView) {
			AbsBaseReadView readView = (AbsBaseReadView) mReaderView;
			// This chapter's notes are given to the view so they are drawn as highlights.
			readView.setDigests(BookDigestsDB.getInstance(this).query(mBookId, item.getId(), userId()));
			if (position >= 0) {
				readView.gotoPosition(position);
			}
		}
		boolean first = index == 0;
		boolean last = index == mToc.size() - 1;
		// Previous issue is offered only on the first chapter when an earlier issue exists, and
		// next issue only on the last chapter when a later one exists. For issue 0 of 3, chapter 0
		// has no previous, and the last chapter offers next.
		sethasPrevSet(mSeries != null && first && mSeriesIndex > 0, true);
		sethasNextSet(mSeries != null && last && mSeriesIndex < mSeries.periodContentList.size() - 1, true);
		saveProgress();
		// Restarts the interval only while counting or while the window has focus, so a chapter
		// finishing its load while paused does not start a count.
		if (mReadStartTime > 0 || hasWindowFocus()) {
			mReadStartTime = System.currentTimeMillis();
		}
		// Set by onNeedMore, this resumes speech at the start of the newly shown chapter.
		if (mContinueSpeech) {
			mContinueSpeech = false;
			readAloud(0);
		}
	}

	/**
	 * 收费章节未订购：提示订购（订购页只列出可订购的章节数，本客户端不发起支付）
	 */
	private void showNotOrdered(final int index, String msg) {
		if (mContinueSpeech) {
			stopSpeech();
		}
		final AlertDialog dialog = new AlertDialog(this);
		dialog.setContent("本章为收费章节，订购后才能阅读。" + (TextUtils.isEmpty(msg) ? "" : "\n" + msg));
		dialog.showContentLayout(false);
		dialog.setButton("订购", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(SmilReaderActivity.this, ChapterSelectActivity.class);
				intent.putExtra(ChapterSelectActivity.EXTRA_IS_START_FOR_RESULT, true);
				intent.putExtra(ChapterSelectActivity.EXTRA_CHAPTER_START_INDEX, index);
				// Orders can run from this chapter to the end: 10 chapters at index 7 allow at
				// most 3.
				intent.putExtra(ChapterSelectActivity.EXTRA_MAX_SELECTABLE_CHAPTER_COUNT, mToc.size() - index);
				startActivityForResult(intent, REQUEST_ORDER);
			}
		}, "取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		// With nothing on screen, the overlay also shows the message, without retry.
		if (mCurrentData == null) {
			showError("本章为收费章节，订购后才能阅读", false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SERIES && resultCode == RESULT_OK && data != null) {
			String id = data.getStringExtra(CartoonReaderCatalogActivity.KEY_SELECT_CONTENT_ID);
			// Choosing the issue already open does nothing.
			if (!TextUtils.isEmpty(id) && !id.equals(mBookId)) {
				switchBook(id, data.getStringExtra(CartoonReaderCatalogActivity.KEY_SELECT_CONTENT_NAME));
			}
		}
	}

	/**
	 * 字号、行距改变后按原位置重新排版当前章
	 */
	private void redisplayCurrentChapter() {
		if (mCurrentData == null || !(mReaderView instanceof AbsBaseReadView)) {
			return;
		}
		AbsBaseReadView readView = (AbsBaseReadView) mReaderView;
		// Start character of the visible page, read before the re-layout so the view can return to
		// it.
		int position = readView.getPageStartIndex();
		try {
			setChapterData(mCurrentData, curChapter);
		} catch (Exception e) {
			// On failure the previous layout stays as it was.
			return;
		}
		readView.setDigests(BookDigestsDB.getInstance(this).query(mBookId, mCurrentData.chapterId, userId()));
		readView.gotoPosition(position);
	}

	/**
	 * 选字体页关闭时发来所选字体（null 表示没有改变）
	 */
	public void onEventMainThread(UIEvent event) {
		// EventBus calls this on the main thread for UIEvent posts; only font-typeface events
		// carrying a FontRecord are acted on.
		if (UIEvent.EVT_FONT_TYPE_FACE.equals(event.getEvent()) && event.getObject() instanceof FontDB.FontRecord) {
			FontManager.setPreferedFont(((FontDB.FontRecord) event.getObject()).path);
			setFontTypeface(MagazineReadView.resolveTypeface(this));
		}
	}

	// ---------------------------------------------------------------- 进度、时长、书签

	private static String userId() {
		// The user id as a string, used as the key for bookmarks, notes and their queries.
		return String.valueOf(ActionConstant.user_id);
	}

	private void saveProgress() {
		if (mCurrentData == null || !(mReaderView instanceof AbsBaseReadView)) {
			return;
		}
		int position = ((AbsBaseReadView) mReaderView).getPageStartIndex();
		// Stored in the "chapterIndex,charPosition" form that openBook parses.
		getSharedPreferences(PROGRESS_PREFS, MODE_PRIVATE).edit().putString(mBookId, curChapter + "," + position).apply();
		SESharedPerferencesUtil prefs = SESharedPerferencesUtil.getInstance(this, ActionConstant.user_id);
		// The same chapter is also stored per user through SESharedPerferencesUtil.
		prefs.setCurrentChapterId(mBookId, mCurrentData.chapterId);
		prefs.setCurrentChapterIndex(mBookId, curChapter);
	}

	/**
	 * 删除一本书的阅读进度
	 */
	public static void clearReadingPosition(Context context, String bookId) {
		SharedPreferences prefs = context.getSharedPreferences(PROGRESS_PREFS, Context.MODE_PRIVATE);
		prefs.edit().remove(bookId).apply();
	}

	/**
	 * 把从 mReadStartTime 起读当前章的时长记为一条阅读记录；upload 为 true 时随即上传
	 */
	private void flushReadTime(boolean upload) {
		long now = System.currentTimeMillis();
		// Records only while a chapter is shown, counting is on, at least one second has passed
		// and the book is not a local file.
		if (mCurrentData != null && mReadStartTime > 0 && now - mReadStartTime >= 1000 && !LocalBookPlugin.isLocalBook(mBookId)) {
			ReadRecordBean bean = new ReadRecordBean();
			bean.setContentId(mBookId);
			bean.setBookName(mBookName);
			long chapterId;
			try {
				chapterId = Long.parseLong(mCurrentData.chapterId);
			} catch (RuntimeException e) {
				// A non-numeric chapter id falls back to the 1-based chapter number, so index 2 is
				// recorded as 3.
				chapterId = curChapter + 1;
			}
			bean.setChapterId(chapterId);
			bean.setChapterName(mCurrentData.chapterName);
			bean.setStartTime(mReadStartTime);
			bean.setTimeLength(now - mReadStartTime);
			bean.setAccount(ActionConstant.phone_number);
			try {
				bean.setEnterpriseId(Long.parseLong(AppConfig.getEnterpriseId()));
			} catch (RuntimeException e) {
				// A missing or non-numeric enterprise id is recorded as 0.
				bean.setEnterpriseId(0);
			}
			bean.setStatus("online");
			new ReadTime_Dao(this).addReadRecord(bean);
			// 阅读足迹：主界面把这条记录同步到服务器
			ZQReaderTrackDao.getInstance(this).insertOrUpdateReaderRecord(mBookId, now, mReadStartTime, now,
					String.valueOf(chapterId), mCurrentData.chapterName);
			if (upload && NetWorkUtil.isNetAvailable(this)) {
				AddReadTimeAction.start();
			}
		}
		// Moving the start to now keeps the next flush from counting this time again; when
		// counting is off the start stays 0.
		if (mReadStartTime > 0) {
			mReadStartTime = now;
		}
	}

	private void addBookmark() {
		hideMenu();
		if (mCurrentData == null || !(mReaderView instanceof AbsBaseReadView)) {
			return;
		}
		AbsBaseReadView readView = (AbsBaseReadView) mReaderView;
		Bookmark b = new Bookmark();
		b.bookmarkType = Bookmark.TYPE_USER;
		b.contentID = mBookId;
		b.contentName = mBookName;
		b.contentType = mType;
		b.author = mBookInfo != null ? mBookInfo.author : null;
		b.logoUrl = mBookInfo != null ? mBookInfo.logoUrl : null;
		b.chapterID = mCurrentData.chapterId;
		b.chapterName = mCurrentData.chapterName;
		b.position = readView.getPageStartIndex();
		String text = readView.getContentText();
		// The bookmark title is the first 30 characters of the page text, or all of it if shorter.
		b.bookmarkName = text.length() > 30 ? text.substring(0, 30) : text;
		b.showTime = Utils.getNowFormattedDateString();
		b.addBookmarkTime = b.showTime;
		b.status = 1;
		BookmarkDBHanlder.addUserBookmark(this, b, userId());
		Toast.makeText(this, "已添加书签", Toast.LENGTH_SHORT).show();
	}

	// ---------------------------------------------------------------- 选字与笔记

	private void onTextSelect(int start, int end, float x, float y) {
		mSelStart = start;
		mSelEnd = end;
		mTextSelectHandler.setSelect(true);
		int[] loc = new int[2];
		mRoot.getLocationOnScreen(loc);
		new BookDigestsPopWin(this, new BookDigestsPopWin.OnActionListener() {
			@Override
			public void onAction(int action) {
				if (action == BookDigestsPopWin.ACTION_UNDERLINE) {
					BookDigests d = mTextSelectHandler.getCurrentBookDigests();
					d.setContent(mTextSelectHandler.getData(d));
					d.setDate(System.currentTimeMillis());
					mTextSelectHandler.saveBookDigests(d);
					mTextSelectHandler.setSelect(false);
				} else if (action == BookDigestsPopWin.ACTION_NOTE) {
					showRemarksDialog(null);
				} else {
					ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					cm.setPrimaryClip(ClipData.newPlainText("text", mTextSelectHandler.getData(mTextSelectHandler.getCurrentBookDigests())));
					Toast.makeText(SmilReaderActivity.this, "已复制", Toast.LENGTH_SHORT).show();
					mTextSelectHandler.setSelect(false);
				}
			}
		}).show(mRoot, (int) x + loc[0], (int) y + loc[1]);
	}

	/**
	 * 写笔记；digests 为 null 时为当前选中的文字新建
	 */
	private void showRemarksDialog(BookDigests digests) {
		// With no digest, the dialog works on the current selection through mTextSelectHandler;
		// with one, it edits that saved note.
		final BookDigestsRemarksDialog dialog = digests == null ? new BookDigestsRemarksDialog(this, 0, mTextSelectHandler)
				: new BookDigestsRemarksDialog(this, 0, mTextSelectHandler, digests);
		dialog.setOnCloseDialogLisenter(new BookDigestsRemarksDialog.OnCloseDialogLisenter() {
			@Override
			public void onCloseDialog(boolean isCloseDialog) {
				if (isCloseDialog) {
					dialog.dismiss();
				}
			}
		});
		dialog.setDialogShareListener(new BookDigestsRemarksDialog.OnDialogShareListener() {
			@Override
			public void onShareListener(BookDigests bookDigests) {
				Intent send = new Intent(Intent.ACTION_SEND);
				send.setType("text/plain");
				send.putExtra(Intent.EXTRA_TEXT, "《" + mBookName + "》" + bookDigests.getContent() + "\n" + bookDigests.getMsg());
				startActivity(Intent.createChooser(send, "分享笔记"));
			}
		});
		dialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(android.content.DialogInterface d) {
				// The selection is cleared however the dialog is closed.
				mTextSelectHandler.setSelect(false);
			}
		});
		dialog.show();
	}

	private class TextSelectHandler extends AbsTextSelectHandler {

		@Override
		protected void onSelectCleared() {
			if (mReaderView instanceof AbsBaseReadView) {
				((AbsBaseReadView) mReaderView).setSelectRange(-1, -1);
			}
		}

		@Override
		public BookDigests getCurrentBookDigests() {
			// Built fresh from the current selection and chapter on each call, with orange as its
			// colour.
			BookDigests d = new BookDigests();
			d.setContentId(mBookId);
			if (mCurrentData != null) {
				d.setChapterId(mCurrentData.chapterId);
				d.setChapterName(mCurrentData.chapterName);
			}
			d.setStart(mSelStart);
			d.setEnd(mSelEnd);
			d.setBGColor(BookDigestsPopWin.COLOR_ORANGE);
			return d;
		}

		@Override
		public String getData(BookDigests bookDigests) {
			if (mCurrentData == null || mCurrentData.pageData == null || mCurrentData.pageData.content == null) {
				return "";
			}
			StringBuilder content = mCurrentData.pageData.content;
			int start = Math.max(0, bookDigests.getStart());
			// The range is clamped to the chapter text: with length 100, start -1 and end 150 give
			// substring(0, 100); an empty or reversed range gives "".
			int end = Math.min(content.length(), bookDigests.getEnd());
			return start < end ? content.substring(start, end) : "";
		}

		@Override
		public void saveBookDigests(BookDigests bookDigests) {
			BookDigestsDB.getInstance(SmilReaderActivity.this).save(bookDigests, userId());
			refreshDigests();
		}

		@Override
		public void updateBookDigests(BookDigests bookDigests) {
			BookDigestsDB.getInstance(SmilReaderActivity.this).update(bookDigests, userId());
			refreshDigests();
		}

		/**
		 * Reloads this chapter's notes so new or edited highlights appear at once.
		 */
		private void refreshDigests() {
			if (mCurrentData != null && mReaderView instanceof AbsBaseReadView) {
				((AbsBaseReadView) mReaderView).setDigests(BookDigestsDB.getInstance(SmilReaderActivity.this).query(mBookId, mCurrentData.chapterId, userId()));
			}
		}
	}

	// ---------------------------------------------------------------- 朗读

	private final MSCSpeechService.MSCListener mDefaultMscListener = new MSCSpeechService.MSCListener() {
		@Override
		public void onPause() {
		}

		@Override
		public void onResume() {
		}

		@Override
		public void onError() {
			// Callbacks are posted to the main thread, and the null check skips any that arrive
			// after stopSpeech.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mSpeech != null) {
						Toast.makeText(SmilReaderActivity.this, "朗读出错", Toast.LENGTH_SHORT).show();
						stopSpeech();
					}
				}
			});
		}

		@Override
		public void onProgress(int progress, final int startPos, final int length) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mReaderView instanceof AbsBaseReadView) {
						AbsBaseReadView readView = (AbsBaseReadView) mReaderView;
						// If the spoken text lies outside the visible page [start, end), the view
						// jumps to it; then the spoken range is highlighted.
						if (startPos >= readView.getPageEndIndex() || startPos < readView.getPageStartIndex()) {
							readView.gotoPosition(startPos);
						}
						readView.setSpeakRange(startPos, length);
					}
				}
			});
		}

		@Override
		public void onNeedMore() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mSpeech == null) {
						return;
					}
					// At the end of a chapter, speech moves to the next one and showChapter
					// resumes it; after the last chapter it stops.
					if (curChapter + 1 < mToc.size()) {
						mContinueSpeech = true;
						gotoNextChapter();
					} else {
						Toast.makeText(SmilReaderActivity.this, "全书朗读完毕", Toast.LENGTH_SHORT).show();
						stopSpeech();
					}
				}
			});
		}

		@Override
		public void onDestroy() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mReaderView instanceof AbsBaseReadView) {
						((AbsBaseReadView) mReaderView).setSpeakRange(0, 0);
					}
				}
			});
		}
	};

	private void startSpeech() {
		if (mCurrentData == null) {
			return;
		}
		// The speech service is created only once, and later calls just reopen the settings popup.
		// Reading starts at the first character of the visible page.
		if (mSpeech == null) {
			MSCSpeechService.MSCListener listener = getMSCListener();
			// A subclass listener, if there is one, replaces the default one that turns pages to
			// follow the speech.
			mSpeech = new MSCSpeechService(this, listener != null ? listener : mDefaultMscListener);
			SESharedPerferencesUtil.getInstance(this, ActionConstant.user_id).setReaderSpeech(System.currentTimeMillis());
			readAloud(mReaderView instanceof AbsBaseReadView ? ((AbsBaseReadView) mReaderView).getPageStartIndex() : 0);
		}
		mSoundPopWindow = new SoundSettingPopWindow(mRoot, this, mNight, new SoundSettingPopWindow.OnMSCSettingsListener() {
			@Override
			public void onParamChanged() {
				if (mSpeech != null) {
					mSpeech.resetParam();
				}
			}

			@Override
			public void onExitSpeech() {
				mSoundPopWindow = null; // 弹窗返回后自己关闭
				stopSpeech();
			}
		}, mBookId);
		mSoundPopWindow.showAtLocation();
	}

	private void readAloud(int startPos) {
		if (mSpeech == null) {
			return;
		}
		PageData pd = getPageData();
		// Falls back to the whole chapter's data when the subclass supplies none.
		if (pd == null && mCurrentData != null) {
			pd = mCurrentData.pageData;
		}
		mSpeech.readContent(startPos, pd);
	}

	private void stopSpeech() {
		mContinueSpeech = false;
		if (mSpeech != null) {
			MSCSpeechService speech = mSpeech;
			// mSpeech is cleared before destroySpeech so callbacks arriving during or after
			// teardown find null and do nothing.
			mSpeech = null;
			speech.destroySpeech();
		}
		if (mSoundPopWindow != null && mSoundPopWindow.isShowing()) {
			mSoundPopWindow.dismiss();
		}
		mSoundPopWindow = null;
		// Removes the highlight of the spoken text.
		if (mReaderView instanceof AbsBaseReadView) {
			((AbsBaseReadView) mReaderView).setSpeakRange(0, 0);
		}
	}
}
