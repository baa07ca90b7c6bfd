/*
 * Wraps a ThreadPoolExecutor that is created on the first execute and created again once it has
 * been shut down, so the same ThreadPool stays usable after shutdown or shutdownNow. The other
 * methods only report on or stop the current executor.
 */
package app.net;

import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池
 */
public class ThreadPool {
    private ThreadPoolExecutor executor;
    private int corePoolSize;
    private int maxPoolSize;

    public ThreadPool(int corePoolSize, int maxPoolSize) {
        this.corePoolSize = corePoolSize;
        this.maxPoolSize = maxPoolSize;
    }
    private void ensureExecutor() {
        if (executor == null || executor.isShutdown() || executor.isTerminated()) {
            synchronized (ThreadPool.class) {
                // Checked again inside the lock, so two threads that both saw no executor build
                // only one.
                if (executor == null || executor.isShutdown() || executor.isTerminated()) {
                    // Threads above the core count end after 3 seconds idle.
                    final long keepAliveTime = 3000;
                    final TimeUnit timeUnit = TimeUnit.MILLISECONDS;
                    // With a bounded queue, extra threads start only once the queue is full. For
                    // example, with core 2 and max 9, the 3rd to 130th waiting tasks queue and the
                    // 131st starts a third thread. Once 9 threads are busy and 128 tasks wait, the
                    // default policy rejects further tasks.
                    final LinkedBlockingDeque<Runnable> workQueue = new LinkedBlockingDeque<>(128);
                    executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveTime, timeUnit, workQueue);
                }
            }
        }
    }

    public void execute(Runnable runnable) {
        ensureExecutor();
        executor.execute(runnable);
    }

    public boolean isTerminated() {
        if (executor != null) {
            return executor.isTerminated();
        }
        // A pool that has never run a task counts as terminated.
        return true;
    }

    public void shutdown() {
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
    }

    public List<Runnable> shutdownNow() {
        if (executor != null) {
            return executor.shutdownNow();
        }
        // Returns null, not an empty list, when no executor was ever created.
        return null;
    }
}
