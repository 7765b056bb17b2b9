/*
 * Stand-in for AigeStudio's MultiThreadDownloader DLManager (library served by no registry used
 * here). A small working downloader: each started URL is fetched with HttpURLConnection on its own
 * thread into the given file. dlStop pauses (the partial file is kept and the next dlStart of the
 * URL to the same file resumes it with a Range request); dlCancel stops and deletes the partial file.
 * Fixed 203.0.113.x addresses go to the configured local server (NetUtil.mapUrl).
 */
package cn.aigestudio.downloader.bizs;

import android.content.Context;

import com.brarovan.httpsdk.util.NetUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import cn.aigestudio.downloader.interfaces.IDListener;

/**
 * Unlike MultiThreadDownloader, which splits a file among several threads and keeps download
 * progress in a database, this stub fetches each URL over one HttpURLConnection on a single
 * thread. Its pause state lives only in the in-memory task map, so a stopped download resumes only
 * if it is started again within the same process. Each URL is also passed through NetUtil.mapUrl
 * before it is opened, which the library does not do.
 */
public final class DLManager {

    private static final int PROGRESS_INTERVAL_MS = 100;

    private static DLManager instance;

    /** Running and paused downloads by URL. */
    private final Map<String, DLTask> tasks = new HashMap<String, DLTask>();

    private DLManager() {
    }

    public static synchronized DLManager getInstance(Context context) {
        if (instance == null) {
            instance = new DLManager();
        }
        return instance;
    }

    /** Downloads url into dirPath/fileName. */
    public void dlStart(String url, String dirPath, String fileName, IDListener listener) {
        start(url, new File(dirPath, fileName), listener);
    }

    /** Downloads url into the file at filePath. */
    public void dlStart(String url, String filePath, IDListener listener) {
        start(url, new File(filePath), listener);
    }

    /** Pauses the download of url; its partial file is kept for a later dlStart. */
    public void dlStop(String url) {
        synchronized (tasks) {
            DLTask task = tasks.get(url);
            if (task != null) {
                task.stopped = true;
            }
        }
    }

    /** Stops the download of url and deletes its partial file. */
    public void dlCancel(String url) {
        DLTask task;
        synchronized (tasks) {
            task = tasks.remove(url);
        }
        if (task != null) {
            task.cancelled = true;
            task.stopped = true;
            if (!task.running) {
                task.file.delete();
            }
        }
    }

    private void start(String url, File file, IDListener listener) {
        if (url == null) {
            if (listener != null) {
                listener.onError(-1, "下载地址为空");
            }
            return;
        }
        DLTask task;
        synchronized (tasks) {
            task = tasks.get(url);
            if (task != null && task.running && !task.stopped && task.file.equals(file)) {
                task.listener = listener; // already downloading there: the new listener takes over
                return;
            }
            boolean resume = task != null && !task.running && task.file.equals(file) && file.exists();
            if (task != null) {
                task.stopped = true;
            }
            task = new DLTask(url, file, listener, resume);
            tasks.put(url, task);
        }
        Thread thread = new Thread(task, "DLManager");
        thread.setDaemon(true);
        thread.start();
    }

    private final class DLTask implements Runnable {
        final String url;
        final File file;
        final boolean resume;
        volatile IDListener listener;
        volatile boolean stopped;
        volatile boolean cancelled;
        volatile boolean running = true;

        DLTask(String url, File file, IDListener listener, boolean resume) {
            this.url = url;
            this.file = file;
            this.listener = listener;
            this.resume = resume;
        }

        @Override
        public void run() {
            HttpURLConnection conn = null;
            RandomAccessFile out = null;
            boolean finished = false;
            try {
                File dir = file.getAbsoluteFile().getParentFile();
                if (dir != null && !dir.exists() && !dir.mkdirs()) {
                    throw new IOException("cannot create " + dir);
                }
                long done = resume ? file.length() : 0;
                conn = (HttpURLConnection) new URL(NetUtil.mapUrl(url)).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(20000);
                if (done > 0) {
                    conn.setRequestProperty("Range", "bytes=" + done + "-");
                }
                int code = conn.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                    fail(code, "HTTP " + code);
                    return;
                }
                if (code == HttpURLConnection.HTTP_OK) {
                    done = 0;
                }
                long length = conn.getContentLength();
                long total = length < 0 ? -1 : done + length;
                IDListener l = listener;
                if (l != null) {
                    l.onStart(file.getName(), conn.getURL().toString(), (int) total);
                }
                out = new RandomAccessFile(file, "rw");
                out.setLength(done);
                out.seek(done);
                InputStream in = conn.getInputStream();
                byte[] buf = new byte[8192];
                long lastReport = 0;
                int n;
                while (!stopped && (n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    long now = System.currentTimeMillis();
                    if (now - lastReport >= PROGRESS_INTERVAL_MS || done == total) {
                        lastReport = now;
                        l = listener;
                        if (l != null) {
                            l.onProgress((int) done);
                        }
                    }
                }
                in.close();
                finished = !stopped;
            } catch (IOException e) {
                if (!stopped) {
                    fail(-1, e.toString());
                }
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                        // nothing left to write
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
                running = false;
                if (cancelled) {
                    file.delete();
                }
            }
            if (finished) {
                synchronized (tasks) {
                    if (tasks.get(url) == this) {
                        tasks.remove(url);
                    }
                }
                IDListener l = listener;
                if (l != null) {
                    l.onFinish(file);
                }
            }
        }

        private void fail(int status, String error) {
            synchronized (tasks) {
                if (tasks.get(url) == this) {
                    tasks.remove(url);
                }
            }
            IDListener l = listener;
            if (l != null) {
                l.onError(status, error);
            }
        }
    }
}
