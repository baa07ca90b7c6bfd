package cn.valririo.www.service.sync;

import lib.common.net.protocol.ConnectState;

/**
 * Process-wide state of the background data sync. Screens that need fresh data (for example the
 * self-service main screen) wait until it reads {@link #CONNECTED}.
 */
public class SyncState {

    /** No connection to the sync server (yet). */
    public static final int DISCONNECTED = 0;

    /** Logged in to the sync server; notifications arrive. */
    public static final int CONNECTED = 1;

    /** The server refused the login or the protocol failed. */
    public static final int ERROR = 2;

    private static volatile int status = DISCONNECTED;

    private SyncState() {
    }

    public static int getStatus() {
        return status;
    }

    public static void setStatus(int status) {
        SyncState.status = status;
    }

    /**
     * Follows the notify connection: LOGIN makes it CONNECTED, DISCONNECT and SHUTDOWN make it
     * DISCONNECTED, a refused login or protocol error makes it ERROR. CONNECT (socket open, not yet
     * logged in) leaves it unchanged.
     */
    public static void update(ConnectState state) {
        if (state == null)
            return;
        switch (state) {
            case LOGIN:
                status = CONNECTED;
                break;
            case DISCONNECT:
            case SHUTDOWN:
                status = DISCONNECTED;
                break;
            case ERROR_USER:
            case ERROR_PROTOCOL:
                status = ERROR;
                break;
            default:
                break;
        }
    }

    public static boolean isConnected() {
        return status == CONNECTED;
    }
}
