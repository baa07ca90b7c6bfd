package cn.valririo.www.service.sync.polling;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import app.log.Logger;
import cn.valririo.www.service.socket.NotifySyncService;

/**
 * Polls the notify server at a fixed interval while a main screen is up, so that changes are
 * fetched even when a push notification was missed. Each tick asks the running notify client for
 * the next waiting notification; the client itself keeps only one request in flight.
 * start() and stop() may be called repeatedly; only one schedule runs at a time.
 */
public class PollingManager {

    /** Seconds between two polls. */
    public static final long INTERVAL_SECONDS = 60;

    private static volatile PollingManager instance;

    private ScheduledExecutorService executor;

    private ScheduledFuture<?> task;

    private PollingManager() {
    }

    public static PollingManager getInstance() {
        if (instance == null) {
            synchronized (PollingManager.class) {
                if (instance == null)
                    instance = new PollingManager();
            }
        }
        return instance;
    }

    public synchronized void start() {
        if (task != null && !task.isDone())
            return;

        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "sync-polling");
                t.setDaemon(true);
                return t;
            });
        }
        task = executor.scheduleWithFixedDelay(this::poll, INTERVAL_SECONDS, INTERVAL_SECONDS, TimeUnit.SECONDS);
    }

    public synchronized void stop() {
        if (task != null) {
            task.cancel(false);
            task = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    public synchronized boolean isRunning() {
        return task != null && !task.isDone();
    }

    private void poll() {
        try {
            NotifySyncService.getInstance().reconnect();
        } catch (Exception e) {
            Logger.printChunked("PollingManager poll failed: " + e);
        }
    }
}
