package tracker.touch;

import android.os.SystemClock;
import android.view.MotionEvent;

/**
 * Records the touches the screens pass on from dispatchTouchEvent: when the screen was last
 * touched, where, and how many touches there were. Screens that go idle (the self-service kiosk's
 * advert, the lock of the checkout) ask how long it has been since the last touch.
 */
public final class TouchTracker {

    private static final TouchTracker INSTANCE = new TouchTracker();

    private volatile long lastTouchUptime = SystemClock.uptimeMillis();

    private volatile float lastX;

    private volatile float lastY;

    private volatile long touchCount;

    private TouchTracker() {
    }

    public static TouchTracker getInstance() {
        return INSTANCE;
    }

    /** Notes one touch event; only a finger going down counts as a new touch. */
    public void track(MotionEvent event) {
        if (event == null) {
            return;
        }
        lastTouchUptime = SystemClock.uptimeMillis();
        lastX = event.getRawX();
        lastY = event.getRawY();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchCount++;
        }
    }

    /** Same as track. */
    public void record(MotionEvent event) {
        track(event);
    }

    /** SystemClock.uptimeMillis() of the last touch (of start-up when nothing was touched yet). */
    public long getLastTouchUptime() {
        return lastTouchUptime;
    }

    /** Milliseconds since the last touch. */
    public long getIdleMillis() {
        return SystemClock.uptimeMillis() - lastTouchUptime;
    }

    public float getLastX() {
        return lastX;
    }

    public float getLastY() {
        return lastY;
    }

    public long getTouchCount() {
        return touchCount;
    }
}
