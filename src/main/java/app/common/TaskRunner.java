/*
 * The executor is created lazily and created again if something has shut it down. prepare and
 * submit are both synchronized on the class, so two threads cannot each create an executor. A task
 * that throws ends its worker thread, and the single-thread executor starts a new thread for the
 * next task.
 */
package app.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A serial queue: tasks run one at a time on one background thread, in the order submitted.
 */
public class TaskRunner {
    public static ExecutorService executor;

    /** Makes sure the queue's thread exists. */
    public static synchronized void prepare() {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    return new Thread(r, "TaskRunner");
                }
            });
        }
    }

    public static synchronized void submit(Runnable task) {
        // Called on every submit, so after a shutdown the queue is rebuilt instead of rejecting
        // the task.
        prepare();
        executor.execute(task);
    }
}
