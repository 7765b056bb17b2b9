/*
 * Comments, praises and reading notes of the zqswserver stand-in backend. Comments are kept per
 * target (type "1" book, "2" cloud file) with the poster's account, so only the poster may delete.
 */
package zqswserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import static zqswserver.Store.num;
import static zqswserver.Store.str;
import static zqswserver.ZQServer.err;
import static zqswserver.ZQServer.m;
import static zqswserver.ZQServer.ok;

final class Social implements ZQServer.Api {

    static final int MAX_COMMENT = 200;

    private final Store st;

    Social(Store st) {
        this.st = st;
    }

    @Override
    public ZQServer.Res handle(String a, ZQServer.Req r) {
        switch (a) {
            case "qryCommentList.do": return comments(r);
            case "qryCommentCount.do": return ok(m("count", targetComments(r).size()));
            case "addComment.do": return addComment(r);
            case "delComment.do": return delComment(r);
            case "addPraise.do": return addPraise(r);
            case "qryCommentPraiseShareTotalNum.do": return totals(r);
            case "qryBookNoteList.do": return notes(r);
            case "qryBookNoteDetailList.do": return noteDetails(r);
            case "delBookNoteDetailByDetailId.do": return delNoteDetail(r);
            case "modBookNoteDetail.do": return modNoteDetail(r);
            default: return null;
        }
    }

    private static int page(ZQServer.Req r) {
        return Math.max(r.i(r.s("page").isEmpty() ? "pageNum" : "page", 1), 1);
    }

    // ---- comments and praise -----------------------------------------------------------------

    /** The target's comments, newest first. */
    private List<JsonObject> targetComments(ZQServer.Req r) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonObject c : st.comments) {
            if (str(c, "targetType").equals(r.s("targetType")) && str(c, "targetValue").equals(r.s("targetValue"))) l.add(c);
        }
        Collections.sort(l, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject x, JsonObject y) {
                return Long.compare(Store.lng(y, "timestamp", 0), Store.lng(x, "timestamp", 0));
            }
        });
        return l;
    }

    /** Comments older than the "timestamp" cursor (0 = newest), at most "size". */
    private ZQServer.Res comments(ZQServer.Req r) {
        long cursor = r.l("timestamp", 0);
        int size = r.i("size", 10);
        List<Object> out = new ArrayList<Object>();
        for (JsonObject c : targetComments(r)) {
            if (cursor > 0 && Store.lng(c, "timestamp", 0) >= cursor) continue;
            if (size > 0 && out.size() >= size) break;
            JsonObject u = st.user(str(c, "account"));
            out.add(m("id", Store.lng(c, "id", 0), "commentUserAccount", str(c, "account"),
                    "commentUserNick", u == null ? str(c, "account") : str(u, "nickName"),
                    "commentUserHeadImage", u == null ? "" : str(u, "headImage"),
                    "commentContent", str(c, "content"), "timestamp", Store.lng(c, "timestamp", 0),
                    "targetType", str(c, "targetType"), "targetValue", str(c, "targetValue")));
        }
        return ok(m("commentList", out));
    }

    private ZQServer.Res addComment(ZQServer.Req r) {
        String acct = r.s("account");
        if (st.user(acct) == null) return err(1006, "账号不存在");
        String content = r.any("content", "commentContent").trim();
        if (content.isEmpty()) return err(1001, "评论内容不能为空");
        if (content.length() > MAX_COMMENT) return err(1001, "评论内容不能超过" + MAX_COMMENT + "字");
        if (r.s("targetType").isEmpty() || r.s("targetValue").isEmpty()) return err(1001, "评论对象不存在");
        long ts = System.currentTimeMillis();
        for (JsonObject c : st.comments) ts = Math.max(ts, Store.lng(c, "timestamp", 0) + 1);
        JsonObject c = new JsonObject();
        c.addProperty("id", ++st.nextId);
        c.addProperty("targetType", r.s("targetType"));
        c.addProperty("targetValue", r.s("targetValue"));
        c.addProperty("account", acct);
        c.addProperty("content", content);
        c.addProperty("timestamp", ts);
        c.addProperty("replyTo", r.any("replyCommentId", "replyUser"));
        c.addProperty("chapterId", r.s("chapterId"));
        st.comments.add(c);
        return ok(m("commentId", String.valueOf(Store.lng(c, "id", 0))));
    }

    private ZQServer.Res delComment(ZQServer.Req r) {
        String acct = r.s("account");
        if (st.user(acct) == null) return err(1006, "账号不存在");
        JsonObject c = Store.find(st.comments, "id", r.any("commentId", "id"));
        if (c == null) return err(1004, "评论不存在");
        if (!str(c, "account").equals(acct)) return err(1301, "只能删除自己的评论");
        st.comments.remove(c);
        return ok("删除成功");
    }

    private ZQServer.Res addPraise(ZQServer.Req r) {
        String acct = r.s("account");
        if (st.user(acct) == null) return err(1006, "账号不存在");
        if (!st.praises.add(acct + "|" + r.s("targetType") + "|" + r.s("targetValue"))) return err(1302, "您已经赞过了");
        return ok(m("praiseNum", praiseCount(r)));
    }

    private int praiseCount(ZQServer.Req r) {
        int n = 0;
        for (String p : st.praises) if (p.endsWith("|" + r.s("targetType") + "|" + r.s("targetValue"))) n++;
        if ("2".equals(r.s("targetType"))) {
            n += num(Store.find(st.cloudFiles, "id", r.s("targetValue")), "priseNum", 0);
        }
        return n;
    }

    private ZQServer.Res totals(ZQServer.Req r) {
        boolean mine = st.praises.contains(r.s("account") + "|" + r.s("targetType") + "|" + r.s("targetValue"));
        return ok(m("commentNum", targetComments(r).size(), "praiseNum", praiseCount(r), "priseNum", praiseCount(r),
                "shareNum", 0, "prised", mine));
    }

    // ---- notes -------------------------------------------------------------------------------

    private List<JsonObject> notesOf(String acct) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonObject n : st.notes) {
            if (str(n, "account").equals(acct) && n.getAsJsonArray("details").size() > 0) l.add(n);
        }
        Collections.sort(l, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject x, JsonObject y) {
                return Long.compare(Store.lng(y, "createTime", 0), Store.lng(x, "createTime", 0));
            }
        });
        return l;
    }

    private ZQServer.Res notes(ZQServer.Req r) {
        String acct = r.s("account");
        if (st.user(acct) == null) return err(1006, "账号不存在");
        List<JsonObject> l = notesOf(acct);
        int page = page(r);
        int size = r.i("length", 8);
        List<Object> out = new ArrayList<Object>();
        for (JsonObject n : Store.page(l, page, size)) {
            JsonObject b = st.book(str(n, "bookId"));
            out.add(m("noteId", str(n, "noteId"), "bookId", str(n, "bookId"), "name", str(b, "name"), "author", str(b, "author"),
                    "logoUrl", "{host}/zqswserver/img/cover_" + str(n, "bookId") + ".png",
                    "noteDetailCount", String.valueOf(n.getAsJsonArray("details").size()),
                    "createTime", String.valueOf(Store.lng(n, "createTime", 0))));
        }
        return ok(m("page", page, "totalPage", Store.totalPage(l.size(), size), "bookNoteInfos", out));
    }

    private JsonObject note(ZQServer.Req r) {
        String id = r.s("noteId");
        for (JsonObject n : st.notes) {
            if (!id.isEmpty() && str(n, "noteId").equals(id)) return n;
            if (id.isEmpty()) {
                for (JsonElement e : n.getAsJsonArray("details")) {
                    if (str(e.getAsJsonObject(), "noteDetailId").equals(r.s("noteDetailId"))) return n;
                }
            }
        }
        return null;
    }

    private ZQServer.Res noteDetails(ZQServer.Req r) {
        JsonObject n = note(r);
        if (n == null || (!r.s("account").isEmpty() && !str(n, "account").equals(r.s("account")))) return err(1004, "笔记不存在");
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonElement e : n.getAsJsonArray("details")) l.add(e.getAsJsonObject());
        Collections.sort(l, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject x, JsonObject y) {
                return Long.compare(Store.lng(y, "createTime", 0), Store.lng(x, "createTime", 0));
            }
        });
        int page = page(r);
        int size = r.i("length", 10);
        List<Object> out = new ArrayList<Object>();
        for (JsonObject d : Store.page(l, page, size)) {
            out.add(m("noteDetailId", str(d, "noteDetailId"), "noteId", str(n, "noteId"), "noteName", str(d, "noteName"),
                    "remark", str(d, "remark"), "createTime", Store.lng(d, "createTime", 0)));
        }
        return ok(m("page", page, "totalPage", Store.totalPage(l.size(), size), "bookMarkInfos", out));
    }

    private ZQServer.Res delNoteDetail(ZQServer.Req r) {
        JsonObject n = note(r);
        if (n == null) return err(1004, "笔记不存在");
        JsonArray ds = n.getAsJsonArray("details");
        for (Iterator<JsonElement> it = ds.iterator(); it.hasNext(); ) {
            if (str(it.next().getAsJsonObject(), "noteDetailId").equals(r.s("noteDetailId"))) {
                it.remove();
                return ok("删除成功");
            }
        }
        return err(1004, "笔记不存在");
    }

    private ZQServer.Res modNoteDetail(ZQServer.Req r) {
        JsonObject n = note(r);
        if (n == null) return err(1004, "笔记不存在");
        for (JsonElement e : n.getAsJsonArray("details")) {
            JsonObject d = e.getAsJsonObject();
            if (str(d, "noteDetailId").equals(r.s("noteDetailId"))) {
                d.addProperty("remark", r.s("remark"));
                return ok("修改成功");
            }
        }
        return err(1004, "笔记不存在");
    }
}
