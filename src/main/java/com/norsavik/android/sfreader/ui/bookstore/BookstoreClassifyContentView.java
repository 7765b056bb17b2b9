/*
 * Shows a two-level bookstore category list. A background query fetches the top-level categories,
 * and each one becomes an expandable row whose children are laid out three per line in a nested
 * list. The constructor starts the query and shows a progress view. On success, the listener works
 * on the view's Handler: it builds the flat row list, swaps the progress view for the list and
 * refreshes the outer adapter. A failure schedules a retry one minute later, and attach/detach
 * handling defers that retry while the view is off-window. An optional target category id from the
 * launching Intent is expanded when its row binds, and Handler message 0 scrolls to it.
 */
package com.norsavik.android.sfreader.ui.bookstore;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.main.ZQBinder;
import com.norsavik.android.sfreader.main.ZQUtils;
import com.norsavik.android.sfreader.pool.ZQThreadDispatcher;
import com.brarovan.httpsdk.bean.ZQClassifyInfo;
import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.http.callback.ActionListenerStub;
import com.brarovan.httpsdk.http.face.norsavik.QrySecondColumnsListAction;

import java.util.ArrayList;

import logic.action.AddViewPointAction;

public class BookstoreClassifyContentView extends FrameLayout {
    Context mContext;
    RecyclerView mRecyclerView;
    BookstoreClassifyRecyclerViewDataAdapter mRecyclerViewDataAdapter;
    /**
     * Id of the top-level category to expand and scroll to, where -1 means none. handleInitData
     * sets it, and it goes back to -1 once smoothJumpToTheWillShowColumn has scrolled to it.
     */
    long mWillShowWhichClassifyId = -1;
    /**
     * Flat outer list holding, for each top-level category, a COLUMN item followed by a BOTTOM
     * item, so category k sits at position 2k. buildRecyclerViewData only appends to it.
     */
    ArrayList<RecyclerViewData> mRecyclerDataList = new ArrayList<>();
    /**
     * Raw query result, replaced as a whole on each successful response.
     */
    ArrayList<ZQClassifyInfo> mClassifyInfoList = new ArrayList<>();
    /**
     * mAttached tracks window attachment. mRetryPending records that a retry came due, or was
     * cancelled, while the view was detached, so that onAttachedToWindow can run it.
     */
    private boolean mAttached;
    private boolean mRetryPending;
    /**
     * Built with the no-arg constructor, so it runs on the looper of the thread that constructs
     * this view. Message 0 scrolls to the target category, and message 3 is the delayed retry of
     * the category query.
     */
    protected Handler mH = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    smoothJumpToTheWillShowColumn();
                    break;
                case 3:
                    // A retry that fires while detached is not run now; it is flagged for
                    // onAttachedToWindow instead.
                    if(!mAttached){
                        mRetryPending = true;
                        break;
                    }
                    dispatchQueryIfNeeded();
                    break;
            }
        }
    };
    /**
     * Private, so instances come only from newBookstoreClassifyContentView. Building the layout
     * here also starts the first query.
     */
    private BookstoreClassifyContentView(Context context) {
        super(context);
        mContext = context;
        buildLayoutTree(context);
    }

    public static BookstoreClassifyContentView newBookstoreClassifyContentView(Context context){
        return new BookstoreClassifyContentView(context);
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttached = true;
        // Runs a retry deferred by message 3 or by onDetachedFromWindow. The flag is cleared
        // first, so each deferral runs one query.
        if(mRetryPending){
            mRetryPending = false;
            dispatchQueryIfNeeded();
        }
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mAttached = false;
        // A retry still in the queue is cancelled and turned into the pending flag, so it runs on
        // the next attach instead of while the view is off-window.
        if(mH.hasMessages(3)){
            mH.removeMessages(3);
            mRetryPending = true;
        }
    }
    protected void buildLayoutTree(Context context){
        View contentView = View.inflate(context, R.layout.zq_city_classify_list, null);
        // -1, -1 are MATCH_PARENT for width and height.
        addView(contentView,new LinearLayout.LayoutParams(-1,-1));
        mRecyclerView = (RecyclerView)contentView.findViewById(R.id.bookStoreClassifyRecyclerView);
        mRecyclerViewDataAdapter = new BookstoreClassifyRecyclerViewDataAdapter();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRecyclerView.setAdapter(mRecyclerViewDataAdapter);
        // The query starts before visibility is set, but its result is always posted to mH. It can
        // therefore never be applied before this method returns on the same thread.
        dispatchQueryIfNeeded();
        findViewById(R.id.bookStoreClassifyLoadProgress).setVisibility(VISIBLE);
        findViewById(R.id.bookStoreClassifyRecyclerView).setVisibility(GONE);
        // First scroll attempt comes 5 s after construction. It does nothing unless a target id is
        // set and its row already exists; the bind-time message 0 covers rows that arrive later.
        mH.sendEmptyMessageDelayed(0,5 * 1000);
    }
    /**
     * Event 14 carries the launching Intent, and every other event code is ignored here.
     */
    public void handleEvent(int nEvent, ZQBinder.BinderData binderData) {
        switch (nEvent){
            case 14:
                handleInitData((Intent) binderData.getObject());
                break;
        }
    }
    protected void handleInitData(Intent intent) {
        Context context = mContext;
        // The extra "id" picks the category to open. If the extra is missing, the value stays -1,
        // meaning no target.
        mWillShowWhichClassifyId = intent.getLongExtra("id",-1);
        // The cast needs this view to have been created with an AppCompatActivity as its Context.
        ZQUtils.buildToolBar((AppCompatActivity) context,context.getString(R.string.zq_city_header_classify));
    }
    /**
     * Each call issues a new QrySecondColumnsListAction for ActionConstant.phone_number through
     * ZQThreadDispatcher. Results and failures go to a fresh BookstoreClassifyQueryListener. It is
     * called at construction and on each retry.
     */
    protected void dispatchQueryIfNeeded(){
        Context context = mContext;
        ZQThreadDispatcher.dispatch(new QrySecondColumnsListAction(context,
                ActionConstant.phone_number,new BookstoreClassifyQueryListener()));
    }
    protected void smoothJumpToTheWillShowColumn(){
        // -1 means there is no target or the scroll already happened, so repeated message 0
        // deliveries do nothing.
        if(-1 == mWillShowWhichClassifyId) return;
        //这里有可能会执行多次,当多次查询后执行该句,执行后应重置mWillShowWhichClassifyId为-1
        for(int index = 0;index < mRecyclerDataList.size();index++){
            RecyclerViewData recyclerViewItemData = mRecyclerDataList.get(index);
            // BOTTOM items hold no classify info, so only COLUMN items get compared.
            if(!(recyclerViewItemData.mClassifyInfos.size() > 0)) continue;
            long frontItemClassifyId = recyclerViewItemData.mClassifyInfos.get(0).id;
            if(mWillShowWhichClassifyId != frontItemClassifyId) continue;
            //找到mWillShowWhichClassifyId对应的位置后,跳转Position到它并且将mWillShowWhichClassifyId重置
            mRecyclerView.smoothScrollToPosition(index);
            mWillShowWhichClassifyId = -1;
            break;
        }
    }
    /**
     * Turns mClassifyInfoList into rows. Each top-level category gets a COLUMN item holding it as
     * mClassifyInfos[0], and that item's nested list starts with one HEADER followed by DATA rows
     * of up to three children. A BOTTOM item follows each column in the outer list. Example: 7
     * children give HEADER, then DATA rows of 3, 3 and 1.
     */
    protected void buildRecyclerViewData(){
        ArrayList<ZQClassifyInfo> classifyInfoList = mClassifyInfoList;
        for(int index = 0;index < classifyInfoList.size();index++){
            RecyclerViewData recyclerViewData_Column = new RecyclerViewData();
            recyclerViewData_Column.mDataType = RECYCLER_DATA_TYPE_COLUMN;
            recyclerViewData_Column.mClassifyInfos.add(classifyInfoList.get(index));
            RecyclerViewData recyclerViewData_Header = new RecyclerViewData();
            recyclerViewData_Header.mDataType = RECYCLER_DATA_TYPE_HEADER;
            recyclerViewData_Column.mIncludingRecyclerViewDatas.add(recyclerViewData_Header);
            ArrayList<ZQClassifyInfo> classifyInfoList_Data = classifyInfoList.get(index).childList;
            // scale advances in the inner loop, not in this header. Each pass fills one DATA row
            // with children from scale up to min(scale + 3, size) - 1.
            for(int scale = 0;scale < classifyInfoList_Data.size();){
                int goalFlag = scale + 3;
                RecyclerViewData recyclerViewData_Data = new RecyclerViewData();
                recyclerViewData_Data.mDataType = RECYCLER_DATA_TYPE_DATA;
                // The row is added before it is filled. Since it is the same object, the filling
                // below shows up in the nested list.
                recyclerViewData_Column.mIncludingRecyclerViewDatas.add(recyclerViewData_Data);
                for(;scale < Math.min(goalFlag,classifyInfoList_Data.size());scale++){
                    recyclerViewData_Data.mClassifyInfos.add(classifyInfoList_Data.get(scale));
                }
            }
            mRecyclerDataList.add(recyclerViewData_Column);
            RecyclerViewData recyclerViewData_Bottom = new RecyclerViewData();
            recyclerViewData_Bottom.mDataType = RECYCLER_DATA_TYPE_BOTTOM;
            mRecyclerDataList.add(recyclerViewData_Bottom);
        }
    }
    /**
     * Gives the nested list of a column row a fresh ColumnDataAdapter. If show is false, or no
     * COLUMN item matches id, the adapter gets an empty list and the children collapse. If show is
     * true, it gets the matching column's own HEADER/DATA list.
     */
    protected void decideWhetherShowDataOrNot(long id,RecyclerView recyclerViewHolder,boolean show){
        ArrayList<RecyclerViewData> recyclerViewDataList = new ArrayList<>();
        BookstoreClassifyRecyclerViewColumnDataAdapter recyclerViewDataAdapter =
                new BookstoreClassifyRecyclerViewColumnDataAdapter();
        if(show){
            ArrayList<RecyclerViewData> recyclerViewDatas = mRecyclerDataList;
            for(int index = 0;index < recyclerViewDatas.size();index++){
                if(RECYCLER_DATA_TYPE_COLUMN != recyclerViewDatas.get(index).mDataType) continue;
                // Only COLUMN items get this far, and buildRecyclerViewData puts exactly one info
                // in each, so get(0) is in range.
                long goalId = recyclerViewDatas.get(index).mClassifyInfos.get(0).id;
                if(goalId != id) continue;
                // There is no break, so if several columns share the id, the last one wins.
                recyclerViewDataList = recyclerViewDatas.get(index).mIncludingRecyclerViewDatas;
            }
        }
        recyclerViewDataAdapter.setRecyclerData(recyclerViewDataList);
        recyclerViewHolder.setAdapter(recyclerViewDataAdapter);
    }

    /**
     * One row of either list, where mDataType picks the holder. COLUMN items carry one category
     * plus their children in mIncludingRecyclerViewDatas. DATA items carry up to three child
     * infos, and HEADER and BOTTOM items carry nothing.
     */
    protected static class RecyclerViewData{
        int mDataType;
        ArrayList<ZQClassifyInfo> mClassifyInfos = new ArrayList<>();
        ArrayList<RecyclerViewData> mIncludingRecyclerViewDatas = new ArrayList<>();

        RecyclerViewData(){
        }
    }
    /**
     * View types shared by both adapters and returned from getItemViewType.
     */
    private static final int RECYCLER_DATA_TYPE_DATA = 1;
    private static final int RECYCLER_DATA_TYPE_COLUMN = 2;
    private static final int RECYCLER_DATA_TYPE_HEADER = 3;
    private static final int RECYCLER_DATA_TYPE_BOTTOM = 4;
    /**
     * Outer adapter over mRecyclerDataList. It reads the outer field directly, so any change to
     * that list must be followed by notifyDataSetChanged.
     */
    protected class BookstoreClassifyRecyclerViewDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Only COLUMN and BOTTOM are handled, the only types buildRecyclerViewData places in
            // the outer list. Any other type returns null.
            RecyclerView.ViewHolder viewHolder = null;
            Context context = mContext;
            if(RECYCLER_DATA_TYPE_COLUMN == viewType){
                View itemView = LayoutInflater.from(context).
                        inflate(R.layout.zq_city_classify_list_item_column,parent,false);
                viewHolder = new RecyclerViewHolder_Column(itemView);
            }else if(RECYCLER_DATA_TYPE_BOTTOM == viewType){
                View itemView = LayoutInflater.from(context).
                        inflate(R.layout.zq_city_classify_list_item_bottom,parent,false);
                viewHolder = new RecyclerViewHolder_Bottom(itemView);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            RecyclerViewData recyclerViewData = mRecyclerDataList.get(position);
            if(holder instanceof RecyclerViewHolder_Column){
                RecyclerViewHolder_Column recyclerViewHolder_column = (RecyclerViewHolder_Column) holder;
                recyclerViewHolder_column.updateData(recyclerViewData);
            }else if(holder instanceof RecyclerViewHolder_Bottom){
                RecyclerViewHolder_Bottom recyclerViewHolder_bottom = (RecyclerViewHolder_Bottom) holder;
                recyclerViewHolder_bottom.updateData();
            }
        }

        @Override
        public int getItemViewType(int position) {
            RecyclerViewData recyclerViewData = mRecyclerDataList.get(position);
            return recyclerViewData.mDataType;
        }

        @Override
        public int getItemCount() {
            return mRecyclerDataList.size();
        }
        protected class RecyclerViewHolder_Column extends RecyclerView.ViewHolder{
            private ImageView mColumnImage;
            private TextView mColumnName;
            private ImageView mColumnExpand;
            private RecyclerView mColumnRecyclerView;
            /**
             * Each column holder gives its nested list its own vertical layout manager. The nested
             * adapter is set on every bind by decideWhetherShowDataOrNot.
             */
            public RecyclerViewHolder_Column(View itemView) {
                super(itemView);
                mColumnImage = (ImageView)itemView.findViewById(R.id.zqCityClassifyListItemImage);
                mColumnName = (TextView) itemView.findViewById(R.id.zqCityClassifyListItemName);
                mColumnExpand = (ImageView)itemView.findViewById(R.id.zqCityClassifyListItemExpand);
                mColumnRecyclerView = (RecyclerView) itemView.findViewById(R.id.bookStoreClassifyColumnRecyclerView);
                mColumnRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            }
            /**
             * Binds one column row. Holders are recycled, so it first resets the arrow and
             * collapses the nested list, then sets the texts and click handlers, and expands the
             * row if it is the target category.
             */
            public void updateData(RecyclerViewData recyclerViewData){
                final Context context = mContext;
                //0.读取数据
                final ZQClassifyInfo classifyInfo = recyclerViewData.mClassifyInfos.get(0);
                // Clearing drops the fill-after rotation left from an earlier bind, so the arrow
                // is back at 0 degrees to match mExpandToRight = true.
                mColumnExpand.clearAnimation();
                mExpandToRight = true;
                decideWhetherShowDataOrNot(classifyInfo.id,mColumnRecyclerView,false);
                //1.更新基本组件
                mColumnName.setText(classifyInfo.name);
                ZQUtils.displayImageAsync(classifyInfo.imageUrl,mColumnImage,false);
                //2.设置基本点击事件
                mColumnImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AddViewPointAction.start("contentClassifyOpen_"+classifyInfo.id);
                        ZQBinder.BinderData binderData = new ZQBinder.BinderData().setObject(classifyInfo);
                        ZQBinder.dispatchPopEvent(context,35,binderData,0);
                    }
                });
                mColumnName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AddViewPointAction.start("contentClassifyOpen_"+classifyInfo.id);
                        ZQBinder.BinderData binderData = new ZQBinder.BinderData().setObject(classifyInfo);
                        ZQBinder.dispatchPopEvent(context,35,binderData,0);
                    }
                });
                //3.设置按钮点击事件,点击后将会改变箭头的方向,并切换显示该栏目下的子分类
                mColumnExpand.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tryMakeItsAnimationRun(classifyInfo);
                    }
                });
                //4.判断是否need展示
                if(classifyInfo.id == mWillShowWhichClassifyId){
                    tryMakeItsAnimationRun(classifyInfo);
                    mH.sendEmptyMessageDelayed(0,500);
                }
            }
            /**
             * True means collapsed, with the arrow at 0 degrees and the next click expanding. It
             * is flipped only in onAnimationEnd.
             */
            private boolean mExpandToRight = true;
            /**
             * Rotates the arrow over 200 ms, 0 to 90 to expand and 90 to 0 to collapse, and
             * changes the nested list only once the animation ends. Example: on a collapsed row
             * the flag is true, so the arrow turns to 90; at the end the flag becomes false and
             * decideWhetherShowDataOrNot gets show = true.
             */
            private void tryMakeItsAnimationRun(final ZQClassifyInfo classifyInfo){
                //1.构造不同方向的动画form/to
                RotateAnimation rotateAnimation = null;
                if(mExpandToRight){
                    rotateAnimation = new RotateAnimation(0,90,
                            Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
                }else{
                    rotateAnimation = new RotateAnimation(90,0,
                            Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
                }
                //2.设置动画自有属性
                rotateAnimation.setDuration(200);
                // Holds the arrow at its end angle after the animation, which matches the flag's
                // new state.
                rotateAnimation.setFillAfter(true);
                //3.适当加一些监听器,细化操纵
                rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The flag flips before the list update, so !mExpandToRight is true right
                        // after an expand and false right after a collapse.
                        mExpandToRight = !mExpandToRight;
                        decideWhetherShowDataOrNot(classifyInfo.id,mColumnRecyclerView,!mExpandToRight);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                //4.开始动画
                mColumnExpand.startAnimation(rotateAnimation);
            }
        }
        protected class RecyclerViewHolder_Bottom extends RecyclerView.ViewHolder{
            public RecyclerViewHolder_Bottom(View itemView) {
                super(itemView);
            }
            public void updateData(){
            }
        }
    }
    /**
     * Nested adapter for one column's HEADER and DATA rows. setRecyclerData must run before the
     * adapter is attached, because getItemCount reads that list.
     */
    protected class BookstoreClassifyRecyclerViewColumnDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        ArrayList<RecyclerViewData> mColumnRecyclerDatas;
        protected void setRecyclerData(ArrayList<RecyclerViewData> recyclerDatas){
            // Keeps the given list itself, sharing it with the column item.
            mColumnRecyclerDatas = recyclerDatas;
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            Context context = mContext;
            if(RECYCLER_DATA_TYPE_HEADER == viewType){
                View view = LayoutInflater.from(context).inflate(R.layout.zq_city_classify_list_item_header,parent,false);
                viewHolder = new RecyclerViewHolder_Header(view);
            }else if(RECYCLER_DATA_TYPE_DATA == viewType){
                View view = LayoutInflater.from(context).inflate(R.layout.zq_city_classify_list_item_data,parent,false);
                viewHolder = new RecyclerViewHolder_Data(view);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            RecyclerViewData recyclerViewData = mColumnRecyclerDatas.get(position);
            if(holder instanceof RecyclerViewHolder_Header){
                RecyclerViewHolder_Header recyclerViewHolder_data = (RecyclerViewHolder_Header) holder;
                recyclerViewHolder_data.updateData();
            }else if(holder instanceof RecyclerViewHolder_Data){
                RecyclerViewHolder_Data recyclerViewHolder_data = (RecyclerViewHolder_Data) holder;
                recyclerViewHolder_data.updateData(recyclerViewData);
            }
        }

        @Override
        public int getItemViewType(int position) {
            RecyclerViewData recyclerViewData = mColumnRecyclerDatas.get(position);
            return recyclerViewData.mDataType;
        }

        @Override
        public int getItemCount() {
            return mColumnRecyclerDatas.size();
        }
        /**
         * The three TextViews (left, middle, right) match the up-to-three children per DATA row
         * built by buildRecyclerViewData.
         */
        protected class RecyclerViewHolder_Data extends RecyclerView.ViewHolder{
            ArrayList<TextView> mTitleList = new ArrayList<>();
            public RecyclerViewHolder_Data(View itemView) {
                super(itemView);
                mTitleList.add((TextView) itemView.findViewById(R.id.zqCityClassifyListItemDataTitleL));
                mTitleList.add((TextView) itemView.findViewById(R.id.zqCityClassifyListItemDataTitleM));
                mTitleList.add((TextView) itemView.findViewById(R.id.zqCityClassifyListItemDataTitleR));
            }
            public void updateData(RecyclerViewData recyclerViewData){
                //0.读取数据
                ArrayList<ZQClassifyInfo> classifyInfoList = recyclerViewData.mClassifyInfos;
                //1.显示之前,先调整是否显示
                for(int index = 0;index < mTitleList.size();index++){
                    TextView textView = mTitleList.get(index);
                    // INVISIBLE keeps each slot's space in the layout. It also hides titles left
                    // over from a recycled holder when this row has fewer than three children.
                    textView.setVisibility(View.INVISIBLE);
                }
                //2.显示有效数据
                for(int index = 0;index < classifyInfoList.size();index++){
                    final ZQClassifyInfo classifyInfo = classifyInfoList.get(index);
                    // Relies on at most three infos per row, as buildRecyclerViewData builds them,
                    // because mTitleList has three entries.
                    mTitleList.get(index).setVisibility(View.VISIBLE);
                    mTitleList.get(index).setText(classifyInfo.name);
                    mTitleList.get(index).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same action as a column's image/name click, but for this child
                            // category.
                            AddViewPointAction.start("contentClassifyOpen_"+classifyInfo.id);
                            ZQBinder.BinderData binderData = new ZQBinder.BinderData().setObject(classifyInfo);
                            ZQBinder.dispatchPopEvent(mContext,35,binderData,0);
                        }
                    });
                }
            }
        }
        protected class RecyclerViewHolder_Header extends RecyclerView.ViewHolder{
            public RecyclerViewHolder_Header(View itemView) {
                super(itemView);
            }
            public void updateData(){
            }
        }

    }
    /**
     * Callback for the category query started by dispatchQueryIfNeeded.
     */
    protected class BookstoreClassifyQueryListener extends ActionListenerStub{
        @Override
        public void OK(Object obj) {
            // obj is cast to a raw ArrayList of category infos.
            final ArrayList<ZQClassifyInfo> classifyInfos = (ArrayList) obj;
            // The work is posted to mH, so the list and view updates run on the Handler's thread,
            // the one that built this view.
            mH.post(new Runnable() {
                @Override
                public void run() {
                    mClassifyInfoList = classifyInfos;
                    buildRecyclerViewData();
                    findViewById(R.id.bookStoreClassifyLoadProgress).setVisibility(GONE);
                    findViewById(R.id.bookStoreClassifyRecyclerView).setVisibility(VISIBLE);
                    mRecyclerViewDataAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void HTTPERROR(int statusCode) {
            // Both failure kinds retry after 60,000 ms through message 3, which the Handler defers
            // while the view is detached.
            mH.sendEmptyMessageDelayed(3,1 * 60 * 1000);
        }

        @Override
        public void ERROR(int resultCode, String message) {
            mH.sendEmptyMessageDelayed(3,1 * 60 * 1000);
        }
    }
}
