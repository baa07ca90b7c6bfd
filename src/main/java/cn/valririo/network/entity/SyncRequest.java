package cn.valririo.network.entity;

import java.util.List;

/**
 * Asks the notify server for the next notification of SyncMessageType (0: any type) after the
 * stamps the client holds.
 */
public class SyncRequest {
    public int UserId;

    public int SyncMessageType;

    public List<NotifyStamp> LocalStamp;
}
