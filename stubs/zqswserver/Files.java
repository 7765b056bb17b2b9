/*
 * Files of the zqswserver stand-in backend: generated images (covers, banners, splash, cloud-file
 * pages), book files, audio chapters, videos, documents and the APK that its answers point to, plus
 * uploaded head images and the multipart parser for uploads.
 */
package zqswserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

final class Files {

    private Files() {
    }

    static ZQServer.Res serve(Store st, String path, ZQServer.Req r, byte[] uploaded) {
        if (uploaded != null) return ZQServer.bytes("image/jpeg", uploaded);
        if (path.startsWith("img/")) {
            int w = Math.min(Math.max(r.i("w", 48), 8), 64);
            int h = Math.min(Math.max(r.i("h", 64), 8), 64);
            return ZQServer.bytes("image/png", ZQServer.png(w, h, path.hashCode()));
        }
        byte[] b;
        synchronized (st) {
            b = bytes(st, path, r.i("p", 0));
        }
        if (b == null) return ZQServer.notFound();
        return ZQServer.bytes(type(path, r.i("p", 0)), b);
    }

    private static String type(String path, int page) {
        if (path.startsWith("cloud/") && page > 0) return "image/png";
        if (path.endsWith(".mp3")) return "audio/mpeg";
        if (path.endsWith(".mp4")) return "video/mp4";
        if (path.endsWith(".apk")) return "application/vnd.android.package-archive";
        if (path.endsWith(".pdf")) return "application/pdf";
        return "application/octet-stream";
    }

    /** The bytes of a served file, or null when the path names nothing in the data. */
    static byte[] bytes(Store st, String path, int page) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        String stem = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        if (path.startsWith("cloud/")) {
            JsonObject f = Store.find(st.cloudFiles, "id", stem);
            if (f == null) return null;
            if (page <= 0) return doc("%PDF-1.4 " + Store.str(f, "title"));
            if (page > Store.num(f, "pages", 0)) return null;
            return ZQServer.png(48, 64, (stem + "/" + page).hashCode());
        }
        if (path.startsWith("file/book/")) {
            JsonObject b = st.book(stem);
            return b == null ? null : ceb(b);
        }
        if (path.startsWith("file/audio/")) {
            String[] p = stem.split("_");
            if (p.length != 3) return null;
            JsonObject c = Books.chapter(st.book(p[0]), p[1]);
            if (c == null) return null;
            try {
                return ZQServer.mp3(Math.max(1, Integer.parseInt(p[2]) / 8));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        if (path.startsWith("file/video/")) {
            if (Store.find(st.videos, "id", stem) == null) return null;
            byte[] v = Arrays.copyOf(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
                    'i', 's', 'o', 'm', 'm', 'p', '4', '1'}, 1024);
            return v;
        }
        if (path.startsWith("file/cloud/")) {
            JsonObject f = Store.find(st.cloudFiles, "id", stem);
            return f == null ? null : doc("ZQSW document: " + Store.str(f, "title") + "\n" + Store.str(f, "longDesc"));
        }
        if (path.startsWith("file/apk/")) {
            return doc("PK\u0003\u0004 " + name);
        }
        return null;
    }

    /** The downloadable book file: a small text container with the book's chapters. */
    static byte[] ceb(JsonObject book) {
        StringBuilder sb = new StringBuilder("ZQSW-CEB 1\n");
        sb.append(Store.str(book, "bookId")).append('\n').append(Store.str(book, "name")).append('\n');
        for (JsonElement e : book.getAsJsonArray("chapters")) {
            JsonObject c = e.getAsJsonObject();
            sb.append("## ").append(Store.str(c, "name")).append('\n');
            sb.append(Store.str(c, "text")).append(Store.str(c, "html")).append('\n');
        }
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] doc(String s) {
        byte[] t = s.getBytes(StandardCharsets.UTF_8);
        return Arrays.copyOf(t, Math.max(t.length, 256));
    }

    // ---- multipart/form-data: text fields go to the parameters, the first file part to r.file ----

    static void multipart(ZQServer.Req r, String contentType) {
        int bi = contentType.indexOf("boundary=");
        if (bi < 0) return;
        String boundary = contentType.substring(bi + 9).replace("\"", "");
        if (boundary.contains(";")) boundary = boundary.substring(0, boundary.indexOf(';'));
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = r.body;
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int next = indexOf(body, delim, headEnd + 4);
            if (next < 0) break;
            int end = next - 2;
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(end, headEnd + 4));
            String name = attr(head, "name");
            if (head.contains("filename=")) {
                if (r.file == null) r.file = data;
            } else if (name != null) {
                r.p.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) i = head.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int s = i + key.length() + 3;
        int e = head.indexOf('"', s);
        return e < 0 ? null : head.substring(s, e);
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) bo.write(buf, 0, n);
        return bo.toByteArray();
    }
}
