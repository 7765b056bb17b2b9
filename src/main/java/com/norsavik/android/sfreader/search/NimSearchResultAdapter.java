/*
 * Holds the colleague rows in its own list: setData replaces them, addData appends a further
 * batch, and both refresh the list view. Each row's click checks the share flag at the moment of
 * the click, so calling setShare also changes rows already on screen.
 */
package com.norsavik.android.sfreader.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brarovan.httpsdk.bean.NimUserInfo;
import com.norsavik.android.sfreader.nim.activity.ZQNimUserProfileActivity;
import com.norsavik.android.sfreader.nim.utils.ZQNimViewHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 同事搜索结果：头像、姓名、部门。分享模式下点击即把分享内容发给该同事，否则打开其资料。
 */
public class NimSearchResultAdapter extends BaseAdapter {

    private final Context context;
    /**
     * The rows are copied in, so later changes to the caller's list do not reach the adapter.
     */
    private final List<NimUserInfo> userInfos = new ArrayList<NimUserInfo>();
    private boolean share;

    public NimSearchResultAdapter(Context context) {
        this.context = context;
    }

    public void setShare(boolean share) {
        this.share = share;
        notifyDataSetChanged();
    }

    public void setData(List<NimUserInfo> rows) {
        userInfos.clear();
        // Passing null leaves the list empty, because addData skips null but still notifies.
        addData(rows);
    }

    public void addData(List<NimUserInfo> rows) {
        if (rows != null) {
            userInfos.addAll(rows);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return userInfos.size();
    }

    @Override
    public NimUserInfo getItem(int position) {
        return userInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not stay with a user across setData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final NimUserInfo info = userInfos.get(position);
        // A fresh row is built on every call and convertView is not reused; the send label is
        // passed only in share mode.
        View row = ZQNimViewHelper.row(context, ZQNimViewHelper.avatar(context, 40, info.getUserHead()),
                info.getStaffName(), info.getOrganizationStructurePath(), share ? "发送" : null);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the adapter field, not a value taken when the row was built.
                if (share) {
                    NimSearchResultActivity.nimShare(info.getAccid());
                } else {
                    ZQNimUserProfileActivity.start(context, info.getAccid());
                }
            }
        });
        return row;
    }
}
