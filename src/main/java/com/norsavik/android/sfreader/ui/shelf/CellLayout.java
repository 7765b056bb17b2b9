/*
 * Arranges shelf items in a grid of equal-width columns, with the add button taking the slot after
 * the last item, and keeps only the cells near the viewport attached as child views. mChildrenList
 * holds one ViewHolder per item, in display order. saveMemory runs after every layout pass and
 * every scroll. It detaches cells that fall outside the scroll view's visible band into
 * mScrapViews, and creates or reattaches views for cells that enter the band through the adapter.
 * Long clicks start drags through DragController, and swapCell, removeCell and updateCellWithTag
 * keep the list in step with reordering. setScrollView and setAdapter must be called before the
 * first layout, because saveMemory and obtainView dereference them.
 */
package com.norsavik.android.sfreader.ui.shelf;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.main.ZQUtils;
import com.norsavik.android.sfreader.ui.shelf.CustomScrollView.OnScrollListener;
import com.norsavik.android.sfreader.ui.shelf.CustomScrollView.OnScrollStateListener;
import com.norsavik.android.sfreader.ui.shelf.CustomScrollView.SCROLL_STATE;
import com.norsavik.android.sfreader.ui.shelf.DragController.DragInfo;
import com.norsavik.android.sfreader.ui.shelf.DragController.DragListener;
import com.norsavik.android.sfreader.ui.shelf.DropTarget.ON_DROP_RESULT;
import com.quavivex.android.sfreader.util.PreferencesUtil;
import com.quavivex.android.sfreader.util.ToastUtil;
import com.pelrotra.sfreader.shelf.RoundInterpolator;
import com.pelrotra.sfreader.shelf.ShelfManager;
import com.pelrotra.sfreader.shelf.ShelfManager.ShelfItemInfo;

import java.util.ArrayList;
import java.util.List;

public class CellLayout extends ViewGroup implements OnLongClickListener,
		OnClickListener, DragSource, DragListener, OnScrollListener,
		OnScrollStateListener {
    
	public static final int DEF_COLUMNS = 3; // 缺省三列
	private static final boolean SHOW_LOG = false;
	private static final String TAG = "ShelfCellLayout";
    
	/**
	 * Recomputed on every onMeasure from the available width; onLayout, getCellRect and
	 * rearrangeGap all divide by it.
	 */
	private int mColumns = DEF_COLUMNS;
	private Rect mTempRect = new Rect();
	private Rect mTemp = new Rect();
	private Rect mTemp2 = new Rect();
    
	/**
	 * Index in this list is the grid position; a holder's child is null while its cell is
	 * recycled.
	 */
	private List<ViewHolder> mChildrenList = new ArrayList<ViewHolder>();
    
	private int mCellMarginVertical; // cell(view)之间的垂直间隔
	private int mCellMarginHorizontal; // cell(view)之间的水平间隔
	private int mCellWidth;
	private int mCellHeight;
	/**
	 * Height the add view is measured to, in place of the full cell height.
	 */
	private int mAddCellHeight;
    
	private DragController mDragController;
	private View mScrollView;
    
	private String mFolderId;
	private BookCellAdapter mAdapter;
    
	/**
	 * Views detached by recycleView but not removed, so obtainView can reattach them without a
	 * full add.
	 */
	private List<View> mScrapViews = new ArrayList<View>();
	/**
	 * One-element out-parameter through which obtainView reports whether the returned view came
	 * from scrap.
	 */
	private boolean[] mIsScrap = new boolean[1];
    
	private SCROLL_STATE mState = SCROLL_STATE.IDLE;
	private View mAddView;
	private int[] mInnerFirstLocation = new int[2];
	/**
	 * Window location of the first book's cover, captured in onLayout only while mAdjustedY is
	 * zero.
	 */
	public int[] mFirstLocation;
    
	private Handler mHandler = new Handler();
	/**
	 * Posted 100 ms after a scrap view is reused, to refresh the holders flagged with
	 * needUpdateUI.
	 */
	private Runnable mUpdateUIRunnable = new Runnable() {
        
		@Override
		public void run() {
			updateAllCellIfNecessary();
		}
	};
    
	/**
	 * Set by addCell so the next onLayout runs even while scrolling; that pass clears it.
	 */
	private boolean mEnableLayoutOnce;
	private int mSpecW, mSpecH;
    
	private ActionHandler mActionHandler;
    
	public CellLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CellLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CellLayout(Context context) {
		super(context);
	}

	/**
	 * Runs from onFinishInflate, so the R.id.add child already exists; the two exact specs built
	 * here are reused to measure every cell view.
	 */
	private void init() {
		Resources res = getContext().getResources();
		mCellMarginVertical = res
                .getDimensionPixelSize(R.dimen.cell_margin_vertical);
		mCellMarginHorizontal = res
                .getDimensionPixelSize(R.dimen.cell_margin_horizontal);
		mCellWidth = res.getDimensionPixelSize(R.dimen.cell_item_view_width);
		mCellHeight = res.getDimensionPixelSize(R.dimen.cell_item_view_height);
		mAddCellHeight = res
                .getDimensionPixelSize(R.dimen.cell_item_view_icon_height);
        
		mAddView = findViewById(R.id.add);
		if (mAddView instanceof ImageView) {
			ImageView addView = (ImageView) mAddView;
			addView.setImageBitmap(ZQUtils.getDefaultShelfSwitchCover());
		}
		if (mAddView != null) {
			mAddView.setOnClickListener(this);
		}
        
		mSpecW = MeasureSpec.makeMeasureSpec(mCellWidth,
                MeasureSpec.EXACTLY);
		mSpecH = MeasureSpec.makeMeasureSpec(mCellHeight,
                MeasureSpec.EXACTLY);
        
	}
    
	public void setDragController(DragController dragController) {
		this.mDragController = dragController;
	}
    
	public void setActionHandler(ActionHandler actionHandler) {
		this.mActionHandler = actionHandler;
	}
    
	/**
	 * for scroller management
	 */
	public void setScrollView(View scrollView) {
		mScrollView = scrollView;
	}
    
	/**
	 * adapter
	 */
	public void setAdapter(BookCellAdapter adapter) {
		this.mAdapter = adapter;
	}
    
	public void setFolderId(String folderId) {
		mFolderId = folderId;
	}
    
	public String getFolderId() {
		return mFolderId;
	}
    
	/**
	 * Height is one top margin plus one row pitch per row, counting the add view as an item: 7
	 * books plus add gives 8 items, and with 3 columns (8 + 2) / 3 = 3 rows.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mAddView != null && mAddView.getParent() != null) {
			mAddView.measure(mSpecW, MeasureSpec
                    .makeMeasureSpec(mAddCellHeight, MeasureSpec.EXACTLY));
		}
        
		int cellWidth = mCellWidth;
		int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
		if (cellWidth != 0 && parentWidth != 0) {
			// Columns are however many cell-plus-margin widths fit: width 1080, cell 300, margin
			// 30 gives 1080 / 330 = 3; if this yields 0, DEF_COLUMNS is used instead.
			mColumns = parentWidth / (mCellMarginHorizontal + cellWidth);
		}
        
		if (mColumns <= 0) {
			mColumns = DEF_COLUMNS;
		}
        
		// viewgroup的高度包含addView和child的高度，最后都要layout到viewgroup中
		int itemCount = mChildrenList.size() + (mAddView == null ? 0 : 1);
		// 计算根据列数的行数
		int rows = (itemCount + mColumns - 1) / mColumns;
        
		// viewgroup的高度
		int height = mCellMarginVertical + (getCellHeight()) * rows;
        
		// 如果CellLayout测量出来的高度小于其父控件的高度，那么将父控件的高度作为 CellLayout的高度
		int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
		// A short shelf still fills the scroll viewport, so drops and clicks on the empty area
		// land inside this view.
		if (height < MeasureSpec.getSize(heightMeasureSpec)) {
			height = parentHeight;
		}
        
		// 获取确定高度后, 按高度进行measure
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height,
				MeasureSpec.EXACTLY));
	}
    
	/**
	 * Skipped while scrolling unless a layout was forced by addCell; saveMemory handles placement
	 * during scrolls. Otherwise each attached child is centred in its column, and the add view
	 * takes index count - 1.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// 最后一个位置为addView
		// 其他则为正常cell
		if (mState != SCROLL_STATE.IDLE && !mEnableLayoutOnce) {
			return;
		} else if (mEnableLayoutOnce) {
			mEnableLayoutOnce = false;
		}
        
		boolean hasAddView = mAddView != null;
		int childrenCount = mChildrenList.size();
		int count = childrenCount + (hasAddView ? 1 : 0);
        
		for (int i = 0; i < count; i++) {
			View child;
			if (hasAddView && i == count - 1) {
				child = mAddView;
			} else {
				ViewHolder childHolder = mChildrenList.get(i);
				child = childHolder.child;
			}
			// Recycled cells have no view and are skipped; saveMemory creates and positions them
			// when they become visible.
			if (child != null) {
				// 计算当前的childViews要在CellLayout中要存放在哪个位置，如果没有和addview结合，则表示view需要显示的位置即为CellLayout的子位置
				// 对于有哪些列，哪些行是从0开始的
				int row = i / mColumns;
				int column = i % mColumns;
                
				// child的大小
				int parentW = r - l;
				int childW = child.getMeasuredWidth();
				int childH = child.getMeasuredHeight();
                
				// Example: width 1080 with 3 columns gives 360 per column, and a 300-wide child at
				// column 1 starts at 360 + 30 = 390.
				int cellW = parentW / mColumns;
				int cellH = getCellHeight();
                
				// child的位置
				int childLeft = column * cellW + (cellW - childW) / 2;
				int childRight = childLeft + childW;
				int childTop = getPaddingTop() + mCellMarginVertical + row
                        * cellH;
				int childBottom = childTop + childH;
                
				child.layout(childLeft, childTop, childRight, childBottom);// 直接在child的位置将view放置到viewgrup中
				// 计算第一个book的位置
				if (childrenCount > 0 && mAdjustedY == 0 && i == 0) {
					ShelfItemInfo locationTag = (ShelfItemInfo) (mChildrenList.get(i).tag);
					if (locationTag != null
                            && locationTag.itemType == 4) {
						if ((i + 1) < childrenCount) {
							child = mChildrenList.get(i + 1).child;
						}
					}
                    
					if (child != null) {
						View cover = child.findViewById(R.id.cover);
						if (cover != null) {
							cover.getLocationInWindow(mInnerFirstLocation);
							mInnerFirstLocation[1] += mAdjustedY;
							mFirstLocation = mInnerFirstLocation;
						}
					}
				}
			}
		}
		// Runs after positioning so that views are recycled or created to match the band that is
		// currently visible.
		saveMemory();
	}
    
	/**
	 * 这里不做子视图的布局更新
	 */
	public void addCell(ViewHolder holder, int index) {
		mChildrenList.add(index, holder);
		mEnableLayoutOnce = true;
	}
    
	/**
	 * 重置：删除所有子项
	 */
	public void reset() {
		// Views go to scrap and stay detached until clearScrap removes them.
		for (ViewHolder vh : mChildrenList) {
			if (vh.child != null) {
				recycleView(vh.child);
				vh.child = null;
				vh.tag = null;
			}
		}
		mChildrenList.clear();
	}
    
	public int getCellCount() {
		return mChildrenList.size();
	}
    
	public ViewHolder getCell(int pos) {
		// Returns null for any index outside 0..size-1.
		return pos >= 0 && pos <= mChildrenList.size() - 1 ? mChildrenList
				.get(pos) : null;
	}
    
	/**
	 * Linear search on each holder tag's contentID; returns -1 for an empty id or when nothing
	 * matches.
	 */
	public int getCellPos(String id) {
		if (!TextUtils.isEmpty(id)) {
			int i = -1;
			for (ViewHolder vh : mChildrenList) {
				i++;
				ShelfItemInfo info = (ShelfItemInfo) (vh.tag);
                if (id.equals(info.contentInfo.contentID)) {
					return i;
				}
			}
		}
		return -1;
	}
    
	/**
	 * Starts a drag only when a controller is set, no drag is in progress, and the view's tag is
	 * an editable ShelfItemInfo. The source view is hidden and remembered in mDragView, so
	 * saveMemory will not recycle it. A preference flag makes the guide toast appear only on the
	 * first such drag.
	 */
	@Override
	public boolean onLongClick(View v) {
		boolean startDrag = false;
		if (mDragController != null && !mDragController.isDragging()) {
			Object tag = v.getTag();
			if (tag instanceof ShelfItemInfo) {
				ShelfItemInfo itemInfo = (ShelfItemInfo) tag;
				if (itemInfo.isEditable()) {
					final int index = itemInfo.itemPositionInContainer;
					DragInfo dragInfo = new DragInfo();
					dragInfo.index = index;
					dragInfo.info = tag;
                    
					if (v instanceof ItemView) {
						((ItemView) v).setInDragMode(true);
					}
                    
					mDragController.startDrag(v, this, dragInfo);
					v.setVisibility(INVISIBLE);
					mDragView = v;
                
					if (!PreferencesUtil.getInstance(getContext())
							.getHasShownShelfLongPressGuide()) {
						PreferencesUtil.getInstance(getContext())
								.setHasShownShelfLongPressGuide(true);
						ToastUtil
								.showLongToast(getContext(), R.string.longpress_sign);
					}
                
					startDrag = true;
				}
			}
		}
		return startDrag;
	}
    
	private View mDragView;
    
	/**
	 * FAIL shows the view again at once, and RESTORE also fades it in while scaling it up from
	 * half size about its centre over 300 ms. Any other result leaves it invisible.
	 */
	@Override
	public void onDropCompleted(View dragView, ON_DROP_RESULT result) {
		mDragView = null;
		if (dragView != null) {
			if (result == ON_DROP_RESULT.FAIL) {
				dragView.setVisibility(View.VISIBLE);
			} else if (result == ON_DROP_RESULT.RESTORE) {
				dragView.setVisibility(View.VISIBLE);
                
				AnimationSet animationSet = new AnimationSet(true);
				animationSet.setDuration(300);
                
				AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
				alphaAnimation.setDuration(300);
				ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f, 1,
                        0.5f, 1, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
				scaleAnimation.setDuration(300);
                
				animationSet.addAnimation(alphaAnimation);
				animationSet.addAnimation(scaleAnimation);
                
				dragView.startAnimation(animationSet);
			}
            
			if (dragView instanceof ItemView) {
				((ItemView) dragView).setInDragMode(false);
			}
		}
	}
    
	/**
	 * Maps the drop point to a grid index: with a row pitch of 400 and a column width of 360, x =
	 * 500 and y = 900 give row 2, column 1, toPos 7. Returns ShelfManager's result, or -1 when the
	 * shelf is empty, the position is unchanged or an exception is thrown.
	 */
	public int rearrangeGap(int fromPos, DragSource callback, int x, int y,
                            Object info) {
		int insertPos = -1;
		try {
			// 计算需要插入的大概位置
			int count = getCellCount();
			if (count > 0) {
				// 计算上下插入位置
				int cellHeight = getCellHeight();
				// 计算当前x,y处的child的index
				int row = y / cellHeight;
				int cellW = getWidth() / mColumns;
				int column = x / cellW;
                
				int toPos = row * mColumns + column;
				if (fromPos != toPos) {
					// 重新排序
					insertPos = ShelfManager.getInstance()
                            .rearrangeShelfItems(mFolderId, fromPos, toPos,
                                    true);
				}
			}
		} catch (Exception e) {
            e.printStackTrace();
        }
		return insertPos;
	}
    
	/**
	 * Row pitch: a cell's height plus the vertical gap below it.
	 */
	public int getCellHeight() {
		return (mCellHeight + mCellMarginVertical);
	}
    
	/**
	 * A ShelfItemInfo tag is dispatched by its itemType to an action code. The add view sends code
	 * 1. A tag that is itself an ItemView sends code 4 with that ItemView's own tag.
	 */
	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		if (tag instanceof ShelfItemInfo) {
			ShelfItemInfo info = (ShelfItemInfo) tag;
			switch (info.itemType) {
			case 0:
                openBook(info);
                break;
            case 1:
                openPackage(info);
                break;
            case 2:
                openFolder(info);
                break;
            case 3:
                openSeries(info);
                break;
            default:
                break;
            }
		} else if (mAddView == v) {
			openAddOptions();
		} else if (tag instanceof ItemView) {
			ItemView itemView = (ItemView) tag;
			Object tag2 = itemView.getTag();
			if (tag2 instanceof ShelfItemInfo) {
				ShelfItemInfo info = (ShelfItemInfo) tag2;
				openDownloadList(info);
			}
		}
	}
    
	private void openFolder(ShelfItemInfo info) {
		if (mActionHandler != null) {
			mActionHandler.onAction(2, info);
		}
	}
    
	private void openAddOptions() {
		if (mActionHandler != null) {
			mActionHandler.onAction(1,
                    null);
		}
	}
    
	private void openBook(ShelfItemInfo info) {
		if (mActionHandler != null) {
			mActionHandler.onAction(3, info);
		}
	}
    
	private void openPackage(ShelfItemInfo info) {
		if (mActionHandler != null) {
			mActionHandler.onAction(5, info);
		}
	}

	private void openSeries(ShelfItemInfo info) {
		if (mActionHandler != null) {
			mActionHandler.onAction(8, info);
		}
	}
    
	private void openDownloadList(ShelfItemInfo info) {
		if (mActionHandler != null) {
			mActionHandler.onAction(4,
                    info);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		init();
	}
    
	/**
	 * The fade is attached only when some part of the add view is on screen.
	 */
	private void showAddView() {
		if (mAddView != null) {
			mAddView.setVisibility(VISIBLE);
			if (mAddView.getLocalVisibleRect(mTempRect)) {
				AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
				alphaAnimation.setDuration(500);
				mAddView.setAnimation(alphaAnimation);
			}
		}
	}
    
	private void hideAddView() {
		if (mAddView != null) {
			mAddView.setVisibility(INVISIBLE);
			if (mAddView.getLocalVisibleRect(mTempRect)) {
				AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
				alphaAnimation.setDuration(500);
				mAddView.setAnimation(alphaAnimation);
			}
		}
	}
    
	/**
	 * The add view is hidden for the whole drag and shown again by onDragEnd.
	 */
	@Override
	public void onDragStart(View v, DragSource source, Object dragInfo) {
		hideAddView();
	}
    
	@Override
	public void onDragEnd() {
		showAddView();
	}

	private int mLastScrollY;
	private int mAdjustedY;
    
	// 观察当前的cell在原有的View的可视区域范围，如果需要展示，那么就找View重用。
	@Override
	public void onCustomScrollViewScroll(int scrollY, int oldScrollY,
			int adjustedY) {
		mLastScrollY = scrollY;
		mAdjustedY = adjustedY;

		saveMemory();
	}
    
	/**
	 * A non-IDLE state makes onLayout return early.
	 */
	@Override
	public void onScrollStateChange(SCROLL_STATE state) {
		mState = state;
	}
    
	/**
	 * Runs in two passes, releasing first and creating second, so views freed in this call can be
	 * reused straight away. The band is the scroll view's visible height from 0, widened by half a
	 * row at each end: with a height of 1600 and a pitch of 400 it spans -200 to 1800.
	 */
	private void saveMemory() {
		int count = mChildrenList.size();
		// 可见区域的rect，相对于整个viewgroup，因为viewgroup是所有cell的父容器
		// 该rect所包含的就是可以看到的区域
		mScrollView.getGlobalVisibleRect(mTemp2);
		mTemp2.offset(0, -mTemp2.top); // 转换为相对当前view的
		mTemp2.left = 0;
		mTemp2.right = getWidth();
		// 适当延展可见区域,多余部分加载,减少快速滚动导致的卡顿现象
		mTemp2.top -= (getCellHeight() / 2);
		mTemp2.bottom += (getCellHeight() / 2);
        
		// 释放不可见区域的view
		for (int i = 0; i < count; i++) {
			ViewHolder childHolder = mChildrenList.get(i);
			getCellRect(i, mTempRect);
			// Cell rects are in this view's coordinates; shifting by getTop() - mLastScrollY puts
			// them in the same frame as the band.
			mTemp.set(mTempRect);
			// 换算到ScrollView的可见坐标系
			mTemp.offset(0, getTop() - mLastScrollY);
			// mTemp为当前view包含屏幕内可见区域
			if (!Rect.intersects(mTemp2, mTemp)) {
				View child = childHolder.child;
				// 当前的dragview不做回收处理
				if (child != null && child != mDragView) {
					recycleView(child);
					childHolder.child = null;
					// An ItemView also frees its held resources once it leaves the band; applyRes
					// restores them when it comes back.
					if (child instanceof ItemView) {
						ItemView itemView = (ItemView) child;
						itemView.releaseRes();
					}
				}
			}
		}
        
		// 重用 - 需要重用的需要在原子序添加并且确定位置,因此不可见(可见)的不能省略,否则显示的时候无视图
		for (int i = 0; i < count; i++) {
			ViewHolder childHolder = mChildrenList.get(i);
			getCellRect(i, mTempRect);
			mTemp.set(mTempRect);
			// 换算到ScrollView的可见坐标系
			mTemp.offset(0, getTop() - mLastScrollY);
			// mTemp为当前view包含屏幕内可见区域
			if (Rect.intersects(mTemp2, mTemp)) {
				View child = childHolder.child;
				boolean needUpdateUI = false;
				if (child == null) {
					// mTempRect为该cell标准坐标区域，不包括两边界预留的待绘制的区域
					child = obtainView(i, mIsScrap);
					setChildListener(child);
					childHolder.child = child;
					// A scrap view was only detached, so it is reattached, but it still shows
					// another item's content and is flagged for a delayed refresh. A new view is
					// added without requesting layout. Either way it is measured and placed here
					// directly, because onLayout may be skipped during scrolling.
					if (mIsScrap[0]) {
						attachViewToParent(child, -1, child.getLayoutParams());
						childHolder.needUpdateUI = true;
						needUpdateUI = true;
					} else {
						addViewInLayout(child, -1, child.getLayoutParams(),
								true);
					}
					child.measure(mSpecW, mSpecH);
					child.layout(mTempRect.left, mTempRect.top, mTempRect.right,
							mTempRect.bottom);
				}
				if (child instanceof ItemView) {
					ItemView itemView = (ItemView) child;
					// Called for every cell in the band, including ones that were already
					// attached.
					itemView.applyRes();
				}
                
				if (needUpdateUI) {
					// 重用Scrap的情况下延迟更新UI
					mHandler.postDelayed(mUpdateUIRunnable, 100);
				}
			}
		}
	}
    
	private void setChildListener(View child) {
		child.setOnLongClickListener(this);
		child.setOnClickListener(this);
	}
    
	/**
	 * 对于listview来说，这个方法需要由adapter实现，这里做简单的修改。
	 * 
	 * @param pos
	 *            列表顺序的序列号
	 * @param isScrap
	 *            是否为回收复用，true表示上次移动出去然后回收的视图
	 */
	private View obtainView(int pos, boolean[] isScrap) {
		// Takes the oldest scrap view, if any, and passes it to the adapter as the view to
		// convert; the adapter's return value is what gets used.
		View convertView = null;
		isScrap[0] = false;
		if (mScrapViews.size() > 0) {
			convertView = mScrapViews.remove(0);
			if (convertView != null) {
				isScrap[0] = true;
			}
		}
		convertView = mAdapter.getView(convertView, pos);
		if (convertView instanceof ItemView) {
			((ItemView) convertView).stopAnimation();
		}
        
		return convertView;
	}
    
	/**
	 * The view is detached rather than removed so it can be reattached cheaply. Visibility is
	 * reset because dragging hides the source view.
	 */
	private void recycleView(View child) {
		mScrapViews.add(child);
		detachViewFromParent(child);
		child.clearAnimation();
        
		child.setVisibility(View.VISIBLE);
	}
    
	/**
	 * Moves the item at fromPos to toPos and shifts the ones between by one slot, rather than
	 * exchanging two. With fromPos 1 and toPos 4, items 2, 3 and 4 move to 1, 2 and 3, and item 1
	 * ends at 4. Each shifted view except the one at toPos animates from its old cell. An
	 * out-of-range toPos becomes the last index.
	 */
	public boolean swapCell(int fromPos, int toPos, boolean anim) {
		boolean ret = false;
		if (!isInvalidIndex(fromPos) && fromPos != toPos) {
			if (isInvalidIndex(toPos)) {
				toPos = getCellCount() - 1;
			}
			if (fromPos < toPos) {
				View lastChild = mChildrenList.get(fromPos).child;
				Object lastTag = mChildrenList.get(fromPos).tag;
				for (int i = toPos; i >= fromPos; i--) {
					ViewHolder vh = mChildrenList.get(i);
					View tempChild = vh.child;
					Object tempTag = vh.tag;
					vh.child = lastChild;
					vh.tag = lastTag;
					if (anim && i != toPos && vh.child != null) {
						getCellRect(i + 1, mTemp);
						getCellRect(i, mTemp2);
						Animation animation = createRearrangeAnimation(mTemp,
                                mTemp2);
						vh.child.startAnimation(animation);
					}
					lastChild = tempChild;
					lastTag = tempTag;
				}
			} else {
				View lastChild = mChildrenList.get(fromPos).child;
				Object lastTag = mChildrenList.get(fromPos).tag;
				for (int i = toPos; i <= fromPos; i++) {
					ViewHolder vh = mChildrenList.get(i);
					View tempChild = vh.child;
					Object tempTag = vh.tag;
					vh.child = lastChild;
					vh.tag = lastTag;
					if (anim && i != toPos && vh.child != null) {
						getCellRect(i - 1, mTemp);
						getCellRect(i, mTemp2);
						Animation animation = createRearrangeAnimation(mTemp,
                                mTemp2);
						vh.child.startAnimation(animation);
					}
					lastChild = tempChild;
					lastTag = tempTag;
				}
			}
			requestLayout();
			ret = true;
		}
		return ret;
	}
    
	/**
	 * TranslateAnimation offsets are relative to the view's laid-out position, so the view starts
	 * at its old cell and eases to zero over 300 ms.
	 */
	private Animation createRearrangeAnimation(Rect from, Rect to) {
		int deltaX = from.left - to.left;
		int deltaY = from.top - to.top;
        
		Animation animation = new TranslateAnimation(deltaX, 0, deltaY, 0);
		animation.setDuration(300);
		animation.setInterpolator(new RoundInterpolator());
        
		return animation;
	}
    
	private boolean isInvalidIndex(int pos) {
		return pos < 0 || pos > getCellCount() - 1;
	}
    
	/**
	 * Returns false for an out-of-range index; otherwise the view is recycled and a layout
	 * requested.
	 */
	public boolean removeCell(int removePos) {
		boolean ret = false;
		if (!isInvalidIndex(removePos)) {
			ViewHolder vh = mChildrenList.remove(removePos);
			if (vh != null) {
				if (vh.child != null) {
					recycleView(vh.child);
					vh.child = null;
				}
				requestLayout();
				ret = true;
			}
		}
		return ret;
	}
    
	/**
	 * The holder and view tags change only while a view is attached; the method returns true for
	 * any valid index.
	 */
	public boolean updateCellWithTag(int pos, Object tag) {
		boolean ret = false;
		if (!isInvalidIndex(pos)) {
			ViewHolder vh = mChildrenList.get(pos);
			if (vh != null) {
				// tag需要更新
				if (vh.child != null) {
					vh.tag = tag;
					vh.child.setTag(tag);
				}
				ret = true;
			}
		}
		return ret;
	}
    
	/**
	 * 更新所有ItemView封面（比如从默认封面变成下载的书籍封面）
	 */
	public boolean updateAllCell() {
		boolean ret = false;
		for (ViewHolder vh : mChildrenList) {
			if (vh.child instanceof ItemView) {
				ItemView itemView = (ItemView) vh.child;
				itemView.updateUIAccordingToTag();
			}
		}
		return ret;
	}
    
	/**
	 * Clears each flag even when the holder has no ItemView, so a flagged cell is refreshed at
	 * most once per flag.
	 */
	public boolean updateAllCellIfNecessary() {
		boolean ret = false;
		for (ViewHolder vh : mChildrenList) {
			if (vh.needUpdateUI) {
				if (vh.child instanceof ItemView) {
					ItemView itemView = (ItemView) vh.child;
					itemView.updateUIAccordingToTag();
				}
                
				vh.needUpdateUI = false;
			}
		}
		return ret;
	}
    
	/**
	 * 取出指定位置的视图作为当前的dragview，没有视图时先创建
	 */
	public View updateDragView(int pos) {
		View retView = null;
		if (mChildrenList.size() != 0) {
			ViewHolder vh = mChildrenList.get(pos);
			if (vh != null) {
				if (vh.child == null) {
					// mTempRect为该cell标准坐标区域，不包括两边界预留的待绘制的区域
					getCellRect(pos, mTempRect);
					vh.child = obtainView(pos, mIsScrap);
					setChildListener(vh.child);
					if (mIsScrap[0]) {
						attachViewToParent(vh.child, -1, vh.child
                                .getLayoutParams());
					} else {
						addViewInLayout(vh.child, -1, vh.child
                                .getLayoutParams(), true);
					}
					vh.child.measure(mSpecW, mSpecH);
					vh.child.layout(mTempRect.left, mTempRect.top,
                            mTempRect.right, mTempRect.bottom);
				}
				mDragView = vh.child;
				retView = vh.child;
			}
		}
		return retView;
	}

	/**
	 * Same formula as onLayout, but it uses the nominal cell size and measured width, so it works
	 * for cells that have no view.
	 */
	private void getCellRect(int pos, Rect outRect) {
		// 计算当前的childViews要在CellLayout中要存放在哪个位置，如果没有和addview结合，则表示view需要显示的位置即为CellLayout的子位置
		// 对于有哪些列，哪些行是从0开始的
		int row = pos / mColumns;
		int column = pos % mColumns;
        
		// child的大小
		int parentW = getMeasuredWidth();
		int childW = mCellWidth;
		int childH = mCellHeight;
        
		int cellW = parentW / mColumns;
		int cellH = getCellHeight();
        
		// child的位置
		int childLeft = column * cellW + (cellW - childW) / 2;
		int childRight = childLeft + childW;
		int childTop = getPaddingTop() + mCellMarginVertical + row * cellH;
		int childBottom = childTop + childH;
        
		outRect.set(childLeft, childTop, childRight, childBottom);
	}

	/**
	 * Holders are recycled into scrap first so that clearScrap can remove every detached view in
	 * one pass.
	 */
	@Override
	protected void onDetachedFromWindow() {
		reset();
		clearScrap();
		super.onDetachedFromWindow();
		mHandler.removeCallbacks(mUpdateUIRunnable);
	}
    
	private void clearScrap() {
		for (View view : mScrapViews) {
			// Completes the detach done by detachViewFromParent, so the view leaves this group for
			// good.
			removeDetachedView(view, false);
		}
		mScrapViews.clear();
	}
    
	/**
	 * tag carries the item data; child is null while recycled; needUpdateUI marks a reused scrap
	 * view awaiting refresh.
	 */
	public static class ViewHolder {
        
		public View child;
		public Object tag;
		public boolean needUpdateUI;
        
		public ViewHolder(Object tag) {
			this.tag = tag;
		}
	}
    
}
