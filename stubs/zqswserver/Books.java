/*
 * Books of the zqswserver stand-in backend: the bookstore (banners, channels, columns, categories),
 * search and hot words, content info / chapter lists / chapter text / download info (XML, as the
 * client's parsers read them), audio-book detail and play lists, and the paper-book shop page.
 */
package zqswserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static zqswserver.Store.num;
import static zqswserver.Store.str;
import static zqswserver.ZQServer.err;
import static zqswserver.ZQServer.m;
import static zqswserver.ZQServer.ok;

final class Books implements ZQServer.Api {

    /** Key of the audio URL encryption; the client's literal is blank and so is this one. */
    static final String AUDIO_KEY = "";
    static final int[] KBPS = {32, 64};

    private final Store st;

    Books(Store st) {
        this.st = st;
    }

    @Override
    public ZQServer.Res handle(String a, ZQServer.Req r) {
        switch (a) {
            case "qryEnterpriseZoneBanner.do": return banners(r);
            case "getEnterpriseChannels.do": return channels();
            case "getBookCityModeInfo.do": return ok(st.oldModes);
            case "getChannelResourceListByChannelId.do": return channelResources(r);
            case "qryBookShelfView.do": return shelfView(r);
            case "qryBookShelfWithColumnOrType.do": return columnBooks(r);
            case "qrySecondColumnsList.do": return categories();
            case "qryBookListBySecondColumnid.do": return categoryBooks(r);
            case "qryBooksByNameOrAuthur.do": return search(r);
            case "qryUserReadBookTopList.do": return topList();
            case "qryBooksByColumnId.do": return booksByColumn(r);
            case "qryBooksList.do": return booksList(r);
            case "qryRecommendBookList.do": return recommend(r);
            case "qryHotWordList.do": return hotWords();
            case "addClick.do": return addClick(r);
            case "getContentInfo.do": return contentInfo(r);
            case "getChapterList.do": return chapterList(r);
            case "getChapterInfo.do": return chapterInfo(r);
            case "downloadContent.do": return downloadInfo(r);
            case "getBookDetailById.do": return audioDetail(r);
            case "playAudioById.do": return audioList(r);
            case "entityBookIndex.do": return shopPage(r);
            case "":
                return r.p.containsKey("chapterId") ? chapterInfo(r) : null;
            default: return null;
        }
    }

    // ---- shapes ------------------------------------------------------------------------------

    /** The BOOK shape: every key present, never null. */
    Map<String, Object> bookJson(JsonObject b) {
        String id = str(b, "bookId");
        JsonObject second = st.category(num(b, "secondSortId", 0));
        JsonObject first = st.parentCategory(num(b, "secondSortId", 0));
        JsonObject col = st.column(num(b, "columnId", 0));
        Map<String, Object> o = m("bookId", id, "name", str(b, "name"), "author", str(b, "author"),
                "logoUrl", "{host}/zqswserver/img/cover_" + id + ".png",
                "logoUrl2", "{host}/zqswserver/img/cover_" + id + "_big.png",
                "shortIntro", str(b, "shortIntro"), "longIntro", str(b, "longIntro"),
                "editorRecommend", str(b, "editorRecommend"), "tagName", str(b, "tagName"),
                "recommend", str(b, "recommend"), "bookType2", num(b, "bookType2", 1),
                "type", String.valueOf(num(b, "bookType2", 1)), "bookType", num(b, "contentType", 1),
                "columnId", num(b, "columnId", 0), "columnName", str(col, "columnName"),
                "firstSortId", num(first, "id", 0), "firstSortName", str(first, "name"),
                "secondSortId", num(b, "secondSortId", 0), "secondSortName", str(second, "name"),
                "keyWords", str(b, "keyWords"), "mark", str(b, "mark"),
                "popularityCount", String.valueOf(st.clicksOf(b)), "clickNum", st.clicksOf(b),
                "period", str(b, "period"), "reserved", 0);
        return o;
    }

    List<Object> booksJson(List<JsonObject> l) {
        List<Object> out = new ArrayList<Object>();
        for (JsonObject b : l) out.add(bookJson(b));
        return out;
    }

    Map<String, Object> videoJson(JsonObject v) {
        String id = str(v, "id");
        String url = "{host}/zqswserver/file/video/" + id + ".mp4";
        return m("id", num(v, "id", 0), "name", str(v, "name"), "description", str(v, "description"),
                "url", url, "thumbnails", str(v, "thumbnails"), "seconds", num(v, "seconds", 0),
                "videoInfo", m("id", num(v, "id", 0), "hdMp4Url", "", "sdMp4Url", url, "shdMp4Url", "", "origUrl", ""));
    }

    JsonObject video(int id) {
        for (JsonObject v : st.videos) if (num(v, "id", -1) == id) return v;
        return null;
    }

    static String chapterId(JsonObject book, int index) {
        return String.valueOf(Long.parseLong(str(book, "bookId")) * 100 + index + 1);
    }

    static JsonObject chapter(JsonObject book, String chapterId) {
        if (book == null) return null;
        int i = chapterIndex(book, chapterId);
        return i < 0 ? null : book.getAsJsonArray("chapters").get(i).getAsJsonObject();
    }

    static int chapterIndex(JsonObject book, String chapterId) {
        int n = book.getAsJsonArray("chapters").size();
        for (int i = 0; i < n; i++) if (chapterId(book, i).equals(chapterId)) return i;
        return -1;
    }

    private JsonObject bookParam(ZQServer.Req r) {
        return st.book(r.any("bookId", "contentId", "contentID", "id"));
    }

    private List<JsonObject> byColumn(int columnId) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonObject b : st.books) if (num(b, "columnId", 0) == columnId) l.add(b);
        return l;
    }

    private List<JsonObject> byFirstSort(int firstSortId) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonObject b : st.books) {
            if (num(st.parentCategory(num(b, "secondSortId", 0)), "id", -1) == firstSortId) l.add(b);
        }
        return l;
    }

    private List<JsonObject> bySecondSort(int id) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonObject b : st.books) if (num(b, "secondSortId", 0) == id) l.add(b);
        return l;
    }

    // ---- bookstore ---------------------------------------------------------------------------

    private ZQServer.Res banners(ZQServer.Req r) {
        String area = r.s("type").isEmpty() ? "-1" : r.s("type");
        List<Object> out = new ArrayList<Object>();
        for (JsonObject b : st.banners) {
            boolean in = false;
            for (JsonElement e : b.getAsJsonArray("areas")) in |= e.getAsString().equals(area);
            if (!in) continue;
            int type = num(b, "type", 0);
            Map<String, Object> o = m("bannerId", num(b, "bannerId", 0), "bannerName", str(b, "bannerName"),
                    "content", str(b, "content"), "bookId", Store.lng(b, "bookId", 0), "imgUrl", str(b, "imgUrl"),
                    "type", type, "voteId", 0);
            List<JsonObject> books = new ArrayList<JsonObject>();
            if (b.has("books")) {
                for (JsonElement e : b.getAsJsonArray("books")) {
                    JsonObject bk = st.book(e.getAsString());
                    if (bk != null) books.add(bk);
                }
                if (!books.isEmpty()) o.put("bookId", Long.parseLong(str(books.get(0), "bookId")));
            }
            o.put("books", booksJson(books));
            if (type == 6) o.put("video", videoJson(video(num(b, "video", 0))));
            out.add(o);
        }
        return ok(out);
    }

    private ZQServer.Res channels() {
        List<Object> out = new ArrayList<Object>();
        for (JsonObject c : st.channels) {
            out.add(m("id", num(c, "id", 0), "name", str(c, "name"), "parentId", num(c, "parentId", 0)));
        }
        return ok(out);
    }

    private ZQServer.Res channelResources(ZQServer.Req r) {
        JsonObject ch = Store.find(st.channels, "id", r.s("channelId"));
        if (ch == null) return err(1005, "频道不存在");
        List<Object> rows = new ArrayList<Object>();
        for (JsonElement e : ch.getAsJsonArray("items")) {
            String spec = e.getAsString();
            if (spec.equals("books")) {
                for (JsonObject b : st.books) if (num(b, "bookType2", 1) != 4) rows.add(resource(b));
                continue;
            }
            String kind = spec.substring(0, spec.indexOf(':'));
            String id = spec.substring(spec.indexOf(':') + 1);
            if (kind.equals("news")) {
                JsonObject n = Store.find(st.news, "newsId", id);
                if (n != null) rows.add(m("id", Long.parseLong(id), "title", str(n, "title"), "desc", str(n, "shortDesc"),
                        "time", str(n, "publicTime"), "source", str(n, "source"), "cover", str(n, "picUrl"), "type", "1"));
            } else if (kind.equals("cloud")) {
                JsonObject f = Store.find(st.cloudFiles, "id", id);
                if (f != null) rows.add(m("id", Long.parseLong(id), "title", str(f, "title"), "desc", str(f, "longDesc"),
                        "time", Store.time(Store.lng(f, "createTime", 0)), "source", "云阅读", "cover", str(f, "coverUrl"), "type", "2"));
            } else if (kind.equals("video")) {
                JsonObject v = video(Integer.parseInt(id));
                if (v != null) rows.add(m("id", Long.parseLong(id), "title", str(v, "name"), "desc", str(v, "description"),
                        "time", "", "source", "视频", "cover", str(v, "thumbnails"), "type", "4"));
            } else {
                JsonObject b = st.book(id);
                if (b != null) rows.add(resource(b));
            }
        }
        int size = r.i("length", 20);
        int page = Math.max(r.i("pageNum", 1), 1);
        return ok(m("currentPage", page, "totalPage", Store.totalPage(rows.size(), size),
                "rows", Store.page(rows, page, size)));
    }

    private Map<String, Object> resource(JsonObject b) {
        int t = num(b, "bookType2", 1);
        String type = t == 2 ? "6" : (t == 3 || t == 4) ? "3" : "5";
        return m("id", Long.parseLong(str(b, "bookId")), "title", str(b, "name"), "desc", str(b, "shortIntro"),
                "time", "", "source", str(b, "author"), "cover", "{host}/zqswserver/img/cover_" + str(b, "bookId") + ".png",
                "type", type);
    }

    private ZQServer.Res shelfView(ZQServer.Req r) {
        int limit = r.i("indexLimit", 0);
        List<Object> out = new ArrayList<Object>();
        for (JsonObject c : st.columns) {
            List<JsonObject> l = byColumn(num(c, "columnId", 0));
            if (l.isEmpty()) continue;
            if (limit > 0 && l.size() > limit) l = l.subList(0, limit);
            // The group id the client sends back as firstSortId when it asks for the column's "more" list.
            out.add(m("columnId", num(c, "columnId", 0), "firstSortId", num(c, "columnId", 0),
                    "firstSortName", str(c, "columnName"), "bookInfos", booksJson(l)));
        }
        return ok(out);
    }

    private ZQServer.Res columnBooks(ZQServer.Req r) {
        int type = r.i("type", -1);
        int sort = r.i("firstSortId", -1);
        List<JsonObject> l = st.column(type) != null ? byColumn(type) : st.column(sort) != null ? byColumn(sort) : byFirstSort(sort);
        int page = Math.max(r.i("pageNum", 1), 1);
        int size = r.i("length", 30);
        return ok(m("page", Store.pageInfo(page, size, l.size()), "bookShelfList", booksJson(Store.page(l, page, size))));
    }

    private Map<String, Object> categoryJson(JsonObject c, List<Object> children, int bookNum) {
        return m("id", num(c, "id", 0), "name", str(c, "name"),
                "imageUrl", c.has("imageUrl") ? str(c, "imageUrl") : "{host}/zqswserver/img/cat_" + num(c, "id", 0) + ".png",
                "bookNum", bookNum, "childList", children);
    }

    private ZQServer.Res categories() {
        List<Object> out = new ArrayList<Object>();
        for (JsonObject c : st.categories) {
            List<Object> kids = new ArrayList<Object>();
            for (JsonElement e : c.getAsJsonArray("children")) {
                JsonObject k = e.getAsJsonObject();
                kids.add(categoryJson(k, new ArrayList<Object>(), bySecondSort(num(k, "id", 0)).size()));
            }
            out.add(categoryJson(c, kids, byFirstSort(num(c, "id", 0)).size()));
        }
        return ok(out);
    }

    private ZQServer.Res categoryBooks(ZQServer.Req r) {
        int id = r.i("secondColumnId", -1);
        List<JsonObject> l;
        if (id == -1) {
            l = new ArrayList<JsonObject>(st.books);
        } else if (st.parentCategory(id) == null && st.category(id) != null) {
            l = byFirstSort(id);
        } else {
            l = bySecondSort(id);
        }
        int bookType = r.i("bookType", -1);
        if (bookType > 0) {
            List<JsonObject> f = new ArrayList<JsonObject>();
            for (JsonObject b : l) if (num(b, "bookType2", 1) == bookType) f.add(b);
            l = f;
        }
        return pagedBooks(l, r.i("pageNum", 1), r.i("length", 10), "bookInfoList");
    }

    private ZQServer.Res pagedBooks(List<JsonObject> l, int page, int size, String key) {
        page = Math.max(page, 1);
        return ok(m(key, booksJson(Store.page(l, page, size)), "page", Store.pageInfo(page, size, l.size())));
    }

    private ZQServer.Res search(ZQServer.Req r) {
        String q = r.s("bookNameOrAuthor").trim();
        if (q.isEmpty()) return err(1001, "请输入搜索内容");
        Integer n = st.searchCounts.get(q);
        st.searchCounts.put(q, n == null ? 1 : n + 1);
        String lq = q.toLowerCase(Locale.ROOT);
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonObject b : st.books) {
            if (str(b, "name").toLowerCase(Locale.ROOT).contains(lq) || str(b, "author").toLowerCase(Locale.ROOT).contains(lq)) {
                l.add(b);
            }
        }
        return pagedBooks(l, r.i("pageNum", 1), r.i("length", 10), "bookInfoList");
    }

    private ZQServer.Res topList() {
        final Map<String, Integer> readers = new HashMap<String, Integer>();
        for (JsonObject rec : st.readRecords) {
            String id = str(rec, "bookId");
            readers.put(id, (readers.containsKey(id) ? readers.get(id) : 0) + 1);
        }
        for (Set<String> s : st.readBooks.values()) {
            for (String id : s) readers.put(id, (readers.containsKey(id) ? readers.get(id) : 0) + 1);
        }
        List<JsonObject> l = new ArrayList<JsonObject>(st.books);
        Collections.sort(l, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject x, JsonObject y) {
                Integer rx = readers.get(str(x, "bookId")), ry = readers.get(str(y, "bookId"));
                int c = Integer.compare(ry == null ? 0 : ry, rx == null ? 0 : rx);
                return c != 0 ? c : Integer.compare(st.clicksOf(y), st.clicksOf(x));
            }
        });
        return ok(booksJson(l.subList(0, Math.min(10, l.size()))));
    }

    private ZQServer.Res booksByColumn(ZQServer.Req r) {
        List<JsonObject> l = byColumn(r.i("columnId", -1));
        int page = Math.max(r.i("pageNum", 1), 1);
        return ok(m("bookInfoList", booksJson(Store.page(l, page, r.i("length", 0)))));
    }

    private ZQServer.Res booksList(ZQServer.Req r) {
        int limit = r.i("length", 0);
        List<Object> out = new ArrayList<Object>();
        for (JsonObject c : st.columns) {
            List<JsonObject> l = byColumn(num(c, "columnId", 0));
            if (limit > 0 && l.size() > limit) l = l.subList(0, limit);
            out.add(m("columnId", num(c, "columnId", 0), "columnName", str(c, "columnName"), "bookInfos", booksJson(l)));
        }
        return ok(out);
    }

    /** Recommended books the user has not put on his shelf yet, most clicked first. */
    private ZQServer.Res recommend(ZQServer.Req r) {
        String acct = r.s("account");
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonObject b : st.books) {
            if (!"1".equals(str(b, "recommend"))) continue;
            boolean onShelf = false;
            for (JsonObject rec : st.readRecords) {
                onShelf |= str(rec, "account").equals(acct) && str(rec, "bookId").equals(str(b, "bookId"))
                        && num(rec, "bookMarkType", 0) == 2;
            }
            if (!onShelf) l.add(b);
        }
        Collections.sort(l, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject x, JsonObject y) {
                return Integer.compare(st.clicksOf(y), st.clicksOf(x));
            }
        });
        List<Object> out = new ArrayList<Object>();
        for (JsonObject b : Store.page(l, r.i("pageNum", 1), r.i("length", 0))) {
            Map<String, Object> o = bookJson(b);
            o.put("id", Long.parseLong(str(b, "bookId")));
            out.add(o);
        }
        return ok(m("readBookList", out));
    }

    /** The seed's hot words and the words users searched, most searched first. */
    private ZQServer.Res hotWords() {
        final Map<String, Integer> score = new HashMap<String, Integer>();
        List<String> words = new ArrayList<String>();
        for (String w : st.hotWords) {
            words.add(w);
            score.put(w, 0);
        }
        for (Map.Entry<String, Integer> e : st.searchCounts.entrySet()) {
            if (!score.containsKey(e.getKey())) words.add(e.getKey());
            score.put(e.getKey(), e.getValue());
        }
        final List<String> order = new ArrayList<String>(words);
        Collections.sort(words, new Comparator<String>() {
            @Override
            public int compare(String x, String y) {
                int c = Integer.compare(score.get(y), score.get(x));
                return c != 0 ? c : Integer.compare(order.indexOf(x), order.indexOf(y));
            }
        });
        return ok(words.subList(0, Math.min(10, words.size())));
    }

    private ZQServer.Res addClick(ZQServer.Req r) {
        JsonObject b = bookParam(r);
        if (b == null) return err(1004, "书籍不存在");
        String id = str(b, "bookId");
        st.clicks.put(id, (st.clicks.containsKey(id) ? st.clicks.get(id) : 0) + 1);
        return ok(st.clicksOf(b));
    }

    // ---- XML content -------------------------------------------------------------------------

    /** The XML text of the content answers, as the returnObject string of the JSON envelope. */
    private static ZQServer.Res xml(String body) {
        return ok("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response>" + body + "</Response>");
    }

    private ZQServer.Res contentInfo(ZQServer.Req r) {
        JsonObject b = bookParam(r);
        if (b == null) return err(1004, "书籍不存在");
        String id = str(b, "bookId");
        Map<String, Object> j = bookJson(b);
        int chapters = b.getAsJsonArray("chapters").size();
        StringBuilder sb = new StringBuilder("<GetContentInfoRsp><ContentInfo>");
        Accounts.tag(sb, "contentID", id);
        Accounts.tag(sb, "contentName", str(b, "name"));
        Accounts.tag(sb, "contentType", String.valueOf(num(b, "contentType", 1)));
        Accounts.tag(sb, "type", String.valueOf(num(b, "type", 1)));
        Accounts.tag(sb, "authorName", str(b, "author"));
        Accounts.tag(sb, "publisher", str(b, "publisher"));
        Accounts.tag(sb, "bigLogo", (String) j.get("logoUrl2"));
        Accounts.tag(sb, "smallLogo", (String) j.get("logoUrl"));
        Accounts.tag(sb, "mark", str(b, "mark"));
        Accounts.tag(sb, "price", String.valueOf(num(b, "price", 0)));
        Accounts.tag(sb, "chargePrice", String.valueOf(num(b, "chargePrice", 0)));
        Accounts.tag(sb, "chargeMode", str(b, "chargeMode"));
        Accounts.tag(sb, "count", String.valueOf(num(b, "wordCount", 0)));
        Accounts.tag(sb, "periodContentCount", chapters + "篇");
        Accounts.tag(sb, "period", str(b, "period"));
        Accounts.tag(sb, "catalogName", (String) j.get("secondSortName"));
        Accounts.tag(sb, "secondSortId", String.valueOf(num(b, "secondSortId", 0)));
        Accounts.tag(sb, "isFinish", String.valueOf(Store.bool(b, "isFinish", true)));
        Accounts.tag(sb, "clickValue", String.valueOf(st.clicksOf(b)));
        Accounts.tag(sb, "keyWords", str(b, "keyWords"));
        Accounts.tag(sb, "description", str(b, "longIntro").isEmpty() ? str(b, "name") : str(b, "longIntro"));
        Accounts.tag(sb, "totalChapterCount", String.valueOf(chapters));
        Accounts.tag(sb, "canDownLoad", String.valueOf(num(b, "contentType", 1) != 4));
        Accounts.tag(sb, "fileSize", String.valueOf(Files.ceb(b).length));
        sb.append("</ContentInfo><Copyright>");
        Accounts.tag(sb, "copyrightName", str(b, "publisher"));
        Accounts.tag(sb, "publisher", str(b, "publisher"));
        sb.append("</Copyright></GetContentInfoRsp>");
        return xml(sb.toString());
    }

    private ZQServer.Res chapterList(ZQServer.Req r) {
        JsonObject b = bookParam(r);
        if (b == null) return err(1004, "书籍不存在");
        int n = b.getAsJsonArray("chapters").size();
        int start = Math.max(r.i("start", 0), 0);
        int count = r.i("count", 0) <= 0 ? n : r.i("count", 0);
        StringBuilder sb = new StringBuilder("<GetChapterListRsp>");
        Accounts.tag(sb, "contentID", str(b, "bookId"));
        Accounts.tag(sb, "totalCount", String.valueOf(n));
        sb.append("<ChapterList>");
        for (int i = start; i < Math.min(n, start + count); i++) {
            JsonObject c = b.getAsJsonArray("chapters").get(i).getAsJsonObject();
            sb.append("<ChapterInfo>");
            Accounts.tag(sb, "chapterID", chapterId(b, i));
            Accounts.tag(sb, "chapterName", str(c, "name"));
            Accounts.tag(sb, "isFree", String.valueOf(Store.bool(c, "free", true)));
            Accounts.tag(sb, "price", String.valueOf(num(c, "price", 0)));
            sb.append("</ChapterInfo>");
        }
        sb.append("</ChapterList></GetChapterListRsp>");
        return xml(sb.toString());
    }

    /** A chapter's text as HTML (JSON object); a chargeable chapter is refused as not paid (2016). */
    private ZQServer.Res chapterInfo(ZQServer.Req r) {
        JsonObject b = bookParam(r);
        if (b == null) return err(1004, "书籍不存在");
        String cid = r.any("chapterId", "chapterID");
        int i = chapterIndex(b, cid);
        if (i < 0) return err(1009, "章节不存在");
        JsonObject c = b.getAsJsonArray("chapters").get(i).getAsJsonObject();
        if (!Store.bool(c, "free", true)) return err(2016, "该章节为收费章节，请先订购");
        int n = b.getAsJsonArray("chapters").size();
        return ok(m("contentId", str(b, "bookId"), "chapterId", cid, "chapterName", str(c, "name"),
                "chapterIndex", i, "chapterCount", n, "prevChapterId", i > 0 ? chapterId(b, i - 1) : "",
                "nextChapterId", i + 1 < n ? chapterId(b, i + 1) : "", "content", chapterHtml(c)));
    }

    /** A chapter as an HTML page: its "html", or its title and "text" paragraphs. */
    static String chapterHtml(JsonObject c) {
        String html = str(c, "html");
        if (html.isEmpty()) {
            StringBuilder h = new StringBuilder("<h2>").append(ZQServer.xmlEsc(str(c, "name"))).append("</h2>");
            for (String para : str(c, "text").split("\n")) h.append("<p>").append(ZQServer.xmlEsc(para)).append("</p>");
            html = h.toString();
        }
        return "<html><body>" + html + "</body></html>";
    }

    private ZQServer.Res downloadInfo(ZQServer.Req r) {
        JsonObject b = bookParam(r);
        if (b == null) return err(1004, "书籍不存在");
        if (num(b, "contentType", 1) == 4) return err(1010, "该内容不支持下载");
        String id = str(b, "bookId");
        StringBuilder sb = new StringBuilder("<DownloadContentRsp>");
        Accounts.tag(sb, "contentID", id);
        Accounts.tag(sb, "url", r.base + "/zqswserver/file/book/" + id + ".ceb");
        Accounts.tag(sb, "tickerURL", r.base + "/ReadPlatform_Drm/ticket");
        Accounts.tag(sb, "size", String.valueOf(Files.ceb(b).length));
        sb.append("</DownloadContentRsp>");
        return xml(sb.toString());
    }

    // ---- audio books -------------------------------------------------------------------------

    private ZQServer.Res audioDetail(ZQServer.Req r) {
        JsonObject b = bookParam(r);
        if (b == null || num(b, "bookType2", 1) != 2) return err(1004, "有声书不存在");
        Map<String, Object> j = bookJson(b);
        int total = 0, free = 0;
        for (JsonElement e : b.getAsJsonArray("chapters")) {
            total += num(e.getAsJsonObject(), "length", 0);
            if (Store.bool(e.getAsJsonObject(), "free", true)) free++;
        }
        int comments = 0;
        for (JsonObject c : st.comments) {
            if (str(c, "targetValue").equals(str(b, "bookId")) && str(c, "targetType").equals("1")) comments++;
        }
        int chapterPrice = 0;
        for (JsonElement e : b.getAsJsonArray("chapters")) chapterPrice = Math.max(chapterPrice, num(e.getAsJsonObject(), "price", 0));
        String bid = str(b, "bookId");
        Set<String> listeners = new java.util.HashSet<String>(), keepers = new java.util.HashSet<String>();
        for (Map.Entry<String, Set<String>> e : st.readBooks.entrySet()) if (e.getValue().contains(bid)) listeners.add(e.getKey());
        for (JsonObject rec : st.readRecords) {
            if (!str(rec, "bookId").equals(bid)) continue;
            listeners.add(str(rec, "account"));
            if (num(rec, "bookMarkType", 0) == 2) keepers.add(str(rec, "account"));
        }
        return ok(m("announcerID", "A" + bid, "announcerName", str(b, "announcer"), "audience", listeners.size(),
                "authorID", "W" + bid, "authorName", str(b, "author"), "bookName", str(b, "name"),
                "bookTotalDuration", total, "brief", str(b, "longIntro"), "chapterCount", b.getAsJsonArray("chapters").size(),
                "chapterPrice", chapterPrice, "chapterReadPoints", chapterPrice, "chargeType", chargeType(b),
                "classID", j.get("firstSortId"), "className", j.get("firstSortName"), "classOrderMsg", "",
                "classOrderPrice", 0, "classPointsPrice", 0, "collection", keepers.size(), "comments", String.valueOf(comments),
                "cover", j.get("logoUrl2"), "endTime", "", "free", num(b, "price", 0) == 0,
                "freeChapterNumber", free, "hits", st.clicksOf(b), "lastUpdateTime", "2024-04-20 10:00:00",
                "newClassID", j.get("secondSortId"), "newClassName", j.get("secondSortName"), "orderMsg", "",
                "preferentialtype", 0, "price", num(b, "price", 0), "readPoints", num(b, "price", 0),
                "rebatePrice", 0, "rebateReadPoints", 0, "seriesID", 0, "stars", Math.round(Float.parseFloat(str(b, "mark")) / 2),
                "startTime", 0, "statusDescribe", Store.bool(b, "isFinish", true) ? "已完结" : "连载中",
                "subClassID", j.get("secondSortId"), "subClassName", j.get("secondSortName")));
    }

    private static int chargeType(JsonObject b) {
        if (num(b, "price", 0) == 0) return 0;
        return "2".equals(str(b, "chargeMode")) ? 1 : 2;
    }

    private ZQServer.Res audioList(ZQServer.Req r) {
        JsonObject b = bookParam(r);
        if (b == null || num(b, "bookType2", 1) != 2) return err(1004, "有声书不存在");
        String bid = str(b, "bookId");
        int page = Math.max(r.i("pageIndex", 1), 1);
        int size = r.i("pageSize", 100);
        List<Integer> idx = new ArrayList<Integer>();
        for (int i = 0; i < b.getAsJsonArray("chapters").size(); i++) idx.add(i);
        List<Object> audio = new ArrayList<Object>();
        for (int i : Store.page(idx, page, size)) {
            JsonObject c = b.getAsJsonArray("chapters").get(i).getAsJsonObject();
            String cid = chapterId(b, i);
            boolean free = Store.bool(c, "free", true);
            List<Object> files = new ArrayList<Object>();
            for (int k : KBPS) {
                String url = r.base + "/zqswserver/file/audio/" + bid + "_" + cid + "_" + k + ".mp3";
                Map<String, Object> f = m("", k, "size", 417 * (k / 8), "url", free ? ZQServer.aesB64(url, AUDIO_KEY) : "");
                files.add(f);
            }
            audio.add(m("", Integer.parseInt(cid), "name", str(c, "name"), "length", num(c, "length", 0), "free", free,
                    "price", num(c, "price", 0), "readPoints", num(c, "price", 0), "audioFileList", files));
        }
        return ok(m("chargeType", chargeType(b), "count", b.getAsJsonArray("chapters").size(),
                "cover", "{host}/zqswserver/img/cover_" + bid + "_big.png", "", bid, "name", str(b, "name"),
                "pageIndex", page, "pageSize", size, "price", num(b, "price", 0), "readPoint", num(b, "price", 0),
                "audio", audio));
    }

    // ---- paper-book shop page ----------------------------------------------------------------

    private ZQServer.Res shopPage(ZQServer.Req r) {
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>实体书城</title></head><body>");
        sb.append("<h1>实体书城</h1><p>账号：").append(ZQServer.xmlEsc(r.s("account"))).append("</p><ul>");
        for (JsonObject b : st.books) {
            if (num(b, "bookType2", 1) != 1 || num(b, "price", 0) == 0 || num(b, "columnId", 0) == 104) continue;
            sb.append("<li class=\"book\" data-id=\"").append(str(b, "bookId")).append("\"><img src=\"{host}/zqswserver/img/cover_")
                    .append(str(b, "bookId")).append(".png\"/>").append(ZQServer.xmlEsc(str(b, "name"))).append(" / ")
                    .append(ZQServer.xmlEsc(str(b, "author"))).append(String.format(" ￥%.2f", num(b, "price", 0) / 100.0 + 20))
                    .append("</li>");
        }
        sb.append("</ul></body></html>");
        return ZQServer.text("text/html;charset=UTF-8", sb.toString());
    }
}
