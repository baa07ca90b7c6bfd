package cn.valririo.www.http;

import app.net.ThreadPool;
import app.net.ThreadPools;

/**
 * Runs network work off the main thread, on the shared IO pool.
 */
public final class HttpExecutor {

    private HttpExecutor() {
    }

    public static ThreadPool getExecutor() {
        return ThreadPools.getIoPool();
    }

    public static ThreadPool getInstance() {
        return ThreadPools.getIoPool();
    }
}
