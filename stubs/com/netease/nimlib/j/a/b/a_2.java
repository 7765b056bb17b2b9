// Stand-in for an internal class of NetEase NIM SDK (网易云信), named as the project's
// com/netease/nimlib/b/e/e.java (its own NosService implementation) calls it
// as a_2: the upload manager. Uploads go into the in-memory NOS store of NimCloud.
package com.netease.nimlib.j.a.b;

import com.netease.nimlib.cloud.NimCloud;
import com.netease.nimlib.g.j;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class a_2 {
    private static final a_2 INSTANCE = new a_2();

    public static a_2 a() {
        return INSTANCE;
    }

    /** Queues the upload of the file at path and returns its task (md5 may be null: it is then worked out). */
    public Runnable a(final String path, final String md5, j transaction, final b callback) {
        Task task = new Task(path, md5, callback);
        NimCloud.worker().execute(task);
        return task;
    }

    /** Cancels a task returned by a(...). */
    public void a(Runnable task) {
        if (task instanceof Task) {
            ((Task) task).cancelled = true;
        }
    }

    private static final class Task implements Runnable {
        final String path;
        final String md5;
        final b callback;
        volatile boolean cancelled;

        Task(String path, String md5, b callback) {
            this.path = path;
            this.md5 = md5;
            this.callback = callback;
        }

        @Override
        public void run() {
            if (cancelled) {
                callback.a();
                return;
            }
            File file = new File(path == null ? "" : path);
            if (!file.isFile()) {
                callback.a(404);
                return;
            }
            try {
                byte[] data = new byte[(int) file.length()];
                InputStream in = new FileInputStream(file);
                try {
                    int off = 0;
                    while (off < data.length) {
                        if (cancelled) {
                            callback.a();
                            return;
                        }
                        int n = in.read(data, off, Math.min(8192, data.length - off));
                        if (n < 0) {
                            break;
                        }
                        off += n;
                        callback.a(off, data.length);
                    }
                } finally {
                    in.close();
                }
                String sum = md5;
                if (sum == null || sum.length() == 0) {
                    StringBuilder sb = new StringBuilder();
                    for (byte x : MessageDigest.getInstance("MD5").digest(data)) {
                        sb.append(String.format("%02x", x & 0xff));
                    }
                    sum = sb.toString();
                }
                String ext = com.netease.nimlib.q.l.a(file.getName());
                String url = com.netease.nimlib.d.c.e() + sum + (ext.length() > 0 ? "." + ext : "");
                NimCloud.nosPut(url, data);
                callback.a(url);
            } catch (IOException ex) {
                callback.a(408);
            } catch (Exception ex) {
                callback.a(500);
            }
        }
    }
}
