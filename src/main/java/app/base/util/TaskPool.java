/*
 * Holds one static executor that both post and execute hand tasks to; getExecutor builds it, or
 * rebuilds it, on demand.
 */
package app.base.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's shared background pool. init(core, max, keepAliveSeconds) builds it (DalterexSDK
 * calls init(16, 64, 4)); a post or execute before init builds it with those same values.
 */
public class TaskPool {
    public static ThreadPoolExecutor executor;

    public static synchronized void init(int coreSize, int maxSize, int keepAliveSeconds) {
        // The old pool stops taking new tasks, but the tasks already queued there still run.
        if (executor != null) {
            executor.shutdown();
        }
        final AtomicInteger count = new AtomicInteger();
        // With an unbounded queue, ThreadPoolExecutor adds threads beyond coreSize only when the
        // queue is full. That never happens here, so at most coreSize threads run.
        executor = new ThreadPoolExecutor(coreSize, maxSize, keepAliveSeconds, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        // Numbering restarts at 1 for each new pool: TaskPool-1, TaskPool-2 and so
                        // on.
                        return new Thread(r, "TaskPool-" + count.incrementAndGet());
                    }
                });
    }

    public static synchronized ThreadPoolExecutor getExecutor() {
        // An executor that was shut down elsewhere is replaced with a default pool before the task
        // is handed over.
        if (executor == null || executor.isShutdown()) {
            init(16, 64, 4);
        }
        return executor;
    }

    public static void post(Runnable task) {
        getExecutor().execute(task);
    }

    public static void execute(Runnable task) {
        getExecutor().execute(task);
    }
}
