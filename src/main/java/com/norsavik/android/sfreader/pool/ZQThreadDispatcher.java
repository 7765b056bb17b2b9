/*
 * Runs background work on one static pool of four daemon threads fed by an unbounded queue;
 * callers hand tasks to dispatch and never see the executor. Idle workers exit after 30 seconds
 * and new ones start on demand, so between zero and four threads exist at any time.
 */
package com.norsavik.android.sfreader.pool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 后台任务分发器：所有网络Action及后台Runnable都在这个小线程池中执行。
 */
public class ZQThreadDispatcher
{
    private static final int POOL_SIZE = 4;

    /**
     * Counts every thread ever created, so names keep rising as idle workers exit and are
     * replaced.
     */
    private static final AtomicInteger sThreadCount = new AtomicInteger();

    private static final ExecutorService sExecutor;

    static
    {
        // Core and maximum size are both four; with an unbounded queue the pool never grows past
        // that and extra tasks wait in the queue.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 30L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory()
                {
                    @Override
                    public Thread newThread(Runnable r)
                    {
                        Thread t = new Thread(r, "ZQThreadDispatcher-" + sThreadCount.incrementAndGet());
                        // Daemon threads do not keep the process alive on their own.
                        t.setDaemon(true);
                        return t;
                    }
                });
        // 空闲的工作线程超时后退出，没有任务时不占用线程。
        executor.allowCoreThreadTimeOut(true);
        sExecutor = executor;
    }

    /**
     * 把任务放入线程池执行，按提交顺序排队。任务抛出的异常只记录，不影响后续任务。
     */
    public static void dispatch(final Runnable task)
    {
        // A null task is dropped here, since execute would otherwise throw NullPointerException.
        if (task == null)
            return;
        sExecutor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    task.run();
                }
                catch (Throwable e)
                {
                    e.printStackTrace();
                }
            }
        });
    }
}
