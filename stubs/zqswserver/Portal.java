/*
 * The old portal API of the zqswserver stand-in: POST /portalapi/portalapi with the action name in the
 * "Action" header and a form body, answered in XML (<resultCode> 0 = ok, else <resultMsg>). It serves the
 * reader the chapter list and chapter HTML of the seed books (a chargeable chapter is refused as not
 * paid: nothing is ever bought) and the issues of a periodical series (the seed periodicals of one name).
 */
package zqswserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static zqswserver.Accounts.tag;
import static zqswserver.Store.num;
import static zqswserver.Store.str;

final class Portal implements ZQServer.Api {

    private final Store st;

    Portal(Store st) {
        this.st = st;
    }

    @Override
    public ZQServer.Res handle(String action, ZQServer.Req r) {
        JsonObject b = st.book(r.s("contentId"));
        switch (action) {
            case "getChapterList": return b == null ? fail(2017, "内容不存在") : chapterList(b);
            case "getChapterInfo": return b == null ? fail(2017, "内容不存在") : chapterInfo(b, r.s("chapterId"));
            case "getSeriesInfo": return seriesInfo(r.s("seriesId"), b);
            case "getConsumeHistoryList": return st.user(r.header("account")) == null ? fail(2019, "用户不存在") : consumeHistory();
            case "getCatalogContent": return catalogContent(r.s("catalogKey"));
            case "getSystemBookmarkNew": return systemBookmarks(r.header("user-id"), r.i("start", 1), r.i("count", 20));
            default: return fail(9001, "不支持的接口：" + action);
        }
    }

    private static ZQServer.Res xml(String body) {
        return ZQServer.text("text/xml;charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response><resultCode>0</resultCode>"
                + body + "</Response>");
    }

    private static ZQServer.Res fail(int code, String msg) {
        return ZQServer.text("text/xml;charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response><resultCode>" + code
                + "</resultCode><resultMsg>" + ZQServer.xmlEsc(msg) + "</resultMsg></Response>");
    }

    private ZQServer.Res chapterList(JsonObject b) {
        StringBuilder sb = new StringBuilder();
        int n = b.getAsJsonArray("chapters").size();
        for (int i = 0; i < n; i++) {
            JsonObject c = b.getAsJsonArray("chapters").get(i).getAsJsonObject();
            sb.append("<ChapterInfo>");
            tag(sb, "chapterID", Books.chapterId(b, i));
            tag(sb, "chapterName", str(c, "name"));
            tag(sb, "isFree", String.valueOf(Store.bool(c, "free", true)));
            sb.append("</ChapterInfo>");
        }
        return xml(sb.toString());
    }

    private ZQServer.Res chapterInfo(JsonObject b, String chapterId) {
        JsonObject c = Books.chapter(b, chapterId);
        if (c == null) return fail(2017, "章节不存在");
        if (!Store.bool(c, "free", true)) return fail(2016, "该章节为收费章节，请先订购");
        StringBuilder sb = new StringBuilder();
        tag(sb, "chapterID", chapterId);
        tag(sb, "chapterName", str(c, "name"));
        tag(sb, "content", Books.chapterHtml(c));
        return xml(sb.toString());
    }

    /** Nothing is ever bought (the billing side answers unpaid): the history is empty. */
    private ZQServer.Res consumeHistory() {
        return xml("<totalRecordCount>0</totalRecordCount><totalPrice>0</totalPrice><totalReadPoint>0</totalReadPoint>");
    }

    /** The free seed books (price 0) of the kind that the free catalog's key names. */
    private ZQServer.Res catalogContent(String key) {
        int kind = key.endsWith("_voice") ? 2 : key.endsWith("_magazine") ? 4 : key.endsWith("_cartoon") ? 5 : 1;
        StringBuilder sb = new StringBuilder();
        for (JsonObject b : st.books) {
            int k = num(b, "contentType", 1) == 2 ? 5 : num(b, "bookType2", 1);   // contenttype 2 is a cartoon (the detail screen maps it to 5)
            if (num(b, "price", 0) != 0 || k != kind) continue;
            sb.append("<ContentInfo>");
            tag(sb, "contentID", str(b, "bookId"));
            tag(sb, "contentName", str(b, "name"));
            tag(sb, "authorName", str(b, "author"));
            tag(sb, "contentType", String.valueOf(num(b, "contentType", 1)));
            tag(sb, "bigLogo", "{host}/zqswserver/img/cover_" + str(b, "bookId") + "_big.png");
            sb.append("</ContentInfo>");
        }
        return xml(sb.toString());
    }

    /** The books on the shelf of the user of that id (his records of bookMarkType 2), from the start-th (1-based), count of them. */
    private ZQServer.Res systemBookmarks(String userId, int start, int count) {
        JsonObject u = Store.find(st.users, "userId", userId);
        if (u == null) return fail(2019, "用户不存在");
        StringBuilder sb = new StringBuilder();
        int n = 0;
        for (JsonObject rec : st.readRecords) {
            JsonObject b = st.book(str(rec, "bookId"));
            if (b == null || !str(rec, "account").equals(str(u, "account")) || num(rec, "bookMarkType", 0) != 2) continue;
            if (++n < start || n >= start + count) continue;
            sb.append("<ContentInfo>");
            tag(sb, "contentID", str(b, "bookId"));
            tag(sb, "bookmarkID", String.valueOf(Store.lng(rec, "id", 0)));
            tag(sb, "chapterID", String.valueOf(Store.lng(rec, "chapterId", 0)));
            tag(sb, "chapterName", str(rec, "chapterName"));
            tag(sb, "contentType", String.valueOf(num(b, "contentType", 1)));
            tag(sb, "contentName", str(b, "name"));
            tag(sb, "authorName", str(b, "author"));
            tag(sb, "bigLogo", "{host}/zqswserver/img/cover_" + str(b, "bookId") + "_big.png");
            sb.append("</ContentInfo>");
        }
        return xml(sb.toString());
    }

    /** A series is the seed periodicals that share a name; its id is "S" and its first issue's id. */
    private ZQServer.Res seriesInfo(String seriesId, JsonObject book) {
        String name = null;
        for (JsonObject b : st.books) {
            if (b == book || seriesId.equals(seriesIdOf(b))) name = str(b, "name");
        }
        List<JsonObject> issues = new ArrayList<JsonObject>();
        for (JsonObject b : st.books) {
            if (!str(b, "period").isEmpty() && str(b, "name").equals(name)) issues.add(b);
        }
        if (issues.size() < 2) return fail(2018, "不属于任何系列");
        StringBuilder sb = new StringBuilder();
        tag(sb, "seriesId", seriesIdOf(issues.get(0)));
        tag(sb, "seriesName", name);
        for (JsonObject b : issues) {
            String id = str(b, "bookId");
            sb.append("<ContentInfo>");
            tag(sb, "contentID", id);
            tag(sb, "contentName", str(b, "period"));
            tag(sb, "contentType", String.valueOf(num(b, "contentType", 1)));
            tag(sb, "authorName", str(b, "author"));
            tag(sb, "bigLogo", "{host}/zqswserver/img/cover_" + id + "_big.png");
            sb.append("</ContentInfo>");
        }
        return xml(sb.toString());
    }

    private String seriesIdOf(JsonObject b) {
        return str(b, "period").isEmpty() ? null : "S" + Store.find(st.books, "name", str(b, "name")).get("bookId").getAsString();
    }
}
