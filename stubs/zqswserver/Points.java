/*
 * Reading and points of the zqswserver stand-in backend: shelf/track read records, uploaded reading
 * and listening time, view points, reading statistics, daily sign-in with points, the points ledger
 * and tasks.
 */
package zqswserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import static zqswserver.Store.num;
import static zqswserver.Store.str;
import static zqswserver.ZQServer.err;
import static zqswserver.ZQServer.m;
import static zqswserver.ZQServer.ok;

final class Points implements ZQServer.Api {

    private static final String[] WEEK = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    private final Store st;
    private final Books books;

    Points(Store st) {
        this.st = st;
        this.books = new Books(st);
    }

    @Override
    public ZQServer.Res handle(String a, ZQServer.Req r) {
        switch (a) {
            case "addReadBook.do": return addRecord(r);
            case "delReadBook.do": return delRecord(r);
            case "qryReadBookList.do": return records(r);
            case "offline.do": return offline(r);
            case "viewPoint.do": return viewPoint(r);
            case "qryUserExperience.do": return experience(r);
            case "integration/getTotalIntegral.do": return total(r);
            case "integration/getIntegrationDetails.do": return details(r);
            case "integration/signInTakeIntegral.do": return signIn(r);
            case "integration/getSignDetails.do": return signDetails(r);
            case "qryUserTaskList.do": return tasks(r);
            case "qryUserTaskInfo.do": return task(r);
            case "updContentTime.do": return updContentTime(r);
            case "qryHaveNewContent.do": return haveNewContent(r);
            case "admin/readTime.do": return readTime(r);
            default: return null;
        }
    }

    // ---- read records ------------------------------------------------------------------------

    private ZQServer.Res addRecord(ZQServer.Req r) {
        String acct = r.s("account");
        if (st.user(acct) == null) return err(1006, "账号不存在");
        if (r.s("bookId").isEmpty()) return err(1001, "缺少书籍编号");
        int type = r.i("bookMarkType", 2);
        removeRecords(acct, r.s("bookId"), type);
        JsonObject rec = new JsonObject();
        rec.addProperty("id", ++st.nextId);
        rec.addProperty("account", acct);
        rec.addProperty("enterpriseId", r.s("enterpriseId"));
        rec.addProperty("bookId", r.s("bookId"));
        rec.addProperty("isOnline", r.i("isOnline", 1));
        rec.addProperty("bookMarkType", type);
        rec.addProperty("fromType", r.s("fromType"));
        rec.addProperty("startTime", r.l("startTime", 0));
        rec.addProperty("endTime", r.l("endTime", 0));
        rec.addProperty("chapterId", r.l("chapterId", 0));
        rec.addProperty("chapterName", r.s("chapterName"));
        rec.addProperty("createTime", System.currentTimeMillis());
        st.readRecords.add(rec);
        st.setOf(st.readBooks, acct).add(r.s("bookId"));
        return ok("添加成功");
    }

    private int removeRecords(String acct, String bookId, int type) {
        int n = 0;
        for (int i = st.readRecords.size() - 1; i >= 0; i--) {
            JsonObject rec = st.readRecords.get(i);
            if (str(rec, "account").equals(acct) && str(rec, "bookId").equals(bookId) && num(rec, "bookMarkType", 0) == type) {
                st.readRecords.remove(i);
                n++;
            }
        }
        return n;
    }

    private ZQServer.Res delRecord(ZQServer.Req r) {
        String acct = r.s("account");
        if (st.user(acct) == null) return err(1006, "账号不存在");
        removeRecords(acct, r.s("bookId"), r.i("bookMarkType", 2));
        return ok("删除成功");
    }

    /** The user's records of the given bookMarkType (0 = all) with a server id above "id", newest first, paged. */
    private ZQServer.Res records(ZQServer.Req r) {
        String acct = r.s("account");
        JsonObject u = st.user(acct);
        if (u == null) return err(1006, "账号不存在");
        int type = r.i("bookMarkType", 0);
        long above = r.l("id", 0);
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonObject rec : st.readRecords) {
            if (!str(rec, "account").equals(acct)) continue;
            if (type > 0 && num(rec, "bookMarkType", 0) != type) continue;
            if (Store.lng(rec, "id", 0) <= above) continue;
            l.add(rec);
        }
        Collections.sort(l, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject x, JsonObject y) {
                int c = Long.compare(Store.lng(y, "createTime", 0), Store.lng(x, "createTime", 0));
                return c != 0 ? c : Long.compare(Store.lng(y, "id", 0), Store.lng(x, "id", 0));
            }
        });
        int page = Math.max(r.i("pageNum", 1), 1);
        int size = r.i("length", 0);
        List<Object> out = new ArrayList<Object>();
        for (JsonObject rec : Store.page(l, page, size)) {
            JsonObject b = st.book(str(rec, "bookId"));
            Map<String, Object> o = m("id", Store.lng(rec, "id", 0), "bookId", str(rec, "bookId"),
                    "isOnline", num(rec, "isOnline", 1), "name", "", "author", "", "bookType", 1, "bookType2", "",
                    "logoUrl", "", "logoUrl2", "", "chapterId", Store.lng(rec, "chapterId", 0),
                    "chapterName", str(rec, "chapterName"), "createTime", Store.lng(rec, "createTime", 0),
                    "account", acct, "enterpriseId", str(rec, "enterpriseId").isEmpty() ? st.defaultEnterprise : str(rec, "enterpriseId"),
                    "bookMarkType", num(rec, "bookMarkType", 0), "contentType", "");
            if (b != null) {
                Map<String, Object> j = books.bookJson(b);
                for (String k : new String[]{"name", "author", "bookType", "bookType2", "logoUrl", "logoUrl2"}) o.put(k, j.get(k));
                o.put("contentType", String.valueOf(num(b, "contentType", 1)));
            }
            out.add(o);
        }
        return ok(m("readBookList", out, "page", Store.pageInfo(page, size, l.size())));
    }

    // ---- uploaded records --------------------------------------------------------------------

    private static Map<String, String> fields(String record) {
        Map<String, String> f = new HashMap<String, String>();
        ZQServer.parseForm(record, f);
        return f;
    }

    private static String header(ZQServer.Req r) {
        String h = r.header("offline_fromtag");
        if (h.isEmpty()) h = r.s("offline_fromtag");
        if (h.contains("%3D") || h.contains("%26")) {
            try {
                h = java.net.URLDecoder.decode(h, "UTF-8");
            } catch (Exception ignored) {
                // as sent
            }
        }
        return h;
    }

    /** "tag=readtime|soundread&...&account=A&contentId=C&startTime=T&timeLength=L#..." adds each record's time (ms). */
    private ZQServer.Res offline(ZQServer.Req r) {
        int n = 0;
        for (String rec : header(r).split("#")) {
            if (rec.trim().isEmpty()) continue;
            Map<String, String> f = fields(rec);
            String acct = f.get("account");
            if (st.user(acct) == null) return err(1006, "账号不存在");
            long len;
            try {
                len = Long.parseLong(f.get("timeLength"));
            } catch (RuntimeException e) {
                return err(1001, "记录格式错误");
            }
            Map<String, Long> into = "soundread".equals(f.get("tag")) ? st.listenMs : st.readMs;
            into.put(acct, (into.containsKey(acct) ? into.get(acct) : 0L) + Math.max(len, 0));
            long start;
            try {
                start = Long.parseLong(f.get("startTime"));
            } catch (RuntimeException e) {
                start = System.currentTimeMillis();
            }
            st.setOf(st.readDays, acct).add(Store.day(start));
            if (f.get("contentId") != null && !f.get("contentId").isEmpty()) st.setOf(st.readBooks, acct).add(f.get("contentId"));
            n++;
        }
        return n == 0 ? err(1001, "没有记录") : ok(n);
    }

    private ZQServer.Res viewPoint(ZQServer.Req r) {
        Map<String, String> f = fields(header(r));
        if (f.get("actionName") == null) return err(1001, "没有记录");
        JsonObject v = new JsonObject();
        v.addProperty("account", f.get("account"));
        v.addProperty("enterpriseId", f.get("enterpriseId"));
        v.addProperty("actionName", f.get("actionName"));
        v.addProperty("time", System.currentTimeMillis());
        st.viewPoints.add(v);
        return ok(st.viewPoints.size());
    }

    private long readMsOf(String acct) {
        Long a = st.readMs.get(acct), b = st.listenMs.get(acct);
        return (a == null ? 0 : a) + (b == null ? 0 : b);
    }

    private ZQServer.Res readTime(ZQServer.Req r) {
        String acct = r.s("account");
        Long a = st.readMs.get(acct), b = st.listenMs.get(acct);
        return ok(m("readMs", a == null ? 0 : a, "listenMs", b == null ? 0 : b, "readDays", st.setOf(st.readDays, acct).size(),
                "viewPoints", st.viewPoints.size()));
    }

    private ZQServer.Res experience(ZQServer.Req r) {
        final String acct = r.s("account");
        if (st.user(acct) == null) return err(1006, "账号不存在");
        long mine = readMsOf(acct);
        int rank = 1;
        for (JsonObject u : st.users) if (readMsOf(str(u, "account")) > mine) rank++;
        Set<String> read = new LinkedHashSet<String>(st.setOf(st.readBooks, acct));
        int completed = 0;
        for (JsonObject rec : st.readRecords) {
            if (!str(rec, "account").equals(acct)) continue;
            read.add(str(rec, "bookId"));
            JsonObject b = st.book(str(rec, "bookId"));
            if (b != null) {
                int n = b.getAsJsonArray("chapters").size();
                if (Books.chapterId(b, n - 1).equals(str(rec, "chapterId"))) completed++;
            }
        }
        return ok(m("total", m("sortId", rank, "readTime", (int) (mine / 3600000L), "readDate", st.setOf(st.readDays, acct).size(),
                "readBooks", read.size(), "readCompletedBooks", completed)));
    }

    // ---- points and sign-in ------------------------------------------------------------------

    private List<JsonObject> ledger(String acct) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonObject p : st.points) if (str(p, "account").equals(acct)) l.add(p);
        Collections.sort(l, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject x, JsonObject y) {
                return str(y, "modifyTime").compareTo(str(x, "modifyTime"));
            }
        });
        return l;
    }

    private ZQServer.Res total(ZQServer.Req r) {
        String acct = r.s("account");
        JsonObject u = st.user(acct);
        if (u == null) return err(1006, "账号不存在");
        int remain = 0, consumed = 0;
        String first = Store.time(System.currentTimeMillis()), last = first;
        List<JsonObject> l = ledger(acct);
        for (JsonObject p : l) {
            if (num(p, "addOrSub", 1) == 1) remain += num(p, "integration", 0);
            else {
                remain -= num(p, "integration", 0);
                consumed += num(p, "integration", 0);
            }
        }
        if (!l.isEmpty()) {
            last = str(l.get(0), "modifyTime");
            first = str(l.get(l.size() - 1), "modifyTime");
        }
        return ok(m("id", num(u, "userId", 0), "enterpriseId", Long.parseLong(st.defaultEnterprise), "account", acct,
                "remainIntegration", remain, "consumeIntegration", consumed, "createTime", first, "modifyTime", last));
    }

    private ZQServer.Res details(ZQServer.Req r) {
        String acct = r.s("account");
        if (st.user(acct) == null) return err(1006, "账号不存在");
        List<JsonObject> l = ledger(acct);
        int page = Math.max(r.i("start", 1), 1);
        int size = r.i("count", 10);
        List<Object> rows = new ArrayList<Object>();
        for (JsonObject p : Store.page(l, page, size)) {
            rows.add(m("integrationTypeString", str(p, "integrationTypeString"), "addOrSub", num(p, "addOrSub", 1),
                    "integration", num(p, "integration", 0), "modifyTime", str(p, "modifyTime")));
        }
        return ok(m("curPage", page, "totalPage", Store.totalPage(l.size(), size), "rows", rows));
    }

    private TreeMap<String, Integer> signs(String acct) {
        TreeMap<String, Integer> s = st.signs.get(acct);
        if (s == null) st.signs.put(acct, s = new TreeMap<String, Integer>());
        return s;
    }

    /** Consecutive signed days ending the day before the given day. */
    private int streakBefore(TreeMap<String, Integer> s, long dayMs) {
        int n = 0;
        long d = dayMs - 86400000L;
        while (s.containsKey(Store.day(d))) {
            n++;
            d -= 86400000L;
        }
        return n;
    }

    private int pointsFor(int streakDay) {
        return Math.min(num(st.signIn, "basePoints", 5) + streakDay - 1, num(st.signIn, "maxPoints", 10));
    }

    private ZQServer.Res signIn(ZQServer.Req r) {
        String acct = r.s("account");
        if (st.user(acct) == null) return err(1006, "账号不存在");
        TreeMap<String, Integer> s = signs(acct);
        long now = System.currentTimeMillis();
        String today = Store.day(now);
        if (s.containsKey(today)) return err(1010, "今天已经签到过了");
        int pts = pointsFor(streakBefore(s, now) + 1);
        s.put(today, pts);
        JsonObject p = new JsonObject();
        p.addProperty("account", acct);
        p.addProperty("integrationTypeString", "每日签到");
        p.addProperty("addOrSub", 1);
        p.addProperty("integration", pts);
        p.addProperty("modifyTime", Store.time(now));
        st.points.add(p);
        return ok("签到成功，获得" + pts + "积分");
    }

    private ZQServer.Res signDetails(ZQServer.Req r) {
        String acct = r.s("account");
        if (st.user(acct) == null) return err(1006, "账号不存在");
        TreeMap<String, Integer> s = signs(acct);
        Calendar c = Calendar.getInstance();
        long now = c.getTimeInMillis();
        String today = Store.day(now);
        int dow = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        c.add(Calendar.DAY_OF_MONTH, -dow);
        List<Object> days = new ArrayList<Object>();
        for (int i = 0; i < 7; i++) {
            String d = Store.day(c.getTimeInMillis());
            boolean signed = s.containsKey(d);
            int pts = signed ? s.get(d) : pointsFor(d.equals(today) ? streakBefore(s, now) + 1 : 1);
            days.add(m("dayDesc", WEEK[i], "signStatus", signed ? 1 : 0, "integration", pts, "isToday", d.equals(today)));
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        int streak = streakBefore(s, now) + (s.containsKey(today) ? 1 : 0);
        return ok(m("continuityDayCount", streak, "signDayDetails", days));
    }

    // ---- tasks and content -------------------------------------------------------------------

    /** start = page number (0 = 1), count = page size. */
    private ZQServer.Res tasks(ZQServer.Req r) {
        int page = Math.max(r.i("start", 1), 1);
        int size = r.i("count", 10);
        List<Object> l = new ArrayList<Object>();
        for (JsonObject t : Store.page(st.tasks, page, size)) {
            l.add(m("id", str(t, "id"), "name", str(t, "name"), "beginTime", str(t, "beginTime"), "endTime", str(t, "endTime")));
        }
        return ok(m("page", m("page", page, "totalPage", Store.totalPage(st.tasks.size(), size), "totalNum", st.tasks.size()),
                "list", l));
    }

    private ZQServer.Res task(ZQServer.Req r) {
        JsonObject t = Store.find(st.tasks, "id", r.any("taskId", "id"));
        if (t == null) return err(1004, "任务不存在");
        return ok(m("id", str(t, "id"), "name", str(t, "name"), "beginTime", str(t, "beginTime"), "endTime", str(t, "endTime"),
                "url", "{host}/static/zqsw/task/" + str(t, "id") + ".html"));
    }

    private ZQServer.Res updContentTime(ZQServer.Req r) {
        JsonObject u = st.user(r.s("account"));
        if (u == null) return err(1006, "账号不存在");
        u.addProperty("viewCount", num(u, "viewCount", 0) + 1);
        st.lastContentTime.put(r.s("account"), System.currentTimeMillis());
        return ok(num(u, "viewCount", 0));
    }

    /** "1" when a message arrived after the user's last updContentTime.do, else "0". */
    private ZQServer.Res haveNewContent(ZQServer.Req r) {
        if (st.user(r.s("account")) == null) return err(1006, "账号不存在");
        Long last = st.lastContentTime.get(r.s("account"));
        String since = Store.time(last == null ? 0 : last);
        for (JsonObject msg : st.messages) {
            if (str(msg, "lastMsgTime").compareTo(since) > 0) return ok(m("haveNewContent", "1"));
        }
        return ok(m("haveNewContent", "0"));
    }
}
