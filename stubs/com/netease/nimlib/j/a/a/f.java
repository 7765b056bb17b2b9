// Stand-in for an internal class of NetEase NIM SDK (网易云信), named as the project's
// com/netease/nimlib/b/e/e.java (its own NosService implementation) calls it:
// runs downloads from the in-memory NOS store (or a local file: URL) to a file.
package com.netease.nimlib.j.a.a;

import com.netease.nimlib.cloud.NimCloud;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class f {
    private static final f INSTANCE = new f();

    public static f a() {
        return INSTANCE;
    }

    /** Starts the download on a worker thread. */
    public void a(final d task) {
        NimCloud.worker().execute(new Runnable() {
            @Override
            public void run() {
                f.this.c(task);
            }
        });
    }

    /** Cancels the download; a finished one is left alone. */
    public void b(d task) {
        if (task != null) {
            task.cancelled = true;
        }
    }

    private void c(d task) {
        if (task.cancelled) {
            task.listener.d();
            return;
        }
        task.listener.a();
        String key = task.url;
        // The query is cut off before the lookup, so in this stub a thumbnail URL (one ending in
        // imageView&thumbnail=...) gets the whole stored file back, whereas the NOS service
        // returns a scaled image for it.
        int q = key.indexOf('?');
        if (q >= 0) {
            key = key.substring(0, q);
        }
        byte[] data = NimCloud.nosGet(key);
        File out = new File(task.savePath);
        try {
            if (data == null && key.startsWith("file://")) {
                data = read(new File(key.substring("file://".length())));
            }
            if (data == null) {
                task.listener.c();
                return;
            }
            task.listener.b(data.length);
            if (out.getParentFile() != null) {
                out.getParentFile().mkdirs();
            }
            OutputStream os = new FileOutputStream(out);
            try {
                int done = 0;
                while (done < data.length) {
                    if (task.cancelled) {
                        break;
                    }
                    int n = Math.min(8192, data.length - done);
                    os.write(data, done, n);
                    done += n;
                    task.listener.a(done);
                }
            } finally {
                os.close();
            }
            if (task.cancelled) {
                out.delete();
                task.listener.d();
            } else {
                task.listener.b();
            }
        } catch (IOException ex) {
            out.delete();
            task.listener.c();
        }
    }

    static byte[] read(File file) throws IOException {
        if (!file.isFile()) {
            return null;
        }
        InputStream in = new FileInputStream(file);
        try {
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            return data;
        } finally {
            in.close();
        }
    }
}
