package lib.common.net.packet;

/**
 * Host and port of one sync (notify) server. SocketClient connects to the entries of its list in
 * turn.
 */
public class ServerAddress {
    public String host;

    public int port;

    public ServerAddress() {
    }

    public ServerAddress(String host, int port) {
        this.host = host;
        this.port = port;
    }

    @Override
    public String toString() {
        return host + ":" + port;
    }
}
