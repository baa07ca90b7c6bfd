package lib.common.net.protocol;

/**
 * Commands of the sync protocol, as carried in the packet header.
 */
public enum Command {
    HEART_BEAT(6),
    MANUAL_AUTH(110),
    INIT_SYNC(120),
    SYNC(121),
    NEW_NOTIFY(130),
    ERROR_NOTIFY(131),
    POPUP_WINDOW_NOTIFY(132);

    private final int value;

    Command(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** Returns null for an unknown value. */
    public static Command valueOf(int value) {
        for (Command command : values()) {
            if (command.value == value) {
                return command;
            }
        }
        return null;
    }
}
