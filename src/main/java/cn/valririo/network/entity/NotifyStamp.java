package cn.valririo.network.entity;

/**
 * How far the client has read one message type: the last notification id and its time. Sent
 * with every sync request and updated from every sync response.
 */
public class NotifyStamp {
    public int MessageType;

    public long LastId;

    public String LastTime;
}
