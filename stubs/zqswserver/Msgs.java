/*
 * Messages of the zqswserver stand-in backend: the message list, the blank-named poll endpoint
 * (answered at the base path), unread counts and read/delete state per user. A message's view id
 * is userId * 10000 + msgId, so a view id alone names both the user and the message.
 */
package zqswserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static zqswserver.Store.num;
import static zqswserver.Store.str;
import static zqswserver.ZQServer.err;
import static zqswserver.ZQServer.m;
import static zqswserver.ZQServer.ok;

final class Msgs implements ZQServer.Api {

    private final Store st;
    private final Books books;

    Msgs(Store st) {
        this.st = st;
        this.books = new Books(st);
    }

    @Override
    public ZQServer.Res handle(String a, ZQServer.Req r) {
        switch (a) {
            case "qryMsgList.do": return list(r);
            case "": return r.p.containsKey("account") ? poll(r) : null;
            case "qryUnReadTotal.do": return unread(r);
            case "readMsgByViewId.do": return mark(r, st.readMsgs, "已读");
            case "delMsgByViewId.do": return mark(r, st.deletedMsgs, "删除成功");
            case "qryWhetherHasNewMsg.do": return hasNew(r);
            case "admin/addMsg.do": return add(r);
            default: return null;
        }
    }

    /** Messages the user sees (not deleted), newest first; position 1 = book pushes (types 1 and 8) only. */
    private List<JsonObject> visible(JsonObject u, String position, int writeSource) {
        String acct = str(u, "account");
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonObject msg : st.messages) {
            int id = num(msg, "msgId", 0);
            if (!str(msg, "account").isEmpty() && !str(msg, "account").equals(acct)) continue;
            if (st.setOf(st.deletedMsgs, acct).contains(id)) continue;
            int type = num(msg, "msgType", 0);
            if ("1".equals(position) && type != 1 && type != 8) continue;
            if (writeSource > 0 && num(msg, "writeSource", 1) != writeSource) continue;
            l.add(msg);
        }
        Collections.sort(l, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject x, JsonObject y) {
                int c = str(y, "lastMsgTime").compareTo(str(x, "lastMsgTime"));
                return c != 0 ? c : Integer.compare(num(y, "msgId", 0), num(x, "msgId", 0));
            }
        });
        return l;
    }

    private boolean isRead(JsonObject u, JsonObject msg) {
        return st.setOf(st.readMsgs, str(u, "account")).contains(num(msg, "msgId", 0));
    }

    private Map<String, Object> msgJson(JsonObject u, JsonObject msg, String read, String unread) {
        List<JsonObject> bl = new ArrayList<JsonObject>();
        if (msg.has("books")) {
            for (JsonElement e : msg.getAsJsonArray("books")) {
                JsonObject b = st.book(e.getAsString());
                if (b != null) bl.add(b);
            }
        }
        int id = num(msg, "msgId", 0);
        return m("msgId", id, "addressUrl", str(msg, "addressUrl"), "title", str(msg, "title"),
                "shortMsg", str(msg, "shortMsg"), "lastMsgTime", str(msg, "lastMsgTime"), "msgContent", str(msg, "msgContent"),
                "bookId", Store.lng(msg, "bookId", 0), "msgViewId", Store.lng(u, "userId", 0) * 10000 + id,
                "isRead", isRead(u, msg) ? read : unread, "msgImgUrl", "{host}/zqswserver/img/msg_" + id + ".png",
                "msgType", num(msg, "msgType", 0), "writeSource", num(msg, "writeSource", 1), "books", books.booksJson(bl));
    }

    private ZQServer.Res list(ZQServer.Req r) {
        JsonObject u = st.user(r.s("account"));
        if (u == null) return err(1006, "账号不存在");
        List<JsonObject> all = visible(u, r.s("position"), r.i("writeSource", 0));
        int page = Math.max(r.i("pageNum", 1), 1);
        int size = r.i("length", 20);
        List<Object> out = new ArrayList<Object>();
        for (JsonObject msg : Store.page(all, page, size)) out.add(msgJson(u, msg, "y", "n"));
        return ok(m("msgsViewsList", out, "page", Store.pageInfo(page, size, all.size())));
    }

    /** Messages newer than lastMsgTime (all when absent), at most num; isRead "" = read (as the client reads it). */
    private ZQServer.Res poll(ZQServer.Req r) {
        JsonObject u = st.user(r.s("account"));
        if (u == null) return err(1006, "账号不存在");
        String since = r.s("lastMsgTime");
        List<Object> out = new ArrayList<Object>();
        for (JsonObject msg : visible(u, r.s("position"), 0)) {
            if (!since.isEmpty() && str(msg, "lastMsgTime").compareTo(since) <= 0) continue;
            if (r.i("num", 0) > 0 && out.size() >= r.i("num", 0)) break;
            out.add(msgJson(u, msg, "", "n"));
        }
        return ok(out.isEmpty() ? null : out);
    }

    private int unreadCount(JsonObject u, boolean system) {
        int n = 0;
        for (JsonObject msg : visible(u, "", 0)) {
            if (!isRead(u, msg) && (num(msg, "msgType", 0) == 4) == system) n++;
        }
        return n;
    }

    private ZQServer.Res unread(ZQServer.Req r) {
        JsonObject u = st.user(r.s("account"));
        if (u == null) return err(1006, "账号不存在");
        return ok(unreadCount(u, true) + unreadCount(u, false));
    }

    private ZQServer.Res hasNew(ZQServer.Req r) {
        JsonObject u = st.user(r.s("account"));
        if (u == null) return err(1006, "账号不存在");
        return ok(m("systemMsg", unreadCount(u, true) > 0 ? "y" : "n", "enterpriseMsg", unreadCount(u, false) > 0 ? "y" : "n",
                "questionMsg", ""));
    }

    /** Marks one or more (comma-separated) view ids as read or deleted for their user. */
    private ZQServer.Res mark(ZQServer.Req r, Map<String, java.util.Set<Integer>> into, String done) {
        String ids = r.any("msgViewId", "msgViewIds");
        if (ids.isEmpty()) return err(1001, "缺少消息编号");
        for (String s : ids.split(",")) {
            long view;
            try {
                view = Long.parseLong(s.trim());
            } catch (NumberFormatException e) {
                return err(1001, "消息编号错误");
            }
            JsonObject u = Store.find(st.users, "userId", String.valueOf(view / 10000));
            JsonObject msg = Store.find(st.messages, "msgId", String.valueOf(view % 10000));
            if (u == null || msg == null) return err(1004, "消息不存在");
            st.setOf(into, str(u, "account")).add(num(msg, "msgId", 0));
        }
        return ok(done);
    }

    /** Adds a message (test/administration use): msgType, title, shortMsg, msgContent, bookId, addressUrl, books, account. */
    private ZQServer.Res add(ZQServer.Req r) {
        int id = 0;
        for (JsonObject msg : st.messages) id = Math.max(id, num(msg, "msgId", 0));
        JsonObject msg = new JsonObject();
        msg.addProperty("msgId", ++id);
        msg.addProperty("msgType", r.i("msgType", 4));
        msg.addProperty("title", r.s("title").isEmpty() ? "新消息" : r.s("title"));
        msg.addProperty("shortMsg", r.s("shortMsg").isEmpty() ? r.s("title") : r.s("shortMsg"));
        msg.addProperty("msgContent", r.s("msgContent"));
        msg.addProperty("bookId", r.l("bookId", 0));
        msg.addProperty("addressUrl", r.s("addressUrl"));
        msg.addProperty("lastMsgTime", Store.time(System.currentTimeMillis()));
        msg.addProperty("writeSource", r.i("writeSource", 2));
        msg.addProperty("account", r.s("account"));
        JsonArray bl = new JsonArray();
        if (!r.s("books").isEmpty()) for (String b : r.s("books").split(",")) bl.add(b.trim());
        msg.add("books", bl);
        st.messages.add(msg);
        return ok(id);
    }
}
