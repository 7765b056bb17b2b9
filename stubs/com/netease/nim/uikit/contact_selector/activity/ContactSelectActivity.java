// Stand-in for NetEase NIM UIKit (网易云信 UI 组件): the contact picker, built in code. It lists the
// friends of the UIKit's account (plus the accounts handed in as picked), lets the user tick
// them (or pick one), offers the project's NimContactSearchView to find colleagues, and returns
// the picked accounts as the "RESULT_DATA" string list with RESULT_OK.
package com.netease.nim.uikit.contact_selector.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.common.ui.UiKitViews;
import com.netease.nim.uikit.uinfo.UserInfoHelper;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ContactSelectActivity extends Activity {
    public static final String EXTRA_DATA = "EXTRA_DATA";
    public static final String EXTRA_SELECTS = "EXTRA_SELECTS";
    public static final String RESULT_DATA = "RESULT_DATA";

    /** Picker settings. */
    public static class Option implements Serializable {
        public String title = "选择联系人";
        public boolean multi = true;
        public boolean allowSelectEmpty = false;
        public boolean showContactSelectArea = true;
        /** Accounts that start picked. */
        public List<String> alreadySelectedAccounts;
        public int minSelectNum = 0;
        public String minSelectedTip;
        public int maxSelectNum = 2000;
        public String maxSelectedTip;
        /** Team the picked accounts are for (adding members), or null. */
        public String teamId;
    }

    private Option option;
    private final List<String> candidates = new ArrayList<String>();
    private final Set<String> selected = new LinkedHashSet<String>();
    private BaseAdapter adapter;
    private Button okButton;

    /** Opens the picker; selects (may be null) start picked. */
    public static void startActivityForResult(Context context, Option option, HashSet<String> selects, int requestCode) {
        Intent intent = new Intent(context, ContactSelectActivity.class);
        intent.putExtra(EXTRA_DATA, option);
        if (selects != null) {
            intent.putExtra(EXTRA_SELECTS, new HashSet<String>(selects));
        }
        NimUIKit.startActivity(context, intent, requestCode);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        option = (Option) getIntent().getSerializableExtra(EXTRA_DATA);
        if (option == null) {
            option = new Option();
        }
        if (option.alreadySelectedAccounts != null) {
            selected.addAll(option.alreadySelectedAccounts);
        }
        HashSet<String> selects = (HashSet<String>) getIntent().getSerializableExtra(EXTRA_SELECTS);
        if (selects != null) {
            selected.addAll(selects);
        }
        Set<String> all = new LinkedHashSet<String>(NimUIKit.getContactProvider().getMyFriendAccounts());
        all.addAll(selected);
        all.remove(NimUIKit.getAccount());
        candidates.addAll(all);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        root.addView(UiKitViews.header(this, option.title));

        NimContactSearchView searchView = new NimContactSearchView(this);
        searchView.setOption(option);
        searchView.setSelects(new HashSet<String>(selected));
        root.addView(searchView);

        ListView list = new ListView(this);
        adapter = new CandidateAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onPick(candidates.get(position));
            }
        });
        if (candidates.isEmpty()) {
            TextView empty = UiKitViews.text(this, "暂无好友，可通过上方搜索同事", 14);
            empty.setPadding(UiKitViews.dp(this, 16), UiKitViews.dp(this, 16), 0, 0);
            root.addView(empty);
        }
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        okButton = new Button(this);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
            }
        });
        if (option.multi) {
            root.addView(okButton);
        }
        setContentView(root);
        updateButton();
    }

    private void onPick(String account) {
        if (!option.multi) {
            selected.clear();
            selected.add(account);
            finishWith(new ArrayList<String>(selected));
            return;
        }
        if (selected.contains(account)) {
            selected.remove(account);
        } else if (selected.size() >= option.maxSelectNum) {
            Toast.makeText(this, option.maxSelectedTip, Toast.LENGTH_SHORT).show();
        } else {
            selected.add(account);
        }
        adapter.notifyDataSetChanged();
        updateButton();
    }

    private void updateButton() {
        okButton.setText("确定 (" + selected.size() + ")");
        okButton.setEnabled(option.allowSelectEmpty || !selected.isEmpty());
    }

    private void onConfirm() {
        if (!option.allowSelectEmpty) {
            if (selected.size() < option.minSelectNum) {
                Toast.makeText(this, option.minSelectedTip, Toast.LENGTH_SHORT).show();
                return;
            }
            if (selected.size() > option.maxSelectNum) {
                Toast.makeText(this, option.maxSelectedTip, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        finishWith(new ArrayList<String>(selected));
    }

    private void finishWith(ArrayList<String> accounts) {
        Intent data = new Intent();
        data.putStringArrayListExtra(RESULT_DATA, accounts);
        setResult(RESULT_OK, data);
        finish();
    }

    private final class CandidateAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return candidates.size();
        }

        @Override
        public String getItem(int position) {
            return candidates.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context c = ContactSelectActivity.this;
            String account = candidates.get(position);
            UserInfoProvider.UserInfo info = NimUIKit.getUserInfoProvider().getUserInfo(account);
            LinearLayout row = UiKitViews.row(c, UiKitViews.avatar(c, 40, info == null ? null : info.getAvatar()),
                    UiKitViews.text(c, UserInfoHelper.getUserName(account), 16));
            if (option.multi) {
                CheckBox box = new CheckBox(c);
                box.setChecked(selected.contains(account));
                box.setClickable(false);
                box.setFocusable(false);
                row.addView(box, 0);
            }
            return row;
        }
    }
}
