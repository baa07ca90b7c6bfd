package cn.valririo.network.entity;

import java.util.List;

/**
 * First sync after login. NewInstall tells the server the client has no stamps yet; OldTimeStamp
 * is the time of the first install ("3099-01-01 00:00:00" when unknown).
 */
public class InitSyncRequest {
    public int UserId;

    public List<NotifyStamp> LocalStamp;

    public boolean NewInstall;

    public String OldTimeStamp;
}
