/*
 * Stand-in for the app's backend (the "zqswserver" at http://<host>:8002/zqswserver, its DRM licence
 * server /ReadPlatform_Drm, its old portal API /portalapi and its static pages /static/zqsw). A small HTTP server on
 * com.sun.net.httpserver that answers every action the client sends from the seed data in seed.json,
 * keeping what clients send in memory. Run standalone: java zqswserver.ZQServer [port [bindAddress]]
 * (default 8002 on 127.0.0.1).
 */
package zqswserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ZQServer {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final String PREFIX = "/zqswserver";

    /** One request: action name, merged query/body parameters, headers and the base URL of this server. */
    static final class Req {
        String action = "";
        String method;
        String base;
        String query = "";
        Headers h;
        byte[] body = new byte[0];
        byte[] file;
        final Map<String, String> p = new LinkedHashMap<String, String>();

        String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v;
        }

        String any(String... keys) {
            for (String k : keys) {
                if (!s(k).isEmpty()) return s(k);
            }
            return "";
        }

        int i(String k, int d) {
            try {
                return Integer.parseInt(s(k).trim());
            } catch (NumberFormatException e) {
                return d;
            }
        }

        long l(String k, long d) {
            try {
                return Long.parseLong(s(k).trim());
            } catch (NumberFormatException e) {
                return d;
            }
        }

        String header(String k) {
            String v = h == null ? null : h.getFirst(k);
            return v == null ? "" : v;
        }
    }

    /** One answer. */
    static final class Res {
        int status = 200;
        String type = "application/json;charset=UTF-8";
        byte[] body = new byte[0];
        final Map<String, String> hdr = new LinkedHashMap<String, String>();
    }

    interface Api {
        /** Returns the answer, or null when the action is not this handler's. */
        Res handle(String action, Req r) throws Exception;
    }

    private final Store store;
    private final Api[] apis;
    private final Portal portal;
    private HttpServer server;
    private ExecutorService pool;

    private ZQServer() throws IOException {
        store = Store.load();
        apis = new Api[]{new Accounts(store), new Books(store), new News(store), new Msgs(store),
                new Points(store), new Social(store), new Misc(store)};
        portal = new Portal(store);
    }

    /** Starts on 127.0.0.1:port (0 = a free port). */
    public static ZQServer start(int port) throws IOException {
        return start("127.0.0.1", port);
    }

    public static ZQServer start(String bindAddress, int port) throws IOException {
        ZQServer s = new ZQServer();
        s.server = HttpServer.create(new InetSocketAddress(bindAddress, port), 0);
        s.server.createContext("/", s.new Handler());
        s.pool = Executors.newFixedThreadPool(8);
        s.server.setExecutor(s.pool);
        s.server.start();
        return s;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** The last text "sent by SMS" to an account (verification codes, new passwords), or null. */
    public String lastSms(String account) {
        synchronized (store) {
            List<String> l = store.sms.get(account);
            return l == null || l.isEmpty() ? null : l.get(l.size() - 1);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8002;
        String bind = args.length > 1 ? args[1] : "127.0.0.1";
        ZQServer s = start(bind, port);
        System.out.println("zqswserver listening on http://" + bind + ":" + s.getPort() + PREFIX);
    }

    private class Handler implements HttpHandler {
        @Override
        public void handle(HttpExchange ex) throws IOException {
            Res res;
            try {
                Req r = read(ex);
                res = route(ex.getRequestURI().getRawPath(), r);
                if (res.type.startsWith("application/json") || res.type.startsWith("text/")) {
                    String text = new String(res.body, StandardCharsets.UTF_8);
                    res.body = text.replace("{host}", r.base).getBytes(StandardCharsets.UTF_8);
                }
                String range = r.header("Range");
                if (res.status == 200 && range.startsWith("bytes=") && !res.type.startsWith("application/json")) {
                    res = range(res, range.substring(6));
                }
            } catch (Exception e) {
                e.printStackTrace();
                res = err(9999, "服务器异常");
                res.status = 500;
            }
            for (Map.Entry<String, String> e : res.hdr.entrySet()) {
                ex.getResponseHeaders().set(e.getKey(), e.getValue());
            }
            ex.getResponseHeaders().set("Content-Type", res.type);
            boolean head = "HEAD".equals(ex.getRequestMethod());
            ex.sendResponseHeaders(res.status, head ? -1 : (res.body.length == 0 ? -1 : res.body.length));
            if (!head && res.body.length > 0) {
                OutputStream os = ex.getResponseBody();
                os.write(res.body);
                os.close();
            }
            ex.close();
        }
    }

    private Res route(String rawPath, Req r) throws Exception {
        String path = URLDecoder.decode(rawPath, "UTF-8").replaceAll("/{2,}", "/");
        if (path.startsWith("/ReadPlatform_Drm/")) {
            return Misc.drmRefuse();
        }
        if (path.equals("/portalapi/portalapi")) {
            synchronized (store) {
                return portal.handle(r.header("Action"), r);
            }
        }
        if (path.startsWith("/static/")) {
            synchronized (store) {
                return Misc.staticPage(store, path.substring(8), r);
            }
        }
        if (!(path.equals(PREFIX) || path.startsWith(PREFIX + "/"))) {
            return notFound();
        }
        String action = path.substring(PREFIX.length());
        while (action.startsWith("/")) action = action.substring(1);
        r.action = action;
        if (action.startsWith("img/") || action.startsWith("file/") || action.startsWith("cloud/")) {
            byte[] up = null;
            synchronized (store) {
                up = store.uploads.get(action);
            }
            return Files.serve(store, action, r, up);
        }
        synchronized (store) {
            for (Api a : apis) {
                Res res = a.handle(action, r);
                if (res != null) {
                    signedOffElsewhere(r, res);
                    return res;
                }
            }
        }
        return notFound();
    }

    /**
     * A request carrying an older login key of an account that has since logged in again gets the
     * time of that newer login in the "ase-login-time" header (the client's single sign-on notice).
     */
    private void signedOffElsewhere(Req r, Res res) {
        String token = r.header("login-token");
        String acct = store.keyOwner.get(token);
        if (token.isEmpty() || acct == null || !acct.equals(r.header("user-account"))) return;
        com.google.gson.JsonObject u = store.user(acct);
        if (u != null && !token.equals(Store.str(u, "key"))) {
            res.hdr.put("ase-login-time", String.valueOf(Store.lng(u, "loginTime", 0)));
        }
    }

    private static Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.h = ex.getRequestHeaders();
        String host = r.header("Host");
        if (host.isEmpty()) host = "127.0.0.1:" + ex.getLocalAddress().getPort();
        r.base = "http://" + host;
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            r.query = q;
            parseForm(q, r.p);
        }
        r.body = Files.readAll(ex.getRequestBody());
        String ct = r.header("Content-Type").toLowerCase();
        if (ct.startsWith("multipart/")) {
            Files.multipart(r, ct);
        } else if (r.body.length > 0 && (ct.contains("x-www-form-urlencoded") || ct.isEmpty() || ct.startsWith("text/plain"))) {
            parseForm(new String(r.body, StandardCharsets.UTF_8), r.p);
        } else if (r.body.length > 0) {
            r.file = r.body;
        }
        // The logged-in account travels in the "user-account" header; it stands for a missing parameter.
        if (!r.p.containsKey("account") && !r.header("user-account").isEmpty()) r.p.put("account", r.header("user-account"));
        // Values that callers URL-encode themselves before the form encoding: decoded once more.
        for (String k : new String[]{"chapterName", "lastMsgTime", "nickName", "nickname", "nick"}) {
            String v = r.p.get(k);
            if (v != null && v.contains("%")) {
                try {
                    r.p.put(k, URLDecoder.decode(v, "UTF-8"));
                } catch (IllegalArgumentException ignored) {
                    // not encoded after all
                }
            }
        }
        return r;
    }

    static void parseForm(String s, Map<String, String> into) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception e) {
                into.put(k, v);
            }
        }
    }

    // ---- answer helpers -------------------------------------------------------------------

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    static Res json(Object o) {
        Res res = new Res();
        res.body = GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
        return res;
    }

    /** {"resultCode":1000,"returnObject":ro} */
    static Res ok(Object ro) {
        return json(m("resultCode", 1000, "returnObject", ro));
    }

    /** {"resultCode":code,"returnObject":"message"} */
    static Res err(int code, String msg) {
        return json(m("resultCode", code, "returnObject", msg));
    }

    /** Answer of the ForLogin family: the result int in the "result-code" header, the body as given. */
    static Res login(int code, String body) {
        Res res = new Res();
        res.hdr.put("result-code", String.valueOf(code));
        if (body.startsWith("{")) {
            res.type = "application/json;charset=UTF-8";
        } else {
            res.type = "text/xml;charset=UTF-8";
        }
        res.body = body.getBytes(StandardCharsets.UTF_8);
        return res;
    }

    static Res text(String type, String s) {
        Res res = new Res();
        res.type = type;
        res.body = s.getBytes(StandardCharsets.UTF_8);
        return res;
    }

    static Res bytes(String type, byte[] b) {
        Res res = new Res();
        res.type = type;
        res.body = b;
        return res;
    }

    static Res notFound() {
        Res res = err(1404, "接口不存在");
        res.status = 404;
        return res;
    }

    private static Res range(Res full, String spec) {
        try {
            int dash = spec.indexOf('-');
            long from = Long.parseLong(spec.substring(0, dash).trim());
            String t = spec.substring(dash + 1).trim();
            long to = t.isEmpty() ? full.body.length - 1 : Math.min(Long.parseLong(t), full.body.length - 1);
            if (from >= full.body.length || from > to) {
                Res r = new Res();
                r.status = 416;
                return r;
            }
            byte[] part = new byte[(int) (to - from + 1)];
            System.arraycopy(full.body, (int) from, part, 0, part.length);
            Res r = bytes(full.type, part);
            r.status = 206;
            r.hdr.putAll(full.hdr);
            r.hdr.put("Content-Range", "bytes " + from + "-" + to + "/" + full.body.length);
            return r;
        } catch (RuntimeException e) {
            return full;
        }
    }

    static String xmlEsc(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Base64(AES/ECB/PKCS5Padding(text)) with the AES key = MD5 of the key string; the client undoes it
     * with utils.AESUtil.decrypt(Base64.decode(x), key).
     */
    static String aesB64(String text, String key) {
        try {
            byte[] k = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"));
            return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A small valid PNG of w x h pixels, a two-colour diagonal pattern from the seed value. */
    static byte[] png(int w, int h, int seed) {
        try {
            int c1 = (0x305080 + ((seed * 0x9E3779B1) & 0x7f7f7f)) & 0xffffff;
            int c2 = 0xf0f0f0;
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < h; y++) {
                raw.write(0);
                for (int x = 0; x < w; x++) {
                    int c = ((x + y) / 8) % 2 == 0 ? c1 : c2;
                    raw.write((c >> 16) & 0xff);
                    raw.write((c >> 8) & 0xff);
                    raw.write(c & 0xff);
                }
            }
            Deflater def = new Deflater();
            def.setInput(raw.toByteArray());
            def.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            while (!def.finished()) z.write(buf, 0, def.deflate(buf));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            byte[] ihdr = new byte[13];
            putInt(ihdr, 0, w);
            putInt(ihdr, 4, h);
            ihdr[8] = 8;
            ihdr[9] = 2;
            chunk(out, "IHDR", ihdr);
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void putInt(byte[] b, int off, int v) {
        b[off] = (byte) (v >>> 24);
        b[off + 1] = (byte) (v >>> 16);
        b[off + 2] = (byte) (v >>> 8);
        b[off + 3] = (byte) v;
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] len = new byte[4];
        putInt(len, 0, data.length);
        out.write(len);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        byte[] c = new byte[4];
        putInt(c, 0, (int) crc.getValue());
        out.write(c);
    }

    /** n silent MPEG-1 layer III frames (128 kbit/s, 44.1 kHz, mono), 417 bytes each. */
    static byte[] mp3(int frames) {
        byte[] b = new byte[417 * frames];
        for (int f = 0; f < frames; f++) {
            b[f * 417] = (byte) 0xff;
            b[f * 417 + 1] = (byte) 0xfb;
            b[f * 417 + 2] = (byte) 0x90;
            b[f * 417 + 3] = (byte) 0xc0;
        }
        return b;
    }
}
