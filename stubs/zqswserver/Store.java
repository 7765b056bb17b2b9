/*
 * In-memory data of the zqswserver stand-in backend: the seed (seed.json beside this class, on the
 * class path as /zqswserver/seed.json) plus everything clients send while the server runs.
 * All access happens while holding the Store's monitor (ZQServer routes under it).
 */
package zqswserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

final class Store {

    /** A verification code sent to an account for one purpose. */
    static final class Code {
        String code;
        long sentAt;
        long expiresAt;
        boolean used;
    }

    static final long CODE_TTL = 5 * 60 * 1000L;
    static final long CODE_INTERVAL = 60 * 1000L;

    final JsonObject seed;
    final String defaultEnterprise;
    final List<JsonObject> enterprises, users, ecards, categories, columns, books, banners, channels, oldModes,
            newsColumns, news, newsNav, focusNews, videos, cloudFiles, topics, messages, comments, notes,
            readRecords, points, tasks, orgs, staff, guidanceBlocks;
    final List<String> hotWords = new ArrayList<String>();
    JsonObject version;
    final JsonObject signIn;

    // What clients send.
    final Map<String, List<String>> sms = new HashMap<String, List<String>>();
    final Map<String, Code> codes = new HashMap<String, Code>();
    final Map<String, Long> readMs = new HashMap<String, Long>();
    final Map<String, Long> listenMs = new HashMap<String, Long>();
    final Map<String, Set<String>> readDays = new HashMap<String, Set<String>>();
    final Map<String, Set<String>> readBooks = new HashMap<String, Set<String>>();
    final List<JsonObject> viewPoints = new ArrayList<JsonObject>();
    final Map<String, TreeMap<String, Integer>> signs = new HashMap<String, TreeMap<String, Integer>>();
    final Set<String> praises = new HashSet<String>();
    final Map<String, Set<Integer>> readMsgs = new HashMap<String, Set<Integer>>();
    final Map<String, Set<Integer>> deletedMsgs = new HashMap<String, Set<Integer>>();
    final Map<String, Integer> searchCounts = new LinkedHashMap<String, Integer>();
    final List<JsonObject> feedbacks = new ArrayList<JsonObject>();
    final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    final Map<String, Set<String>> subscriptions = new HashMap<String, Set<String>>();
    final Map<String, Long> lastContentTime = new HashMap<String, Long>();
    final Map<String, Integer> clicks = new HashMap<String, Integer>();
    /** Every login key handed out, with its account. */
    final Map<String, String> keyOwner = new HashMap<String, String>();
    long nextId = 100000;

    private Store(JsonObject seed) {
        this.seed = seed;
        defaultEnterprise = seed.get("defaultEnterprise").getAsString();
        enterprises = list("enterprises");
        users = list("users");
        ecards = list("ecards");
        categories = list("categories");
        columns = list("columns");
        books = list("books");
        banners = list("banners");
        channels = list("channels");
        oldModes = list("oldModes");
        newsColumns = list("newsColumns");
        news = list("news");
        newsNav = list("newsNav");
        focusNews = list("focusNews");
        videos = list("videos");
        cloudFiles = list("cloudFiles");
        topics = list("topics");
        messages = list("messages");
        comments = list("comments");
        notes = list("notes");
        readRecords = list("readRecords");
        points = list("points");
        tasks = list("tasks");
        orgs = list("orgs");
        staff = list("staff");
        guidanceBlocks = list("guidanceBlocks");
        for (JsonElement e : seed.getAsJsonArray("hotWords")) hotWords.add(e.getAsString());
        version = seed.getAsJsonObject("version");
        signIn = seed.getAsJsonObject("signIn");
        fill();
        for (JsonObject c : comments) c.addProperty("id", ++nextId);
        for (JsonObject r : readRecords) r.addProperty("id", ++nextId);
        for (JsonObject u : users) {
            String a = u.get("account").getAsString();
            readMs.put(a, u.get("readTimeMs").getAsLong());
            Set<String> days = new HashSet<String>();
            for (int i = 0; i < u.get("readDays").getAsInt(); i++) days.add("seed-" + i);
            readDays.put(a, days);
        }
    }

    static Store load() throws IOException {
        InputStream in = Store.class.getResourceAsStream("/zqswserver/seed.json");
        if (in == null) {
            for (String f : new String[]{"stubs/zqswserver/seed.json", "zqswserver/seed.json", "seed.json"}) {
                if (new File(f).isFile()) {
                    in = new FileInputStream(f);
                    break;
                }
            }
        }
        if (in == null) throw new IOException("seed.json not found (class path /zqswserver/seed.json)");
        try {
            return new Store(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        } finally {
            in.close();
        }
    }

    private List<JsonObject> list(String key) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        JsonArray a = seed.getAsJsonArray(key);
        if (a != null) for (JsonElement e : a) l.add(e.getAsJsonObject());
        return l;
    }

    /** Generated filler items, so that paged lists have more than one page. */
    private void fill() {
        JsonObject bf = seed.getAsJsonObject("bookFill");
        for (int i = 0; i < bf.get("count").getAsInt(); i++) {
            JsonObject b = new JsonObject();
            int id = bf.get("idStart").getAsInt() + i;
            b.addProperty("bookId", String.valueOf(id));
            b.addProperty("name", bf.get("namePrefix").getAsString() + (i + 1));
            b.addProperty("author", bf.get("author").getAsString());
            b.addProperty("bookType2", 1);
            b.addProperty("contentType", 1);
            b.addProperty("type", 1);
            b.addProperty("columnId", bf.get("columnId").getAsInt());
            b.addProperty("secondSortId", bf.get("secondSortId").getAsInt());
            b.addProperty("shortIntro", "知趣编辑部精选的第" + (i + 1) + "本好书。");
            b.addProperty("longIntro", "这是知趣编辑部精选书目中的第" + (i + 1) + "本，内容积极向上，适合碎片时间阅读。");
            b.addProperty("editorRecommend", "");
            b.addProperty("tagName", "精选");
            b.addProperty("recommend", "0");
            b.addProperty("keyWords", "精选;好书");
            b.addProperty("mark", "7." + (i % 10));
            b.addProperty("clickValue", 1000 - i * 10);
            b.addProperty("price", 100);
            b.addProperty("chargePrice", 0);
            b.addProperty("chargeMode", "1");
            b.addProperty("publisher", "知趣出版社");
            b.addProperty("isFinish", true);
            b.addProperty("wordCount", 30000 + i * 100);
            b.add("chapters", bf.get("chapters").deepCopy());
            books.add(b);
        }
        JsonObject nf = seed.getAsJsonObject("newsFill");
        for (int i = 0; i < nf.get("count").getAsInt(); i++) {
            JsonObject n = new JsonObject();
            n.addProperty("newsId", nf.get("idStart").getAsInt() + i);
            n.addProperty("columnId", nf.get("columnId").getAsInt());
            n.addProperty("title", nf.get("titlePrefix").getAsString() + (i + 1));
            n.addProperty("shortDesc", "本周企业动态第" + (i + 1) + "条。");
            n.addProperty("author", "行政部");
            n.addProperty("source", "企业动态");
            n.addProperty("publicTime", String.format("2024-03-%02d 09:00:00", 1 + i % 28));
            n.addProperty("content", "<p>企业动态简讯第" + (i + 1) + "条正文。</p>");
            n.addProperty("picUrl", "");
            news.add(n);
        }
        JsonObject ff = seed.getAsJsonObject("focusFill");
        for (int i = 0; i < ff.get("count").getAsInt(); i++) {
            JsonObject n = new JsonObject();
            n.addProperty("id", "f" + (100 + i));
            n.addProperty("navId", ff.get("navId").getAsString());
            n.addProperty("title", ff.get("titlePrefix").getAsString() + (i + 1));
            n.addProperty("pubTime", String.format("2024-03-%02d 08:00", 1 + i % 28));
            n.addProperty("source", "知趣新闻");
            n.addProperty("headImg", "");
            n.addProperty("content", "<p>" + ff.get("titlePrefix").getAsString() + (i + 1) + "的正文。</p>");
            focusNews.add(n);
        }
        JsonObject tf = seed.getAsJsonObject("taskFill");
        for (int i = 0; i < tf.get("count").getAsInt(); i++) {
            JsonObject t = new JsonObject();
            t.addProperty("id", String.valueOf(10 + i));
            t.addProperty("name", tf.get("namePrefix").getAsString() + (i + 1));
            t.addProperty("beginTime", "2024-05-01");
            t.addProperty("endTime", "2030-12-31");
            tasks.add(t);
        }
        JsonObject sf = seed.getAsJsonObject("staffFill");
        for (int i = 0; i < sf.get("count").getAsInt(); i++) {
            JsonObject s = new JsonObject();
            s.addProperty("accid", "zqs" + (i + 1));
            s.addProperty("staffName", sf.get("namePrefix").getAsString() + (i + 1));
            s.addProperty("orgId", sf.get("orgId").getAsInt());
            staff.add(s);
        }
    }

    // ---- lookups -------------------------------------------------------------------------

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int num(JsonObject o, String k, int d) {
        JsonElement e = o == null ? null : o.get(k);
        if (e == null || e.isJsonNull()) return d;
        try {
            return e.getAsInt();
        } catch (RuntimeException x) {
            return d;
        }
    }

    static long lng(JsonObject o, String k, long d) {
        JsonElement e = o == null ? null : o.get(k);
        if (e == null || e.isJsonNull()) return d;
        try {
            return e.getAsLong();
        } catch (RuntimeException x) {
            return d;
        }
    }

    static boolean bool(JsonObject o, String k, boolean d) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? d : e.getAsBoolean();
    }

    static JsonObject find(List<JsonObject> l, String key, String value) {
        for (JsonObject o : l) {
            if (str(o, key).equals(value)) return o;
        }
        return null;
    }

    /** The user with this account, or with this name: login answers the name, and the client logs in with it again. */
    JsonObject user(String account) {
        if (account == null || account.isEmpty()) return null;
        JsonObject u = find(users, "account", account);
        return u != null ? u : find(users, "name", account);
    }

    JsonObject enterprise(String id) {
        return find(enterprises, "enterpriseId", id);
    }

    JsonObject book(String id) {
        return find(books, "bookId", id);
    }

    JsonObject category(int id) {
        for (JsonObject c : categories) {
            if (num(c, "id", -1) == id) return c;
            for (JsonElement e : c.getAsJsonArray("children")) {
                if (num(e.getAsJsonObject(), "id", -1) == id) return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The first-level category that holds the given second-level id. */
    JsonObject parentCategory(int secondId) {
        for (JsonObject c : categories) {
            for (JsonElement e : c.getAsJsonArray("children")) {
                if (num(e.getAsJsonObject(), "id", -1) == secondId) return c;
            }
        }
        return null;
    }

    JsonObject column(int id) {
        for (JsonObject c : columns) if (num(c, "columnId", -1) == id) return c;
        return null;
    }

    void sendSms(String account, String text) {
        List<String> l = sms.get(account);
        if (l == null) sms.put(account, l = new ArrayList<String>());
        l.add(text);
    }

    <T> Set<T> setOf(Map<String, Set<T>> m, String k) {
        Set<T> s = m.get(k);
        if (s == null) m.put(k, s = new LinkedHashSet<T>());
        return s;
    }

    int clicksOf(JsonObject book) {
        Integer c = clicks.get(str(book, "bookId"));
        return num(book, "clickValue", 0) + (c == null ? 0 : c);
    }

    // ---- time ----------------------------------------------------------------------------

    static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    static String day(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(ms));
    }

    static long parseTime(String s) {
        for (String f : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(f).parse(s).getTime();
            } catch (ParseException ignored) {
                // next format
            }
        }
        return 0;
    }

    // ---- paging --------------------------------------------------------------------------

    /** Page 1-based (0 or less = 1); size 0 or less = everything. */
    static <T> List<T> page(List<T> l, int page, int size) {
        if (size <= 0) return new ArrayList<T>(l);
        int p = Math.max(page, 1);
        int from = Math.min((p - 1) * size, l.size());
        return new ArrayList<T>(l.subList(from, Math.min(from + size, l.size())));
    }

    static int totalPage(int total, int size) {
        if (size <= 0) return total == 0 ? 0 : 1;
        return (total + size - 1) / size;
    }

    /** {"page","pageNum","totalNum","totalPage"} */
    static Map<String, Object> pageInfo(int page, int size, int total) {
        return ZQServer.m("page", Math.max(page, 1), "pageNum", size <= 0 ? total : size, "totalNum", total,
                "totalPage", totalPage(total, size));
    }
}
