/*
 * Shows the user's bookshelf as a grid of books and folders, and offers an edit mode in which
 * items are checked and deleted. Items come from ShelfManager and are laid out by two
 * BookCellAdapter instances, one for the main grid and one for an open folder. ShelfManager events
 * arrive on EventBus, cell taps arrive through onAction, header buttons through onClick, and
 * ZQBinder events through handleEvent. Background requests report back through the Handler mH,
 * whose message codes drive the later UI changes. onViewCreated must run initData before initView
 * and then post message 14 to start the network loads. onDestroy undoes the EventBus registration
 * made in onCreate and drops pending handler work.
 */
package com.norsavik.android.sfreader.ui.shelf;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.aigestudio.downloader.bizs.DLManager;

import com.norsavik.android.sfreader.BaseBusinessActivity;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.activity.WebActivity;
import com.norsavik.android.sfreader.main.ZQBinder;
import com.norsavik.android.sfreader.main.ZQUtils;
import com.norsavik.android.sfreader.play.AudioBookDownLoadService;
import com.norsavik.android.sfreader.play.ui.PlayerActivity;
import com.norsavik.android.sfreader.pool.ZQThreadDispatcher;
import com.norsavik.android.sfreader.ui.ViewPagerFragment;
import com.norsavik.android.sfreader.ui.ZQMainActivity;
import com.norsavik.android.sfreader.ui.bookstore.LookAsideDetailActivity;
import com.norsavik.android.sfreader.ui.topic.TopicDetailActivity;
import com.norsavik.android.sfreader.utils.SESharedPerferencesUtil;
import com.norsavik.android.sfreader.videoplayer.VideoPlayActivity;
import com.quavivex.android.sfreader.animation.OpenBookAnimManagement;
import com.quavivex.android.sfreader.ui.BaseReaderActivity;
import com.quavivex.android.sfreader.util.CommonUtil;
import com.brarovan.httpsdk.bean.From_tag_enum;
import com.brarovan.httpsdk.bean.ZQBookInfo;
import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.http.callback.ActionListener;
import com.brarovan.httpsdk.http.callback.ActionListenerStub;
import com.brarovan.httpsdk.http.callback.EmptyActionListener;
import com.brarovan.httpsdk.http.face.norsavik.QryAudioBookDetailByColumnIdAction;
import com.brarovan.httpsdk.http.face.norsavik.QryBookMsgAction;
import com.brarovan.httpsdk.http.face.norsavik.QryRecommendBookListAction;
import com.brarovan.httpsdk.http.face.norsavik.ReadMsgByViewIdAction;
import com.brarovan.httpsdk.util.NetUtil;
import com.brarovan.httpsdk.util.Util;
import com.pelrotra.sfreader.shelf.ShelfManager;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import logic.action.AddViewPointAction;
import logic.action.GetDownloadedBooksAction;
import logic.action.QryUseServiceFinishedAction;
import logic.action.RemoveBookAction;
import logic.bean.ReadBook;
import logic.bean.RecommendBook;
import logic.dao.external.BookMarks_Dao;
import logic.hzdracom.reader.bean.AudioBookDetail;
import logic.hzdracom.reader.bean.BookInfoBean;
import logic.hzdracom.reader.bean.MessageInfo;
import logic.util.AppConfig;
import logic.util.FileUtil;
import logic.util.NetWorkUtil;
import logic.util.Utils;

/**
 * Acts as the ActionHandler for DragLayer, CellLayout and Folder, so every cell tap, folder open
 * and drag reaches onAction here. Header buttons and the delete button share the onClick switch
 * below.
 */
public class ShelfFragment extends ViewPagerFragment
        implements ActionHandler, View.OnClickListener {
    /**
     * Duration in milliseconds used for the function table's slide in and out and for the folder
     * content shift when the folder check button appears or disappears.
     */
    private static final int ENTER_EDIT_MODE_DURATION = 200;
    private static final String TAG = ShelfFragment.class.getSimpleName();

    /**
     * Replaced by the latest non-null list from the recommended-books request; the request starts
     * out as an empty list from initData.
     */
    private List<RecommendBook> RecBook;
    private BookMarks_Dao mBookMarksDb;
    private View mFolderPaddingTop;
    private ImageView cancelPrompt;
    private CellLayout mCellLayout;
    private View mFolderScrollView;
    private TextView promptContent;
    private Dialog mDeleteBookDialog;
    private TextView mFolderChecker;
    /**
     * Holds the most recent downloaded-books action; each initDownloadData call replaces it with a
     * new one.
     */
    private GetDownloadedBooksAction getBookShelfBooksAction;
    private boolean mIsEditMode;
    private RemoveBookAction<BaseBusinessActivity> removeBookAction;
    private View mFunctionTable;
    /**
     * Refilled by updateFunctionTable with the currently checked items; the delete button and its
     * confirm dialog read this list, so it reflects the check state as of the last refill.
     */
    private List<ShelfManager.ShelfItemInfo> mFunctionTargetList;
    private View mFunctionToDelete;
    private TextView tvContinue;

    /**
     * Messages returned by the shelf message request; only the first element is ever shown in the
     * tip bar or opened on tap.
     */
    public List<MessageInfo> shelfAdInfos;
    private TextView tvAdTitle;
    private TextView tvAdShortMsg;
    private View vService;
    private View vTip;
    private View vTipDelete;
    /**
     * Id of the message shown in the tip bar. Closing the tip writes it to preferences, and
     * message 4160 hides any first message whose id matches the stored one.
     */
    private int msgId = 0;
    private String urlPath = "";
    /**
     * These three values are -1 or empty until the first online audio book is opened;
     * AudioInfoActionListener copies them in its field initializers.
     */
    private String mContentId = "";
    private String mChapterId = "";
    private int mFromIndex = -1;
    private DragLayer mDragLayer;
    /**
     * Shelf books with local content, rebuilt on message 4097 and handed to the shelf pop-up
     * window from the header's function button.
     */
    ArrayList<BookInfoBean> downloadList;
    private SESharedPerferencesUtil mPrefs;
    /**
     * Scratch list for message 4097, cleared and refilled from both book lists carried in that
     * message before downloadList is filtered from it.
     */
    ArrayList<BookInfoBean> mShelfBookList;
    /**
     * Set in onViewCreated to the main activity from ZQUtils, not to this fragment's own context;
     * navigation, toasts, requests and preferences all use it.
     */
    Context mContext;
    private BookCellAdapter mShelfCellAdapter;
    private BookCellAdapter mShelfFolderAdapter;
    /**
     * Set when a reader is launched from the shelf; onResume scrolls the grid back to the top once
     * and then clears it.
     */
    private boolean mOpenedReader;
    private CustomScrollView mScrollView;

    View mShelfTopFunction;
    TextView mShelfTopSelect;
    View mShelfTopFinish;
    TextView mShelfHeaderTitle;
    View mShelfHeaderSelectedFrame;
    View mShelfHeaderSelectedImage;
    TextView mShelfHeaderSelectedText;

    /**
     * Creates the fragment with no arguments; all state is built later in onViewCreated.
     */
    public static ShelfFragment newInstance() {
        ShelfFragment fragment = new ShelfFragment();
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Events can arrive before onViewCreated or after onDestroy has cleared the adapters,
        // which is why onEventMainThread checks every adapter and view for null.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Scrolls to the top only when coming back from a reader that was opened from this shelf,
        // then clears the flag so later resumes keep the scroll position.
        if (mOpenedReader && mScrollView != null) {
            mScrollView.scrollToTop();
        }
        mOpenedReader = false;

        // Lets the open-book animation manager play its return step after the reader closes.
        OpenBookAnimManagement.getInstance().OnComeBack();
        // The header title has to match the current mode after returning from another screen.
        if (isEditMode()) {
            setEditTitle();
        } else {
            setDefaultTitle();
        }
        // Each resume reloads the downloaded-books data, so the function pop-up's downloadList
        // stays current.
        initDownloadData();

    }

    /**
     * Finds the currently resumed activity through reflection on the hidden
     * android.app.ActivityThread: it reads the mActivities map and returns the activity of the
     * first record whose paused field is false. Records are visited in the map's iteration order.
     * Returns null when every record is paused, and any reflection failure propagates to the
     * caller as one of the declared exceptions.
     */
    public static BaseBusinessActivity getGlobeActivity() throws ClassNotFoundException, IllegalArgumentException,
            SecurityException, IllegalAccessException, InvocationTargetException, NoSuchMethodException,
            NoSuchFieldException {
        BaseBusinessActivity activity = null;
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
                activity = (BaseBusinessActivity) activityField.get(activityRecord);
                break;
            }
        }
        return activity;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Unregistering stops event delivery. Nulling the main adapter and cell layout makes later
        // event and tap handling skip them, and removeCallbacksAndMessages(null) drops every
        // pending message and posted runnable, including the delayed navigation-bar restore from
        // cancelEditMode.
        EventBus.getDefault().unregister(this);
        mShelfCellAdapter = null;
        mCellLayout = null;
        if (mH != null) {
            mH.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in rootView, which onViewCreated hands to initView.
        rootView = inflater.inflate(R.layout.fragment_shelf, container, false);
        return rootView;
    }

    @Override
    protected void onFragmentVisible(boolean isVisible, boolean isFirst) {

    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // mContext must be set before initData and initView, because the preferences, dao, actions
        // and click handlers they create all use it.
        mContext = ZQUtils.getMainActivity();

        // initData runs first because initView's listeners use mPrefs and the lists it creates.
        // Message 14 is posted last because the replies it triggers write into vTip and vService,
        // which initView looks up.
        initData();
        initView(rootView);
        mH.sendEmptyMessage(14);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resets edit mode when the view goes away, so cancelEditMode restores the default title
        // and shows the bottom navigation bar that applyEditMode hid.
        if (isEditMode()) {
            setEditMode(false);
        }
    }


    @Override
    public void onAction(int type, Object data) {
        switch (type) {
            case 1:
                if (ZQUtils.getMainActivity() != null) {
                    ZQUtils.getMainActivity().onTabSelected(2);
                }
                break;
            case 2:
                AddViewPointAction.start("contentShelfFolderOpen");
                if (data instanceof ShelfManager.ShelfItemInfo) {
                    openFolder((ShelfManager.ShelfItemInfo) data);
                }
                break;
            case 3:
                if (data instanceof ShelfManager.ShelfItemInfo) {
                    ShelfManager.ShelfItemInfo info = (ShelfManager.ShelfItemInfo) data;
                    // The check toggles only for editable items that already carry a check status
                    // other than NONE; any other tap falls through to openBook, which itself
                    // ignores items without a content id.
                    if (info.isEditable() &&
                            info.itemCheckStatus != ShelfManager.CHECK_STATUS.NONE) {
                        ShelfManager.getInstance().toggleItemChecked(info);
                    } else {
                        openBook(info);
                    }
                }
                break;
            case 4:
                if (data instanceof ShelfManager.ShelfItemInfo) {
                    openDownload((ShelfManager.ShelfItemInfo) data);
                }
                break;
            case 9:
                // Only a type-9 action that arrives outside edit mode enters the mode and checks
                // the item carried in its DragInfo; while already editing, type 9 does nothing.
                if (!isEditMode()) {
                    setEditMode(true);
                    if (data instanceof DragController.DragInfo) {
                        DragController.DragInfo di = (DragController.DragInfo) data;
                        if (di.info instanceof ShelfManager.ShelfItemInfo) {
                            ShelfManager.ShelfItemInfo info = (ShelfManager.ShelfItemInfo) di.info;
                            ShelfManager.getInstance().toggleItemChecked(info);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        switch (id) {
            case R.id.zqShelfFunction:
                setShelfTopFunction();
                break;
            case R.id.zqTrimShelfSelect:
                setShelfTopSelect();
                break;
            case R.id.zqTrimShelfFinish:
                setShelfTopFinish();
                break;
            case R.id.func_to_delete:
                onFunctionToDeleteClicked();
                break;
            default:
                break;
        }
    }

    private void setShelfTopFunction() {
        // Passes downloadList as last rebuilt by message 4097, so the pop-up may lag behind a
        // download still in progress.
        ZQShelfPopWindow.show(mShelfTopFunction, mContext, downloadList);

    }

    private void setShelfTopSelect() {

        if (isEditMode()) {
            // Works as a toggle: when every item is checked, all are unchecked, otherwise all are
            // checked. Outside edit mode the button does nothing.
            boolean isAllChecked = ShelfManager.getInstance().isAllItemsChecked();
            ShelfManager.getInstance().setAllItemsChecked(!isAllChecked);

        }
    }

    private void setShelfTopFinish() {
        // Event 25 is the code handleEvent maps to handleEndTrimShelf; setEditMode(false) then
        // resets the check state and hides the function table.
        ZQBinder.dispatchPushEvent(mContext, 25, null, 0L);
        setEditMode(false);
    }

    private void initView(View rootView) {

        // Keeps the soft keyboard hidden while the shelf is shown.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        mShelfTopFunction = rootView.findViewById(R.id.zqShelfFunction);
        mShelfTopSelect = (TextView) rootView.findViewById(R.id.zqTrimShelfSelect);
        mShelfTopFinish = rootView.findViewById(R.id.zqTrimShelfFinish);
        mShelfHeaderTitle = (TextView) rootView.findViewById(R.id.zqShelfHeaderTitle);
        mShelfHeaderSelectedFrame = rootView.findViewById(R.id.zqShelfHeaderSelectedFrame);
        mShelfHeaderSelectedImage = rootView.findViewById(R.id.zqShelfHeaderSelectedImage);
        mShelfHeaderSelectedText = (TextView) rootView.findViewById(R.id.zqShelfHeaderSelectedText);
        vService = rootView.findViewById(R.id.read_shelf_service_llay);
        // The service-expiry banner; MyUseServiceFinishedAction fills promptContent and makes the
        // banner visible.
        promptContent = (TextView) vService.findViewById(R.id.service_overdue_dialog_content);
        tvContinue = (TextView) vService.findViewById(R.id.service_overdue_dialog_continue);
        cancelPrompt = (ImageView) vService.findViewById(R.id.service_overdue_dialog_cancel);

        cancelPrompt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the banner hides it for this view only; nothing is stored, so the next
                // expiry reply can show it again.
                vService.setVisibility(View.GONE);

                ShelfManager.getInstance().clearAllItemsCheckStatus();
            }
        });
        vTip = rootView.findViewById(R.id.read_shelf_list);
        tvAdTitle = (TextView) vTip
                .findViewById(R.id.bookshelf_ad_title);
        tvAdShortMsg = (TextView) vTip
                .findViewById(R.id.bookshelf_ad_shortmsg);

        vTip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no messages loaded, a tap on the tip bar does nothing.
                if (shelfAdInfos == null || shelfAdInfos.size() == 0) {

                } else {
                    clickTipView(shelfAdInfos.get(0));
                    AddViewPointAction.start("contentShelfNewsOpen");
                }

            }
        });

        vTipDelete = vTip
                .findViewById(R.id.book_shelf_tip_delete);
        vTipDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                vTip.setVisibility(View.GONE);
                AddViewPointAction.start("contentShelfNewsClose");

                ShelfManager.getInstance().clearAllItemsCheckStatus();

                // Storing the dismissed id makes message 4160 keep the tip hidden for as long as
                // the same message stays first in the list.
                mPrefs.setShelfNoticeId(msgId);
            }
        });

        vTip.measure(View.MeasureSpec.EXACTLY + rootView.getRootView().getWidth(), 0);

        // Initialize drag and cell layout
        mDragLayer = (DragLayer) rootView.findViewById(R.id.dragLayer);
        // Both the drag layer and the cell layout send their actions to onAction, and the cell
        // layout gets the drag layer as its drag controller.
        mDragLayer.setActionHandler(this);
        mCellLayout = (CellLayout) rootView.findViewById(R.id.cellLayout);
        mCellLayout.setDragController(mDragLayer);
        mCellLayout.setActionHandler(this);
        mScrollView = (CustomScrollView) rootView.findViewById(R.id.customScroll);
        mScrollView.setExpandViewExpandRatio(0.2f);
        mScrollView.setOnTouchListener(new View.OnTouchListener() { //拦截空白触屏事件
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Touches are consumed only when the shelf shows no items, so an empty shelf
                // cannot be scrolled or dragged; with at least one item the scroll view handles
                // the touch normally.
                return ShelfManager.getInstance().getAllShownItemRecord().size() == 0;
            }
        });
        mCellLayout.setScrollView(mScrollView);

        // Create on shown list.
        mShelfCellAdapter = new BookCellAdapter(mCellLayout);
        // The grid starts from ShelfManager's current shown list and is rebuilt from it again on
        // ShelfEventInitialized.
        mShelfCellAdapter.initShelf(ShelfManager.getInstance().getShownItemList(), null);
        mCellLayout.setAdapter(mShelfCellAdapter);

        // Initialize folder
        Folder folder = (Folder) rootView.findViewById(R.id.folder_container);
        folder.setActionHanlder(this);
        // Refreshes the edit title when a folder opens or closes, because setEditTitle updates the
        // folder's check button while a folder is open and the header select button otherwise.
        folder.setOnOpenCloseListener(new Folder.OnOpenCloseListener() {

            @Override
            public void onOpen() {
                if (isEditMode()) {
                    setEditTitle();
                }
            }

            @Override
            public void onClose() {
                if (isEditMode()) {
                    setEditTitle();
                }
            }

        });
        // The folder layout may lack the check button, so this and every later use of
        // mFolderChecker is guarded.
        mFolderChecker = (TextView) folder.findViewById(R.id.folder_check);
        if (mFolderChecker != null) {
            mFolderChecker.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onFolderCheckButtonClicked();
                }

            });
        }

        mFolderPaddingTop = folder.findViewById(R.id.folder_padding_top);

        // Create on folder list.
        CellLayout folderContents = (CellLayout) folder.findViewById(R.id.contents);
        View scrollView = folder.findViewById(R.id.scroll);
        folderContents.setScrollView(scrollView);
        mFolderScrollView = scrollView;
        mShelfFolderAdapter = new BookCellAdapter(folderContents);
        folderContents.setAdapter(mShelfFolderAdapter);

        // Bottom function table whose only wired action is delete; edit mode slides it in and out.
        mFunctionTable = rootView.findViewById(R.id.function_table);
        View func = mFunctionTable.findViewById(R.id.func_to_delete);
        mFunctionToDelete = func;
        mFunctionToDelete.setOnClickListener(this);

        mShelfTopFunction.setOnClickListener(this);
        mShelfTopSelect.setOnClickListener(this);
        mShelfTopFinish.setOnClickListener(this);
    }


    private void initData() {

        shelfAdInfos = new ArrayList();
        RecBook = new ArrayList();
        mBookMarksDb = new BookMarks_Dao(ZQUtils.getMainActivity());
        removeBookAction = new RemoveBookAction<>(ZQUtils.getMainActivity(), mH);
        mFunctionTargetList = new ArrayList();
        mShelfBookList = new ArrayList<>();
        downloadList = new ArrayList<>();
        mPrefs = SESharedPerferencesUtil.getInstance(ZQUtils
                .getMainActivity(), ActionConstant.user_id);
    }


    /**
     * Acts only on a real change of mode, so repeated calls neither replay the slide animation nor
     * reset the check state again.
     */
    public void setEditMode(boolean set) {
        if (mIsEditMode != set) {
            mIsEditMode = set;
            if (mIsEditMode) {
                applyEditMode();
            } else {
                cancelEditMode();
            }
        }
    }

    private void applyEditMode() {
        ((ZQMainActivity) getActivity()).hideBottomNavigationBar();
        setEditTitle();
        // On entry every item is set to unchecked; on exit cancelEditMode clears the check status
        // entirely. This is how tap code 3 tells edit mode from normal mode.
        ShelfManager.getInstance().setAllItemsChecked(false);
        // Slides the function table up from one of its own heights below its place to its resting
        // position, over ENTER_EDIT_MODE_DURATION.
        TranslateAnimation ta = new TranslateAnimation(Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0);
        ta.setDuration(ShelfFragment.ENTER_EDIT_MODE_DURATION);
        mFunctionTable.setVisibility(View.VISIBLE);
        mFunctionTable.startAnimation(ta);
    }

    private void cancelEditMode() {
        setDefaultTitle();
        ShelfManager.getInstance().clearAllItemsCheckStatus();
        // The reverse slide moves the table from its place down by one of its own heights.
        TranslateAnimation ta = new TranslateAnimation(Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1);
        ta.setDuration(ShelfFragment.ENTER_EDIT_MODE_DURATION);
        mFunctionTable.startAnimation(ta);
        mFunctionTable.setVisibility(View.INVISIBLE);
        // The bottom navigation bar returns 300 ms later, after the 200 ms slide-out is over;
        // onDestroy removes this runnable if the fragment dies first.
        mH.postDelayed(new Runnable() {

            @Override
            public void run() {
                ((ZQMainActivity) getActivity()).showBottomNavigationBar();
            }
        }, 300);
    }

    public boolean isEditMode() {
        return mIsEditMode;
    }

    /**
     * EventBus calls this on the main thread for every posted event, so adapters and views are
     * touched directly. Events without a folder id go to the main grid. Events with a folder id go
     * to the folder grid only when it currently shows that folder. The main grid is then redrawn
     * in full, and while editing the title and delete button are refreshed.
     */
    public void onEventMainThread(Object evt) {

        if (evt instanceof ShelfManager.ShelfEventInitialized) {
            if (mShelfCellAdapter != null) {
                mShelfCellAdapter.initShelf(ShelfManager.getInstance().getShownItemList(), null);
            }
            if (mScrollView != null) {
                mScrollView.scrollToTop();
            }
        } else if (evt instanceof ShelfManager.ShelfEventRearrange) {
            ShelfManager.ShelfEventRearrange event = (ShelfManager.ShelfEventRearrange) evt;
            // An empty folderId marks a move within the main grid.
            if (TextUtils.isEmpty(event.folderId)) {
                if (mShelfCellAdapter != null) {
                    mShelfCellAdapter.rearrangeCell(event.from, event.to, event.anim);
                }
            } else {
                if (mShelfFolderAdapter != null &&
                        mShelfFolderAdapter.hasFolderId(event.folderId)) {
                    mShelfFolderAdapter.rearrangeCell(event.from, event.to, event.anim);
                }
            }
            if (mShelfCellAdapter != null) {
                mShelfCellAdapter.updateAllItemUI();
            }
        } else if (evt instanceof ShelfManager.ShelfEventRenameFolder) {
            ShelfManager.ShelfEventRenameFolder event = (ShelfManager.ShelfEventRenameFolder) evt;
            if (mShelfCellAdapter != null) {
                mShelfCellAdapter.renameFolder(event.pos, event.folder);
            }
        } else if (evt instanceof ShelfManager.ShelfEventAdd) {
            ShelfManager.ShelfEventAdd event = (ShelfManager.ShelfEventAdd) evt;

            // An item added to a folder appears only if that folder is open; otherwise it shows up
            // the next time openFolder rebuilds the folder grid from the folder's content list.
            if (event.info.isInFolder()) {
                if (mShelfFolderAdapter != null && isFolderOpen() &&
                        mShelfFolderAdapter.hasFolderId(event.info.itemInWhichFolder)) {
                    mShelfFolderAdapter.addCell(event.pos, event.info);
                }
            } else {
                if (mShelfCellAdapter != null) {
                    mShelfCellAdapter.addCell(event.pos, event.info);
                }
            }
            if (mShelfCellAdapter != null) {
                mShelfCellAdapter.updateAllItemUI();
            }

            if (isEditMode()) {
                setEditTitle();
                updateFunctionTable();
            }
        } else if (evt instanceof ShelfManager.ShelfEventDelete) {
            ShelfManager.ShelfEventDelete event = (ShelfManager.ShelfEventDelete) evt;
            if (TextUtils.isEmpty(event.fromWhichFolder)) {
                if (mShelfCellAdapter != null) {
                    mShelfCellAdapter.removeCell(event.index, event.anim);
                }
            } else {
                if (mShelfFolderAdapter != null &&
                        mShelfFolderAdapter.hasFolderId(event.fromWhichFolder)) {
                    mShelfFolderAdapter.removeCell(event.index, event.anim);
                    // The folder closes itself once its last visible item is removed.
                    if (mShelfFolderAdapter.getCount() <= 0 && isFolderOpen()) {
                        closeFolder();
                    }
                }
            }
            if (mShelfCellAdapter != null) {
                mShelfCellAdapter.updateAllItemUI();
            }

            if (isEditMode()) {
                setEditTitle();
                updateFunctionTable();
            }
        } else if (evt instanceof ShelfManager.ShelfEventItemUpdated) {
            ShelfManager.ShelfEventItemUpdated event = (ShelfManager.ShelfEventItemUpdated) evt;
            if (TextUtils.isEmpty(event.inWhichFolder)) {
                if (mShelfCellAdapter != null) {
                    mShelfCellAdapter.updateItemUI(event.pos, event.sii);
                }
            } else {
                if (mShelfFolderAdapter != null &&
                        mShelfFolderAdapter.hasFolderId(event.inWhichFolder)) {
                    mShelfFolderAdapter.updateItemUI(event.pos, event.sii);
                }
            }

            if (isEditMode()) {
                setEditTitle();
                updateFunctionTable();
            }
        } else if (evt instanceof ShelfManager.ShelfEventAllItemsUpdated) {
            // A full update also reloads the downloaded books, so the pop-up list follows changes
            // such as new recommendations or deletions.
            initDownloadData();
            if (mShelfCellAdapter != null) {
                mShelfCellAdapter.updateAllItemUI();
            }
            if (isFolderOpen() && mShelfFolderAdapter != null) {
                mShelfFolderAdapter.updateAllItemUI();
            }
            if (isEditMode()) {
                setEditTitle();
                updateFunctionTable();
            }
        }
    }

    /**
     * Ignores the request while any folder is open; openDownload below has no such check and
     * always rebuilds and opens.
     */
    public void openFolder(ShelfManager.ShelfItemInfo info) {
        if (!isFolderOpen()) {
            mShelfFolderAdapter.initShelf(info.folderContentList, info.contentInfo.contentID);
            mDragLayer.openFolder(info);
        }
    }

    public void openDownload(ShelfManager.ShelfItemInfo info) {

        mShelfFolderAdapter.initShelf(info.folderContentList, info.contentInfo.contentID);
        mDragLayer.openFolder(info);
    }

    public void closeFolder() {
        if (isFolderOpen()) {
            mDragLayer.closeFolder();
        }
    }

    public boolean isFolderOpen() {
        // Returns false before initView has found the drag layer.
        return mDragLayer == null ? false : mDragLayer.isFolderOpen();
    }

    /**
     * Items without content info or content id are ignored. For top-level items the cell whose tag
     * is this same object, compared by identity, supplies the cover view and
     * mCellLayout.mFirstLocation for the open-book animation. Items inside a folder open without
     * it, since both values stay null.
     */
    private void openBook(ShelfManager.ShelfItemInfo info) {
        if (info == null || info.contentInfo == null ||
                TextUtils.isEmpty(info.contentInfo.contentID)) {
            return;
        }

        ImageView currentCover = null;
        int[] location = null;
        if (!info.isInFolder()) {
            for (int i = 0; i < mCellLayout.getChildCount(); ++i) {
                View child = mCellLayout.getChildAt(i);
                Object tagObj = child.getTag();
                if (tagObj == info) {
                    currentCover = (ImageView) child.findViewById(R.id.cover);
                    location = mCellLayout.mFirstLocation;
                    break;
                }
            }
        }
        readReadShelfBook(info, currentCover, location);
    }

    /**
     * Event 25 is the code handleEvent maps to handleEndTrimShelf. The folder check button is
     * hidden and the top padding shown; if the button really was visible and a folder is open, the
     * folder contents slide from animHeight down back to place. Heights come from the last layout,
     * before the visibility change takes effect. Example: button 120 px and padding 40 px give an
     * 80 px start offset.
     */
    public void setDefaultTitle() {
        ZQBinder.dispatchPushEvent(mContext, 25, null, 0L);


        boolean folderCheckerChanged = false;
        if (mFolderChecker != null) {
            if (mFolderChecker.getVisibility() != View.GONE) {
                mFolderChecker.setVisibility(View.GONE);
                folderCheckerChanged = true;
            }
        }
        if (mFolderPaddingTop != null &&
                mFolderPaddingTop.getVisibility() != View.VISIBLE) {
            mFolderPaddingTop.setVisibility(View.VISIBLE);
        }
        if (folderCheckerChanged && isFolderOpen()) {
            int animHeight = mFolderChecker.getHeight() -
                    mFolderPaddingTop.getHeight();
            if (animHeight > 0) {
                TranslateAnimation ta = new TranslateAnimation(
                        0, 0,
                        animHeight, 0);
                ta.setDuration(ShelfFragment.ENTER_EDIT_MODE_DURATION);
                mFolderScrollView.startAnimation(ta);
            }
        }
    }

    public void setEditTitle() {
        // Event 24 is the code handleEvent maps to handleStartTrimShelf.
        ZQBinder.dispatchPushEvent(mContext, 24, null, 0L);

        // Message 0 refreshes the selected-count badge on a later pass of the main loop.
        mH.sendEmptyMessage(0);

        boolean folderCheckerChanged = false;
        if (mFolderChecker != null) {
            if (mFolderChecker.getVisibility() != View.VISIBLE) {
                mFolderChecker.setVisibility(View.VISIBLE);
                folderCheckerChanged = true;
            }
        }
        if (mFolderPaddingTop != null &&
                mFolderPaddingTop.getVisibility() != View.GONE) {
            mFolderPaddingTop.setVisibility(View.GONE);
        }
        // Mirror of setDefaultTitle: when the button appears in an open folder, the contents start
        // animHeight higher and slide down into place.
        if (folderCheckerChanged && isFolderOpen()) {
            int animHeight = mFolderChecker.getHeight() -
                    mFolderPaddingTop.getHeight();
            if (animHeight > 0) {
                TranslateAnimation ta = new TranslateAnimation(
                        0, 0,
                        -animHeight, 0);
                ta.setDuration(ShelfFragment.ENTER_EDIT_MODE_DURATION);
                mFolderScrollView.startAnimation(ta);
            }
        }


        // The select label follows the current scope. With a folder open it is the folder's check
        // button, otherwise the header button, and each shows its cancel-style text once every
        // item in that scope is checked.
        if (isFolderOpen()) {
            String openFolderId = mShelfFolderAdapter.getFolderId();
            boolean allChecked = ShelfManager.getInstance().isAllItemsCheckedInFolder(openFolderId);
            if (mFolderChecker != null) {
                if (allChecked) {
                    mFolderChecker.setText(R.string.btn_text_anti_check);
                } else {
                    mFolderChecker.setText(R.string.btn_text_checkall);
                }
            }
        } else {

            if (ShelfManager.getInstance().isAllItemsChecked()) {
                mShelfTopSelect.setText(getString(R.string.cancel));
            } else {
                mShelfTopSelect.setText(getString(R.string.select_all));
            }
        }
    }

    /**
     * Toggles every item in the open folder, unchecking all when all are already checked; the view
     * change comes back through ShelfManager events.
     */
    private void onFolderCheckButtonClicked() {
        String folderId = mShelfFolderAdapter.getFolderId();
        boolean isAllChecked = ShelfManager.getInstance().isAllItemsCheckedInFolder(folderId);
        ShelfManager.getInstance().setAllItemsCheckedInFolder(folderId, !isAllChecked);
    }

    private void updateFunctionTable() {
        // getCheckedItems refills the list passed in; the delete button is enabled only when
        // ShelfManager allows deleting that selection.
        ShelfManager.getInstance().getCheckedItems(mFunctionTargetList);
        mFunctionToDelete.setEnabled(
                ShelfManager.canBeDeleted(mFunctionTargetList));
    }

    @SuppressLint("StringFormatMatches")
    private void onFunctionToDeleteClicked() {
        if (ShelfManager.canBeDeleted(mFunctionTargetList)) {
            if (mDeleteBookDialog == null) {
                mDeleteBookDialog = CommonUtil.createSpecialConfirmDialog2(
                        getActivity(),
                        R.string.confirm_to_delete_book,
                        new CommonUtil.ConfirmListener() {

                            @Override
                            public void onClick(View v) {
                                mDeleteBookDialog.dismiss();
                                // The confirm handler works on a copy of mFunctionTargetList,
                                // because updateFunctionTable, run from delete event handling
                                // while in edit mode, refills that list.
                                List<ShelfManager.ShelfItemInfo> targetList = new ArrayList<ShelfManager.ShelfItemInfo>();
                                targetList.addAll(mFunctionTargetList);
                                boolean batchOp = targetList.size() > 1;
                                // Only a delete of two or more items is wrapped in a ShelfManager
                                // transaction; a single item is removed directly.
                                if (batchOp) {
                                    ShelfManager.getInstance().beginTransaction();
                                }
                                for (ShelfManager.ShelfItemInfo toDelete : targetList) {
                                    removeBookInfoFromDatabase(toDelete);
                                    ShelfManager.getInstance().removeFromShelf(toDelete.contentInfo.contentID, toDelete.itemType, true);
                                }
                                if (batchOp) {
                                    ShelfManager.getInstance().endTransaction();
                                }
                                // Leaves edit mode after deleting and reloads the downloaded
                                // books, so removed local books drop out of downloadList.
                                setEditMode(false);
                                initDownloadData();
                                AddViewPointAction.start("contentShelfDelete");
                            }

                        },
                        new CommonUtil.CancelListener() {
                            @Override
                            public void onClick(View v) {
                                mDeleteBookDialog.dismiss();
                            }
                        },
                        R.string.btn_text_delete, R.string.dialog_cancel);
            }
            boolean hasLocalFile = false;
            for (ShelfManager.ShelfItemInfo info : mFunctionTargetList) {
                if (info.itemType != 0) {
                    continue;
                }
                hasLocalFile = info.itemDownloadState != -1 ||
                        ShelfManager.isEpub(info) ||
                        ShelfManager.isTxt(info);
                if (hasLocalFile) {
                    break;
                }
            }
            int bookCount = mFunctionTargetList.size();
            if (bookCount > 1) {
                CommonUtil.updateDialogMsg(mDeleteBookDialog,
                        String.format(getString(R.string.confirm_to_delete_multiple_books), bookCount));
            } else {
                ShelfManager.ShelfItemInfo sii = mFunctionTargetList.get(0);
                if (sii.isManhua() && sii.isInSeries() && !TextUtils.isEmpty(sii.contentInfo.seriesName)) {
                    CommonUtil.updateDialogMsg(mDeleteBookDialog,
                            String.format(getString(R.string.confirm_to_delete_book), sii.contentInfo.seriesName));
                } else {
                    CommonUtil.updateDialogMsg(mDeleteBookDialog,
                            String.format(getString(R.string.confirm_to_delete_book), sii.contentInfo.contentName));
                }
            }


            mDeleteBookDialog.show();


        }
    }

    private void initDownloadData() {
        try {
            // Starts the downloaded-books action bound to the activity found by getGlobeActivity
            // and reporting to mH. Any reflection failure or NullPointerException is printed and
            // ignored, which leaves downloadList as it was.
            getBookShelfBooksAction = GetDownloadedBooksAction.newGetDownloadedBooksAction(getGlobeActivity(), mH);
            getBookShelfBooksAction.start();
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
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }


    @Override
    public void handleEvent(int nEvent, ZQBinder.BinderData data) {
        if (12301 == nEvent) {
            mH.sendEmptyMessage(4202);
        } else if (4202 == nEvent) {
            mH.sendEmptyMessage(4202);
        } else if (24 == nEvent) {
            if (data != null) {
                int type = data.getInt();
                if (type == 24) {
                    setEditMode(true);
                }
            }
            handleStartTrimShelf();
        } else if (25 == nEvent) {
            handleEndTrimShelf();
        }
    }

    /**
     * Runs the recommended-books request on a worker, then applies the result on the main thread
     * through mH. A null result changes nothing, and an empty list replaces RecBook but keeps the
     * stored books. A non-empty list replaces the stored books in the dao, saves each book's click
     * count in preferences and posts ShelfEventAllItemsUpdated so the grid redraws.
     */
    protected void dispatchQueryRecommendBooksIfNeeded() {
        final Context context = mContext;
        ZQThreadDispatcher.dispatch(new QryRecommendBookListAction
                (context, ActionConstant.phone_number, 0, 0, 0L, new ActionListenerStub() {


                    @Override
                    public void OK(Object o) {
                        final List<RecommendBook> recommendBooks = (List) o;
                        mH.post(new Runnable() {


                            @Override
                            public void run() {
                                if (recommendBooks != null) {
                                    RecBook = recommendBooks;
                                    if (!recommendBooks.isEmpty()) {
                                        mBookMarksDb.deleteRecommendBooks();
                                        mBookMarksDb.addRecommendBook(ActionConstant.user_id, recommendBooks);
                                        for (RecommendBook recommendBook : RecBook) {
                                            mPrefs.setRecommendCount(recommendBook.bookId, recommendBook.clicknum);
                                        }
                                        EventBus.getDefault().post(new ShelfManager.ShelfEventAllItemsUpdated());
                                    }
                                }
                            }
                        });

                    }
                }));
    }

    protected void updateSelectedFrame() {
        // Shows the checked-item count in a square badge sized to the text: the measured text
        // width plus 20 px becomes both the width and the height, so a count measuring 30 px gives
        // a 50 by 50 badge. With nothing checked the badge is hidden.
        int count = ShelfManager.getInstance().getCheckedItemsCount();
        if (count > 0) {
            View imageView = mShelfHeaderSelectedImage;
            TextView TextView = mShelfHeaderSelectedText;
            TextView.setText("" + count);
            int width = (int) TextView.getPaint().measureText("" + count) + 20;
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = width;
            imageView.setLayoutParams(layoutParams);
            mShelfHeaderSelectedFrame.setVisibility(View.VISIBLE);
        } else {
            mShelfHeaderSelectedFrame.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on message 14 and starts the first loads: recommended books, the shelf message list and
     * the service-expiry check. The expiry query runs only when more than 86,400,000 ms have
     * passed since the stored time, and that time is updated only by a non-empty reply, so an
     * empty or failed reply lets the next start ask again.
     */
    protected void handleInitData() {
        Context context = mContext;
        dispatchQueryRecommendBooksIfNeeded();

        // 查询书架消息
        ZQThreadDispatcher.dispatch(new QryBookMsgAction(context,
                ActionConstant.phone_number,
                "1",
                "1",
                From_tag_enum.MSGBOOKCOLMN, "",
                new BookMsgActionListener()));

        // 获取套餐过期时间
        if (System.currentTimeMillis() - mPrefs.getQryUseServiceFinishedActionTime()
                > 24 * 60 * 60 * 1000L) {
            ZQThreadDispatcher.dispatch(new QryUseServiceFinishedAction(
                    context, new MyUseServiceFinishedAction()));
        }
    }

    /**
     * Switches the header to trim mode: closes the function pop-up, shows the select and finish
     * buttons, and hides the function button.
     */
    protected void handleStartTrimShelf() {
        ZQShelfPopWindow.dismiss();
        mShelfTopFinish.setVisibility(View.VISIBLE);
        mShelfTopSelect.setVisibility(View.VISIBLE);
        mShelfTopFunction.setVisibility(View.GONE);
        mShelfHeaderTitle.setText(R.string.zq_shelf_function_shelf);
    }

    /**
     * Restores the normal header and hides the selected-count badge.
     */
    protected void handleEndTrimShelf() {
        mShelfTopFinish.setVisibility(View.GONE);
        mShelfTopSelect.setVisibility(View.GONE);
        mShelfTopFunction.setVisibility(View.VISIBLE);
        mShelfHeaderSelectedFrame.setVisibility(View.GONE);
        mShelfHeaderTitle.setText(R.string.zq_column_shelf);
    }

    /**
     * Marks the message as read through a background request before acting on it. A non-empty
     * addressUrl always opens the web page, whatever the type. Otherwise the type chooses the
     * target: 0, 4 and 1 or 8 send pop events 42, 57 and 44, while 6, 7 and 9 start video, topic
     * and look-aside screens. Any other type only marks the message read.
     */
    void clickTipView(MessageInfo info) {
        if (info != null) {
            final Context context = mContext;

            ZQThreadDispatcher.dispatch(new ReadMsgByViewIdAction(context, String.valueOf(info.msgViewId), From_tag_enum.BOOKREADSHELF, new EmptyActionListener()));

            if (Utils.isNotEmpty(info.addressUrl)) {
                gotoUrlPage(info.title, info.addressUrl);
            } else {
                switch (info.type) {
                    case 0:
                        ZQBinder.dispatchPopEvent(context, 42
                                , new ZQBinder.BinderData().setString("" + info.contentId), 0L);

                        break;
                    case 1:
                    case 8:
                        // Types 1 and 8 act only when the message carries at least one book, and
                        // only the first book is passed on.
                        if (info.booklist != null && info.booklist.size() > 0) {
                            ZQBookInfo bookInfo = info.booklist.get(0);
                            ZQBinder.dispatchPopEvent(context, 44
                                    , new ZQBinder.BinderData()
                                            .setString(From_tag_enum.MSGBOOKCOLMN.getValue())
                                            .setObject(bookInfo), 0L);
                        }
                        break;

                    case 4:
                        ZQBinder.dispatchPopEvent(context, 57
                                , new ZQBinder.BinderData().setString(info.content), 0L);
                        break;
                    case 5:// 打开网页
                        gotoUrlPage(info.title, info.addressUrl);
                        break;
                    case 6:
                        Intent intent = new Intent(getContext(),VideoPlayActivity.class);
                        String id = String.valueOf(info.contentId);
                        if(id!=null){
                            intent.putExtra("message_id",id);
                        }
                        startActivity(intent);
                        break;
                    case 7:
                        TopicDetailActivity.start(context, "" + info.contentId, info.title);
                        break;
                    case 9:
                        LookAsideDetailActivity.start(context, info.contentId);
                        break;
                }

            }
        }

    }

    /**
     * 跳转URL页面
     */
    void gotoUrlPage(String title, String url) {
        // Opens the page from the main activity context and tags the request with the shelf's
        // origin value.
        Intent intent = new Intent(mContext, WebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        // 传递来源信息
        intent.putExtra("from_tag", From_tag_enum.BOOKREADSHELF.getValue());
        mContext.startActivity(intent);
    }

    /**
     * 阅读书籍
     */
    private void readReadShelfBook(ShelfManager.ShelfItemInfo shelfItemInfo,
                                   ImageView cover, int[] location) {
        // A book with status 2 and no network is refused with a toast unless it is an audio book,
        // which readAudioBook can still play from local files. Audio type 2 goes to readAudioBook.
        // Other books record the open-book animation, update the reader status, and open the
        // reader in a mode chosen by bookType.
        final Context context = mContext;
        if ((2 == shelfItemInfo.contentInfo.bookStatus)
                && !NetWorkUtil.isNetAvailable(context)
                && (2 != shelfItemInfo.contentInfo.bookType)) {
            Utils.showToast(context, "网络未连接，请检查网络设置");
            return;
        } else {
            ZQUtils.confirmClickOfReadingThisBook(context, mH, shelfItemInfo.contentInfo.contentID);
        }

        // 听书状态
        if (2 == shelfItemInfo.contentInfo.bookType) {
            readAudioBook(shelfItemInfo);
        } else {
            if (cover != null && location != null) {
                OpenBookAnimManagement.getInstance().setOpenBookAnimVIew(cover, location);
            }
            confirmBookReaderStatus(shelfItemInfo);
            final ZQBookInfo info = new ZQBookInfo();
            info.bookId = shelfItemInfo.contentInfo.contentID;
            info.name = shelfItemInfo.contentInfo.contentName;

            // The mode string follows bookType: 1 gives "1", 3 gives "3" and 4 gives "6". For type
            // 1 and the "1" fallback, mOpenedReader is set only when openReader returns 0; the
            // other branches set it whatever openReader returns.
            if (1 == shelfItemInfo.contentInfo.bookType) {
                if (BaseReaderActivity.openReader
                        (context, info.bookId,
                                info.name,
                                "1", "", true, info) == 0) {
                    mOpenedReader = true;
                }
            } else if (3 == shelfItemInfo.contentInfo.bookType) {
                if (BaseReaderActivity.openReader
                        (context, info.bookId, info.name, "3", "", true, info) == 0) {
                }
                mOpenedReader = true;
            } else if (4 == shelfItemInfo.contentInfo.bookType) {
                if (BaseReaderActivity.openReader
                        (context, info.bookId, info.name, "6", "", true, info) == 0) {
                }
                mOpenedReader = true;
            } else {

                // 内容类型非空且不为0时以类型"1"打开阅读器，否则以类型"10"打开
                if (!TextUtils.isEmpty(shelfItemInfo.contentInfo.contentType) &&
                        !shelfItemInfo.contentInfo.contentType.equals(String.valueOf(0))) {
                    if (BaseReaderActivity.openReader
                            (context, info.bookId,
                                    info.name,
                                    "1", "", true, info) == 0) {
                        mOpenedReader = true;
                    }
                } else {
                    if (BaseReaderActivity.openReader
                            (context, info.bookId,
                                    info.name,
                                    "10", "", true, info) == 0) {
                    }
                    mOpenedReader = true;
                }
            }
        }
    }

    /**
     * 阅读听书,在线或者离线
     */
    private void readAudioBook(ShelfManager.ShelfItemInfo info) {
        // Offline, plays from local files when AudioBookDownLoadService finds them and otherwise
        // shows a toast. Online, fetches the album detail and plays when the reply arrives.
        if (info.contentInfo.bookType == 4) {
            readLocalAudioBook(info);
        } else {
            if (!NetUtil.isNetworkConnected(mContext)) {
                if (!AudioBookDownLoadService.isDownloadFiles(mContext, info.contentInfo.contentID)) {
                    Utils.showToast(mContext, "没有下载的本地文件");
                } else {
                    readLocalAudioBook(info);
                }
            } else {
                // The content id, chapter id and position are set in fields here, and each
                // listener copies them when it is constructed, so every reply opens its own book.
                mContentId = info.contentInfo.contentID;
                mChapterId = info.contentInfo.chapterID;
                mFromIndex = info.itemPositionInContainer;
                // 根据专辑id去后台获取专辑的详细信息后播放
                ZQThreadDispatcher.dispatch(new QryAudioBookDetailByColumnIdAction(
                        mContext, info.contentInfo.contentID,
                        new AudioInfoActionListener(info.contentInfo.contentID)));
            }
        }
    }

    private void readLocalAudioBook(ShelfManager.ShelfItemInfo info) {
        // Builds a minimal detail from the shelf record with status 4 and starts the player with
        // it. The content id is passed both as the book id and as the content id, together with
        // the last chapter and the item's position in its container.
        AudioBookDetail audioBookinfo = new AudioBookDetail();
        audioBookinfo.status = 4;
        audioBookinfo.cover = info.contentInfo.logoUrl;
        audioBookinfo.bookName = info.contentInfo.contentName;
        audioBookinfo.authorName = info.contentInfo.authorName;
        PlayerActivity.start(mContext,
                info.contentInfo.contentID, audioBookinfo,
                0, info.contentInfo.contentID,
                info.contentInfo.chapterID,
                info.itemPositionInContainer);
    }

    /**
     * 确认书籍阅读器状态
     *
     * @param info
     */
    protected void confirmBookReaderStatus(ShelfManager.ShelfItemInfo info) {
        // Acts only on status 5: the in-memory status becomes 2, and the stored record gets status
        // 3 when the .ceb file exists in the download folder, otherwise 2. The record is written
        // with isOnline 0 and the item's last time as its create time.
        int Status = info.contentInfo.bookStatus;
        ReadBook book = new ReadBook();
        book.bookId = info.contentInfo.contentID;
        book.createTime = info.contentInfo.lastTime;
        book.isOnline = 0;
        if ((Status == 5)) {
            info.contentInfo.bookStatus = 2;
            if (new File(FileUtil.DownloadBookPath(mContext) + info.contentInfo.contentID + ".ceb").exists()) {
                book.status = 3;
            } else {
                book.status = 2;
            }
            mBookMarksDb.update(ActionConstant.user_id, book);
        }
    }

    /**
     * 从数据库删除书籍的元信息
     *
     * @param info
     */
    void removeBookInfoFromDatabase(ShelfManager.ShelfItemInfo info) {
        // Starts RemoveBookAction with the book id, then cleans up by type and status. Audio books
        // of type 2 lose their downloaded audio files, and any book not in status 4 is marked with
        // sync status 2 for the current account. Books in status 3 have their saved download size
        // cleared and their .ceb file deleted, which also drops them from the downloadList filter
        // in message 4097. Notification 0 is cancelled in every case.
        Bundle bundle = new Bundle();
        bundle.putString("bookid", info.contentInfo.contentID);
        removeBookAction.start(bundle);

        // 删除听书相关文件
        if (info.contentInfo.bookType == 2) {
            AudioBookDownLoadService.deleteDwonloadedAudioFiles(mContext, info.contentInfo.contentID);
        }
        if (!(info.contentInfo.bookStatus == 4)) {
            ReadBook book = new ReadBook();
            book.bookId = info.contentInfo.contentID;
            book.syncStatus = 2;
            book.account = ActionConstant.phone_number;
            mBookMarksDb.updateSyncStatus(ActionConstant.user_id, book);
        }

        // 如果书籍已被下载・删除本地已下载的ceb文件
        if (info.contentInfo.bookStatus == 3) {
            mPrefs.setDownLoadSize(info.contentInfo.contentID, "");
            String localPath = FileUtil.DownloadBookPath(mContext) + info.contentInfo.contentID + ".ceb";
            File file = new File(localPath);
            if (file.exists()) {
                file.delete();
            }
        }

        // 取消通知
        NotificationManager nm =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(0);
    }

    /**
     * The field initializers run at construction, so each listener keeps the book, chapter and
     * position staged when its request was dispatched. Every callback posts to mH, so the player
     * or toast starts on the main thread.
     */
    protected class AudioInfoActionListener implements ActionListener {

        private String bookId;
        private String contentId = mContentId;
        private String chapterId = mChapterId;
        private int fromIndex = mFromIndex;

        public AudioInfoActionListener(String bookId) {
            super();
            this.bookId = bookId;
        }

        @Override
        public void OK(Object obj) {
            // Assumes the reply object is an AudioBookDetail; it is passed unchanged to the
            // player.
            final AudioBookDetail audioBookinfo = (AudioBookDetail) obj;
            mH.post(new Runnable() {

                @Override
                public void run() {
                    PlayerActivity.start(mContext,
                            bookId, audioBookinfo, 0,
                            contentId, chapterId, fromIndex);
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
     * Acts only on a non-null reply whose text is non-empty. It then stores the current time for
     * the 24-hour throttle in handleInitData and shows the banner. The condition holds only when
     * getEcardShow is false and getRegistShow is true; then the text stands alone and the continue
     * button is hidden, otherwise the text gets a trailing prompt and the button stays.
     */
    private class MyUseServiceFinishedAction extends ActionListenerStub {

        @Override
        public void OK(Object obj) {
            if (obj != null && !Util.isEmpty(obj.toString())) {
                mH.post(new Runnable() {

                    @Override
                    public void run() {
                        mPrefs.setQryUseServiceFinishedActionTime(System.currentTimeMillis());

                        if (!AppConfig.getEcardShow() && (AppConfig.getRegistShow() || AppConfig.getEcardShow())) {
                            promptContent.setText(obj.toString());
                            tvContinue.setVisibility(View.GONE);
                        } else {
                            promptContent.setText(obj.toString() + ",请");
                        }
                        vService.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }

    /**
     * OK switches to the main thread before touching the list, because message 4160 reads
     * shelfAdInfos there. A null reply hides the tip, and any other reply is taken as a List of
     * MessageInfo. Both error callbacks send message 4161 straight to the handler, which hides the
     * tip.
     */
    public class BookMsgActionListener implements ActionListener {

        @Override
        public void OK(Object o) {
            mH.post(new Runnable() {

                @Override
                public void run() {
                    if (o == null) {
                        vTip.setVisibility(View.GONE);
                    } else {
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

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the fragment. Message codes: 0 refreshes the badge, 14 starts the first loads, 4237 stops
     * the download at urlPath, and 4160 and 4161 show or hide the tip. 4131, 4202 and 4203 reload
     * the shelf, 4236 clears check states, and 4097 rebuilds downloadList.
     */
    protected Handler mH = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            Context mContext = ShelfFragment.this.mContext;
            // Every message's obj is cast to BinderData; only case 4097 reads it.
            ZQBinder.BinderData data = (ZQBinder.BinderData) msg.obj;
            switch (what) {
                case 0:
                    updateSelectedFrame();
                    break;
                case 14:
                    handleInitData();
                    break;
                case 4237:
                    DLManager.getInstance(mContext).dlStop(urlPath);
                    break;
                case 4160:
                    if (shelfAdInfos.size() <= 0) {
                        vTip.setVisibility(View.GONE);
                        ShelfManager.getInstance().clearAllItemsCheckStatus();
                        break;
                    }
                    msgId = mPrefs
                            .showShelfNoticeId();
                    // Example: with 57 stored as the dismissed id, a first message with id 57
                    // stays hidden, while id 58 is shown and becomes msgId, so closing it stores
                    // 58.
                    if (msgId == shelfAdInfos.get(0).id) {
                        vTip.setVisibility(View.GONE);
                        ShelfManager.getInstance().clearAllItemsCheckStatus();
                    } else {

                        vTip.setVisibility(View.VISIBLE);
                        tvAdTitle.setText(shelfAdInfos.get(0).title);
                        tvAdShortMsg.setText(shelfAdInfos.get(0).shortMsg);

                        msgId = shelfAdInfos.get(0).id;

                    }
                    break;
                case 4161:
                    vTip.setVisibility(View.GONE);
                    ShelfManager.getInstance().clearAllItemsCheckStatus();
                    break;
                case 4131:
                case 4202:
                case 4203:
                    // Reloads the shelf for the current user id; the resulting changes come back
                    // as ShelfManager events handled in onEventMainThread.
                    ShelfManager.getInstance().initShelfItems("" + ActionConstant.user_id);
                    break;
                case 4236:
                    ShelfManager.getInstance().clearAllItemsCheckStatus();
                    break;
                case 4097:
                        // Both lists are rebuilt from scratch, getObject2's list first and then
                        // getObject's. A non-null book joins downloadList if it is an audio book
                        // of type 2 with downloaded files, or a book of any other type with a
                        // non-empty saved download size. For example, a text book whose saved size
                        // was cleared on delete is left out.
                        mShelfBookList.clear();
                        downloadList.clear();
                        mShelfBookList.addAll((List<BookInfoBean>) data.getObject2());
                        mShelfBookList.addAll((List<BookInfoBean>) data.getObject());
                        for (int i = 0; i < mShelfBookList.size(); i++) {
                            BookInfoBean bean = mShelfBookList.get(i);
                            if (bean != null) {
                                if (AudioBookDownLoadService.isDownloadFiles(mContext, bean.getId()) && (2 == bean.getType())) {
                                    downloadList.add(bean);
                                } else if (!Util.isEmpty(mPrefs.getDownLoadSize(bean.getId())) && (2 != bean.getType())) {
                                    downloadList.add(bean);
                                }
                            }
                        }
                    break;
                default:
                    break;
            }
        }
    };


}
