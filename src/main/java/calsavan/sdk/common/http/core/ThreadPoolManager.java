/*
 * Runs the SDK's HTTP work on one shared, eagerly created pool of up to four numbered daemon
 * threads.
 */
package calsavan.sdk.common.http.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The threads the SDK's HTTP calls run on. Daemon threads, so a pending call never keeps the
 * process alive; idle threads end after a minute.
 */
public class ThreadPoolManager {
    private static final int POOL_SIZE = 4;
    private static final ThreadPoolManager instance = new ThreadPoolManager();

    private final ExecutorService executor;

    private ThreadPoolManager() {
        // Core and max are both 4 and the queue is unbounded, so a fifth call waits in the queue
        // instead of starting a thread, and as nothing shuts the pool down, execute never rejects.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 60, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "calsavan-http-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        });
        // Without this the four core threads would stay alive for good; with it they too end after
        // 60 idle seconds and are made again on demand.
        pool.allowCoreThreadTimeOut(true);
        executor = pool;
    }

    public static ThreadPoolManager getInstance() {
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
