/*
 * Shows the user's friends grouped under letter headings with a side letter index, and sends
 * something to the friend the user taps. If the launching intent carried a message under
 * "nim_message", a tap forwards that message. Otherwise it builds a custom attachment from the
 * intent's book and note extras, sends it, may follow it with a text message, and opens the chat
 * with that friend. Setup is posted to a handler after onCreate. Friend, black-list and user-info
 * observers all lead to reloadWhenDataChanged. Every reload passes through ReloadFrequencyControl,
 * so only one load runs at a time and requests made meanwhile merge into a single follow-up load.
 */
package com.norsavik.android.sfreader.ui.nim;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norsavik.android.sfreader.BaseBusinessActivity;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.main.ZQBinder;
import com.norsavik.android.sfreader.main.ZQUtils;
import com.norsavik.android.sfreader.nim.activity.ZQNimGroupActivity;
import com.norsavik.android.sfreader.nim.activity.ZQNimSystemMessageActivity;
import com.norsavik.android.sfreader.nim.activity.ZQNimTeamListActivity;
import com.norsavik.android.sfreader.nim.session.ZQNimSessionHelper;
import com.norsavik.android.sfreader.ui.nim.custom.ZQCustomAttachment;
import com.netease.nim.uikit.LoginSyncDataStatusObserver;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.cache.FriendDataCache;
import com.netease.nim.uikit.common.ui.liv.LetterIndexView;
import com.netease.nim.uikit.common.ui.liv.LivIndex;
import com.netease.nim.uikit.contact.ContactsCustomization;
import com.netease.nim.uikit.contact.core.item.AbsContactItem;
import com.netease.nim.uikit.contact.core.item.ContactItem;
import com.netease.nim.uikit.contact.core.model.ContactDataAdapter;
import com.netease.nim.uikit.contact.core.model.ContactGroupStrategy;
import com.netease.nim.uikit.contact.core.provider.ContactDataProvider;
import com.netease.nim.uikit.contact.core.query.IContactDataProvider;
import com.netease.nim.uikit.contact.core.viewholder.AbsContactViewHolder;
import com.netease.nim.uikit.contact.core.viewholder.ContactHolder;
import com.netease.nim.uikit.contact.core.viewholder.LabelHolder;
import com.netease.nim.uikit.uinfo.UserInfoHelper;
import com.netease.nim.uikit.uinfo.UserInfoObservable;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class NimSelectFriendActivity extends BaseBusinessActivity{
    /**
     * Launching intent, read in initView; setAttachment reads the book, note and extra-message
     * extras from it again on every tap.
     */
    private Intent mIntent;
    /**
     * Message to forward; when it is null, taps send a new custom attachment instead.
     */
    private IMMessage imMessage;
    Context mContext;
    /**
     * Optional follow-up text, filled by setAttachment from the "moreMessage" extra just before
     * onItemClick checks it.
     */
    private String moreMsg;

    ListView listView;
    TextView countText;
    View loadingFrame;
    ContactDataAdapter adapter;

    /**
     * Shared by reload and onReloadCompleted to keep a single load in flight and merge requests
     * that arrive during it.
     */
    ReloadFrequencyControl reloadControl = new ReloadFrequencyControl();


    /**
     * 好友关系变更监听
     */
    FriendDataCache.FriendDataChangedObserver friendDataChangedObserver = new FriendDataCache.FriendDataChangedObserver() {
        @Override
        public void onAddedOrUpdatedFriends(List<String> accounts) {
            // Friend and black-list changes pass force, so any non-empty account list triggers a
            // reload, whoever the accounts are.
            reloadWhenDataChanged(accounts, "onAddedOrUpdatedFriends", true);
        }

        @Override
        public void onDeletedFriends(List<String> accounts) {
            reloadWhenDataChanged(accounts, "onDeletedFriends", true);
        }

        @Override
        public void onAddUserToBlackList(List<String> accounts) {
            reloadWhenDataChanged(accounts, "onAddUserToBlackList", true);
        }

        @Override
        public void onRemoveUserFromBlackList(List<String> accounts) {
            reloadWhenDataChanged(accounts, "onRemoveUserFromBlackList", true);
        }
    };

    /**
     * 个人信息更改：一些非必要的资料需要以调用方式通知本界面刷新
     */
    protected UserInfoObservable.UserInfoObserver userInfoObserver = new UserInfoObservable.UserInfoObserver() {

        @Override
        public void onUserInfoChanged(List<String> accounts) {
            // Passes force as false, so a reload happens only when at least one changed account is
            // a friend.
            reloadWhenDataChanged(accounts, "onUserInfoChanged", true, false);
        }
    };

    protected Observer<Void> loginSyncCompletedObserver = new Observer<Void>() {
        @Override
        public void onEvent(Void aVoid) {
            // The reload is deferred by 50 ms on the main-thread handler instead of running inside
            // the event callback.
            mH.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reloadWhenDataChanged(null, "onLoginSyncCompleted", false);
                }
            }, 50);
        }
    };

    /**
     * Used here only to post and delay work on the main thread; the messages it receives are
     * ignored.
     */
    protected Handler mH = new Handler() {
        @Override
        public void handleMessage(Message m) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nim_select_friend_layout);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the user-info and friend-data observers that the posted setup registered.
        registerObserver(false);
    }


    private void initView(){
        mContext = this;
        mIntent = getIntent();
        // Null when the caller passed no message, and this decides between forwarding and sending
        // a custom attachment in onItemClick.
        imMessage = (IMMessage) mIntent.getSerializableExtra("nim_message");
        ZQUtils.buildToolBar(this, getResources().getString(R.string.nim_select_friend));
        buildLayoutTree();

    }

    private void buildLayoutTree(){

        // The letter index is part of the content view; setup is posted so it runs after onCreate has returned.
        final View v = getWindow().getDecorView();
        // Order matters: the adapter must exist before findViews attaches it to the list, and the
        // list must exist before the letter index is bound to it. Observers are registered before
        // the first load.
        mH.post(new Runnable() {
            @Override
            public void run() {
                initAdapter();
                findViews();
                buildLitterIdx(v);
                registerObserver(true);
                // The first load is not forced and still goes through the reload control like any
                // other.
                reload(false);
            }
        });

        setContactsCustomization(new ContactsCustomization(){

            @Override
            public Class<? extends AbsContactViewHolder<? extends AbsContactItem>> onGetFuncViewHolderClass() {
                return FuncItem.FuncViewHolder.class;
            }

            @Override
            public List<AbsContactItem> onGetFuncItems() {
                return FuncItem.provide();
            }

            @Override
            public void onFuncItemClick(AbsContactItem item) {
                FuncItem.handle(mContext, item);
            }

        });
    }

    public void handleEvent(int nEvent, ZQBinder.BinderData data){

    }

    public void setContactsCustomization(ContactsCustomization customization) {
    }



    // 初始化Adapter
    protected void initAdapter() {
        Context c = mContext;
        IContactDataProvider dataProvider = new ContactDataProvider("", 1); // CONTACT 类别的列表项
        // onPreReady shows the loading frame, and onPostLoad hides it, updates the footer count
        // and calls onReloadCompleted, which releases the reload control.
        adapter = new ContactDataAdapter(c, new ContactsGroupStrategy(), dataProvider) {
            @Override
            protected List<AbsContactItem> onNonDataItems() {

                // No extra rows are placed above the friends, because an empty list is returned.
                List<AbsContactItem> customItem = new ArrayList<AbsContactItem>();
                return customItem;
            }

            @Override
            protected void onPreReady() {
                loadingFrame.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostLoad(boolean empty, String queryText, boolean all) {
                loadingFrame.setVisibility(View.GONE);

                // The footer shows the total friend count from the contact provider, not the
                // number of rows loaded.
                int userCount = NimUIKit.getContactProvider().getMyFriendsCount(); // 非查询模式下，显示联系人数量

                // 联系人数量
                countText.setText("共有好友" + userCount + "名");


                // Must run after every finished load, or isReloading stays true and every later
                // reload request is swallowed.
                onReloadCompleted();
            }

        };

        // Registers a row view for each item type the adapter yields: -1 for label rows and 1 for
        // contact rows, the type onItemClick checks before sending.
        adapter.addViewHolder(-1, LabelHolder.class);
        adapter.addViewHolder(1, ContactHolder.class);


    }


    protected void findViews() {
        Context c = mContext;

        loadingFrame = findViewById(R.id.contact_loading_frame);

        // 载入 listView 的列表底部的项, 显示好友数量
        View countLayout = View.inflate(c, R.layout.nim_contacts_count_item, null);
        countLayout.setClickable(false);
        countText = (TextView) countLayout.findViewById(R.id.contactCountText);

        listView = (ListView) findViewById(R.id.contact_list_view);

        // 载入底部int类型数量的view
        listView.addFooterView(countLayout);
        // The footer is added before setAdapter, which older ListView versions require.
        listView.setAdapter(adapter);

        // Image loading pauses while the list is scrolled or flung.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        ContactItemClickListener contactItemClickListener = new ContactItemClickListener();
        listView.setOnItemClickListener(contactItemClickListener);
        // One listener handles both taps, which send, and long presses, which go to the kit's
        // contact event listener.
        listView.setOnItemLongClickListener(contactItemClickListener);


    }

    protected void buildLitterIdx(View view) {
        // 字母索引
        LetterIndexView livIndex = (LetterIndexView) view.findViewById(R.id.liv_index);
        livIndex.setNormalColor(getResources().getColor(R.color.contacts_letters_color));
        ImageView imgBackLetter = (ImageView) view.findViewById(R.id.img_hit_letter);
        TextView litterHit = (TextView) view.findViewById(R.id.tv_hit_letter);
        // The adapter links the letter index to the list, with litterHit and imgBackLetter showing
        // the touched letter.
        LivIndex litterIdx = adapter.createLivIndex(listView, livIndex, litterHit, imgBackLetter);
        litterIdx.show();
    }


    /**
     * Called after a forward: confirms with a toast and closes the picker.
     */
    private void showMyToast() {
        Toast.makeText(mContext, R.string.message_forward_ok, Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Called after a custom send: opens the one-to-one chat with the chosen friend and closes the
     * picker.
     */
    private void showSuccess(String _contentId){
        ZQNimSessionHelper.startP2PSession(mContext, _contentId, true);
        finish();
    }

    /**
     * Fixed entries compared by identity: provide returns them in a set order, and handle starts
     * the activity that matches the entry.
     */
    public static final class FuncItem extends AbsContactItem {

        static final FuncItem SYSTEM = new FuncItem();
        static final FuncItem TEAM_MEMBER = new FuncItem();
        static final FuncItem ADVANCED_TEAM = new FuncItem();

        @Override
        public int getItemType() {
        // Type 0 keeps these entries apart from label rows (-1) and contact rows (1).
        return 0;
        }

        @Override
        public String belongsGroup() {
        return null;
        }

        static List<AbsContactItem> provide() {
            List<AbsContactItem> items = new ArrayList<>();
            items.add(SYSTEM);
            items.add(TEAM_MEMBER);
            items.add(ADVANCED_TEAM);
            return items;
        }

        static void handle(Context c, AbsContactItem item) {
            if (item == SYSTEM) {
                ZQNimSystemMessageActivity.start(c);
            } else if (item == TEAM_MEMBER) {
                ZQNimGroupActivity.start(c, 3);
            }else if (item == ADVANCED_TEAM){
                ZQNimTeamListActivity.start(c, 131074);
            }
        }

        public static final class FuncViewHolder extends AbsContactViewHolder<FuncItem> {

            private View itemLayout;
            private ImageView image;
            private TextView unreadNum;

            @Override
            public View inflate(LayoutInflater inflater) {
                View view = inflater.inflate(R.layout.zq_nim_func_contacts_item, null);

                itemLayout = view.findViewById(R.id.zq_nim_func_contacts_item_layout);
                image = (ImageView) view.findViewById(R.id.img_head);

                unreadNum = (TextView) view.findViewById(R.id.tab_new_msg_label);


                return view;
            }

            @Override
            public void refresh(ContactDataAdapter contactAdapter, int position, FuncItem item) {
                // All three entries hide their row layout, so in this picker they take up no
                // visible space.
                if (item == SYSTEM || item == TEAM_MEMBER || item == ADVANCED_TEAM){
                    itemLayout.setVisibility(View.GONE);
                }

                // For entries other than SYSTEM, the head image is stretched and the unread badge
                // is hidden.
                if (item != SYSTEM){
                    image.setScaleType(ImageView.ScaleType.FIT_XY);
                    unreadNum.setVisibility(View.GONE);
                }
            }
        }
    }

    protected final class ContactItemClickListener implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions that map to no item end the tap early.
            AbsContactItem item = (AbsContactItem) adapter.getItem(position);
            if (item == null) {
                return;
            }
            // A fresh attachment is built and filled from the intent on each tap, which also
            // refreshes moreMsg.
            ZQCustomAttachment attachment = new ZQCustomAttachment();
            setAttachment(attachment);
            // 转发已有消息
            if(imMessage!=null && item instanceof ContactItem){
                // The forward keeps the original message content and sends it again to the tapped
                // friend as a one-to-one message.
                IMMessage _imMessage = MessageBuilder.createForwardMessage(imMessage, ((ContactItem) item).getContact().getContactId(), SessionTypeEnum.P2P);
                // The false argument is the resend flag, so this goes out as a new send.
                NIMClient.getService(MsgService.class).sendMessage(_imMessage, false);
                showMyToast();
            // 发送自定义附件消息
            }else{
                String mContentId = null;
                // 个人聊天
                if (item.getItemType() == 1 && item instanceof ContactItem && NimUIKit.getContactEventListener() != null) {
                    mContentId = ((ContactItem) item).getContact().getContactId();
                    IMMessage P2PMessage = MessageBuilder.createCustomMessage(((ContactItem) item).getContact().getContactId(), SessionTypeEnum.P2P, attachment);
                    NIMClient.getService(MsgService.class).sendMessage(P2PMessage, false);
                    // The text message follows the attachment only when moreMessage is neither
                    // null nor empty.
                    if (moreMsg!=null&&!moreMsg.isEmpty()) {
                        IMMessage message = MessageBuilder.createTextMessage(
                                ((ContactItem) item).getContact().getContactId(), SessionTypeEnum.P2P, moreMsg);
                        NIMClient.getService(MsgService.class).sendMessage(message, false);
                    }
                    showSuccess(mContentId);
                }
            }
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            AbsContactItem item = (AbsContactItem) adapter.getItem(position);
            if (item == null) {
                return false;
            }

            // 个人
            if (item instanceof ContactItem) {
                if (NimUIKit.getContactEventListener() != null) {
                    NimUIKit.getContactEventListener().onItemLongClick(mContext, ((ContactItem) item).getContact().getContactId());
                }
            }
            // Returning true consumes the long press, label rows included, so no click follows it.
            return true;
        }
    }


    /**
     * Copies intent extras into the attachment, and any extra that is missing becomes a null
     * field.
     */
    public void setAttachment(ZQCustomAttachment attachment){
        attachment.setName(mIntent.getStringExtra("name"));
        attachment.setBookCoverUrl(mIntent.getStringExtra("book_cover"));
        attachment.setBookId(mIntent.getStringExtra("book_id"));
        attachment.setBookType(mIntent.getStringExtra("book_type"));
        attachment.setNote(mIntent.getStringExtra("accessoryMsg"));
        attachment.setContentMsg(mIntent.getStringExtra("contentMsg"));
        attachment.setChapterId(mIntent.getStringExtra("note_chapter_id"));
        attachment.setPosition(mIntent.getStringExtra("note_position"));
        moreMsg =  mIntent.getStringExtra("moreMessage");
    }

    /**
     * ****************************************** 数据加载&变更监听 *******************************************
     */

    protected static final class ContactsGroupStrategy extends ContactGroupStrategy {

        /**
         * Registers a "?" group with -1 before the letter groups, which are added from 0.
         */
        public ContactsGroupStrategy() {
            add("?", -1, "");
            addABC(0);
        }
    }

    /**
     * Loads only when no load is running; otherwise the request is recorded and replayed by
     * onReloadCompleted. If load returns false, completion is signalled at once so the control is
     * released.
     */
    protected void reload(boolean reload) {
        if (reloadControl.canDoReload(reload)) {
            if (adapter == null) {
                initAdapter();
            }

            if (!adapter.load(reload)) {
                onReloadCompleted();
            }

        }
    }



    /**
     * isReloading marks a load in flight, needReload records that requests arrived meanwhile, and
     * reloadParam stays true if any of those requests asked for a forced reload.
     */
    class ReloadFrequencyControl {
        boolean isReloading = false;
        boolean needReload = false;
        boolean reloadParam = false;

        /**
         * Example: a call with false starts a load; calls with true and then false during that
         * load both return false but leave needReload and reloadParam true, so one forced reload
         * follows.
         */
        boolean canDoReload(boolean param) {
            boolean canReload = false;

            if (isReloading) {
                canReload = false;
                needReload = true;
                // A true request sticks, and a later false request cannot clear it before
                // resetStatus.
                if (param)
                    reloadParam = true;
            } else {
                canReload = true;
                isReloading = true;
            }

            return canReload;
        }

        boolean continueDoReloadWhenCompleted() {
            return needReload;
        }

        void resetStatus() {
            isReloading = false;
            needReload = false;
            reloadParam = false;
        }

        boolean getReloadParam() {
            return reloadParam;
        }

    }

    /**
     * After a load, either replays the merged pending request 50 ms later or simply clears the
     * state.
     */
    protected void onReloadCompleted() {
        if (reloadControl.continueDoReloadWhenCompleted()) {
            mH.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The parameter is read before resetStatus clears it, and the reset lets the
                    // replayed reload pass canDoReload.
                    boolean reloadParam = reloadControl.getReloadParam();
                    reloadControl.resetStatus();
                    reload(reloadParam);
                }
            }, 50);
        } else {
            reloadControl.resetStatus();
        }
    }

    // 注册/注销监听
    protected void registerObserver(boolean register) {
        if (register) {
            UserInfoHelper.registerObserver(userInfoObserver);
        } else {
            UserInfoHelper.unregisterObserver(userInfoObserver);
        }

        // The same boolean either registers or unregisters the friend-data observer.
        FriendDataCache.getInstance().registerFriendDataChangedObserver(friendDataChangedObserver, register);

        if (register) {
            LoginSyncDataStatusObserver.getInstance().observeSyncDataCompletedEvent(loginSyncCompletedObserver);
        }
    }

    private void reloadWhenDataChanged(List<String> accounts, String reason, boolean reload) {
        reloadWhenDataChanged(accounts, reason, reload, true);
    }

    /**
     * 数据更新监听触发：一些更新可能很频繁，或者每次都会加载，造成卡顿。此处集中处理：剔除无关的更新，减少reload
     * 1、非强制刷新时，仅处理accounts里面包含我的好友的情况
     * 2、某些数据变更时发生刷新，需要reload
     */
    private void reloadWhenDataChanged(List<String> accounts, String reason, boolean reload, boolean force) {
        // A null or empty account list does nothing, whatever the value of force.
        if (accounts == null || accounts.isEmpty()) {
            return;
        }

        boolean needReload = false;

        // Without force, one friend among the accounts is enough: for ["a","b"] where only "b" is
        // a friend, the loop stops at "b" and reloads once.
        if (force) {
            needReload = true;
        } else {
            for (String account : accounts) {
                if (FriendDataCache.getInstance().isMyFriend(account)) {
                    needReload = true;
                    break;
                }
            }
        }

        if (needReload) {
            StringBuilder sb = new StringBuilder();
            sb.append("ContactFragment received data changed as [" + reason + "] : ");
            if (accounts != null && !accounts.isEmpty()) {
                for (String account : accounts) {
                    sb.append(account);
                    sb.append(" ");
                }
                sb.append(", changed size=" + accounts.size());
            }

            // The caller's reload flag is handed on to reload and so passes through the reload
            // control.
            reload(reload);
        }
    }
}
