/*
 * Runs drag-and-drop on the shelf. It snapshots the touched item, draws it floating above the
 * children, moves it with the finger and hands the drop to the DropTarget under the finger.
 * startDrag arms the drag, and while mIsDragging is set both touch callbacks send each event
 * through onDraggingMotionEvent. A repeating stay timer calls onStay, so a resting finger can
 * auto-scroll, enter a target, leave an open folder or open a gap in the grid. One Scroller,
 * running between 0 and SCROLL_MAX, drives both the grow-in drawn in dispatchDraw and the return
 * animation that mPositionRunnable steps after a failed drop.
 */
package com.norsavik.android.sfreader.ui.shelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.norsavik.android.sfreader.R;
import com.pelrotra.sfreader.shelf.RoundInterpolator;
import com.pelrotra.sfreader.shelf.ShelfManager;

import java.util.ArrayList;

public class DragLayer extends FrameLayout implements DragController{
    private static final String TAG = DragLayer.class.getSimpleName();

    /**
     * Scroller travel used as a progress scale: getCurrX() divided by SCROLL_MAX gives a fraction
     * from 0 to 1.
     */
    private static final int SCROLL_MAX = 1000;
    /**
     * The snapshot is drawn 1.2 times the view's size, and the reverse (about 0.833) is the
     * starting scale of the grow-in. So at progress 0 the drawn size is 1.2 × 0.833 = 1.0, the
     * original view size.
     */
    private static final float SCALE_RATIO = 1.2f;
    private static final float SCALE_RATIO_REVERSE = 1f / SCALE_RATIO;
    /**
     * Paint alpha is 255 at progress 0 and 128 at progress 1, so the snapshot fades to half
     * opacity as it grows and becomes opaque again as it shrinks back.
     */
    private static final int MAX_ALPHA = 255;
    private static final int MIN_ALPHA = 128;
    /**
     * Milliseconds the finger must rest before onStay runs, and also the period at which onStay
     * repeats while the finger keeps resting.
     */
    private static final int STAY_DURATION = 500;
    private static final int POSITIONING_DURATION = 400;
    private static final int ZOOM_IN_DURATION = 500;

    /**
     * mIsDragging is set from startDrag until drop. mIsPositioning is set only while the return
     * animation after a FAIL drop runs. dispatchDraw paints the snapshot while either one is set.
     */
    private boolean mIsDragging;
    private boolean mIsPositioning;

    private int mAutoScrollSlop;

    /**
     * Last touch point in this layer's coordinates, written after each event. prepareDragRect and
     * the stay actions read it as the finger position.
     */
    private float mLastX;
    private float mLastY;

    private Paint mRectPaint = new Paint();
    /**
     * Where the enlarged snapshot sits in this layer's coordinates; it follows the finger at
     * mOffsetFromPoint.
     */
    private Rect mDragBitmapRect = new Rect();
    private Rect mDragViewRect = new Rect();
    private Rect mOldDragBitmapRect = new Rect();
    /**
     * Offset from the finger to the snapshot's top-left corner. It is the view's own offset scaled
     * by SCALE_RATIO, so the same point of the enlarged image stays under the finger.
     */
    private Point mOffsetFromPoint = new Point();
    /**
     * Shared output array for findDropTarget and offsetParentCoordToChildCoord; it holds a point
     * in the found view's own coordinates.
     */
    private int[] mDropCoordinates = new int[2];
    /**
     * Scratch rectangle shared by the hit tests, performOutOfFolder and doPositioning. Its
     * contents are only valid right after they are filled.
     */
    private Rect mTempRect = new Rect();

    private CellLayout mCellLayout;
    private Scroller mScroller;
    /**
     * Reset to FAIL at the start of each drag and before each drop. resumeFromDrop reads it, and
     * stopPositioning passes it to the drag source.
     */
    private DropTarget.ON_DROP_RESULT mDropSuccess;

    private DragInfo mDragInfo;
    private DragSource mDragSource;

    private View mDragView;

    private Bitmap mDragBitmap;

    private Canvas mDragBitmapCanvas;

    private Rect mScaleRect = new Rect();

    private Rect mDrawRect = new Rect();

    /**
     * The target that has received onDragEnter but no onDragExit yet; null when no target is
     * current.
     */
    private DropTarget mLastDropTarget;

    private ArrayList<DragListener> mListeners = new ArrayList<>();

    private Handler mStayHandler = new Handler();

    private Handler mPositionHandler = new Handler();

    /**
     * Reposts itself after each run, so onStay repeats every STAY_DURATION until a drop, a large
     * move or a new down removes or reschedules it.
     */
    private Runnable mStayRunnable = new Runnable() {
        @Override
        public void run() {
            onStay();
            mStayHandler.postDelayed(mStayRunnable, STAY_DURATION);
        }
    };

    /**
     * Steps the return animation once per message and reposts itself at once while positioning
     * continues. If a post fails, stopPositioning ends the animation so the drag source still gets
     * onDropCompleted.
     */
    private Runnable mPositionRunnable = new Runnable() {
        @Override
        public void run() {
            doPositioning();
            if (isPositioning()) {
                mPositionHandler.removeCallbacks(mPositionRunnable);
                boolean success = mPositionHandler.post(mPositionRunnable);
                if (!success) {
                    stopPositioning();
                }
            }
        }
    };

    private ActionHandler mActionHandler;
    private Folder mFolder;
    private CellLayout mFolderCellLayout;
    private View mFolderContentContainer;
    private CustomScrollView mScrollView;
    private CustomScrollView mFolderScrollView;

    public DragLayer(Context context) {
        super(context);
    }

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isPositioning() {
        return mIsPositioning;
    }

    public void setActionHandler(ActionHandler handler) {
        mActionHandler = handler;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children looked up by id exist only after inflation, so setup waits until now.
        init();
    }

    /**
     * Every id looked up here must be present in the layout, or the casts and listener calls fail.
     * Each grid listens to its own scroll view, but only the main grid is added as a DragListener.
     * The folder gets this layer as its drag controller.
     */
    public void init() {
        mAutoScrollSlop = getContext().getResources().getDimensionPixelSize(R.dimen.auto_scorll_slop);
        mScroller = new Scroller(getContext(), new RoundInterpolator());
        mScrollView = (CustomScrollView) findViewById(R.id.customScroll);
        mCellLayout = (CellLayout) findViewById(R.id.cellLayout);
        mScrollView.addOnScrollListener(mCellLayout);
        mListeners.add(mCellLayout);

        mFolder = (Folder) findViewById(R.id.folder_container);
        mFolder.setDragController(this);
        mFolderCellLayout = (CellLayout) mFolder.findViewById(R.id.contents);
        mFolderScrollView = (CustomScrollView) mFolder.findViewById(R.id.scroll);
        mFolderScrollView.addOnScrollListener(mFolderCellLayout);
        mFolderContentContainer = mFolder.findViewById(R.id.content_container);
    }

    @Override
    public void startDrag(View v, DragSource source, DragInfo dragInfo) {
        mIsDragging = true;

        mDragView = v;
        mDragSource = source;
        mDragInfo = dragInfo;
        mLastDropTarget = null;
        mDropSuccess = DropTarget.ON_DROP_RESULT.FAIL;

        if (mActionHandler != null) {
            mActionHandler.onAction(9, dragInfo);
        }

        prepareDragBitamp(mDragView);

        prepareDragRect(mDragView);

        zoomInDragBitmap();

        detectFingerStay();

        for (DragListener l : mListeners) {
            l.onDragStart(mDragView, mDragSource, mDragInfo);
        }
    }

    /**
     * Sends onDragEnter only when no target is current, so resting over the same target does not
     * re-enter on each stay tick. It returns true whenever an accepting target lies under the
     * point, even one already entered.
     */
    private boolean detectDragEnter(int x, int y) {
        DropTarget target = findDropTarget(this, x, y, mDropCoordinates);
        if (mLastDropTarget == null && target != null) {
            mLastDropTarget = target;
            mLastDropTarget.onDragEnter(mDragSource, mDropCoordinates[0], mDropCoordinates[1], mDragInfo);
        }
        return target != null;
    }

    /**
     * Called on every move. The exit fires as soon as the finger is over a different target or
     * over none, and a later stay tick can then enter the new target.
     */
    private void detectDragExit(int x, int y) {
        DropTarget target = findDropTarget(this, x, y, mDropCoordinates);
        if (mLastDropTarget != null && target != mLastDropTarget) {
            mLastDropTarget.onDragExit(mDragSource, x, y, mDragInfo);
            mLastDropTarget = null;
        }
    }

    /**
     * Reuses the cached bitmap when the enlarged size matches; otherwise it recycles the old one
     * and allocates a new one. Example: a 100x150 view gives a 120x180 bitmap. A view with zero
     * width or height is not rendered, and any previous bitmap stays in place.
     */
    private void prepareDragBitamp(View dragView) {
        int width = dragView.getMeasuredWidth();
        int height = dragView.getMeasuredHeight();
        if (width > 0 && height > 0) {
            int scaledWidth = (int) (width * SCALE_RATIO);
            int scaledHeight = (int) (height * SCALE_RATIO);
            if (mDragBitmap == null || mDragBitmap.getWidth() != scaledWidth || mDragBitmap.getHeight() != scaledHeight) {
                if (mDragBitmap != null) {
                    mDragBitmap.recycle();
                }
                mDragBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
            }

            if (mDragBitmap != null) {
                if (mDragBitmapCanvas == null) {
                    mDragBitmapCanvas = new Canvas();
                }
                mDragBitmapCanvas.setBitmap(mDragBitmap);
                // Resets the matrix before scaling so the scale does not build up across drags.
                // The CLEAR fill erases the pixels from the previous drag.
                mDragBitmapCanvas.setMatrix(null);
                mDragBitmapCanvas.scale(SCALE_RATIO, SCALE_RATIO);
                mDragBitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            }

            dragView.draw(mDragBitmapCanvas);
        }
    }

    /**
     * Example: a view whose left edge is at 200, touched at x 250, has offset -50, which scales to
     * -60. The snapshot then spans 190 to 310 for a 100-wide view, so the finger sits at the same
     * relative point (50 of 100, 60 of 120).
     */
    private void prepareDragRect(View dragView) {
        mDragViewRect.setEmpty();
        // Mapping an empty rectangle yields the view's top-left corner in this layer's
        // coordinates. This needs dragView to be a descendant of this layer.
        offsetDescendantRectToMyCoords(dragView, mDragViewRect);
        mDragViewRect.right = mDragViewRect.left + dragView.getMeasuredWidth();
        mDragViewRect.bottom = mDragViewRect.top + dragView.getMeasuredHeight();

        Log.d(TAG, "dragViewRect:" + mDragViewRect);

        int offsetX = (int) (mDragViewRect.left - mLastX);
        int offsetY = (int) (mDragViewRect.top - mLastY);

        mOffsetFromPoint.x = (int) (offsetX * SCALE_RATIO);
        mOffsetFromPoint.y = (int) (offsetY * SCALE_RATIO);

        int width = dragView.getMeasuredWidth();
        int height = dragView.getMeasuredHeight();
        int scaledWidth = (int) (width * SCALE_RATIO);
        int scaledHeight = (int) (height * SCALE_RATIO);
        mDragBitmapRect.left = (int) (mLastX + mOffsetFromPoint.x);
        mDragBitmapRect.right = mDragBitmapRect.left + scaledWidth;
        mDragBitmapRect.top = (int) (mLastY + mOffsetFromPoint.y);
        mDragBitmapRect.bottom = mDragBitmapRect.top + scaledHeight;

        mDrawRect.set(mDragBitmapRect);
    }

    /**
     * Runs the Scroller from 0 to SCROLL_MAX. dispatchDraw reads the progress on each frame and
     * invalidates until the scroll finishes.
     */
    private void zoomInDragBitmap() {
        mScaleRect.set(mDragViewRect);
        mScroller.startScroll(0, 0, SCROLL_MAX, 0, ZOOM_IN_DURATION);
        invalidate(mDragBitmapRect);
    }

    private void detectFingerStay() {
        mStayHandler.removeCallbacks(mStayRunnable);
        mStayHandler.postDelayed(mStayRunnable, STAY_DURATION);
    }

    /**
     * The stay timer is cancelled so no stay action runs after release. The target gets onDragExit
     * before onDrop. With no target under the finger the result stays FAIL, which leads to the
     * return animation. With SUSPEND, ending the drag is left to the target.
     */
    private void drop(float x, float y) {
        mIsDragging = false;

        mStayHandler.removeCallbacks(mStayRunnable);
        DropTarget target = findDropTarget(this, (int) x, (int) y, mDropCoordinates);
        mDropSuccess = DropTarget.ON_DROP_RESULT.FAIL;
        if (target != null) {
            target.onDragExit(mDragSource, mDropCoordinates[0], mDropCoordinates[1], mDragInfo);
            mDropSuccess = target.onDrop(mDragSource, mDropCoordinates[0], mDropCoordinates[1], mDragInfo);
        }
        if (DropTarget.ON_DROP_RESULT.SUSPEND != mDropSuccess) {
            resumeFromDrop();
        }
    }

    /**
     * SUCCESS and RESTORE end at once. FAIL animates back first, and onDropCompleted arrives only
     * when stopPositioning runs. Listeners get onDragEnd right away, even while the return
     * animation still runs. If mDropSuccess is still SUSPEND, no case matches and only listeners
     * are notified, so updateDropResult must set the final result before this is called.
     */
    public void resumeFromDrop() {
        switch (mDropSuccess) {
            case SUCCESS:
                stopPositioning();
                break;
            case RESTORE:
                stopPositioning();
                break;
            case FAIL:
                startPositioning();
                break;
        }

        for (DragListener l : mListeners) {
            l.onDragEnd();
        }
    }

    public void updateDropResult(DropTarget.ON_DROP_RESULT result) {
        mDropSuccess = result;
    }

    /**
     * The Scroller runs from SCROLL_MAX down to 0, so progress goes from 1 to 0. abortAnimation
     * drops whatever is left of the grow-in before the reverse run starts.
     */
    private void startPositioning() {
        mPositionHandler.removeCallbacks(mPositionRunnable);
        boolean success = mPositionHandler.post(mPositionRunnable);
        if (success) {
            mIsPositioning = true;
            mScroller.abortAnimation();
            mScroller.startScroll(SCROLL_MAX, 0, -SCROLL_MAX, 0, POSITIONING_DURATION);
        } else {
            stopPositioning();
        }
    }

    /**
     * Delivers onDropCompleted whether the drop ended directly, at the end of the animation, on an
     * error or from onPause. The full invalidate erases the last snapshot frame, since
     * dispatchDraw no longer paints it.
     */
    private void stopPositioning() {
        mIsPositioning = false;
        mPositionHandler.removeCallbacks(mPositionRunnable);
        mScroller.abortAnimation();

        if (mDragSource != null) {
            mDragSource.onDropCompleted(mDragView, mDropSuccess);
        }

        invalidate();
    }

    @Override
    public boolean isDragging() {
        return mIsDragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isDragging()) {
            onDraggingMotionEvent(ev);
        }
        mLastX = ev.getX();
        mLastY = ev.getY();

        if (isDragging()) {
            requestParentDisallowInterceptTouchEvent(true);
        }
        return isDragging() || (super.onInterceptTouchEvent(ev));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isDragging()) {
            onDraggingMotionEvent(ev);
        }
        mLastX = ev.getX();
        mLastY = ev.getY();
        return isDragging() || super.onTouchEvent(ev);
    }

    /**
     * UP and CANCEL both end in a drop. A move of more than 10 px in either axis restarts the stay
     * timer, while smaller jitter leaves it running, so onStay needs the finger to be nearly
     * still.
     */
    private void onDraggingMotionEvent(MotionEvent ev) {
        final int action = ev.getAction();
        final float x = ev.getX();
        final float y = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                drop(x, y);
                invalidate();
                break;

            case MotionEvent.ACTION_DOWN:
                mStayHandler.removeCallbacks(mStayRunnable);
                mStayHandler.postDelayed(mStayRunnable, STAY_DURATION);
                break;

            case MotionEvent.ACTION_MOVE:
                if (Math.abs(mLastX - x) > 10 || Math.abs(mLastY - y) > 10) {
                    mStayHandler.removeCallbacks(mStayRunnable);
                    mStayHandler.postDelayed(mStayRunnable, STAY_DURATION);
                }
                if (isDragging()) {
                    mOldDragBitmapRect.set(mDragBitmapRect);
                    // offsetTo keeps the size and moves only the top-left corner to the finger
                    // plus the offset.
                    mDragBitmapRect.offsetTo((int) x + mOffsetFromPoint.x, (int) y + mOffsetFromPoint.y);
                    mDrawRect.set(mDragBitmapRect);
                    // The union of the old and new positions lets one invalidate erase the
                    // previous frame and paint the new one.
                    mOldDragBitmapRect.union(mDragBitmapRect);
                    invalidate(mOldDragBitmapRect);

                    detectDragExit((int) (x), (int) (y));
                }
                break;
        }
    }

    // Runs while the finger rests; the first action that applies wins.
    private void onStay() {
        Log.d(TAG, "onStay");
        if (performAutoScroll()) {
            return;
        }

        if (performEnlargeFolder()) {
            return;
        }

        if (performOutOfFolder(mDragInfo)) {
            return;
        }

        if (performRearrangeGap()) {
            return;
        }
    }

    /**
     * Applies only while a folder is open and mLastY is above the folder content container's top.
     * If ShelfManager moves the item out, the folder closes and the drag continues in the main
     * grid. The view at index 0 becomes the drag view and is hidden, while the snapshot bitmap
     * stays as it was. mDragSource switches to the main grid even when that grid is empty.
     */
    private boolean performOutOfFolder(Object dragInfo) {
        boolean ret = false;
        if (mFolder.isFolderOpen() && dragInfo instanceof DragInfo) {
            DragInfo info = (DragInfo) dragInfo;
            if (info.info instanceof ShelfManager.ShelfItemInfo) {
                ShelfManager.ShelfItemInfo sii = (ShelfManager.ShelfItemInfo) info.info;
                mTempRect.setEmpty();
                int top = mFolderContentContainer.getTop();
                if (top > (int) mLastY) {
                    if (ShelfManager.getInstance().dragOutOfFolder(sii.contentInfo.contentID, sii.itemType)) {
                        closeFolder();
                        if (mCellLayout.getCellCount() > 0) {
                            mDragView = mCellLayout.updateDragView(0);
                            if (mDragView != null) {
                                mDragView.setVisibility(View.INVISIBLE);
                            }
                            mDragInfo = new DragInfo();
                            mDragInfo.index = 0;
                            mDragInfo.info = mDragView != null ? mDragView.getTag() : null;
                        }
                        mDragSource = mCellLayout;
                        ret = true;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Uses the open folder's scroll view, or the main one when no folder is open. Within
     * mAutoScrollSlop of the bottom edge, and with content left below, it scrolls down by one
     * main-grid cell height; near the top edge it scrolls up. Example: height 800 and slop 60
     * means y 750 > 740, so it scrolls down. Exceptions are printed and the method returns false.
     */
    private boolean performAutoScroll() {
        boolean ret = false;
        boolean isFolderOpen = mFolder.isFolderOpen();
        CustomScrollView csv;
        if (isFolderOpen) {
            csv = mFolderScrollView;
        } else {
            csv = mScrollView;
        }
        try {
            int scrollY = csv.getScrollY();
            View contentView = csv.getChildAt(0);
            int contentHeight = contentView.getHeight();
            int scrollHeight = csv.getHeight();
            // Example: scrollY 200 plus height 800 is less than content height 1200, so more
            // content lies below.
            boolean canScrollDown = (scrollY + scrollHeight < contentHeight);
            boolean canScrollUp = scrollY > 0;
            offsetParentCoordToChildCoord(this, (isFolderOpen ? mFolderContentContainer : csv), 0, (int) mLastY, mDropCoordinates);
            float lastY = mDropCoordinates[1];
            if (lastY > (csv.getHeight() - mAutoScrollSlop) && canScrollDown) {
                int scrollRange = mCellLayout.getCellHeight();
                csv.smoothScrollBy(0, scrollRange);
                ret = true;
            } else if (lastY < mAutoScrollSlop && canScrollUp) {
                int scrollRange = mCellLayout.getCellHeight();
                csv.smoothScrollBy(0, -scrollRange);
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Maps the finger into the active grid and asks it to move the gap for the item at
     * mDragInfo.index. A negative result means nothing moved. Otherwise the index is updated, so
     * the next tick starts from the new slot.
     */
    private boolean performRearrangeGap() {
        boolean ret = false;
        if (mDragInfo != null) {
            CellLayout cl;
            if (mFolder.isFolderOpen()) {
                cl = mFolderCellLayout;
            } else {
                cl = mCellLayout;
            }
            try {
                offsetParentCoordToChildCoord(this, cl, (int) mLastX, (int) mLastY, mDropCoordinates);
                int index = cl.rearrangeGap(mDragInfo.index, mDragSource, mDropCoordinates[0], mDropCoordinates[1], null);
                if (index > -1) {
                    mDragInfo.index = index;
                    ret = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * True while an accepting target is under the finger; the first tick over it also sends
     * onDragEnter.
     */
    private boolean performEnlargeFolder() {
        return detectDragEnter((int) mLastX, (int) mLastY);
    }

    /**
     * Children draw first so the snapshot lies on top. Grow-in frames are computed here only while
     * not positioning, because doPositioning owns those frames. Example at progress 0.5: alpha =
     * 128 + 127 × 0.5, which truncates to 191, and scale ≈ 0.917. A plain rectangle is drawn when
     * there is no bitmap.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (!isPositioning()) {
            if (mScroller.computeScrollOffset()) {
                float ratio = (mScroller.getCurrX() * 1f) / SCROLL_MAX;

                int alpha = (int) (MIN_ALPHA + (MAX_ALPHA - MIN_ALPHA) * (1 - ratio));
                mRectPaint.setAlpha(alpha);

                ratio = SCALE_RATIO_REVERSE + (1f - SCALE_RATIO_REVERSE) * ratio;
                mScaleRect.set(mDragBitmapRect);
                ShelfUtils.scaleRect(mScaleRect, ratio);

                // After this, mDrawRect and mScaleRect refer to the same object, so later writes
                // to either rectangle change what is drawn.
                mDrawRect = mScaleRect;

                invalidate(mDragBitmapRect);
            }
        }

        if (isDragging() || isPositioning()) {
            if (mDragBitmap != null) {
                canvas.drawBitmap(mDragBitmap, null, mDrawRect, mRectPaint);
            } else {
                canvas.drawRect(mDrawRect, mRectPaint);
            }
        }
    }

    /**
     * Walks children from the topmost down, skips invisible ones, and maps the point into each
     * child's coordinates, scroll offset included. It searches inside groups first, so the deepest
     * accepting target wins. While a folder is open, the main grid is not searched into. The first
     * DropTarget under the point that refuses ends the search with null.
     */
    private DropTarget findDropTarget(ViewGroup container, int x, int y, int[] dropCoordinates) {
        final Rect r = mTempRect;

        final int count = container.getChildCount();
        int scrolledX = x + container.getScrollX();
        int scrolledY = y + container.getScrollY();

        View ignoreView = null;
        if (mFolder.isFolderOpen()) {
            ignoreView = mCellLayout;
        }
        for (int i = count - 1; i >= 0; i--) {
            final View child = container.getChildAt(i);
            if (child.getVisibility() != View.VISIBLE) {
                continue;
            }

            child.getHitRect(r);
            if (r.contains(scrolledX, scrolledY)) {
                DropTarget target = null;
                x = scrolledX - child.getLeft();
                y = scrolledY - child.getTop();
                if (child instanceof ViewGroup && child != ignoreView) {
                    target = findDropTarget((ViewGroup) child, x, y, dropCoordinates);
                }

                if (target != null) {
                    return target;
                } else if (child instanceof DropTarget) {
                    if (((DropTarget) child).acceptDrop(mDragSource, x, y, mDragInfo)) {
                        dropCoordinates[0] = x;
                        dropCoordinates[1] = y;
                        target = (DropTarget) child;
                        return target;
                    } else {
                        return null;
                    }
                } else {
                    continue;
                }
            }
        }

        return null;
    }

    /**
     * Checks every child under the point, with no visibility check and no early return, and
     * recurses into groups. When the target is a group, the stored point is in its own
     * coordinates. If the target is never hit, the array keeps its previous contents.
     */
    private void offsetParentCoordToChildCoord(ViewGroup container, View target, int x, int y, int[] coordinates) {
        final Rect r = mTempRect;
        final int count = container.getChildCount();
        int scrolledX = x + container.getScrollX();
        int scrolledY = y + container.getScrollY();
        for (int i = count - 1; i >= 0; i--) {
            final View child = container.getChildAt(i);
            child.getHitRect(r);
            if (r.contains(scrolledX, scrolledY)) {
                if (child instanceof ViewGroup) {
                    x = scrolledX - child.getLeft();
                    y = scrolledY - child.getTop();
                    offsetParentCoordToChildCoord((ViewGroup) child, target, x, y, coordinates);
                }

                if (child == target) {
                    coordinates[0] = x;
                    coordinates[1] = y;
                }
            }
        }
    }

    /**
     * Progress runs from 1 to 0. The rectangle shrinks back to the original size, and its corner
     * moves from the release point toward the view's current position. Example: view left 100,
     * snapshot left 400, progress 0.25 gives 100 + round(300 × 0.25) = 175. The animation ends
     * when the Scroller finishes or an exception occurs.
     */
    private void doPositioning() {
        if (isPositioning()) {
            if (mScroller.computeScrollOffset()) {
                try {
                    float ratio = (mScroller.getCurrX() * 1f) / SCROLL_MAX;
                    int alpha = (int) (MIN_ALPHA + (MAX_ALPHA - MIN_ALPHA) * (1 - ratio));
                    mRectPaint.setAlpha(alpha);

                    float scaleRatio = SCALE_RATIO_REVERSE + (1f - SCALE_RATIO_REVERSE) * ratio;
                    mOldDragBitmapRect.set(mScaleRect);
                    mScaleRect.set(mDragBitmapRect);
                    ShelfUtils.scaleRect(mScaleRect, scaleRatio);

                    if (mDragView != null) {
                        mTempRect.setEmpty();
                        offsetDescendantRectToMyCoords(mDragView, mTempRect);
                        int newLeft = mTempRect.left + Math.round((mDragBitmapRect.left - mTempRect.left) * ratio);
                        int newTop = mTempRect.top + Math.round((mDragBitmapRect.top - mTempRect.top) * ratio);
                        mScaleRect.offsetTo(newLeft, newTop);
                    }

                    mDrawRect = mScaleRect;

                    mOldDragBitmapRect.union(mScaleRect);
                    invalidate(mOldDragBitmapRect);
                } catch (Exception e) {
                    e.printStackTrace();
                    stopPositioning();
                }
            } else {
                stopPositioning();
            }
        }
    }

    /**
     * Ends any return animation at once, so onDropCompleted is delivered now rather than when the
     * animation finishes.
     */
    public void onPause() {
        if (isPositioning()) {
            stopPositioning();
        }
    }

    private void requestParentDisallowInterceptTouchEvent(boolean disallowIntercept) {
        final ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    public void openFolder(ShelfManager.ShelfItemInfo info) {
        mFolder.openFolder(info);
    }

    public void closeFolder() {
        mFolder.closeFolder();
    }

    /**
     * mFolder is assigned only in init, so this returns false until inflation has finished.
     */
    public boolean isFolderOpen() {
        if (mFolder == null) return false;
        return mFolder.isFolderOpen();
    }
}
