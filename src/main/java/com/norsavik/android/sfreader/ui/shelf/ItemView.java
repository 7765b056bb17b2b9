/*
 * Draws one bookshelf cell, either a single book or a folder, from the ShelfItemInfo set as its
 * tag, and lets it act as a drop target for dragging a loose book onto it. Each setTag call goes
 * through updateUIAccordingToTag and updateItemView, which rebuild the name, progress, label, icon
 * and check badge and record the cover and thumbnail URLs. The images themselves load only in
 * applyRes, and releaseRes clears them; the two flags shared by these methods make sure a release
 * or a new tag leads to a reload. Touch handling drives the pressed look of the mask, and the drag
 * callbacks scale the cell and its cover while a dragged book hovers over it.
 */
package com.norsavik.android.sfreader.ui.shelf;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.main.ZQUtils;
import com.norsavik.android.sfreader.utils.SESharedPerferencesUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.util.Util;
import com.pelrotra.sfreader.shelf.ShelfManager;
import com.pelrotra.sfreader.shelf.ShelfManager.CHECK_STATUS;
import com.pelrotra.sfreader.shelf.ShelfManager.ShelfItemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 书架中每一项，可能为书/文件夹
 *
 */
public class ItemView extends LinearLayout implements DropTarget {
    private static final String TAG = ItemView.class.getSimpleName();

    /**
     * Reused by acceptDrop for each hit test.
     */
    private Rect mMyRect = new Rect();

    //拖放动画
    private static final float ENLARGE_SCALE = 1.05f;//放大系数
    private static final float ENLARGE_SCALE_INSIDE = 0.8f;//放大系数以内部图片为对象
    private static final int ENLARGE_DURATION = 300;//放大动画时间
    /**
     * Margin in pixels trimmed from every side of the cell before testing whether a drop point
     * lies inside it.
     */
    private int mAcceptDropIndent;//接受拖放的位移

    private int mTouchSlop;//触控误差

    /**
     * Starts as BOOK, so a first setMode(BOOK) changes no visibility and the layout's own initial
     * visibilities stay in place.
     */
    private MODE mMode = MODE.BOOK;//视图模式，文件夹或书
    /**图片和name的容器*/
    private ViewGroup mCoverLayout;
    /**书内的封面*/
    private ImageView mCoverImage;
    /**为文件夹内封面定制*/
    private ThumbView mThumbView;
    /**文件夹图标，文件夹模式或拖放进入时显示*/
    private ImageView mFolder;
    /** 显示是否被选中/选中的个数 */
    private TextView mChecker;
    /** 放置在cover上面的透明蒙板 */
    private View mMask;

    //操作提示相关
    private CheckForTap mPendingCheckForTap;
    /**
     * True from ACTION_DOWN until UnsetPressedState runs; while it is true the mask is shown
     * pressed.
     */
    private boolean mPressed;
    private UnsetPressedState mUnsetPressedState;


    /**
     * Filled by updateUIAccordingToTag and read by applyRes, so the URLs are ready before any
     * image is loaded.
     */
    private String mCoverUrl;
    private List<String> mThumbUrls = new ArrayList<String>();

    /**portrait layout加载的控件**/
    private TextView tvName;//书的name
    private TextView tvIHaveAlreadRead;//哪章
    private TextView tvRecent;//是否为最近阅读/最近播放/
    private ImageView Book_type;//是否为听书
    private ImageView downloadType;//表示是否下载或者更新

    private SESharedPerferencesUtil mPrefs;

    public ItemView(Context context) {
        super(context);
    }

    public ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Progress values are read from preferences scoped to ActionConstant.user_id; init runs
        // here because the child views only exist once inflation has finished.
        mPrefs = SESharedPerferencesUtil.getInstance(getContext(), ActionConstant.user_id);
        init();
    }

    private void init() {
        mAcceptDropIndent = getContext().getResources().getDimensionPixelSize(R.dimen.accept_drop_indent);
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        mCoverLayout = (ViewGroup) findViewById(R.id.cover_layout);
        mFolder = (ImageView) findViewById(R.id.folder);
        mThumbView = (ThumbView) findViewById(R.id.thumbs);
        mUnsetPressedState = new ItemView.UnsetPressedState();

        mMask = findViewById(R.id.mask);
        mCoverImage = (ImageView) findViewById(R.id.cover);
        mChecker = (TextView) findViewById(R.id.checker);

        tvName = (TextView) findViewById(R.id.zqShelfItemBookName);
        tvIHaveAlreadRead = (TextView) findViewById(R.id.zqShelfItemIHaveAlreadyRead);
        tvRecent = (TextView) findViewById(R.id.read_shelf_item_recent_books);
        Book_type = (ImageView) findViewById(R.id.zqShelfItemBookType);
        downloadType = (ImageView) findViewById(R.id.zqShelfItemDownloadType);
    }

    @Override
    public DropTarget.ON_DROP_RESULT onDrop(DragSource source, int x, int y, Object dragInfo) {
        DropTarget.ON_DROP_RESULT result;
        // Only a DragController.DragInfo that carries a ShelfItemInfo can succeed; anything else
        // returns FAIL and leaves the shelf as it is.
        if (dragInfo instanceof DragController.DragInfo && ((DragController.DragInfo) dragInfo).info instanceof ShelfItemInfo) {
            ShelfItemInfo dragIt = (ShelfItemInfo) ((DragController.DragInfo) dragInfo).info;
            ShelfItemInfo receive = (ShelfItemInfo) getTag();
            int receivePos = receive.itemPositionInContainer;
            if (receive.itemType != 2) {
                if (dragIt.itemPositionInContainer < receivePos) {
                    receivePos--;
                }
            }

            // ShelfManager moves the dragged item into the receiving item; this view only reports
            // SUCCESS.
            ShelfManager.getInstance().moveToFolder(dragIt, receive, true);
            result = DropTarget.ON_DROP_RESULT.SUCCESS;
        } else {
            result = DropTarget.ON_DROP_RESULT.FAIL;
        }

        return result;
    }

    @Override
    public void onDragEnter(DragSource source, int x, int y, Object dragInfo) {
        // The whole cell grows to 1.05 and, because of fill-after, stays that size until
        // onDragExit starts the restore animation.
        startAnimation(makeEnlargeAnimation());

        if (mMode == MODE.BOOK) {
            mFolder.setVisibility(View.VISIBLE);
            // In book mode the folder icon is shown and the cover shrinks to 0.8 inside it, so the
            // book looks as if it is going into a folder.
            Animation a = makeEnlargeAnimationCover();
            mCoverLayout.startAnimation(a);
        }
    }

    @Override
    public void onDragExit(DragSource source, int x, int y, Object dragInfo) {
        // The restore animations have no fill-after, so once they end the cell and cover are back
        // at their normal scale.
        startAnimation(makeRestoreAnimation());
        if (mMode == MODE.BOOK) {
            mFolder.setVisibility(View.INVISIBLE);
            Animation a = makeRestoreAnimationCover();
            mCoverLayout.startAnimation(a);
        }
    }

    @Override
    public boolean acceptDrop(DragSource source, int x, int y, Object dragInfo) {
        // An item never accepts a drop of itself.
        if (source == this) {
            return false;
        }
        if (getTag() instanceof ShelfItemInfo) {
            ShelfItemInfo receiver = (ShelfItemInfo) getTag();
            // Only a receiver with itemType 0 or 2 can take a drop; itemType 2 is the one shown in
            // folder mode.
            if (receiver.itemType != 0 && receiver.itemType != 2) {
                return false;
            }
        } else {
            return false;
        }

        if (dragInfo instanceof DragController.DragInfo) {
            DragController.DragInfo dragInfo1 = (DragController.DragInfo) dragInfo;
            if (dragInfo1.info instanceof ShelfItemInfo) {
                ShelfItemInfo dragItem = (ShelfItemInfo) dragInfo1.info;
                // The dragged item must have itemType 0 and an empty itemInWhichFolder, so only an
                // item that is not already in a folder can be dropped here.
                if (dragItem.itemType != 0 || !TextUtils.isEmpty(dragItem.itemInWhichFolder)) {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }

        // Worked case: a 200x300 cell with an indent of 20 gives the rect (20,20,180,280), so x=19
        // or x=180 is refused and x=20 is accepted.
        mMyRect.set(0, 0, getWidth(), getHeight());
        mMyRect.inset(mAcceptDropIndent, mAcceptDropIndent);

        return mMyRect.contains(x, y);
    }

    private Animation makeEnlargeAnimation() {
        ScaleAnimation sa = new ScaleAnimation(1, ENLARGE_SCALE, 1, ENLARGE_SCALE,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        sa.setDuration(ENLARGE_DURATION);
        // Fill-after keeps the 1.05 scale after the 300 ms animation, so the cell stays enlarged
        // while the drag hovers.
        sa.setFillAfter(true);
        sa.setFillEnabled(true);
        return sa;
    }

    private Animation makeRestoreAnimation() {
        ScaleAnimation sa = new ScaleAnimation(ENLARGE_SCALE, 1, ENLARGE_SCALE, 1,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        sa.setDuration(ENLARGE_DURATION);
        return sa;
    }

    private Animation makeEnlargeAnimationCover() {
        // Despite the name, this scales the cover down from 1 to 0.8 around its centre.
        ScaleAnimation sa = new ScaleAnimation(1, ENLARGE_SCALE_INSIDE, 1, ENLARGE_SCALE_INSIDE,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        sa.setDuration(ENLARGE_DURATION);
        sa.setFillAfter(true);
        sa.setFillEnabled(true);
        return sa;
    }

    private Animation makeRestoreAnimationCover() {
        ScaleAnimation sa = new ScaleAnimation(ENLARGE_SCALE_INSIDE, 1, ENLARGE_SCALE_INSIDE, 1,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        sa.setDuration(ENLARGE_DURATION);
        return sa;
    }

    public void setMode(MODE mode) {
        if (mMode != mode) {
            // Clearing animations removes any scale left behind by a drag, so the view switched to
            // is not shown enlarged or shrunk.
            clearAnimation();
            mCoverLayout.clearAnimation();
            if (mode == MODE.FOLDER) {
                mCoverLayout.setVisibility(INVISIBLE);
                mFolder.setVisibility(VISIBLE);
            } else {
                mCoverLayout.setVisibility(VISIBLE);
                mFolder.setVisibility(INVISIBLE);
            }

        }

        mMode = mode;
    }


    /**
     * super.setTag runs first so that getTag inside updateUIAccordingToTag already returns the new
     * item.
     */
    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
        updateUIAccordingToTag();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();

        switch (action) {
            // The pressed look stays on for the platform's pressed-state duration after the finger
            // lifts, so a quick tap is still visible.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPressed) {
                    postDelayed(mUnsetPressedState, ViewConfiguration.getPressedStateDuration());
                }
                break;
            // The pressed state is set right away on touch down; the CheckForTap instance is
            // created once and reused.
            case MotionEvent.ACTION_DOWN:
                if (mPendingCheckForTap == null) {
                    mPendingCheckForTap = new CheckForTap();
                }
                mPendingCheckForTap.run();
                break;
            case MotionEvent.ACTION_MOVE:
                int x = (int) event.getX();
                int y = (int) event.getY();
                int slop = mTouchSlop;
                // Leaving the bounds by more than the touch slop clears the pressed look at once;
                // with a width of 200 and a slop of 16, x=-17 or x=216 clears it and x=-16 does
                // not.
                if (x < 0 - slop || x >= getWidth() + slop || y < 0 - slop || y >= getHeight() + slop) {
                    mUnsetPressedState.run();
                }
                break;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Removes a pending UnsetPressedState, so it cannot run after the view has left the window.
     */
    private void removeUnsetPressCallback() {
        if (mPressed) {
            mPressed = false;
            mMask.setPressed(false);
            if (mUnsetPressedState != null) {
                removeCallbacks(mUnsetPressedState);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeUnsetPressCallback();
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        removeUnsetPressCallback();
    }

    /**
     * The pressed mask is cleared before the long click is handled, so it does not stay
     * highlighted while the long click runs.
     */
    @Override
    public boolean performLongClick() {
        mPressed = false;
        mMask.setPressed(false);
        invalidate();
        return super.performLongClick();
    }

    /**
     * Does nothing unless the tag is a ShelfItemInfo.
     */
    public void updateUIAccordingToTag() {
        Object tag = getTag();
        if (tag instanceof ShelfItemInfo) {
            ShelfItemInfo info = (ShelfItemInfo) tag;
            mThumbUrls.clear();
            // One thumbnail URL is collected for each item in folderContentList; a book has no
            // folder contents, so its list stays empty.
            for (ShelfItemInfo sii : info.folderContentList) {
                mThumbUrls.add(sii.contentInfo.logoUrl);
            }
            mCoverUrl = info.contentInfo.logoUrl;
            updateItemView(info);

            // Marks the images as stale, so the next applyRes reloads them for this tag.
            mResourceUpdated = true;

            // The badge text is cleared first; when the item is CHECKED or UNCHECKED, no new text
            // is set, so the badge shows only its enabled and selected state.
            CharSequence previousText = mChecker.getText();
            if (!TextUtils.isEmpty(previousText)) {
                mChecker.setText("");
            }

            // Status NONE shows how many items in the folder are checked, as a disabled and
            // unselected badge, and hides the badge when that count is 0.
            if (info.itemCheckStatus == CHECK_STATUS.NONE) {
                int num = info.getCheckedNumInFolder();
                if (num > 0) {
                    if (mChecker.getVisibility() != View.VISIBLE) {
                        mChecker.setVisibility(View.VISIBLE);
                    }
                    mChecker.setEnabled(false);
                    mChecker.setSelected(false);
                    // Counts above 99 are capped at "99+" and drawn smaller: 150 shows "99+" at
                    // 13dip, and 42 shows "42" at 15dip.
                    if (num > 99) {
                        mChecker.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                        mChecker.setText("99+");
                    } else {
                        mChecker.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                        mChecker.setText(String.valueOf(num));
                    }
                } else {
                    if (mChecker.getVisibility() != View.INVISIBLE) {
                        mChecker.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                // Any status other than NONE, CHECKED or UNCHECKED leaves the enabled and selected
                // state unchanged but still makes the badge visible.
                switch (info.itemCheckStatus) {
                    case CHECKED:
                        mChecker.setEnabled(true);
                        mChecker.setSelected(true);
                        break;
                    case UNCHECKED:
                        mChecker.setEnabled(true);
                        mChecker.setSelected(false);
                        break;
                    default:
                        break;
                }
                if (mChecker.getVisibility() != View.VISIBLE) {
                    mChecker.setVisibility(View.VISIBLE);
                }
            }


            invalidate();
        }
    }

    /**
     * 根据数据显示UI
     */
    private void updateItemView(ShelfItemInfo info) {
        // Visibilities are reset at the start of every call, so values left from a previous tag do
        // not carry over.
        tvName.setVisibility(View.VISIBLE);
        tvIHaveAlreadRead.setVisibility(View.VISIBLE);
        Book_type.setVisibility(View.GONE);
        downloadType.setVisibility(View.VISIBLE);

        // itemType 2 is shown as a folder, with its name and a formatted count of
        // folderContentList.
        if (info.itemType == 2) {
            setMode(MODE.FOLDER);

            tvName.setText(info.contentInfo.contentName);
            String s = getResources().getString(R.string.book_count_in_folder);
            s = String.format(s, String.valueOf(info.folderContentList.size()));
            tvIHaveAlreadRead.setText(s);
            tvRecent.setVisibility(View.GONE);

        } else {

            // Every itemType other than 2 is shown as a book.
            setMode(MODE.BOOK);
            //如果听书
            if (2 == info.contentInfo.bookType) {
                tvRecent.setText("最近收听");
                tvRecent.setPadding(0, 0, 50, 0);
                tvRecent.setBackgroundResource(R.drawable.recent_books_music);
            } else {
                tvRecent.setText("最近阅读");
                tvRecent.setPadding(0, 0, 0, 0);
                tvRecent.setBackgroundResource(R.drawable.recent_books_read);
            }

            //显示Book是不是在文件夹里
            if (info.isInFolder()) {
                // Inside a folder the recent label is hidden, and the Book_type icon shows only
                // for bookType 2.
                tvRecent.setVisibility(View.GONE);
                if (info.contentInfo.bookType == 2) {
                    Book_type.setVisibility(View.VISIBLE);
                } else {
                    Book_type.setVisibility(View.GONE);
                }
            } else {
                /** 最近阅读书籍显示 */
                if (info.itemPositionInContainer < MAX_SHOW_RECENT_LABEL_BOOKS) {
                    // On the shelf itself, only positions below MAX_SHOW_RECENT_LABEL_BOOKS, here
                    // 0 and 1, get the recent label; later positions show the Book_type icon for
                    // bookType 2 instead.
                    tvRecent.setVisibility(View.VISIBLE);
                } else {
                    tvRecent.setVisibility(View.GONE);
                    if (info.contentInfo.bookType == 2) {
                        Book_type.setVisibility(View.VISIBLE);
                    } else {
                        Book_type.setVisibility(View.GONE);
                    }
                }
            }


            tvName.setText(info.contentInfo.contentName);

            //如果听书
            if (2 == info.contentInfo.bookType) {
                // The stored audio index starts at zero and -1 means none is saved, so a stored 4
                // is shown as chapter 5.
                long chaid = mPrefs.getAudioId(Integer.valueOf(info.contentInfo.contentID));
                if (chaid == -1) {
                    tvIHaveAlreadRead.setText("未听");
                } else {
                    long currpage = chaid + 1;
                    tvIHaveAlreadRead.setText("已收听" + currpage + "章");
                }
            } else if (4 == info.contentInfo.bookStatus) {
                // The progress key is the name before its last "." ("notes.txt" gives "notes"). A
                // name without "." is used whole.
                String articleID = info.contentInfo.contentName.lastIndexOf(".") < 0 ? info.contentInfo.contentName : (String) info.contentInfo.contentName.subSequence(0, info.contentInfo.contentName.lastIndexOf("."));
                // As in the other branches, a negative index means not read yet and anything else
                // is shown plus one; a stored 0 is shown as page 1.
                int currpage = mPrefs.getCurrentChapterIndex(articleID);
                if (currpage < 0) {
                    tvIHaveAlreadRead.setText("未读");
                } else {
                    currpage++;
                    tvIHaveAlreadRead.setText("已阅读" + currpage + "页");
                }
            } else {
                // Progress is looked up by contentID as a string; bookType 3 counts in pages and
                // every other type counts in chapters.
                int currpage = mPrefs.getCurrentChapterIndex(info.contentInfo.contentID + "");
                if (currpage < 0) {
                    tvIHaveAlreadRead.setText("未读");
                } else {
                    currpage++;
                    if (3 == info.contentInfo.bookType) {
                        tvIHaveAlreadRead.setText("已阅读" + currpage + "页");
                    } else {
                        tvIHaveAlreadRead.setText("已阅读" + currpage + "章");
                    }
                }
            }

            //判断是否下载/已更新圖標
            if (3 == info.contentInfo.bookStatus || 4 == info.contentInfo.bookStatus) {
                // The download icon is hidden for bookStatus 3 or 4, and for bookStatus 2 when a
                // download size is stored; otherwise it is hidden only for bookType 2.
                downloadType.setVisibility(View.GONE);
            } else if (2 == info.contentInfo.bookStatus && !Util.isEmpty(mPrefs.getDownLoadSize(info.contentInfo.contentID))) {
                downloadType.setVisibility(View.GONE);
            } else {
                if (2 == info.contentInfo.bookType) {
                    downloadType.setVisibility(View.GONE);
                } else {
                    downloadType.setVisibility(View.VISIBLE);
                }
            }

        }
    }


    //图片资源回收标识
    private boolean mResourceUpdated = true;
    /**
     * mReleasedResource keeps releaseRes from running twice in a row; mResourceUpdated, set by
     * releaseRes and by each tag update, is what lets applyRes reload.
     */
    private boolean mReleasedResource;

    /**
     * Covers are cached on disk but not in memory. Each load starts from an empty view after a 180
     * ms delay, shows the default cover while loading and a transparent image if loading fails.
     */
    private static DisplayImageOptions sDefaultOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(false)
            .cacheOnDisk(true)
            .resetViewBeforeLoading(true)
            .delayBeforeLoading(180)
            .showImageOnLoading(R.drawable.zq_book_cover_default)
            .showImageOnFail(R.drawable.transparent_background)
            .build();

    /**
     * 释放资源
     */
    public void releaseRes() {
        // Clears the cover and thumbnails once, and marks them stale so the next applyRes fills
        // them again.
        if (!mReleasedResource) {
            mReleasedResource = true;
            mResourceUpdated = true;

            mCoverImage.setImageDrawable(null);
            mThumbView.setLogoUrls(null);
        }
    }

    public void applyRes() {
        // When nothing has changed since the last load, this returns at once, so calling it
        // repeatedly is cheap.
        if (mResourceUpdated) {
            mReleasedResource = false;
            mResourceUpdated = false;
            Object tag = getTag();
            if (tag instanceof ShelfItemInfo) {
                ShelfItemInfo info = (ShelfItemInfo) tag;
                mThumbView.setLogoUrls(mThumbUrls);
            }
            // An empty cover URL uses the default cover bitmap instead of a network load.
            if (!TextUtils.isEmpty(mCoverUrl)) {
                ImageLoader.getInstance().displayImage(mCoverUrl, mCoverImage, sDefaultOptions);
            } else {
                mCoverImage.setImageBitmap(ZQUtils.getDefaultBookCover());
            }
        }
    }

    /**
     * Entering drag mode hides the name, progress and download icon; leaving it rebuilds them from
     * the tag, which brings back the correct visibilities.
     */
    public void setInDragMode(boolean set, boolean anim) {
        if (set) {
            tvName.setVisibility(View.INVISIBLE);
            tvIHaveAlreadRead.setVisibility(View.INVISIBLE);
            downloadType.setVisibility(View.INVISIBLE);
        } else {
            updateUIAccordingToTag();
            if (anim) {
                // One 200 ms fade-in is shared by all the views; the download icon is faded in
                // only when the rebuild has left it visible.
                AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
                aa.setDuration(200);
                tvName.startAnimation(aa);
                tvIHaveAlreadRead.startAnimation(aa);
                if (downloadType.getVisibility() == View.VISIBLE) {
                    downloadType.startAnimation(aa);
                }
            }
        }
    }

    public void setInDragMode(boolean set) {
        setInDragMode(set, true);
    }

    /**
     * 停止书名、阅读进度和下载图标上的动画
     */
    public void stopAnimation() {
        tvName.clearAnimation();
        tvIHaveAlreadRead.clearAnimation();
        downloadType.clearAnimation();
    }

    public static enum MODE {
        BOOK,
        FOLDER
    }

    /**
     * Run right away on ACTION_DOWN rather than posted, so the pressed look appears with no tap
     * delay.
     */
    private final class CheckForTap implements Runnable {
        @Override
        public void run() {
            mPressed = true;
            mMask.setPressed(true);
            invalidate();
        }
    }

    /**
     * Posted after ACTION_UP or ACTION_CANCEL, run directly when a move leaves the bounds, and
     * removed on detach.
     */
    private final class UnsetPressedState implements Runnable {
        @Override
        public void run() {
            mPressed = false;
            mMask.setPressed(false);
            invalidate();
        }
    }

    /**
     * Number of shelf positions, counted from 0, that get the recent-reading label.
     */
    private static final int MAX_SHOW_RECENT_LABEL_BOOKS = 2;

}
