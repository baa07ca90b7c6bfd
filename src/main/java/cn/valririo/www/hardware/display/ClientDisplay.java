package cn.valririo.www.hardware.display;

/**
 * A customer-facing display (second screen or LED) fed from the display event queue.
 */
public interface ClientDisplay {

    /** Stops taking events from the queue. */
    void stop();

    /** Blanks what the display shows. */
    void clear();
}
