// Part of the stand-in for NetEase NIM SDK (网易云信): the one object behind
// NIMClient.getService(...) for every service but NosService, working on NimCloud as the
// logged-in account.
package com.netease.nimlib.cloud;

import com.netease.nimlib.g.g;
import com.netease.nimlib.g.i;
import com.netease.nimlib.g.j;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.auth.OnlineClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.SystemMessageObserver;
import com.netease.nimlib.sdk.msg.SystemMessageService;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.SystemMessage;
import com.netease.nimlib.sdk.nos.NosServiceObserve;
import com.netease.nimlib.sdk.nos.model.NosTransferInfo;
import com.netease.nimlib.sdk.nos.model.NosTransferProgress;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.List;

public class Services extends i implements AuthService, AuthServiceObserver, MsgService, MsgServiceObserve,
        SystemMessageObserver, SystemMessageService, TeamService, NosServiceObserve {

    /** Codes of failed calls. */
    public static final int CODE_BAD_LOGIN = 302;
    public static final int CODE_NOT_LOGGED_IN = 403;
    public static final int CODE_NOT_FOUND = 404;

    /** A future whose call already ended (the work is in memory); abort has nothing to stop. */
    private static AbortableFuture done(j transaction, Object result, int code) {
        if (code == 200) {
            transaction.b(result).a();
        } else {
            transaction.a(code).a();
        }
        return new g<Object>(null) {
            @Override
            public boolean abort() {
                return false;
            }
        };
    }

    // AuthService

    @Override
    @SuppressWarnings("unchecked")
    public AbortableFuture<LoginInfo> login(LoginInfo info) {
        j t = b();
        int code = info == null ? CODE_BAD_LOGIN : NimCloud.login(info.getAccount(), info.getToken());
        return done(t, info, code);
    }

    @Override
    public void logout() {
        NimCloud.logout();
    }

    // AuthServiceObserver

    @Override
    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        NimCloud.onlineObservers.register(observer, register);
    }

    @Override
    public void observeOtherClients(Observer<List<OnlineClient>> observer, boolean register) {
        NimCloud.clientObservers.register(observer, register);
    }

    // MsgService

    @Override
    public boolean sendMessage(IMMessage message, boolean resend) {
        // The resend flag is ignored in this stub, which sends a retried message exactly like a
        // new one, unlike the NIM SDK, where true marks a resend of a message whose earlier send
        // failed.
        String me = NimCloud.currentAccount();
        return me != null && message instanceof NimMessage && NimCloud.send(me, (NimMessage) message);
    }

    @Override
    public int getTotalUnreadCount() {
        return NimCloud.totalUnread();
    }

    @Override
    public List<RecentContact> queryRecentContactsBlock() {
        return NimCloud.recentContacts();
    }

    @Override
    public List<IMMessage> queryMessageListBlock(String sessionId, SessionTypeEnum sessionType) {
        return NimCloud.messages(NimCloud.currentAccount(), sessionId, sessionType);
    }

    @Override
    public void clearUnreadCount(String sessionId, SessionTypeEnum sessionType) {
        NimCloud.clearUnread(sessionId, sessionType);
    }

    @Override
    public void setChattingAccount(String sessionId, SessionTypeEnum sessionType) {
        NimCloud.setChatting(sessionId, sessionType);
    }

    @Override
    public void registerCustomAttachmentParser(MsgAttachmentParser parser) {
        NimCloud.setParser(parser);
    }

    // MsgServiceObserve

    @Override
    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        NimCloud.receiveObservers.register(observer, register);
    }

    @Override
    public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        NimCloud.recentObservers.register(observer, register);
    }

    // SystemMessageObserver

    @Override
    public void observeUnreadCountChange(Observer<Integer> observer, boolean register) {
        NimCloud.sysUnreadObservers.register(observer, register);
    }

    @Override
    public void observeReceiveSystemMsg(Observer<SystemMessage> observer, boolean register) {
        NimCloud.sysObservers.register(observer, register);
    }

    // SystemMessageService

    @Override
    public List<SystemMessage> querySystemMessagesBlock(int offset, int limit) {
        return NimCloud.systemMessages(offset, limit);
    }

    @Override
    public int querySystemMessageUnreadCountBlock() {
        return NimCloud.systemUnread();
    }

    @Override
    public void resetSystemMessageUnreadCount() {
        NimCloud.resetSystemUnread();
    }

    // TeamService

    @Override
    @SuppressWarnings("unchecked")
    public AbortableFuture<Team> createTeam(String name, TeamTypeEnum type, List<String> members) {
        j t = b();
        String me = NimCloud.currentAccount();
        Team team = me == null ? null : NimCloud.createTeam(null, name, type, me, members);
        return done(t, team, team == null ? CODE_NOT_LOGGED_IN : 200);
    }

    @Override
    @SuppressWarnings("unchecked")
    public AbortableFuture<Void> addMembers(String teamId, List<String> accounts) {
        j t = b();
        String me = NimCloud.currentAccount();
        int code = me == null ? CODE_NOT_LOGGED_IN : NimCloud.addMembers(me, teamId, accounts) ? 200 : CODE_NOT_FOUND;
        return done(t, null, code);
    }

    @Override
    public List<Team> queryTeamListBlock() {
        return NimCloud.teamsOf(NimCloud.currentAccount());
    }

    @Override
    public Team queryTeamBlock(String teamId) {
        return NimCloud.team(teamId);
    }

    @Override
    public List<String> queryMemberListBlock(String teamId) {
        return NimCloud.members(teamId);
    }

    // NosServiceObserve

    @Override
    public void observeNosTransferStatus(Observer<NosTransferInfo> observer, boolean register) {
        NimCloud.nosStatusObservers.register(observer, register);
    }

    @Override
    public void observeNosTransferProgress(Observer<NosTransferProgress> observer, boolean register) {
        NimCloud.nosProgressObservers.register(observer, register);
    }
}
