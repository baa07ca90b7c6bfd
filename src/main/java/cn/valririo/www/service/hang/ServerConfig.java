package cn.valririo.www.service.hang;

/**
 * Address of the hang-order (websocket) server. ManagerApp.loadOptionConfig sets the host.
 */
public class ServerConfig {
    public static String host;

    public static int port = 9606;
}
