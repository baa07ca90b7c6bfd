package cn.valririo.www.otto;

/**
 * Posted by a screen when it comes to the front (0) or leaves it (1).
 */
public class ActivityLifeEvent {

    public static final int RESUMED = 0;
    public static final int PAUSED = 1;

    private final int state;

    public ActivityLifeEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
