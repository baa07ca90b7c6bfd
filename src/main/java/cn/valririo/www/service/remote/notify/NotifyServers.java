package cn.valririo.www.service.remote.notify;

import java.net.URL;
import java.util.List;

import cn.valririo.www.service.socket.NotifySyncService;

/**
 * Notify servers from the area domain config ("notifyBase" entries). ApiUrls.applyAreaDomains
 * clears and refills the list. It is the very list NotifySyncService connects to, so the servers
 * applied here are the ones the next start() tries first.
 */
public class NotifyServers {
    public static final List<URL> notifyUrls = NotifySyncService.serverUrls;
}
