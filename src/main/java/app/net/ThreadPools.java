/*
 * Lazily creates two process-wide ThreadPool instances that share one core size derived from the
 * processor count. The IO pool allows up to 255 threads; the CPU pool allows twice the processor
 * count plus one.
 */
package app.net;

/**
 * 线程池集合
 */
public class ThreadPools {

    private static ThreadPool ioPool;
    private static ThreadPool cpuPool;

    private final static int processorCount = Runtime.getRuntime().availableProcessors();
    /**
     * Clamps processors minus one into 2..4: 1 to 3 processors give 2, 4 give 3, 8 give 4.
     */
    private final static int corePoolSize = Math.max(2, Math.min(processorCount - 1, 4));
    /**
     * For example, 8 processors give 17.
     */
    private final static int maxPoolSize = processorCount * 2 + 1;
    /**
     * 获取IO密集型线程池
     * */
    public static ThreadPool getIoPool() {
        if (ioPool == null) {
            synchronized (ThreadPools.class) {
                if (ioPool == null) {
                    // The high maximum lets many blocking tasks run at once once the 128-slot
                    // queue is full.
                    ioPool = new ThreadPool(ThreadPools.corePoolSize, 255);
                }
            }
        }
        return ioPool;
    }

    /***
     * 获取CPU密集型线程池
     * */
    public static ThreadPool getCpuPool() {
        if (cpuPool == null) {
            synchronized (ThreadPools.class) {
                if (cpuPool == null) {
                    cpuPool = new ThreadPool(ThreadPools.corePoolSize, ThreadPools.maxPoolSize);
                }
            }
        }
        return cpuPool;
    }
}
