package cn.valririo.network.entity;

/**
 * Server push: a notification of MessageType is waiting for UserId; the client answers with a sync
 * request.
 */
public class NewNotify {
    public int UserId;

    public int MessageType;

    public String NotifyTime;
}
