package cn.valririo.www.http;

import app.net.ThreadPool;
import app.net.ThreadPools;

/**
 * Thread pools for background work. The IP-scan pool is a new one on every call, because the
 * scanner shuts it down to wait for its probes to end.
 */
public final class ThreadPoolProxyFactory {

    private ThreadPoolProxyFactory() {
    }

    public static ThreadPool getDefaultThreadPoolProxy() {
        return ThreadPools.getIoPool();
    }

    public static ThreadPool getIPScanThreadPoolProxy() {
        return new ThreadPool(8, 32);
    }
}
