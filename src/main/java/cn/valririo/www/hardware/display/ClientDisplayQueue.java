package cn.valririo.www.hardware.display;

import cn.valririo.www.otto.ClientDisplayEvent;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Base client display holding the shared queue of display events
 */
public class ClientDisplayQueue implements ClientDisplay {

    /**
     * Static, so every display instance shares one queue. ArrayDeque is unsynchronized and rejects
     * null events.
     */
    protected static Queue<ClientDisplayEvent> clientDisplayQueue = new ArrayDeque<>();

    protected boolean isRunning = true;

    @Override
    public void stop() {
        isRunning = false;
    }

    @Override
    public void clear() {

    }
}
