/*
 * The rest of the zqswserver stand-in backend: splash image, enterprise configuration, version
 * check, feedback, the IM organisation directory, reading guidance, the static pages under
 * /static/zqsw (and its reader fonts), the DRM licence service (a stand-in that always refuses) and a few admin endpoints
 * for tests (SMS outbox, server version).
 */
package zqswserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import static zqswserver.Store.num;
import static zqswserver.Store.str;
import static zqswserver.ZQServer.err;
import static zqswserver.ZQServer.m;
import static zqswserver.ZQServer.ok;

final class Misc implements ZQServer.Api {

    private final Store st;

    Misc(Store st) {
        this.st = st;
    }

    @Override
    public ZQServer.Res handle(String a, ZQServer.Req r) {
        switch (a) {
            case "getStartImg.do": return startImage(r);
            case "enterpriseConfigure/getTeamConfigure.do": return ok(str(enterprise(r), "teamConfigure"));
            case "qryClubAvailableItem.do": return ok(enterprise(r).getAsJsonArray("clubItems"));
            case "qryNewVersion.do": return version(r);
            case "feedBack.do": return feedback(r);
            case "user/getOrganizationStructureList.do": return orgs(r);
            case "user/getUserList.do": return orgUsers(r);
            case "user/searchUserList.do": return searchUsers(r);
            case "readingGuidance/blockList.do": return blocks(r);
            case "readingGuidance/getSubscribeBlock.do": return ok(new ArrayList<String>(subscribed(r)));
            case "readingGuidance/subscribeBlock.do": return subscribe(r);
            case "admin/sms.do": return ok(st.sms.containsKey(r.s("account")) ? st.sms.get(r.s("account")) : new ArrayList<String>());
            case "admin/setVersion.do": return setVersion(r);
            default: return null;
        }
    }

    private JsonObject enterprise(ZQServer.Req r) {
        JsonObject e = st.enterprise(r.s("enterpriseId"));
        return e != null ? e : st.enterprise(st.defaultEnterprise);
    }

    /** 1011 = the client already has the current image, 1012 = the enterprise has none. */
    private ZQServer.Res startImage(ZQServer.Req r) {
        JsonObject e = enterprise(r);
        if (str(e, "startImage").isEmpty()) return err(1012, "暂无启动图");
        String ts = String.valueOf(Store.lng(e, "startImageTime", 0));
        if (ts.equals(r.s("timeStamp"))) return err(1011, "启动图未更新");
        String size = r.s("size");
        String url = str(e, "startImage");
        if (size.matches("\\d+\\*\\d+")) url += "?w=" + size.substring(0, size.indexOf('*')) + "&h=" + size.substring(size.indexOf('*') + 1);
        return ok(m("imageUrl", url, "timeStamp", Store.lng(e, "startImageTime", 0)));
    }

    /** The server's version; hasNewVersion when the sent version is empty or lower. */
    private ZQServer.Res version(ZQServer.Req r) {
        JsonObject v = st.version;
        int server = num(v, "versionCode2", 0);
        String cur = r.any("version", "curVersion", "versionCode");
        boolean newer;
        try {
            newer = cur.isEmpty() || Integer.parseInt(cur.trim()) < server;
        } catch (NumberFormatException e) {
            newer = true;
        }
        return ok(m("versionCode", str(v, "versionCode"), "versionCode2", server, "sizeInfo", str(v, "sizeInfo"),
                "descInfo", str(v, "descInfo"), "fileUrl", "{host}/zqswserver/file/apk/zqsw_" + server + ".apk",
                "isForce", Store.bool(v, "isForce", false), "hasNewVersion", newer));
    }

    private ZQServer.Res setVersion(ZQServer.Req r) {
        JsonObject v = st.version.deepCopy();
        if (!r.s("versionCode2").isEmpty()) v.addProperty("versionCode2", r.i("versionCode2", 0));
        if (!r.s("versionCode").isEmpty()) v.addProperty("versionCode", r.s("versionCode"));
        if (!r.s("isForce").isEmpty()) v.addProperty("isForce", Boolean.parseBoolean(r.s("isForce")));
        st.version = v;
        return ok(v);
    }

    private ZQServer.Res feedback(ZQServer.Req r) {
        if (st.user(r.s("account")) == null) return err(1006, "账号不存在");
        if (r.s("content").trim().isEmpty()) return err(1001, "反馈内容不能为空");
        JsonObject f = new JsonObject();
        f.addProperty("account", r.s("account"));
        f.addProperty("content", r.s("content"));
        f.addProperty("time", Store.time(System.currentTimeMillis()));
        st.feedbacks.add(f);
        return ok(st.feedbacks.size());
    }

    // ---- IM organisation ---------------------------------------------------------------------

    private String orgPath(int orgId) {
        JsonObject o = Store.find(st.orgs, "id", String.valueOf(orgId));
        if (o == null) return "";
        String parent = orgPath(num(o, "parentId", 0));
        return parent.isEmpty() ? str(o, "name") : parent + "/" + str(o, "name");
    }

    /** Without organizationStructureId the top level, else the children of that organisation. */
    private ZQServer.Res orgs(ZQServer.Req r) {
        int parent = r.i("organizationStructureId", 0);
        List<Object> out = new ArrayList<Object>();
        for (JsonObject o : st.orgs) {
            if (num(o, "parentId", 0) == parent) out.add(m("id", num(o, "id", 0), "name", str(o, "name")));
        }
        return ok(out);
    }

    private ZQServer.Res staffPage(List<JsonObject> l, ZQServer.Req r) {
        int page = Math.max(r.i("start", 1), 1);
        int size = r.i("count", 20);
        List<Object> rows = new ArrayList<Object>();
        for (JsonObject s : Store.page(l, page, size)) {
            rows.add(m("staffId", st.staff.indexOf(s) + 1, "accid", str(s, "accid"), "staffName", str(s, "staffName"),
                    "userHead", "{host}/zqswserver/img/staff_" + str(s, "accid") + ".png",
                    "organizationStructurePath", orgPath(num(s, "orgId", 0))));
        }
        return ok(m("currentPage", page, "totalPage", Store.totalPage(l.size(), size), "rows", rows));
    }

    private ZQServer.Res orgUsers(ZQServer.Req r) {
        int org = r.i("organizationStructureId", -1);
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonObject s : st.staff) if (org == -1 || num(s, "orgId", 0) == org) l.add(s);
        return staffPage(l, r);
    }

    private ZQServer.Res searchUsers(ZQServer.Req r) {
        String q = r.any("wordkey", "keyword").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> l = new ArrayList<JsonObject>();
        if (!q.isEmpty()) {
            for (JsonObject s : st.staff) {
                if (str(s, "staffName").toLowerCase(Locale.ROOT).contains(q) || str(s, "accid").toLowerCase(Locale.ROOT).equals(q)) l.add(s);
            }
        }
        return staffPage(l, r);
    }

    // ---- reading guidance --------------------------------------------------------------------

    private ZQServer.Res blocks(ZQServer.Req r) {
        List<Object> l = new ArrayList<Object>();
        for (JsonObject b : Store.page(st.guidanceBlocks, 1, 0)) l.add(m("blockId", str(b, "blockId"), "blockName", str(b, "blockName")));
        int start = Math.max(r.i("start", 0), 0);
        int count = r.i("count", 0) <= 0 ? l.size() : r.i("count", 0);
        return ok(m("list", l.subList(Math.min(start, l.size()), Math.min(start + count, l.size()))));
    }

    private Set<String> subscribed(ZQServer.Req r) {
        String who = r.any("mobile", "account");
        Set<String> s = st.subscriptions.get(who);
        if (s == null) {
            s = new LinkedHashSet<String>();
            if (!st.guidanceBlocks.isEmpty()) s.add(str(st.guidanceBlocks.get(0), "blockId"));
            st.subscriptions.put(who, s);
        }
        return s;
    }

    private ZQServer.Res subscribe(ZQServer.Req r) {
        Set<String> s = subscribed(r);
        s.clear();
        for (String id : r.s("blockIds").split(",")) {
            if (Store.find(st.guidanceBlocks, "blockId", id.trim()) != null) s.add(id.trim());
        }
        return ok(new ArrayList<String>(s));
    }

    // ---- DRM and static pages ----------------------------------------------------------------

    /** The licence server stand-in: every authenticate/ticket request is refused. */
    static ZQServer.Res drmRefuse() {
        ZQServer.Res res = err(1403, "版权授权服务拒绝了请求");
        res.hdr.put("result-code", "1403");
        return res;
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }

    private static ZQServer.Res html(String title, String body) {
        return ZQServer.text("text/html;charset=UTF-8", page(title, body));
    }

    static ZQServer.Res staticPage(Store st, String path, ZQServer.Req r) {
        if (path.endsWith(".apk")) return ZQServer.bytes("application/vnd.android.package-archive",
                Arrays.copyOf(("PK\u0003\u0004 " + path).getBytes(), 512));
        String name = path.substring(path.lastIndexOf('/') + 1).replace(".html", "");
        if (path.equals("zqsw/file/xhw/disclaimer.html")) {
            return html("免责声明", "<p>本应用提供的内容仅供企业内部学习使用，版权归原作者所有。</p>");
        }
        if (path.equals("zqsw/file/zqswshenming/hints.html")) {
            return html("充值卡使用说明", "<p>1. 输入手机号并获取验证码。</p><p>2. 输入充值卡号后点击激活。</p><p>3. 每张卡只能激活一次。</p>");
        }
        if (path.equals("zqsw/topic/jifen/index.html")) {
            return html("积分规则", "<p>每日签到可获得" + num(st.signIn, "basePoints", 5) + "积分，连续签到每天多得1积分，最多"
                    + num(st.signIn, "maxPoints", 10) + "积分。</p>");
        }
        if (path.startsWith("zqsw/special/")) {
            StringBuilder sb = new StringBuilder("<ul>");
            for (JsonObject b : st.books) {
                if (!"1".equals(str(b, "recommend"))) continue;
                sb.append("<li><a href=\"javascript:zqreader.setBookInfo('").append(str(b, "bookId")).append("','")
                        .append(ZQServer.xmlEsc(str(b, "name"))).append("','").append(num(b, "bookType2", 1)).append("')\">")
                        .append(ZQServer.xmlEsc(str(b, "name"))).append("</a></li>");
            }
            sb.append("</ul><p>").append(ZQServer.xmlEsc(r.s("sojumpparm"))).append("</p>");
            return html("读书节活动", sb.toString());
        }
        if (path.startsWith("zqsw/task/")) {
            JsonObject t = Store.find(st.tasks, "id", name);
            if (t != null) {
                return html(str(t, "name"), "<p>任务时间：" + str(t, "beginTime") + " 至 " + str(t, "endTime") + "</p>");
            }
        }
        if (path.startsWith("zqsw/news/")) {
            JsonObject n = Store.find(st.news, "newsId", name);
            if (n != null) return html(ZQServer.xmlEsc(str(n, "title")), str(n, "content"));
        }
        if (path.startsWith("zqsw/fonts/") && path.endsWith(".ttf")) return font(name);
        return ZQServer.notFound();
    }

    /** A reader font (simkai.ttf, STSONG.ttf, fzhei.ttf): fonts/ beside this class holds a copy of a machine font under each name. */
    private static ZQServer.Res font(String name) {
        try (java.io.InputStream in = Misc.class.getResourceAsStream("/zqswserver/fonts/" + name)) {
            if (in == null) return ZQServer.notFound();
            return ZQServer.bytes("application/x-font-ttf", Files.readAll(in));
        } catch (java.io.IOException e) {
            return ZQServer.notFound();
        }
    }
}
