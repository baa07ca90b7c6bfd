package app.device.queue;

/**
 * The queue used while no device queue is configured: it holds nothing, so stop and clear have
 * nothing to do. ManagerApp.exitApp recognises it by its class and skips both calls.
 */
public class NoopTaskQueue implements TaskQueue {

    @Override
    public void stop() {
        // nothing queued, nothing running
    }

    @Override
    public void clear() {
        // nothing queued
    }
}
