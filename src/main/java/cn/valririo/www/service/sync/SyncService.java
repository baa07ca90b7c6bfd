package cn.valririo.www.service.sync;

/**
 * A background connection that keeps local data in step with the cloud (for example the notify
 * socket client). start() returns at once and does its work on its own thread; stop() ends it.
 */
public interface SyncService {
    void start();

    void stop();
}
