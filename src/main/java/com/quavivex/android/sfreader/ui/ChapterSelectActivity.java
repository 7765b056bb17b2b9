/*
 * Bottom-anchored, screen-wide dialog activity for choosing a batch of chapters, configured from
 * intent extras for the start index, the maximum selectable count and a list of discount policies.
 * The discount policies are condensed into a SparseIntArray that maps chapter count to a discount
 * percent. A pair of bit masks records which load tasks are required and which have finished. On
 * create, the layout is set and the window sized, then the views are found and the root hidden
 * before the extras are read; tapping any grid item finishes the activity.
 */
package com.quavivex.android.sfreader.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;
import com.quavivex.android.app.AbsContextActivity;
import com.quavivex.android.sfreader.data.BestBatchChaptersDiscountPolicy;
import com.quavivex.android.sfreader.data.ChapterInfo;
import com.quavivex.android.sfreader.data.ContentInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChapterSelectActivity extends AbsContextActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.chapter_select_activity);
		setDialogAttributes();

		initView();
		initData();
	}
	
	private void setDialogAttributes(){
		setGravity(getDefaultGravity());
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Width is the full display width, so the dialog spans the screen edge to edge.
		lp.width = getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		getWindow().setAttributes(lp);
	}
	
	private void setGravity(int gravity) {
		Window window = getWindow();
		window.setGravity(gravity);
	}
	
	private int getDefaultGravity(){
		return Gravity.BOTTOM;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		setResult(RESULT_CANCELED);
		finish();
	}

	/** 是否作为Activity， Dialog或作为Activity */
	public static final String EXTRA_IS_START_FOR_RESULT = "EXTRA_IS_START_FOR_RESULT";
	/** 当前的阅读进度 */
	public static final String EXTRA_CHAPTER_START_INDEX = "EXTRA_CHAPTER_START_INDEX";
	/** 最大可订阅的章节数 */
	public static final String EXTRA_MAX_SELECTABLE_CHAPTER_COUNT = "EXTRA_MAX_SELECTABLE_CHAPTER_COUNT";
	public static final String EXTRA_BOOK_MODE = "EXTRA_BOOK_MODE";
	public static final String EXTRA_CHAPTER_DISCOUNT_LIST = "EXTRA_CHAPTER_DISCOUNT_LIST";
	public static final String EXTRA_CHAPTER_LIST = "EXTRA_CHAPTER_LIST";
	public static final String EXTRA_OLD_PRICE = "EXTRA_OLD_PRICE";
	public static final String EXTRA_RESULT_DISCOUNT_PERCENT = "EXTRA_RESULT_DISCOUNT_PERCENT";
	public static final String EXTRA_RESULT_SELECTED_CHAPTER_COUNT = "EXTRA_RESULT_SELECTED_CHAPTER_COUNT";
	/** 是否作为Activity awoke the caller */
	private boolean isStartForResult = false;
	/** 章节折扣信息 */
	private ArrayList<BestBatchChaptersDiscountPolicy> discountList;
	/** 打折 <chapterCount, discountPercent> */
	private SparseIntArray mDiscountMap = null;
	
	private Context mContext;

	private ViewGroup mRootLay;
	private GridView mChapterSelecteGridview;
	private String mOldPrice, mRecentPrice;

	private ChapterSelectAdapter mChapterSelectAdapter;

	private ContentInfo mContentInfo;
	private TextView mChapterSelectStartTv;

	private Dialog mWaitingDialog;

	public static final int TASK_LOAD_CHAPTER_LIST = 1;
	public static final int TASK_LOAD_DISCOUNT_LIST = 2;
	public static final int TASK_LOAD_CONTENT_INFO = 4;
	private int mAllTaskFlag;
	/** 完成任务的标志 */
	private int mRunFlag;

	/** 是否连续下载 */
	private boolean mIsSerialDownload = false;

	private int mChapterStartIndex;
	private int mMaxSelectableChapterCount;

	/**
	 * Done when the finished mask equals the required mask. With task flags 1 and 4 added, the
	 * required mask is 5, and it matches only after both done flags are set. With no tasks added,
	 * both masks are 0 and this is already true; a done flag outside the required set makes
	 * equality impossible.
	 */
	private boolean isAllRunFlagSet() {
		return mRunFlag == mAllTaskFlag;
	}

	private void addTaskFlag(int taskFlag) {
		mAllTaskFlag |= taskFlag;
	}

	private void addDoneFlag(int doneFlag) {
		mRunFlag |= doneFlag;
	}

	private void initDiscountData() {
		// A null or empty list leaves any existing map untouched.
		if (discountList != null && !discountList.isEmpty()) {
			if (mDiscountMap == null) {
				mDiscountMap = new SparseIntArray();
			}
			mDiscountMap.clear();

			int tempChapterCount;
			// 折扣百分数
			int tempDiscountPercent;
			for (BestBatchChaptersDiscountPolicy tempDiscountInfo : discountList) {
				tempChapterCount = tempDiscountInfo.getChapterCount();
				// The discount string is parsed as a float, scaled by ten and truncated, so "8.5"
				// becomes 85 and "8" becomes 80; a non-numeric string makes Float.valueOf throw.
				tempDiscountPercent = (int) (Float.valueOf(tempDiscountInfo
						.getDiscount()) * 10);
				// SparseIntArray.append falls back to put for keys not above the last one, so a
				// repeated chapter count keeps the later policy's percent.
				mDiscountMap.append(tempChapterCount, tempDiscountPercent);
			}
		}
	}

	private void initView() {
		mRootLay = (ViewGroup) findViewById(R.id.root_lay);
		mChapterSelecteGridview = (GridView) findViewById(R.id.chapter_selecte_gridview);
		mChapterSelectStartTv = (TextView) findViewById(R.id.chapter_select_start_tv);
		mChapterSelecteGridview.setOnItemClickListener(onItemClickListener);
		mRootLay.setVisibility(View.GONE);
	}
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			finish();
		}
	};

	private void initData() {
		isStartForResult = getIntent().getBooleanExtra(EXTRA_IS_START_FOR_RESULT,
				false);
		// Missing extras default to index 0 and a maximum of 0, and the discount list may come
		// back null.
		mChapterStartIndex = getIntent().getIntExtra(EXTRA_CHAPTER_START_INDEX, 0);
		mMaxSelectableChapterCount = getIntent().getIntExtra(
				EXTRA_MAX_SELECTABLE_CHAPTER_COUNT, 0);
		discountList = getIntent().getParcelableArrayListExtra(
				"EXTRA_CHAPTER_DISCOUNT_LIST");
	}

	/**
	 * Serializable holder so a whole chapter list can be carried as a single extra.
	 */
	public static class ChapterInfoListData implements Serializable {

		private static final long serialVersionUID = 1L;
		public List<ChapterInfo> chapterList;
	}
	
	private ChapterInfoListData chaperListData;

	class ChapterSelectAdapter extends BaseAdapter {

		/** 选中的位置，-1为未选中 */
		private int selectedIndex = -1;

		public void setSelectedIndex(int index) {
			selectedIndex = index;
		}

		public int getSelectedIndex() {
			return selectedIndex;
		}

		@Override
		public int getCount() {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflating with a null parent drops the root layout parameters from the item XML,
				// which is why the lint warning is suppressed.
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.chapter_select_item_view, null);
			}

			TextView chapterCountTv = (TextView) convertView
					.findViewById(R.id.chapter_count_tv);
			ViewGroup discountLay = (ViewGroup) convertView
					.findViewById(R.id.discount_lay);
			TextView discountTv = (TextView) convertView
					.findViewById(R.id.discount_tv);

			return convertView;
		}
	}
}
