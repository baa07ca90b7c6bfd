package lib.common.net.protocol;

/**
 * Connection states that SocketClient reports to its StateListener.
 */
public enum ConnectState {
    CONNECT,
    LOGIN,
    DISCONNECT,
    SHUTDOWN,
    ERROR_USER,
    ERROR_PROTOCOL
}
