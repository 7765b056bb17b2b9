/*
 * Shows one book's note summary and a paged list of its note entries, with deletion of a single
 * entry or of every loaded entry. handleEvent passes event 14 to handleInitData, which reads the
 * book from the Intent's "data" extra, fills the header views and starts the first query.
 * dispatchQueryIfNeeded sends a request through ZQThreadDispatcher for the current page, and a
 * successful result is posted through mH to updateNoteInfoUI. That method replaces or extends
 * mUserNoteInfoData, the list the inner adapter renders. Every query, delete and edit reads
 * mBookNoteInfo's note ID, so handleInitData must run before any of them.
 */
package com.norsavik.android.sfreader.account.note;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.main.ZQBinder;
import com.norsavik.android.sfreader.main.ZQUtils;
import com.norsavik.android.sfreader.pool.ZQThreadDispatcher;
import com.norsavik.android.sfreader.widget.ZQBaseLoadMoreListView;
import com.quavivex.android.sfreader.dao.BookDigestsDB;
import com.quavivex.android.sfreader.util.CommonUtil;
import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.http.callback.ActionListenerStub;
import com.brarovan.httpsdk.http.face.norsavik.DelBookNoteDetailByDetailIdAction;
import com.brarovan.httpsdk.http.face.norsavik.QryBookNoteDetailListAction;

import java.util.ArrayList;

import logic.bean.MyBookMark;
import logic.bean.MyBookMarkResult;
import logic.bean.ZQBookNoteInfo;
import logic.util.AppConfig;
import logic.util.DateUtil;
import logic.util.NetWorkUtil;
import logic.util.Utils;

public class ZQUserNoteInfoContentView extends FrameLayout {
    /**
     * Cast to Activity and AppCompatActivity elsewhere, so the view must be created with an
     * activity context.
     */
    Context mContext;
    /**
     * Shared by the whole-book and per-row confirm dialogs, so each dialog's buttons can dismiss
     * the dialog that is currently showing.
     */
    Dialog mConfirmDeleteDialog;
    ZQBookNoteInfo mBookNoteInfo;
    ZQUserNoteInfoListAdapter mUserNoteInfoListAdapter;

    /**
     * Replaced by the server's total page count on each result, and compared with the current page
     * before load-more asks for another page.
     */
    int mTotalUserNoteInfoPages = 1;
    /**
     * 1-based page to request next; it is reset to 1 after a delete so the list reloads from the
     * start.
     */
    int mCurrentUserNoteInfoPage = 1;
    /**
     * Holds every loaded page in order and backs the adapter; the whole-book delete walks this
     * list.
     */
    ArrayList<MyBookMark> mUserNoteInfoData = new ArrayList<>();

    ZQBaseLoadMoreListView mListView;

    /**
     * Used only to post work with post(); the Handler binds to the looper of the thread that
     * builds the view, which is where UI updates are run.
     */
    protected Handler mH = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    /**
     * Private, so instances come only from newZQUserNoteInfoContentView; the layout is inflated at
     * once, but no data loads until handleEvent delivers event 14.
     */
    private ZQUserNoteInfoContentView(Context context) {
        super(context);
        mContext = context;
        buildLayoutTree(context);
    }

    public static ZQUserNoteInfoContentView newZQUserNoteInfoContentView(Context context) {
        return new ZQUserNoteInfoContentView(context);
    }

    private void buildLayoutTree(final Context context) {
        // The inflated tree is added to this FrameLayout and fills it, so the later findViewById
        // calls on this view reach the layout's children.
        View root = View.inflate(context, R.layout.zq_user_note_info_layout, null);
        this.addView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Delete every note of this book after confirmation
        root.findViewById(R.id.zqUserNoteInfoDelete).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mConfirmDeleteDialog = CommonUtil.createSpecialConfirmDialog2((Activity) mContext, "确定要删除<<" + mBookNoteInfo.getName() + ">>的所有笔记?", new CommonUtil.ConfirmListener() {
                    @Override
                    public void onClick(View v) {
                        mConfirmDeleteDialog.dismiss();
                        // Only notes already loaded into mUserNoteInfoData are sent for deletion,
                        // one request per note, and each success triggers its own reload from page
                        // 1.
                        for (MyBookMark noteInfo : mUserNoteInfoData) {
                            handleDeleteUserNote(noteInfo.getNoteDetailId());
                        }
                    }
                }, new CommonUtil.CancelListener() {
                    @Override
                    public void onClick(View v) {
                        mConfirmDeleteDialog.dismiss();
                    }
                }, R.string.sure, R.string.cancel);
                mConfirmDeleteDialog.show();
            }
        });

        mUserNoteInfoListAdapter = new ZQUserNoteInfoListAdapter();

        mListView = (ZQBaseLoadMoreListView) root.findViewById(R.id.zqUserNoteInfoListView);
        mListView.setAdapter(mUserNoteInfoListAdapter);

        mListView.setListViewCallback(new ZQBaseLoadMoreListView.ZQBaseLoadMoreListViewCallback() {
            @Override
            public void onLoadMore() {
                // A page is requested only while pages remain and the network is up. With a total
                // of 3 pages and page 3 already loaded, no request is made and message 8 goes to
                // the list's handler.
                if (mTotalUserNoteInfoPages > mCurrentUserNoteInfoPage && NetWorkUtil.isNetAvailable(context)) {
                    // Increment before dispatching, since dispatchQueryIfNeeded requests whatever
                    // page the counter holds.
                    mCurrentUserNoteInfoPage++;
                    dispatchQueryIfNeeded();
                } else {
                    mListView.getHandler().sendEmptyMessage(8);
                }
            }
        });
    }

    /**
     * Any event ID other than 14 is ignored.
     */
    public void handleEvent(int eventID, ZQBinder.BinderData binderData) {
        switch (eventID) {
            case 14:
                handleInitData(binderData);
                break;
            default:
                break;
        }
    }

    protected void handleInitData(ZQBinder.BinderData binderData) {
        final Context context = mContext;
        Intent intent = (Intent) binderData.getObject();
        // The Intent must carry a serializable ZQBookNoteInfo under the key "data".
        mBookNoteInfo = (ZQBookNoteInfo) intent.getExtras().getSerializable("data");

        final ZQBookNoteInfo bookInfo = mBookNoteInfo;

        ZQUtils.buildToolBar((AppCompatActivity) context, mBookNoteInfo.getName());

        ((ImageView)findViewById(R.id.zqUserNoteInfoCover)).setImageBitmap(ZQUtils.getDefaultBookCover());
        ZQUtils.displayImageAsync(bookInfo.getLogoUrl(), (ImageView)findViewById(R.id.zqUserNoteInfoCover), false);
        ((TextView)findViewById(R.id.zqUserNoteInfoName)).setText(bookInfo.getName());
        ((TextView)findViewById(R.id.zqUserNoteInfoAuthor)).setText(bookInfo.getAuthor());
        ((TextView)findViewById(R.id.zqUserNoteInfoCount)).setText("共" + bookInfo.getNoteDetailCount() + "条笔记");
        ((TextView)findViewById(R.id.zqUserNoteInfoTime)).setText("创建时间: " + DateUtil.getRegionTime(Long.parseLong(bookInfo.getCreateTime())));

        dispatchQueryIfNeeded();
    }

    protected void dispatchQueryIfNeeded() {
        Context context = mContext;
        QryBookNoteDetailListAction action = new QryBookNoteDetailListAction(context, ActionConstant.phone_number, AppConfig.getEnterpriseId(), mBookNoteInfo.getNoteId(), mCurrentUserNoteInfoPage, 1000, new ActionListenerStub() {
            @Override
            public void OK(Object obj) {
                final MyBookMarkResult bookMarkResult = (MyBookMarkResult) obj;
                // A null result is dropped silently, so the list and its loading state stay
                // unchanged.
                if (null != bookMarkResult) {
                    // Posting through mH moves the list update off the listener's thread and onto
                    // the view's thread.
                    mH.post(new Runnable() {
                        @Override
                        public void run() {
                            updateNoteInfoUI(bookMarkResult);
                        }
                    });
                }
            }
        });
        ZQThreadDispatcher.dispatch(action);
    }

    protected void updateNoteInfoUI(final MyBookMarkResult bookMarkResult) {
        // Page 1 replaces the list and later pages append to it. Loading page 2 after page 1 holds
        // both pages' items in request order.
        if (mCurrentUserNoteInfoPage == 1) {
            mUserNoteInfoData.clear();
        }
        mTotalUserNoteInfoPages = bookMarkResult.getTotalPage();
        if (bookMarkResult.getBookMarkInfos() != null) {
            mUserNoteInfoData.addAll(bookMarkResult.getBookMarkInfos());
        }
        mUserNoteInfoListAdapter.notifyDataSetChanged();
        // Message 7 goes to the list's own handler once the adapter has been notified.
        mListView.getHandler().sendEmptyMessage(7);
    }

    protected void handleDeleteUserNote(final String noteDetailId) {
        final Context context = mContext;
        DelBookNoteDetailByDetailIdAction delAction = new DelBookNoteDetailByDetailIdAction(context, mBookNoteInfo.getNoteId(), noteDetailId, new ActionListenerStub() {
            @Override
            public void OK(Object obj) {
                // The local digest row is removed only after the server reports success, so a
                // failed request leaves both copies in place.
                BookDigestsDB.getInstance(context).deleteBookDigestWithNoteId(mBookNoteInfo.getNoteId(), noteDetailId);
                // Resetting to page 1 makes updateNoteInfoUI clear the list, so the deleted note
                // vanishes on reload.
                mCurrentUserNoteInfoPage = 1;
                dispatchQueryIfNeeded();
            }
        });

        ZQThreadDispatcher.dispatch(delAction);
    }

    protected class ZQUserNoteInfoListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mUserNoteInfoData.size();
        }

        @Override
        public Object getItem(int position) {
            return mUserNoteInfoData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Uses the view-holder pattern: a row is inflated and its child views cached in a tag only
         * when no recycled row is passed in.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ZQListViewHolder holder;
            final Context context = mContext;
            if (convertView == null) {
                holder = new ZQListViewHolder();
                convertView = View.inflate(context, R.layout.zq_user_note_info_list_item, null);
                holder.highlightTV = (TextView) convertView.findViewById(R.id.noteinfo_highline);
                holder.noteTV = (TextView) convertView.findViewById(R.id.noteinfo_note);
                holder.timeTV = (TextView) convertView.findViewById(R.id.noteinfo_content_percentTime);
                holder.editIv = (ImageView) convertView.findViewById(R.id.noteinfo_content_edit);
                holder.deleteIv = (ImageView) convertView.findViewById(R.id.noteinfo_content_delete);
                convertView.setTag(holder);
            } else {
                holder = (ZQListViewHolder) convertView.getTag();
            }

            final MyBookMark bookmark;
            bookmark = (MyBookMark) getItem(position);

            holder.highlightTV.setText(context.getResources().getString(R.string.note_item_highlight, bookmark.getNoteName()));
            holder.timeTV.setText(Utils.getFormatDate(bookmark.getCreateTime()));

            // Visibility is set in both branches because a recycled row keeps its old state.
            // Without the GONE branch, a row without a remark could show a previous row's note.
            if (Utils.isNotEmpty(bookmark.getRemark())) {
                holder.noteTV.setVisibility(View.VISIBLE);
                holder.noteTV.setText(context.getResources().getString(R.string.note_item_note, bookmark.getRemark()));
            } else {
                holder.noteTV.setVisibility(View.GONE);
            }
            // Listeners are set again on every bind so they capture this position's bookmark and
            // not the one the recycled row showed before.
            holder.editIv.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Sends pop event 55 with the book's note ID, this entry's detail ID and its
                    // remark.
                    ZQBinder.dispatchPopEvent(context, 55, new ZQBinder.BinderData().setString(mBookNoteInfo.getNoteId()).setObject(bookmark.getNoteDetailId()).setObject2(bookmark.getRemark()), 0);
                }
            });
            holder.deleteIv.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mConfirmDeleteDialog = CommonUtil.createSpecialConfirmDialog2((Activity) mContext, "确定要删除该条笔记?",
                            new CommonUtil.ConfirmListener() {
                                @Override
                                public void onClick(View v) {
                                    mConfirmDeleteDialog.dismiss();
                                    handleDeleteUserNote(bookmark.getNoteDetailId());
                                }
                            },
                            new CommonUtil.CancelListener() {
                                @Override
                                public void onClick(View v) {
                                    mConfirmDeleteDialog.dismiss();
                                }
                            }, R.string.sure, R.string.cancel);
                    mConfirmDeleteDialog.show();
                }
            });

            return convertView;
        }
    }

    /**
     * Caches a row's child views so getView skips findViewById on recycled rows.
     */
    private static final class ZQListViewHolder {
        TextView highlightTV;
        TextView noteTV;
        TextView timeTV;

        ImageView editIv;
        ImageView deleteIv;
    }
}
