package cn.valririo.www.service.remote;

/**
 * Websocket server taken from the area domain config entry whose context path names "wsBase"
 * (ApiUrls.applyAreaDomains). Only host and port are kept.
 */
public class WsConfig {
    public static String wsHost;

    public static int wsPort;
}
