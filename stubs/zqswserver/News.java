/*
 * News and documents of the zqswserver stand-in backend: enterprise news columns and articles,
 * focus-news navigation and articles, journals, cloud-read files, topics and videos.
 */
package zqswserver;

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

final class News implements ZQServer.Api {

    private final Store st;
    private final Books books;

    News(Store st) {
        this.st = st;
        this.books = new Books(st);
    }

    @Override
    public ZQServer.Res handle(String a, ZQServer.Req r) {
        switch (a) {
            case "qryAllMemberColumn.do": return columns();
            case "qryFirstColumnInfos.do": return firstColumns(r);
            case "qryEnterpriseNewsListByColumnId.do": return newsList(r);
            case "qryEnterpriseNewsById.do": return newsById(r);
            case "qryEnterpriseJournalList.do": return journals(r);
            case "news/getNewsNavList.do": return navs();
            case "news/getNewsListByNavId.do": return focusList(r);
            case "news/getNewsDetailById.do": return focusDetail(r);
            case "qryCloudReadById.do": return cloudFile(r);
            case "qryCloudReadListByColumnId.do": return cloudList(r);
            case "special/getSpecialDetailsList.do": return topics(r);
            case "special/getSpecialDetails.do": return topic(r);
            case "video/qryVideoById.do": return video(r);
            default: return null;
        }
    }

    // ---- enterprise news ---------------------------------------------------------------------

    Map<String, Object> newsJson(JsonObject n, String enterpriseId) {
        long eid;
        try {
            eid = Long.parseLong(enterpriseId);
        } catch (NumberFormatException e) {
            eid = Long.parseLong(st.defaultEnterprise);
        }
        Map<String, Object> o = m("newsId", Store.lng(n, "newsId", 0), "enterpriseId", eid, "status", "1",
                "isDeleted", "0", "endTime", "", "handlerId", 0, "content", str(n, "content"), "author", str(n, "author"),
                "writeSource", "1", "source", str(n, "source"), "publicTime", str(n, "publicTime"),
                "shareUrl", "{host}/static/zqsw/news/" + str(n, "newsId") + ".html", "picUrl", str(n, "picUrl"),
                "picUrl2", str(n, "picUrl"), "title", str(n, "title"), "shortDesc", str(n, "shortDesc"),
                "isBubble", "0", "bubbleForms", "",
                "bodyForms", n.has("bodyForms") ? str(n, "bodyForms") : "1", "sortNum", 0, "columnId", num(n, "columnId", 0));
        if (n.has("video")) o.put("video", books.videoJson(books.video(num(n, "video", 0))));
        return o;
    }

    private List<JsonObject> newsOf(int columnId) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonObject n : st.news) if (num(n, "columnId", 0) == columnId) l.add(n);
        Collections.sort(l, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject x, JsonObject y) {
                return str(y, "publicTime").compareTo(str(x, "publicTime"));
            }
        });
        return l;
    }

    private ZQServer.Res columns() {
        List<Object> out = new ArrayList<Object>();
        for (JsonObject c : st.newsColumns) out.add(m("id", num(c, "id", 0), "name", str(c, "name")));
        return ok(out);
    }

    private ZQServer.Res firstColumns(ZQServer.Req r) {
        List<Object> out = new ArrayList<Object>();
        for (JsonObject c : st.newsColumns) {
            List<Object> l = new ArrayList<Object>();
            for (JsonObject n : Store.page(newsOf(num(c, "id", 0)), 1, 3)) l.add(newsJson(n, r.s("enterpriseId")));
            out.add(m("columnId", num(c, "id", 0), "columnName", str(c, "name"), "newsList", l));
        }
        return ok(out);
    }

    private ZQServer.Res newsList(ZQServer.Req r) {
        List<JsonObject> all = newsOf(r.i("columnId", -1));
        int page = Math.max(r.i("pageNum", 1), 1);
        int size = r.i("length", 10);
        List<Object> l = new ArrayList<Object>();
        for (JsonObject n : Store.page(all, page, size)) l.add(newsJson(n, r.s("enterpriseId")));
        return ok(m("newsList", l, "page", Store.pageInfo(page, size, all.size())));
    }

    private ZQServer.Res newsById(ZQServer.Req r) {
        JsonObject n = Store.find(st.news, "newsId", r.any("id", "newsId"));
        if (n == null) return err(1004, "资讯不存在");
        return ok(newsJson(n, r.s("enterpriseId")));
    }

    private ZQServer.Res journals(ZQServer.Req r) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonObject b : st.books) if (!str(b, "period").isEmpty()) l.add(b);
        int page = Math.max(r.i("pageNum", 1), 1);
        int size = r.i("length", 10);
        return ok(m("page", Store.pageInfo(page, size, l.size()), "journalList", books.booksJson(Store.page(l, page, size))));
    }

    // ---- focus news --------------------------------------------------------------------------

    private ZQServer.Res navs() {
        List<Object> out = new ArrayList<Object>();
        for (JsonObject n : st.newsNav) out.add(m("navId", str(n, "navId"), "navName", str(n, "navName")));
        return ok(out);
    }

    private ZQServer.Res focusList(ZQServer.Req r) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonObject n : st.focusNews) if (str(n, "navId").equals(r.s("navId"))) l.add(n);
        Collections.sort(l, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject x, JsonObject y) {
                return str(y, "pubTime").compareTo(str(x, "pubTime"));
            }
        });
        List<Object> out = new ArrayList<Object>();
        for (JsonObject n : Store.page(l, r.i("currPage", 1), r.i("pageSize", 20))) {
            out.add(m("id", str(n, "id"), "title", str(n, "title"), "pubTime", str(n, "pubTime"),
                    "source", str(n, "source"), "headImg", str(n, "headImg")));
        }
        return ok(out);
    }

    private ZQServer.Res focusDetail(ZQServer.Req r) {
        JsonObject n = Store.find(st.focusNews, "id", r.s("newsId"));
        if (n == null) return err(1004, "新闻不存在");
        return ok(m("title", str(n, "title"), "pub_time", str(n, "pubTime"), "source", str(n, "source"),
                "content", str(n, "content")));
    }

    // ---- cloud files -------------------------------------------------------------------------

    Map<String, Object> cloudJson(JsonObject f) {
        String id = str(f, "id");
        int comments = 0;
        for (JsonObject c : st.comments) {
            if (str(c, "targetType").equals("2") && str(c, "targetValue").equals(id)) comments++;
        }
        int praises = 0;
        for (String p : st.praises) if (p.endsWith("|2|" + id)) praises++;
        String ext = str(f, "originalExt");
        return m("id", Store.lng(f, "id", 0), "title", str(f, "title"), "coverUrl", str(f, "coverUrl"),
                "fileUrl", "{host}/zqswserver/file/cloud/" + id + "." + ext,
                "pdfFileUrl", "{host}/zqswserver/cloud/" + id + ".pdf", "pages", num(f, "pages", 0),
                "originalExt", ext, "originalSize", (long) Files.bytes(st, "file/cloud/" + id + "." + ext, 0).length,
                "shortDesc", str(f, "shortDesc"), "longDesc", str(f, "longDesc"),
                "priseNum", num(f, "priseNum", 0) + praises, "commentNum", comments,
                "createTime", Store.lng(f, "createTime", 0), "columnId", num(f, "columnId", 0));
    }

    private ZQServer.Res cloudFile(ZQServer.Req r) {
        JsonObject f = Store.find(st.cloudFiles, "id", r.s("id"));
        if (f == null) return err(1004, "文件不存在");
        return ok(cloudJson(f));
    }

    private ZQServer.Res cloudList(ZQServer.Req r) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonObject f : st.cloudFiles) if (str(f, "columnId").equals(r.s("columnId"))) l.add(f);
        int page = Math.max(r.i("pageNum", 1), 1);
        int size = r.i("length", 10);
        List<Object> out = new ArrayList<Object>();
        for (JsonObject f : Store.page(l, page, size)) out.add(cloudJson(f));
        return ok(m("page", Store.pageInfo(page, size, l.size()), "cloudReadFileList", out));
    }

    // ---- topics and videos -------------------------------------------------------------------

    private static Map<String, Object> topicInfo(JsonObject t) {
        return m("id", num(t, "id", 0), "specialName", str(t, "specialName"), "specialCover", str(t, "specialCover"),
                "specialIntroduction", str(t, "specialIntroduction"), "specialType", num(t, "specialType", 1),
                "specialMap", str(t, "specialMap"));
    }

    private ZQServer.Res topics(ZQServer.Req r) {
        int size = r.i("length", 10);
        List<Object> rows = new ArrayList<Object>();
        for (JsonObject t : Store.page(st.topics, r.i("pageNum", 1), size)) rows.add(topicInfo(t));
        return ok(m("totalPage", Store.totalPage(st.topics.size(), size), "rows", rows));
    }

    private Map<String, Object> group(JsonObject t, int n, int display, String name, Object booksL, Object files, Object news) {
        return m("id", num(t, "id", 0) * 10 + n, "bookInfoList", booksL, "fileResourceInfoList", files, "orgNewsList", news,
                "isDelete", "0", "displayType", display, "specialIntroduction", str(t, "specialIntroduction"),
                "specialMap", "", "specialName", name, "specialType", num(t, "specialType", 1), "subSpecialType", n);
    }

    private ZQServer.Res topic(ZQServer.Req r) {
        JsonObject t = Store.find(st.topics, "id", r.any("specialId", "id"));
        if (t == null) return err(1004, "专题不存在");
        List<JsonObject> bl = new ArrayList<JsonObject>();
        for (JsonElement e : t.getAsJsonArray("books")) {
            JsonObject b = st.book(e.getAsString());
            if (b != null) bl.add(b);
        }
        List<Object> vl = new ArrayList<Object>();
        for (JsonElement e : t.getAsJsonArray("videos")) vl.add(books.videoJson(books.video(e.getAsInt())));
        List<Object> nl = new ArrayList<Object>();
        for (JsonElement e : t.getAsJsonArray("news")) {
            JsonObject n = Store.find(st.news, "newsId", e.getAsString());
            if (n != null) nl.add(newsJson(n, r.s("enterpriseId")));
        }
        List<Object> rel = new ArrayList<Object>();
        for (JsonElement e : t.getAsJsonArray("related")) {
            JsonObject o = Store.find(st.topics, "id", e.getAsString());
            if (o != null) rel.add(topicInfo(o));
        }
        List<Object> empty = new ArrayList<Object>();
        List<Object> bookGroups = new ArrayList<Object>();
        bookGroups.add(group(t, 1, 1, "推荐书籍", books.booksJson(bl), empty, empty));
        List<Object> fileGroups = new ArrayList<Object>();
        fileGroups.add(group(t, 3, 3, "精彩视频", empty, vl, empty));
        List<Object> newsGroups = new ArrayList<Object>();
        newsGroups.add(group(t, 2, 2, "相关资讯", empty, empty, nl));
        return ok(m("motherSpecialDetails", topicInfo(t), "bookSubSpecialDetails", bookGroups,
                "fileSubSpecialDetails", fileGroups, "newsSubSpecialDetails", newsGroups, "relevantSpecialDetails", rel));
    }

    private ZQServer.Res video(ZQServer.Req r) {
        JsonObject v = books.video(r.i("id", -1));
        if (v == null) return err(1004, "视频不存在");
        return ok(books.videoJson(v));
    }
}
