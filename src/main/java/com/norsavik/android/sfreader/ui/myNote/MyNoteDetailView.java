/*
 * Shows the bookmarks of one note as a paged, swipe-refreshable list under a header with the book
 * cover. Event 14 in handleEvent starts loading: each query is dispatched off the calling thread,
 * and its result is applied to the shared data list on the main thread through mH. onSwipeRefresh
 * resets pageIndex so the next result is page 1, which replaces data; later pages append. A failed
 * query is retried 2 s later through message 3, and the retry is held in mRetryPending while the
 * view is detached. Edits return through event 66, and deletions go to the server, then the local
 * digest store, then trigger a reload from page 1.
 */
package com.norsavik.android.sfreader.ui.myNote;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.account.note.ZQModifyUserNoteActivity;
import com.norsavik.android.sfreader.main.ZQBinder;
import com.norsavik.android.sfreader.main.ZQUtils;
import com.norsavik.android.sfreader.pool.ZQThreadDispatcher;
import com.norsavik.android.sfreader.widget.recyclerview.RefreshRecyclerView;
import com.quavivex.android.sfreader.dao.BookDigestsDB;
import com.quavivex.android.sfreader.util.CommonUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.http.callback.ActionListenerStub;
import com.brarovan.httpsdk.http.face.norsavik.DelBookNoteDetailByDetailIdAction;
import com.brarovan.httpsdk.http.face.norsavik.QryBookNoteDetailListAction;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import logic.bean.MyBookMark;
import logic.bean.MyBookMarkResult;
import logic.bean.ZQBookNoteInfo;
import logic.util.AppConfig;

import org.ocpsoft.prettytime.PrettyTime;
import org.ocpsoft.prettytime.units.JustNow;
import org.ocpsoft.prettytime.units.Millisecond;
import org.ocpsoft.prettytime.units.Second;

public class MyNoteDetailView extends FrameLayout implements RefreshRecyclerView.RefreshListener{
    /**
     * Sent as the page size with every query.
     */
    public static final int PAGE_SIZE = 8;
    /**
     * Holds all pages loaded so far; the adapter reads it directly, so it is changed only on the
     * main thread before notifying the adapter.
     */
    List<MyBookMark> data = new ArrayList<>();
    RefreshRecyclerView refreshRecyclerView;
    TextView mNoDataText;
    ImageView deleteAllNotesBtn;
    ImageView mBookCoverImg;
    Context mContext;
    DisplayImageOptions option;
    PrettyTime prettyTime = new PrettyTime(Locale.CHINESE);
    ZQBookNoteInfo noteInfo;
    /**
     * Page number of the latest request; it starts at 0 so the first onLoadMore asks for page 1.
     */
    int pageIndex;
    Dialog mConfirmDeleteDialog;
    View mMyBookMarkListContent;
    View mMyBookMarkListProgress;
    MyBookMarkListAdapter adapter;
    /**
     * Records a retry that could not run because the view was detached, so onAttachedToWindow can
     * replay it.
     */
    boolean mRetryPending;
    /**
     * Only message 3 is handled here; successful results are applied with post instead.
     */
    protected Handler mH = new Handler() {
        @Override
        public void handleMessage(Message m) {
            int what = m.what;
            // message 3 retries the query after a failed request
            if(3 == what){
                if(getWindowToken() == null){
                    mRetryPending = true;
                }else{
                    dispatchQueryIfNeeded();
                }
            }
        }
    };

    public MyNoteDetailView(Context c, ZQBookNoteInfo noteInfo) {
        super(c);
        this.mContext = c;
        this.noteInfo = noteInfo;
        DisplayImageOptions.Builder optionBuilder = new DisplayImageOptions.Builder();
        optionBuilder.showImageOnLoading(R.drawable.focus_news_default).showImageOnFail(R.drawable.focus_news_default)
        .showImageForEmptyUri(R.drawable.focus_news_default).cacheInMemory(false);
        option = optionBuilder.build();
        prettyTime.removeUnit(JustNow.class);
        prettyTime.removeUnit(Second.class);
        prettyTime.removeUnit(Millisecond.class);
        // Must run after option is built, because buildLayoutTree loads the cover image with it.
        buildLayoutTree();
    }

    private void buildLayoutTree() {
        View v = View.inflate(mContext, R.layout.my_book_mark_list_view, null);
        // -1, -1 are MATCH_PARENT for both width and height.
        this.addView(v, new LinearLayout.LayoutParams(-1, -1));

        View header = View.inflate(mContext, R.layout.my_book_mark_list_header, null);
        // These views come from the inflated layout just added, so findViewById on this view
        // works; the header is not attached yet, so its children are looked up on the header
        // itself.
        refreshRecyclerView = (RefreshRecyclerView) findViewById(R.id.my_book_mark_list);
        mNoDataText = (TextView) findViewById(R.id.no_my_book_mark_tv);
        deleteAllNotesBtn = (ImageView)header.findViewById(R.id.deleteAllNotesBtn);
        mBookCoverImg = (ImageView) header.findViewById(R.id.bookCover);
        View noResultLayout = LayoutInflater.from(mContext).inflate(R.layout.my_book_mark_list_empty, null, false);
        refreshRecyclerView.setViewHolder(noResultLayout);
        refreshRecyclerView.setRefreshListener(this);
        refreshRecyclerView.enableSwipeRefresh(true);
        refreshRecyclerView.setLoadEnable(true);
        refreshRecyclerView.setHeaderEnable(true);
        refreshRecyclerView.setHeaderView(header);
        ImageLoader.getInstance().displayImage(noteInfo.getLogoUrl(), mBookCoverImg, option);
        adapter = new MyBookMarkListAdapter();
        refreshRecyclerView.setAdapter(adapter);
        mMyBookMarkListContent = findViewById(R.id.my_book_mark_list_content);
        mMyBookMarkListProgress = findViewById(R.id.my_book_mark_list_progress);
        // The progress view stays visible until the first result reaches refreshUI.
        mMyBookMarkListContent.setVisibility(GONE);
        mMyBookMarkListProgress.setVisibility(VISIBLE);
        deleteAllNotesBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAllNotes();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(mRetryPending){
            mRetryPending = false;
            dispatchQueryIfNeeded();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels a queued retry while detached and keeps it in the flag, so the query resumes on
        // the next attach instead of being lost.
        if(mH.hasMessages(3)){
            mH.removeMessages(3);
            mRetryPending = true;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Swaps the progress view for the content; with no items, the no-data text is shown and the
     * list is hidden.
     */
    private void refreshUI(){
        mMyBookMarkListContent.setVisibility(VISIBLE);
        mMyBookMarkListProgress.setVisibility(GONE);
        if(null == data || data.isEmpty()){
            mNoDataText.setVisibility(View.VISIBLE);
            refreshRecyclerView.setVisibility(View.GONE);
        }else{
            mNoDataText.setVisibility(View.GONE);
            refreshRecyclerView.setVisibility(View.VISIBLE);
            if(null != adapter){
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Event 14 sets the toolbar title and requests the first page; event 66 carries an activity
     * result, whose fields are read as an int, a long and an object in that order.
     */
    public void handleEvent(int nEvent, ZQBinder.BinderData data) {
        switch(nEvent){
            case 14:
                ZQUtils.buildToolBar((AppCompatActivity) mContext, noteInfo.getName());
                onLoadMore();
                break;
            case 66:
                int reqCode = data.getInt();
                long resultCode = data.getLong();
                Intent intent = (Intent) data.getObject();
                // 16 is the request code the edit button passes to startActivityForResult.
                if (reqCode == 16 && resultCode == Activity.RESULT_OK) {
                    String noteId = intent.getStringExtra("EXTRA_NOTE_ID");
                    String noteDetailId = intent.getStringExtra("EXTRA_NOTE_DETAIL_ID");
                    String bookMarkContent = intent.getStringExtra("EXTRA_BOOK_MARK_CONTENT");
                    updateBookMarkInfo(noteId,noteDetailId,bookMarkContent);
                }
                break;
        }
    }

    private void updateBookMarkInfo(String noteId, String noteDetailId, String bookMarkContent) {
        // Results for another note are ignored; noteInfo must have a non-null note id here.
        if(!noteInfo.getNoteId().equals(noteId)){
            return;
        }

        if(null == data || data.isEmpty()){
            return;
        }
        // Only the first bookmark with a matching detail id is updated before the list is redrawn.
        for(MyBookMark tempMyBookMark : data){
            if(null != tempMyBookMark && tempMyBookMark.getNoteDetailId().equals(noteDetailId)){
                tempMyBookMark.setRemark(bookMarkContent);
                refreshRecyclerView.onRefresh();
                return;
            }
        }
    }

    @Override
    public void onSwipeRefresh() {
        // Reset to 0 because onLoadMore increments first, so this requests page 1, whose result
        // clears data.
        pageIndex = 0;
        this.onLoadMore();
    }

    @Override
    public void onLoadMore() {
        // For example, after pages 1 and 2 have loaded, pageIndex goes from 2 to 3 and page 3 is
        // requested. A retry calls dispatchQueryIfNeeded directly, so it asks for the same page
        // again.
        pageIndex++;
        dispatchQueryIfNeeded();
    }

    /**
     * OK posts its work to mH so that data and the list are touched only on the main thread.
     */
    protected class QryBookNoteDetailListActionListener extends ActionListenerStub {
        @Override
        public void OK(final Object obj) {
            mH.post(new Runnable() {
                @Override
                public void run() {
                    MyBookMarkResult result = (MyBookMarkResult) obj;
                    List<MyBookMark> tempItemsList = result.getBookMarkInfos();
                    // Page 1 replaces whatever was loaded, which is how a swipe-refresh or a
                    // reload after deletion starts over.
                    if(result.getPage() == 1){
                        data.clear();
                    }
                    // While pages remain, load-more is (re)enabled. On the last page it is switched
                    // off.
                    if(result.getPage() < result.getTotalPage()){
                        if (tempItemsList != null) data.addAll(tempItemsList);
                        refreshRecyclerView.notifySwipeFinish();
                        refreshRecyclerView.notifyLoadMoreFinish(true);
                        refreshRecyclerView.setLoadEnable(true);
                    }else{
                        if (tempItemsList != null) data.addAll(tempItemsList);
                        refreshRecyclerView.notifySwipeFinish();
                        refreshRecyclerView.notifyLoadMoreFinish(false);
                        refreshRecyclerView.setLoadEnable(false);
                    }
                    // Also notifies the adapter when there is data; with no data, only the empty
                    // text is shown.
                    refreshUI();
                }
            });
        }

        @Override
        public void ERROR(int resultCode, String message) {
            // Retries in 2 s with the unchanged pageIndex; a detached view defers it through the
            // handler.
            mH.sendEmptyMessageDelayed(3, 2000);
        }

        @Override
        public void HTTPERROR(int statusCode) {
            mH.sendEmptyMessageDelayed(3, 2000);
        }
    }

    /**
     * Uses the current pageIndex and the single shared actionListener.
     */
    protected void dispatchQueryIfNeeded(){
        ZQThreadDispatcher.dispatch(new QryBookNoteDetailListAction(mContext,
                ActionConstant.phone_number, AppConfig.getEnterpriseId(), noteInfo.getNoteId(),
                pageIndex, PAGE_SIZE, actionListener));
    }

    private class MyBookMarkListViewHolder extends RecyclerView.ViewHolder {
        ImageView bookMarkShareBtn;
        ImageView bookMarkEditBtn;
        ImageView bookMarkDeleteBtn;
        TextView publishTime;
        TextView contentIntro;
        TextView bookMarkTv;

        public MyBookMarkListViewHolder(View itemView) {
            super(itemView);
            bookMarkShareBtn = (ImageView)itemView.findViewById(R.id.bookMarkShareBtn);
            bookMarkEditBtn = (ImageView)itemView.findViewById(R.id.bookMarkEditBtn);
            bookMarkDeleteBtn = (ImageView)itemView.findViewById(R.id.bookMarkDeleteBtn);
            publishTime = (TextView) itemView.findViewById(R.id.publishTime);
            contentIntro = (TextView) itemView.findViewById(R.id.contentIntro);
            bookMarkTv = (TextView)itemView.findViewById(R.id.bookMarkTv);
        }

        /**
         * Each button is tagged with its bookmark, so the shared click listener knows which row
         * was tapped; getCreateTime is used as epoch milliseconds for Date.
         */
        public void fillData(MyBookMark bookMark){
            publishTime.setText(prettyTime.format(new Date(bookMark.getCreateTime())));
            contentIntro.setText(bookMark.getNoteName());
            bookMarkTv.setText(bookMark.getRemark());
            bookMarkShareBtn.setTag(bookMark);
            bookMarkEditBtn.setTag(bookMark);
            bookMarkDeleteBtn.setTag(bookMark);
            bookMarkShareBtn.setOnClickListener(onClickListener);
            bookMarkEditBtn.setOnClickListener(onClickListener);
            bookMarkDeleteBtn.setOnClickListener(onClickListener);
        }

        /**
         * A single listener per holder tells the buttons apart by view id and reads the bookmark
         * from the tag.
         */
        private OnClickListener onClickListener = new OnClickListener(){
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.bookMarkEditBtn:
                        if(v.getTag() instanceof MyBookMark){
                            MyBookMark tempMyBookMark = (MyBookMark)v.getTag();
                            // The request code 16 brings the result back to handleEvent event 66,
                            // which applies the edited text to the matching row.
                            Intent intent = new Intent(mContext, ZQModifyUserNoteActivity.class);
                            intent.putExtra("zq_note_id", noteInfo.getNoteId());
                            intent.putExtra("zq_note_info_id", tempMyBookMark.getNoteDetailId());
                            intent.putExtra("zq_note_info_text", tempMyBookMark.getRemark());
                            ((Activity)mContext).startActivityForResult(intent, 16);
                        }
                        break;
                    case R.id.bookMarkDeleteBtn:
                        if(v.getTag() instanceof MyBookMark){
                            MyBookMark tempMyBookMark = (MyBookMark)v.getTag();
                            deleteBookMark(tempMyBookMark.getNoteDetailId());
                        }
                        break;
                }
            }
        };
    }

    /**
     * Binds rows straight from data, so a count of 0 is returned when data is null.
     */
    private class MyBookMarkListAdapter extends RecyclerView.Adapter<MyBookMarkListViewHolder> {
        @Override
        public MyBookMarkListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.my_book_mark_list_item, parent, false);
            MyBookMarkListViewHolder holder = new MyBookMarkListViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(MyBookMarkListViewHolder holder, int position) {
            MyBookMark bookMark = data.get(position);
            holder.fillData(bookMark);
        }

        @Override
        public int getItemCount() {
            return data == null ? 0 : data.size() ;
        }
    }

    /**
     * After confirmation, one delete request is sent for each bookmark currently loaded, so items
     * on pages not yet fetched are not included; each success triggers its own reload.
     */
    private void deleteAllNotes(){
        mConfirmDeleteDialog = CommonUtil.createSpecialConfirmDialog2((Activity) mContext,"确定要删除<<"+noteInfo.getName()+">>的所有笔记?", new CommonUtil.ConfirmListener() {

            @Override
            public void onClick(View v) {
                mConfirmDeleteDialog.dismiss();
                for(MyBookMark b : data){
                    handleDeleteUserNote(b.getNoteDetailId());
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

    /**
     * bookMarkId is the note detail id of the row to delete.
     */
    private void deleteBookMark(final String bookMarkId){
        mConfirmDeleteDialog = CommonUtil.createSpecialConfirmDialog2((Activity) mContext,"确定要删除该条笔记?", new CommonUtil.ConfirmListener() {

            @Override
            public void onClick(View v) {
                mConfirmDeleteDialog.dismiss();
                handleDeleteUserNote(bookMarkId);
            }
        }, new CommonUtil.CancelListener() {

            @Override
            public void onClick(View v) {
                mConfirmDeleteDialog.dismiss();
            }
        }, R.string.sure, R.string.cancel);
        mConfirmDeleteDialog.show();
    }

    /**
     * The local digest copy is deleted only after the server reports success, and then the list
     * is reloaded from page 1.
     */
    protected void handleDeleteUserNote(final String noteInfoId) {
        // Captured for the callback, which writes to the local digest store with it.
        final Context c = mContext;
        ZQThreadDispatcher.dispatch(new DelBookNoteDetailByDetailIdAction(mContext,
                noteInfo.getNoteId(), noteInfoId, new ActionListenerStub(){
            @Override
            public void OK(Object obj) {
                // Runs in the request callback; the list reload is posted to mH so it happens on
                // the main thread.
                BookDigestsDB.getInstance(c).deleteBookDigestWithNoteId(noteInfo.getNoteId(), noteInfoId);
                mH.post(new Runnable() {
                    @Override
                    public void run() {
                        onSwipeRefresh();
                    }
                });
            }
        }));
    }
    /**
     * A single listener serves every page query; field initializers run before the constructor
     * body, so it exists before any query can be dispatched.
     */
    private final QryBookNoteDetailListActionListener actionListener =
            new QryBookNoteDetailListActionListener();
}
