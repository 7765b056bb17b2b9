/*
 * Shows the user's reading totals and a list of books under a blurred copy of the user's avatar.
 * onCreate sets up the toolbar and avatar, then sends two server queries through
 * ZQThreadDispatcher. Each result callback posts its UI update to mH, so views change only on the
 * handler's thread, and onDestroy clears mH so that no update runs later. Tapping a listed book
 * opens it through ZQUtils.startZQBookInfoActivity, and tapping the total-books row opens
 * ReadFootPrintActivity.
 */
package com.norsavik.android.sfreader.account;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsavik.android.sfreader.BaseBusinessActivity;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.main.ZQBinder;
import com.norsavik.android.sfreader.main.ZQUtils;
import com.norsavik.android.sfreader.pool.ZQThreadDispatcher;
import com.norsavik.android.sfreader.ui.profile.ReadFootPrintActivity;
import com.norsavik.android.sfreader.utils.SESharedPerferencesUtil;
import com.norsavik.android.sfreader.widget.BitmapBlurHelper;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.brarovan.httpsdk.bean.From_tag_enum;
import com.brarovan.httpsdk.bean.ZQBookInfo;
import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.http.callback.ActionListenerStub;
import com.brarovan.httpsdk.http.face.ZQGetUserExperienceAction;
import com.brarovan.httpsdk.http.face.norsavik.QryUserReadBookTopListAction;

import java.util.ArrayList;

import logic.util.ImageUtil;
import logic.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ZQUserExperienceActivity extends BaseBusinessActivity
        implements ReadBookTopAdapter.OnItemActionListener {
    /**
     * Created while the activity is constructed, so it is bound to the main looper; network
     * callbacks post their view updates here.
     */
    protected Handler mH = new Handler();
    private View mTotalBooksLayout;
    private View mReadTopLayout;
    private RecyclerView mRecyclerView;
    private TextView mTvTotalHours;
    private TextView mTvTotalDays;
    private TextView mTvTotalCompletedBooks;
    /**
     * Backing list for the book adapter; it is refilled in place and only when a non-empty result
     * arrives.
     */
    private ArrayList<ZQBookInfo> zqBookInfos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zq_user_experience_layout);
        initView();

        dispatchQueryIfNeeded();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean nRet;
        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            nRet = true;
        } else {
            nRet = super.onOptionsItemSelected(item);
        }
        return nRet;
    }

    @Override
    protected void onDestroy() {
        // removeCallbacksAndMessages(null) drops every pending runnable and message, so a late
        // query result does not touch views after destroy.
        if (mH != null) {
            mH.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.common_toolbar_back);

        // An empty or missing stored face URL falls back to the default avatar image.
        String faceUrl = SESharedPerferencesUtil.getInstance(this, ActionConstant.user_id)
                .getUserInfo("FaceUrl");
        ImageView ivAvatar = (ImageView) findViewById(R.id.experience_avatar);
        final ImageView header = (ImageView) findViewById(R.id.experience_blur_avatar);
        if (!Utils.isEmpty(faceUrl)) {
            try {
                // When the load completes, the same bitmap is blurred into the header and rounded
                // into the small avatar. Failure or cancel leaves both views unchanged, and an
                // exception from loadWebUrl sets the default avatar.
                ImageUtil.loadWebUrl(faceUrl, ivAvatar, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        Bitmap bd = BitmapBlurHelper.doBlur(ZQUserExperienceActivity.this, bitmap, 1.0F);
                        header.setImageBitmap(bd);

                        Bitmap _b = Utils.getRoundBitmap(bitmap);
                        ivAvatar.setImageBitmap(_b);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                    }
                });

            } catch (Exception e) {
                ivAvatar.setImageResource(R.drawable.zq_user_avatar_default);
            }
        } else {
            ivAvatar.setImageResource(R.drawable.zq_user_avatar_default);
        }
        mReadTopLayout = findViewById(R.id.ReadTopLayout);
        mTotalBooksLayout = findViewById(R.id.zqUserExperienceTotalBooks_layout);
        mTotalBooksLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(ZQUserExperienceActivity.this, ReadFootPrintActivity.class);
                ZQUserExperienceActivity.this.startActivity(intent);
            }
        });
    }

    /**
     * The two queries are sent independently, so their results may arrive in either order.
     */
    protected void dispatchQueryIfNeeded() {
        getUserExperienceAction();
        qryUserReadBookTopList();
    }

    private void getUserExperienceAction() {
        ZQGetUserExperienceAction action = new ZQGetUserExperienceAction(this, new ActionListenerStub() {
            @Override
            public void OK(Object obj) {
                // The result is captured as final so the posted Runnable can apply it on the
                // handler's thread.
                final JSONObject bean = (JSONObject) obj;
                mH.post(new Runnable() {
                    @Override
                    public void run() {
                        updateUserExperienceData(bean);

                    }
                });
            }
        });
        ZQThreadDispatcher.dispatch(action);
    }

    /**
     * Reads the "total" object and fills four counters, one after another. A missing key throws
     * JSONException, which is swallowed, so views set before it keep their new text and those
     * after it keep their old text.
     */
    protected void updateUserExperienceData(JSONObject bean) {
        try {
            JSONObject json = bean.getJSONObject("total");
            SpannableStringBuilder ssb = new SpannableStringBuilder("总排行NO." + json.getInt("sortId"));
            // The red span starts at index 3, after the three leading characters; with sortId 5
            // the text is "总排行NO.5", length 7, so the span covers "NO.5".
            ssb.setSpan(new ForegroundColorSpan(0xffff0000),
                    3,
                    ssb.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            mTvTotalHours = (TextView) findViewById(R.id.zqUserExperienceTotalHours);
            // With readTime 12 the view shows "12小时"; days and book counts follow the same pattern
            // with their own units.
            mTvTotalHours.setText(json.getInt("readTime") + "小时");
            mTvTotalDays = (TextView) findViewById(R.id.zqUserExperienceTotalDays);
            mTvTotalDays.setText(json.getInt("readDate") + "天");
            mTvTotalCompletedBooks = (TextView) findViewById(R.id.zqUserExperienceTotalBooks);
            mTvTotalCompletedBooks.setText(json.getInt("readBooks") + "本");
            mTvTotalCompletedBooks = (TextView) findViewById(R.id.zqUserExperienceTotalCompletedBooks);
            mTvTotalCompletedBooks.setText(json.getInt("readCompletedBooks") + "本");
        } catch (JSONException e) {
        }
    }

    private void qryUserReadBookTopList() {
        ActionListenerStub _l = new ActionListenerStub() {
            @Override
            public void OK(final Object o) {
                final ArrayList<ZQBookInfo> data = (ArrayList<ZQBookInfo>) o;
                mH.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null or empty result keeps the previous list, and the list section
                        // stays as it was.
                        if (data != null && data.size() > 0) {
                            zqBookInfos.clear();
                            zqBookInfos.addAll(data);
                            updateReadBookTopData();
                        }
                    }
                });
            }

            @Override
            public void ERROR(int code, String msg) {
                // Both failure callbacks send the same empty message, 4154, to mH and leave the
                // book list untouched.
                mH.sendEmptyMessage(4154);
            }

            @Override
            public void HTTPERROR(int i) {
                mH.sendEmptyMessage(4154);
            }
        };

        QryUserReadBookTopListAction action = new QryUserReadBookTopListAction(this, _l);
        ZQThreadDispatcher.dispatch(action);
    }

    /**
     * Each call sets a new layout manager and adapter over zqBookInfos, turns off nested scrolling
     * for the list, and shows the section only when there is at least one book.
     */
    protected void updateReadBookTopData() {
        if (zqBookInfos.size() != 0) {
            mRecyclerView = (RecyclerView) findViewById(R.id.recycle_view);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            mRecyclerView.setNestedScrollingEnabled(false);
            ReadBookTopAdapter readBookTopAdapter = new ReadBookTopAdapter(this, zqBookInfos);
            readBookTopAdapter.setOnItemActionListener(this);
            mRecyclerView.setAdapter(readBookTopAdapter);

            mReadTopLayout.setVisibility(View.VISIBLE);
        }
    }

    //ReadBookTopAdapter调用的方法
    @Override
    public void onBookClick(ZQBookInfo book) {
        // The book is tagged with the BOOKCITY source value and passed as the object payload to
        // the detail-screen starter.
        ZQBinder.BinderData data = new ZQBinder.BinderData().setString(From_tag_enum.BOOKCITY.getValue())
                .setObject(book);
        ZQUtils.startZQBookInfoActivity(this, data);
    }
}
