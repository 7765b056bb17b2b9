/*
 * Stand-in for the "tina" task framework's TaskService (in-house jar, no registry serves it).
 * Queues requested tasks, runs them on a few worker threads, times the TimerTasks, and hands every
 * committed result (or failed task) to the registered listeners on its own dispatch thread.
 */
package base.tina.core.task;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import base.tina.core.log.LogPrinter;
import base.tina.core.task.infc.ITaskListener;
import base.tina.core.task.infc.ITaskRecycle;
import base.tina.core.task.infc.ITaskResult;
import base.tina.core.task.timer.TimerTask;

public class TaskService {

    private static final String TAG = "TaskService";
    private static final int WORKERS = 3;

    private final Object lock = new Object();
    private final LinkedList<Task> queue = new LinkedList<Task>();
    private final Map<Task, long[]> timers = new IdentityHashMap<Task, long[]>(); // {next run time, queued or running ? 1 : 0}
    private final LinkedList<Commit> results = new LinkedList<Commit>();
    private final CopyOnWriteArrayList<ITaskListener> listeners = new CopyOnWriteArrayList<ITaskListener>();
    private volatile ITaskRecycle recycle;
    private final List<Thread> threads = new ArrayList<Thread>();
    private int running;
    private boolean blockerRunning;
    private boolean started;
    private boolean stopped;

    private static final class Commit {
        final ITaskResult result;
        final int bindSerial;
        final boolean error;

        Commit(ITaskResult result, int bindSerial, boolean error) {
            this.result = result;
            this.bindSerial = bindSerial;
            this.error = error;
        }
    }

    public void addListener(ITaskListener listener) {
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
    }

    public void removeListener(ITaskListener listener) {
        listeners.remove(listener);
    }

    /** Receives every result after the listeners; it normally disposes it. */
    public void setRecycle(ITaskRecycle recycle) {
        this.recycle = recycle;
    }

    public void requestService(Task task, boolean addFirst) {
        requestService(task, addFirst, 0);
    }

    public void requestService(Task task, int bindSerial) {
        requestService(task, false, bindSerial);
    }

    /**
     * Queues the task. addFirst puts it before the queued tasks of the same priority; bindSerial
     * routes its results first to the listener with that bind serial. Tasks requested before the
     * service starts wait for it.
     */
    public void requestService(Task task, boolean addFirst, int bindSerial) {
        if (task == null) {
            return;
        }
        task.service = this;
        task.bindSerial = bindSerial;
        task.initTask();
        synchronized (lock) {
            if (stopped) {
                return;
            }
            if (task instanceof TimerTask) {
                timers.put(task, new long[] {now(), 0});
            } else {
                enqueue(task, addFirst);
            }
            lock.notifyAll();
        }
    }

    private void enqueue(Task task, boolean addFirst) {
        ListIterator<Task> it = queue.listIterator();
        while (it.hasNext()) {
            Task queued = it.next();
            if (queued.priority < task.priority || (addFirst && queued.priority == task.priority)) {
                it.previous();
                break;
            }
        }
        it.add(task);
    }

    /** Starts the dispatch and worker threads; later calls do nothing. */
    public void startService() {
        synchronized (lock) {
            if (started || stopped) {
                return;
            }
            started = true;
            threads.add(new Thread(new Runnable() {
                @Override
                public void run() {
                    dispatchLoop();
                }
            }, "tina-dispatch"));
            for (int i = 0; i < WORKERS; i++) {
                threads.add(new Thread(new Runnable() {
                    @Override
                    public void run() {
                        workLoop();
                    }
                }, "tina-worker-" + i));
            }
            for (Thread t : threads) {
                t.setDaemon(true);
                t.start();
            }
        }
    }

    /** Stops the threads; queued tasks, timers and undelivered results are dropped. */
    public void stopService() {
        synchronized (lock) {
            stopped = true;
            queue.clear();
            timers.clear();
            results.clear();
            lock.notifyAll();
        }
    }

    public boolean isStarted() {
        synchronized (lock) {
            return started && !stopped;
        }
    }

    void commit(ITaskResult result, int bindSerial, boolean error, boolean wakeUp) {
        synchronized (lock) {
            if (stopped) {
                return;
            }
            results.add(new Commit(result, bindSerial, error));
            if (wakeUp) {
                lock.notifyAll();
            }
        }
    }

    private Task takeRunnable() {
        if (blockerRunning || queue.isEmpty()) {
            return null;
        }
        Task head = queue.getFirst();
        if (head.blocking && running > 0) {
            return null;
        }
        return queue.removeFirst();
    }

    private void workLoop() {
        while (true) {
            Task task = null;
            synchronized (lock) {
                while (!stopped && (task = takeRunnable()) == null) {
                    waitLock(0);
                }
                if (stopped) {
                    return;
                }
                running++;
                if (task.blocking) {
                    blockerRunning = true;
                }
            }
            try {
                task.run();
            } catch (Throwable t) {
                task.setError(t);
                commit(task, task.bindSerial, true, true);
            } finally {
                synchronized (lock) {
                    running--;
                    if (task.blocking) {
                        blockerRunning = false;
                    }
                    long[] timer = timers.get(task);
                    if (timer != null) {
                        if (((TimerTask) task).isCancelled()) {
                            timers.remove(task);
                        } else {
                            timer[0] = now() + ((TimerTask) task).getPeriodMillis();
                            timer[1] = 0;
                        }
                    }
                    lock.notifyAll();
                }
            }
        }
    }

    /** The clock the timers run on, in milliseconds. */
    protected long now() {
        return System.currentTimeMillis();
    }

    /** Queues the due timers; returns the milliseconds until the next one is due (0 = none). */
    private long scheduleTimers() {
        long now = now();
        long next = 0;
        Iterator<Map.Entry<Task, long[]>> it = timers.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Task, long[]> e = it.next();
            long[] timer = e.getValue();
            if (timer[1] != 0) {
                continue;
            }
            if (((TimerTask) e.getKey()).isCancelled()) {
                it.remove();
            } else if (timer[0] <= now) {
                timer[1] = 1;
                enqueue(e.getKey(), false);
                lock.notifyAll();
            } else if (next == 0 || timer[0] - now < next) {
                next = timer[0] - now;
            }
        }
        return next;
    }

    private void dispatchLoop() {
        while (true) {
            List<Commit> batch;
            synchronized (lock) {
                while (true) {
                    if (stopped) {
                        return;
                    }
                    long wait = scheduleTimers();
                    if (!results.isEmpty()) {
                        batch = new ArrayList<Commit>(results);
                        results.clear();
                        break;
                    }
                    // Due timers are looked for at least every 200 ms, as now() need not be the clock this
                    // thread waits on.
                    waitLock(wait == 0 ? 0 : Math.min(wait, 200));
                }
            }
            for (Commit c : batch) {
                deliver(c);
            }
        }
    }

    private void deliver(Commit c) {
        boolean handled = false;
        if (c.bindSerial != 0) {
            for (ITaskListener l : listeners) {
                if (l.getBindSerial() == c.bindSerial && call(l, c)) {
                    handled = true;
                    break;
                }
            }
        }
        if (!handled) {
            for (ITaskListener l : listeners) {
                if ((c.bindSerial == 0 || l.getBindSerial() != c.bindSerial) && call(l, c)) {
                    handled = true;
                    break;
                }
            }
        }
        if (!handled && c.error) {
            LogPrinter.e(TAG, "unhandled failure of task " + c.result.getSerialNum(), ((Task) c.result).getError());
        }
        ITaskRecycle r = recycle;
        if (r != null) {
            try {
                r.recycle(c.result);
            } catch (Throwable t) {
                LogPrinter.e(TAG, "recycle failed", t);
            }
        }
    }

    private boolean call(ITaskListener l, Commit c) {
        try {
            return c.error ? l.exCaught(c.result, this) : l.handleResult(c.result, this);
        } catch (Throwable t) {
            LogPrinter.e(TAG, "listener failed on " + c.result.getSerialNum(), t);
            return false;
        }
    }

    private void waitLock(long millis) {
        try {
            lock.wait(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            stopped = true;
        }
    }
}
