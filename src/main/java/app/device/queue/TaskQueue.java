package app.device.queue;

/**
 * A queue of background device tasks (printing, display, upload) that the app drains on its own
 * thread. ManagerApp.exitApp stops it and drops what is left.
 */
public interface TaskQueue {

    /** Stops taking tasks; a task already running finishes. */
    void stop();

    /** Drops every task still waiting. */
    void clear();
}
