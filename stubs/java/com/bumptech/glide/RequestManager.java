package com.bumptech.glide;

/**
 * Stand-in for com.bumptech.glide.RequestManager: keeps whether image requests of its context are
 * paused.
 */
public class RequestManager {

    private volatile boolean paused;

    public void pauseRequests() {
        paused = true;
    }

    public void resumeRequests() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }
}
