// Stand-in for NetEase's IM cloud (网易云信 server side) behind the NIM SDK stand-in: one in-memory
// store for this process holding accounts (token, name, avatar, friends), each account's copy of
// its messages, system messages, teams and uploaded NOS files. The SDK services (Services) work
// on it for the logged-in account. Its public static methods are also the way tests and seed
// data put things in: addUser, addFriend, createTeam, deliverText/deliverCustom (a message from
// another account), addSystemMessage, kickOut, loadSeed, reset.
package com.netease.nimlib.cloud;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.NimStrings;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.OnlineClient;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SystemMessageType;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.SystemMessage;
import com.netease.nimlib.sdk.nos.model.NosTransferInfo;
import com.netease.nimlib.sdk.nos.model.NosTransferProgress;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class NimCloud {

    public static final String EXTRA_NOTIFY_CONTENT = "com.netease.nim.EXTRA.NOTIFY_CONTENT";

    public static final ObserverList<StatusCode> onlineObservers = new ObserverList<StatusCode>();
    public static final ObserverList<List<OnlineClient>> clientObservers = new ObserverList<List<OnlineClient>>();
    public static final ObserverList<List<IMMessage>> receiveObservers = new ObserverList<List<IMMessage>>();
    public static final ObserverList<List<RecentContact>> recentObservers = new ObserverList<List<RecentContact>>();
    public static final ObserverList<Integer> sysUnreadObservers = new ObserverList<Integer>();
    public static final ObserverList<SystemMessage> sysObservers = new ObserverList<SystemMessage>();
    public static final ObserverList<NosTransferInfo> nosStatusObservers = new ObserverList<NosTransferInfo>();
    public static final ObserverList<NosTransferProgress> nosProgressObservers = new ObserverList<NosTransferProgress>();
    /** Accounts whose friend relation with the logged-in account changed (for the UIKit caches). */
    public static final ObserverList<List<String>> friendObservers = new ObserverList<List<String>>();
    /** Accounts whose name or avatar changed. */
    public static final ObserverList<List<String>> userObservers = new ObserverList<List<String>>();

    static final class Account implements UserInfoProvider.UserInfo {
        final String accid;
        String token;
        String name;
        String avatar;
        final Set<String> friends = new LinkedHashSet<String>();
        final List<NimMessage> mailbox = new ArrayList<NimMessage>();
        final List<Sys> sys = new ArrayList<Sys>();

        Account(String accid) {
            this.accid = accid;
        }

        @Override
        public String getAccount() { return accid; }

        @Override
        public String getName() { return isEmpty(name) ? accid : name; }

        @Override
        public String getAvatar() { return avatar; }
    }

    static final class TeamRec implements Team {
        final String id;
        final String name;
        final TeamTypeEnum type;
        final String creator;
        final Set<String> members = new LinkedHashSet<String>();

        TeamRec(String id, String name, TeamTypeEnum type, String creator) {
            this.id = id;
            this.name = name;
            this.type = type;
            this.creator = creator;
        }

        @Override
        public String getId() { return id; }

        @Override
        public String getName() { return name; }

        @Override
        public TeamTypeEnum getType() { return type; }

        @Override
        public String getCreator() { return creator; }

        @Override
        public int getMemberCount() {
            synchronized (NimCloud.class) {
                return members.size();
            }
        }
    }

    static final class Sys implements SystemMessage {
        final long id;
        final SystemMessageType type;
        final String from;
        final String targetId;
        final String content;
        final long time;
        boolean unread = true;

        Sys(long id, SystemMessageType type, String from, String targetId, String content, long time) {
            this.id = id;
            this.type = type;
            this.from = from;
            this.targetId = targetId;
            this.content = content;
            this.time = time;
        }

        @Override
        public long getMessageId() { return id; }

        @Override
        public SystemMessageType getType() { return type; }

        @Override
        public String getFromAccount() { return from; }

        @Override
        public String getTargetId() { return targetId; }

        @Override
        public String getContent() { return content; }

        @Override
        public long getTime() { return time; }

        @Override
        public boolean isUnread() { return unread; }
    }

    static final class Recent implements RecentContact {
        final NimMessage last;
        final int unread;

        Recent(NimMessage last, int unread) {
            this.last = last;
            this.unread = unread;
        }

        @Override
        public String getContactId() { return last.sessionId; }

        @Override
        public SessionTypeEnum getSessionType() { return last.sessionType; }

        @Override
        public String getFromAccount() { return last.fromAccount; }

        @Override
        public String getContent() { return last.content; }

        @Override
        public MsgTypeEnum getMsgType() { return last.msgType; }

        @Override
        public MsgAttachment getAttachment() { return last.getAttachment(); }

        @Override
        public int getUnreadCount() { return unread; }

        @Override
        public long getTime() { return last.time; }
    }

    /** Payload of a received custom message when no parser knows it: keeps the JSON. */
    static final class RawAttachment implements MsgAttachment {
        final String json;

        RawAttachment(String json) {
            this.json = json;
        }

        @Override
        public String toJson(boolean send) { return json; }
    }

    private static final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private static final Map<String, TeamRec> teams = new LinkedHashMap<String, TeamRec>();
    private static final Map<String, byte[]> nos = new HashMap<String, byte[]>();
    private static String current;
    private static StatusCode status = StatusCode.UNLOGIN;
    private static String chattingKey;
    private static long nextId = 1;
    private static long lastTime;

    private static volatile Context context;
    private static volatile boolean notificationOn;
    private static volatile NimStrings strings = new NimStrings();
    private static volatile StatusBarNotificationConfig notificationConfig;
    private static volatile MsgAttachmentParser parser;
    private static ExecutorService worker;

    static {
        loadSeedFromEnvironment();
    }

    private NimCloud() {
    }

    // ------------------------------------------------------------------ plumbing

    /** Runs r on the main thread (later, in order). */
    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static synchronized ExecutorService worker() {
        if (worker == null) {
            worker = Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "nim-nos");
                    t.setDaemon(true);
                    return t;
                }
            });
        }
        return worker;
    }

    static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    static String key(String sessionId, SessionTypeEnum type) {
        return type + "/" + sessionId;
    }

    private static long now() {
        long t = System.currentTimeMillis();
        lastTime = t > lastTime ? t : lastTime + 1;
        return lastTime;
    }

    private static Account account(String accid) {
        Account a = accounts.get(accid);
        if (a == null) {
            a = new Account(accid);
            accounts.put(accid, a);
        }
        return a;
    }

    public static void setContext(Context c) {
        context = c == null ? null : c.getApplicationContext();
    }

    public static void setNotification(boolean on) {
        notificationOn = on;
    }

    public static void setStrings(NimStrings s) {
        if (s != null) {
            strings = s;
        }
    }

    public static void setNotificationConfig(StatusBarNotificationConfig config) {
        notificationConfig = config;
    }

    static void setParser(MsgAttachmentParser p) {
        parser = p;
    }

    static MsgAttachment parseAttachment(String json) {
        MsgAttachmentParser p = parser;
        MsgAttachment a = null;
        if (p != null) {
            try {
                a = p.parse(json);
            } catch (RuntimeException ex) {
                a = null;
            }
        }
        return a != null ? a : new RawAttachment(json);
    }

    // ------------------------------------------------------------------ login

    public static synchronized String currentAccount() {
        return current;
    }

    public static synchronized StatusCode status() {
        return status;
    }

    /** 200 when the account may log in with this token, else the error code (302 = wrong account or token). */
    static int login(String accid, String token) {
        List<RecentContact> recents;
        int sysUnread;
        synchronized (NimCloud.class) {
            if (isEmpty(accid) || isEmpty(token)) {
                return 302;
            }
            Account a = accounts.get(accid);
            if (a != null && !isEmpty(a.token) && !a.token.equals(token)) {
                return 302;
            }
            // Logging in with an unknown account creates that account on the spot, and the first
            // token given becomes its password. The NetEase IM cloud only admits accounts that
            // were created beforehand and answers 302 for any other account.
            a = account(accid);
            a.token = token;
            current = accid;
            status = StatusCode.LOGINED;
            recents = recents(a);
            sysUnread = sysUnread(a);
        }
        // LOGINING is reported only after the state is already LOGINED, with no network round trip
        // in between. The SDK reports LOGINING while its login request is still in flight.
        onlineObservers.notify(StatusCode.LOGINING);
        onlineObservers.notify(StatusCode.LOGINED);
        recentObservers.notify(recents);
        sysUnreadObservers.notify(sysUnread);
        return 200;
    }

    static void logout() {
        synchronized (NimCloud.class) {
            current = null;
            chattingKey = null;
            status = StatusCode.UNLOGIN;
        }
        onlineObservers.notify(StatusCode.UNLOGIN);
    }

    /** The account logged in on another device: this client is kicked out. */
    public static void kickOut() {
        synchronized (NimCloud.class) {
            if (current == null) {
                return;
            }
            current = null;
            chattingKey = null;
            status = StatusCode.KICKOUT;
        }
        onlineObservers.notify(StatusCode.KICKOUT);
    }

    // ------------------------------------------------------------------ users and friends

    /** Adds or updates an account; a null token lets the first login set it. */
    public static void addUser(String accid, String token, String name, String avatar) {
        if (isEmpty(accid)) {
            return;
        }
        synchronized (NimCloud.class) {
            Account a = account(accid);
            if (!isEmpty(token)) {
                a.token = token;
            }
            if (!isEmpty(name)) {
                a.name = name;
            }
            if (!isEmpty(avatar)) {
                a.avatar = avatar;
            }
        }
        userObservers.notify(Collections.singletonList(accid));
    }

    public static synchronized UserInfoProvider.UserInfo user(String accid) {
        return accid == null ? null : accounts.get(accid);
    }

    /** Makes a and b friends of each other. */
    public static void addFriend(String a, String b) {
        if (isEmpty(a) || isEmpty(b) || a.equals(b)) {
            return;
        }
        String other = null;
        synchronized (NimCloud.class) {
            account(a).friends.add(b);
            account(b).friends.add(a);
            if (a.equals(current)) {
                other = b;
            } else if (b.equals(current)) {
                other = a;
            }
        }
        if (other != null) {
            friendObservers.notify(Collections.singletonList(other));
        }
    }

    public static synchronized List<String> friendsOf(String accid) {
        Account a = accid == null ? null : accounts.get(accid);
        return a == null ? new ArrayList<String>() : new ArrayList<String>(a.friends);
    }

    // ------------------------------------------------------------------ messages

    /** Sends msg as from; false when from is not a member of the team or the target is missing. */
    static boolean send(String from, NimMessage msg) {
        return send(from, msg, 0L);
    }

    private static boolean send(String from, NimMessage msg, long time) {
        List<NimMessage> mine = new ArrayList<NimMessage>();
        List<RecentContact> recents = null;
        synchronized (NimCloud.class) {
            if (isEmpty(from) || isEmpty(msg.sessionId)) {
                return false;
            }
            List<String> to = new ArrayList<String>();
            if (msg.sessionType == SessionTypeEnum.Team) {
                TeamRec t = teams.get(msg.sessionId);
                if (t == null || !t.members.contains(from)) {
                    return false;
                }
                to.addAll(t.members);
                to.remove(from);
            } else if (msg.sessionType == SessionTypeEnum.P2P) {
                if (!msg.sessionId.equals(from)) {
                    to.add(msg.sessionId);
                }
            } else {
                return false;
            }
            msg.fromAccount = from;
            // Message uuids here come from a shared counter ("m1", "m2", ...). This differs from
            // the SDK, which gives each message a generated UUID string.
            msg.uuid = "m" + (nextId++);
            msg.time = time > 0 ? time : now();
            if (msg.attachJson == null && msg.attachment != null) {
                msg.attachJson = msg.attachment.toJson(false);
            }
            account(from).mailbox.add(msg);
            for (String r : to) {
                NimMessage copy = msg.copyFor(msg.sessionType == SessionTypeEnum.Team ? msg.sessionId : from);
                Account ra = account(r);
                if (r.equals(current) && copy.key().equals(chattingKey)) {
                    copy.unread = false;
                }
                ra.mailbox.add(copy);
                if (r.equals(current)) {
                    mine.add(copy);
                }
            }
            if (from.equals(current) || !mine.isEmpty()) {
                recents = recents(accounts.get(current));
            }
        }
        if (!mine.isEmpty()) {
            receiveObservers.notify(new ArrayList<IMMessage>(mine));
            for (NimMessage m : mine) {
                if (m.unread) {
                    showNotification(m);
                }
            }
        }
        if (recents != null) {
            recentObservers.notify(recents);
        }
        return true;
    }

    /** A text message that account from sends (as if from another device); returns the sender's copy or null. */
    public static IMMessage deliverText(String from, String sessionId, SessionTypeEnum type, String text) {
        NimMessage m = new NimMessage(sessionId, type, MsgTypeEnum.text, text, null);
        return send(from, m) ? m : null;
    }

    /** A custom message with this payload JSON that account from sends; returns the sender's copy or null. */
    public static IMMessage deliverCustom(String from, String sessionId, SessionTypeEnum type, String attachJson) {
        NimMessage m = new NimMessage(sessionId, type, MsgTypeEnum.custom, "", null);
        m.attachJson = attachJson;
        return send(from, m) ? m : null;
    }

    /** What account stores of one session, oldest first. */
    public static synchronized List<IMMessage> messages(String account, String sessionId, SessionTypeEnum type) {
        List<IMMessage> list = new ArrayList<IMMessage>();
        Account a = account == null ? null : accounts.get(account);
        if (a != null) {
            String k = key(sessionId, type);
            for (NimMessage m : a.mailbox) {
                if (m.key().equals(k)) {
                    list.add(m);
                }
            }
        }
        return list;
    }

    static synchronized List<RecentContact> recentContacts() {
        return recents(current == null ? null : accounts.get(current));
    }

    private static List<RecentContact> recents(Account a) {
        List<RecentContact> list = new ArrayList<RecentContact>();
        if (a == null) {
            return list;
        }
        Map<String, NimMessage> last = new LinkedHashMap<String, NimMessage>();
        Map<String, Integer> unread = new HashMap<String, Integer>();
        for (NimMessage m : a.mailbox) {
            String k = m.key();
            last.put(k, m);
            Integer n = unread.get(k);
            unread.put(k, (n == null ? 0 : n) + (m.unread ? 1 : 0));
        }
        for (Map.Entry<String, NimMessage> e : last.entrySet()) {
            list.add(new Recent(e.getValue(), unread.get(e.getKey())));
        }
        Collections.sort(list, new Comparator<RecentContact>() {
            @Override
            public int compare(RecentContact x, RecentContact y) {
                return x.getTime() < y.getTime() ? 1 : x.getTime() > y.getTime() ? -1 : 0;
            }
        });
        return list;
    }

    static synchronized int totalUnread() {
        Account a = current == null ? null : accounts.get(current);
        int n = 0;
        if (a != null) {
            for (NimMessage m : a.mailbox) {
                n += m.unread ? 1 : 0;
            }
        }
        return n;
    }

    static void clearUnread(String sessionId, SessionTypeEnum type) {
        List<RecentContact> recents = null;
        synchronized (NimCloud.class) {
            Account a = current == null ? null : accounts.get(current);
            if (a == null) {
                return;
            }
            String k = key(sessionId, type);
            boolean changed = false;
            for (NimMessage m : a.mailbox) {
                if (m.unread && m.key().equals(k)) {
                    m.unread = false;
                    changed = true;
                }
            }
            if (changed) {
                recents = recents(a);
            }
        }
        if (recents != null) {
            recentObservers.notify(recents);
        }
    }

    static void setChatting(String sessionId, SessionTypeEnum type) {
        synchronized (NimCloud.class) {
            chattingKey = sessionId == null ? null : key(sessionId, type);
        }
        if (sessionId != null) {
            clearUnread(sessionId, type);
        }
    }

    /** Display text of a message: its text, or the notification wording for other kinds. */
    public static String summary(IMMessage m) {
        if (m.getMsgType() == MsgTypeEnum.custom) {
            return strings.status_bar_custom_message;
        }
        return m.getContent();
    }

    private static void showNotification(final NimMessage m) {
        final Context c = context;
        if (c == null || !notificationOn) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
                StatusBarNotificationConfig config = notificationConfig;
                Intent it = config != null && config.notificationEntrance != null
                        ? new Intent(c, config.notificationEntrance)
                        : c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
                if (nm == null || it == null) {
                    return;
                }
                if (Build.VERSION.SDK_INT >= 26) {
                    nm.createNotificationChannel(new NotificationChannel("nim_message", "即时消息", NotificationManager.IMPORTANCE_DEFAULT));
                }
                ArrayList<IMMessage> content = new ArrayList<IMMessage>();
                content.add(m);
                it.putExtra(EXTRA_NOTIFY_CONTENT, content);
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                int id = m.key().hashCode();
                int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
                String title;
                synchronized (NimCloud.class) {
                    TeamRec t = m.sessionType == SessionTypeEnum.Team ? teams.get(m.sessionId) : null;
                    Account from = accounts.get(m.fromAccount);
                    title = t != null ? t.name : from != null ? from.getName() : m.fromAccount;
                }
                int icon = c.getApplicationInfo().icon != 0 ? c.getApplicationInfo().icon : android.R.drawable.stat_notify_chat;
                Notification n = new NotificationCompat.Builder(c, "nim_message")
                        .setSmallIcon(icon)
                        .setContentTitle(title)
                        .setContentText(summary(m))
                        .setTicker(strings.status_bar_ticker_text)
                        .setAutoCancel(true)
                        .setContentIntent(PendingIntent.getActivity(c, id, it, flags))
                        .build();
                nm.notify(id, n);
            }
        });
    }

    // ------------------------------------------------------------------ system messages

    /** A system message to account to; returns its id, or 0 when to is empty. */
    public static long addSystemMessage(String to, SystemMessageType type, String from, String targetId, String content) {
        Sys s;
        int unread = -1;
        synchronized (NimCloud.class) {
            if (isEmpty(to)) {
                return 0;
            }
            Account a = account(to);
            s = new Sys(nextId++, type, from, targetId, content, now());
            a.sys.add(s);
            if (to.equals(current)) {
                unread = sysUnread(a);
            }
        }
        if (unread >= 0) {
            sysObservers.notify(s);
            sysUnreadObservers.notify(unread);
        }
        return s.id;
    }

    private static int sysUnread(Account a) {
        int n = 0;
        for (Sys s : a.sys) {
            n += s.unread ? 1 : 0;
        }
        return n;
    }

    static synchronized List<SystemMessage> systemMessages(int offset, int limit) {
        List<SystemMessage> list = new ArrayList<SystemMessage>();
        Account a = current == null ? null : accounts.get(current);
        if (a != null) {
            for (int i = a.sys.size() - 1 - Math.max(0, offset); i >= 0 && list.size() < limit; i--) {
                list.add(a.sys.get(i));
            }
        }
        return list;
    }

    static synchronized int systemUnread() {
        Account a = current == null ? null : accounts.get(current);
        return a == null ? 0 : sysUnread(a);
    }

    static void resetSystemUnread() {
        synchronized (NimCloud.class) {
            Account a = current == null ? null : accounts.get(current);
            if (a == null) {
                return;
            }
            for (Sys s : a.sys) {
                s.unread = false;
            }
        }
        sysUnreadObservers.notify(0);
    }

    // ------------------------------------------------------------------ teams

    /**
     * A team made by creator with the given members (creator included); each invited member gets a
     * TeamInvite system message and the team a notification message. Null when creator is empty.
     */
    public static Team createTeam(String tid, String name, TeamTypeEnum type, String creator, List<String> members) {
        TeamRec t;
        synchronized (NimCloud.class) {
            if (isEmpty(creator)) {
                return null;
            }
            if (isEmpty(tid) || teams.containsKey(tid)) {
                do {
                    tid = String.valueOf(100000 + nextId++);
                } while (teams.containsKey(tid));
            }
            t = new TeamRec(tid, isEmpty(name) ? tid : name, type == null ? TeamTypeEnum.Advanced : type, creator);
            teams.put(tid, t);
            t.members.add(creator);
            account(creator);
        }
        join(t, creator, members, "创建了群「" + t.name + "」");
        return t;
    }

    /** Adds accounts to the team as member by; false for an unknown team or when by is not in it. */
    static boolean addMembers(String by, String tid, List<String> accounts) {
        TeamRec t;
        synchronized (NimCloud.class) {
            t = tid == null ? null : teams.get(tid);
            if (t == null || !t.members.contains(by)) {
                return false;
            }
        }
        join(t, by, accounts, null);
        return true;
    }

    private static void join(TeamRec t, String by, List<String> members, String tip) {
        List<String> added = new ArrayList<String>();
        String byName;
        synchronized (NimCloud.class) {
            if (members != null) {
                for (String m : members) {
                    if (!isEmpty(m) && t.members.add(m)) {
                        account(m);
                        added.add(m);
                    }
                }
            }
            byName = account(by).getName();
            if (tip == null) {
                StringBuilder sb = new StringBuilder();
                for (String m : added) {
                    sb.append(sb.length() > 0 ? "、" : "").append(account(m).getName());
                }
                tip = "邀请" + sb + "加入了群";
            }
        }
        for (String m : added) {
            addSystemMessage(m, SystemMessageType.TeamInvite, by, t.id, byName + "邀请你加入群「" + t.name + "」");
        }
        if (tip.length() > 0 && (!added.isEmpty() || by.equals(t.creator))) {
            send(by, new NimMessage(t.id, SessionTypeEnum.Team, MsgTypeEnum.notification, byName + tip, null));
        }
    }

    public static synchronized Team team(String tid) {
        return tid == null ? null : teams.get(tid);
    }

    static synchronized List<Team> teamsOf(String accid) {
        List<Team> list = new ArrayList<Team>();
        for (TeamRec t : teams.values()) {
            if (t.members.contains(accid)) {
                list.add(t);
            }
        }
        return list;
    }

    public static synchronized List<String> members(String tid) {
        TeamRec t = tid == null ? null : teams.get(tid);
        return t == null ? new ArrayList<String>() : new ArrayList<String>(t.members);
    }

    // ------------------------------------------------------------------ NOS store

    public static synchronized void nosPut(String url, byte[] data) {
        nos.put(url, data);
    }

    public static synchronized byte[] nosGet(String url) {
        return url == null ? null : nos.get(url);
    }

    // ------------------------------------------------------------------ seed

    /** Forgets all accounts, teams, messages and files, logs out and loads the seed again (for tests); observers stay. */
    public static void reset() {
        synchronized (NimCloud.class) {
            accounts.clear();
            teams.clear();
            nos.clear();
            current = null;
            chattingKey = null;
            status = StatusCode.UNLOGIN;
        }
        loadSeedFromEnvironment();
    }

    /**
     * Seed file named by the system property "nim.seed", else the class path resource
     * "nim-seed.json"; neither is needed.
     */
    private static void loadSeedFromEnvironment() {
        try {
            String path = System.getProperty("nim.seed");
            InputStream in = null;
            if (path != null && new File(path).isFile()) {
                in = new java.io.FileInputStream(path);
            } else {
                ClassLoader cl = NimCloud.class.getClassLoader();
                in = cl == null ? null : cl.getResourceAsStream("nim-seed.json");
            }
            if (in != null) {
                try {
                    java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                    loadSeed(out.toString("UTF-8"));
                } finally {
                    in.close();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads seed data. Keys read (all optional): "users" and "staff" (accounts: accId/accid,
     * token, name/staffName/nickName, headImage/userHead; a user's defTid is the default team,
     * which gets all users naming it), "nimFriends" {account: [accounts]},
     * "nimTeams" [{tid, name, type, owner, members}], "nimMessages" [{from, to, type ("P2P" or
     * "Team"), text, time, read}], "nimSystemMessages" [{to, from, type, targetId, content}].
     * The backend's seed file can be given as it is: other keys are skipped.
     */
    public static void loadSeed(String json) {
        JSONObject seed = JSON.parseObject(json);
        if (seed == null) {
            return;
        }
        for (String k : new String[]{"staff", "users"}) {
            JSONArray list = seed.getJSONArray(k);
            for (int i = 0; list != null && i < list.size(); i++) {
                JSONObject u = list.getJSONObject(i);
                String acc = first(u, "accId", "accid");
                String name = first(u, "staffName", "name", "nickName");
                addUser(acc, u.getString("token"), name, first(u, "userHead", "headImage", "avatar"));
                String defTid = u.getString("defTid");
                if (!isEmpty(acc) && !isEmpty(defTid)) {
                    synchronized (NimCloud.class) {
                        TeamRec t = teams.get(defTid);
                        if (t == null) {
                            t = new TeamRec(defTid, "全员群", TeamTypeEnum.Advanced, acc);
                            teams.put(defTid, t);
                        }
                        t.members.add(acc);
                    }
                }
            }
        }
        JSONObject friends = seed.getJSONObject("nimFriends");
        if (friends != null) {
            for (String a : friends.keySet()) {
                JSONArray list = friends.getJSONArray(a);
                for (int i = 0; list != null && i < list.size(); i++) {
                    addFriend(a, list.getString(i));
                }
            }
        }
        JSONArray ts = seed.getJSONArray("nimTeams");
        for (int i = 0; ts != null && i < ts.size(); i++) {
            JSONObject t = ts.getJSONObject(i);
            List<String> members = new ArrayList<String>();
            JSONArray ms = t.getJSONArray("members");
            for (int j = 0; ms != null && j < ms.size(); j++) {
                members.add(ms.getString(j));
            }
            String type = t.getString("type");
            String tid = t.getString("tid");
            String owner = t.getString("owner");
            if (isEmpty(tid) || isEmpty(owner)) {
                continue;
            }
            // A seed team exists already: no invitations or creation notice of its own.
            synchronized (NimCloud.class) {
                TeamRec rec = new TeamRec(tid, isEmpty(t.getString("name")) ? tid : t.getString("name"),
                        "Normal".equals(type) ? TeamTypeEnum.Normal : TeamTypeEnum.Advanced, owner);
                teams.put(tid, rec);
                rec.members.add(owner);
                account(owner);
                for (String m : members) {
                    rec.members.add(m);
                    account(m);
                }
            }
        }
        JSONArray msgs = seed.getJSONArray("nimMessages");
        long base = System.currentTimeMillis() - (msgs == null ? 0 : msgs.size()) * 60000L;
        for (int i = 0; msgs != null && i < msgs.size(); i++) {
            JSONObject m = msgs.getJSONObject(i);
            SessionTypeEnum type = "Team".equals(m.getString("type")) ? SessionTypeEnum.Team : SessionTypeEnum.P2P;
            NimMessage msg = new NimMessage(m.getString("to"), type, MsgTypeEnum.text, m.getString("text"), null);
            Long time = m.getLong("time");
            send(m.getString("from"), msg, time != null ? time : base + i * 60000L);
            if (Boolean.TRUE.equals(m.getBoolean("read"))) {
                synchronized (NimCloud.class) {
                    for (Account a : accounts.values()) {
                        for (NimMessage c : a.mailbox) {
                            if (msg.uuid.equals(c.uuid)) {
                                c.unread = false;
                            }
                        }
                    }
                }
            }
        }
        JSONArray sys = seed.getJSONArray("nimSystemMessages");
        for (int i = 0; sys != null && i < sys.size(); i++) {
            JSONObject s = sys.getJSONObject(i);
            SystemMessageType type = SystemMessageType.undefined;
            for (SystemMessageType x : SystemMessageType.values()) {
                if (x.name().equals(s.getString("type"))) {
                    type = x;
                }
            }
            addSystemMessage(s.getString("to"), type, s.getString("from"), s.getString("targetId"), s.getString("content"));
        }
    }

    private static String first(JSONObject o, String... keys) {
        for (String k : keys) {
            String v = o.getString(k);
            if (!isEmpty(v)) {
                return v;
            }
        }
        return null;
    }
}
