package cn.valririo.network.entity;

import java.util.List;

/**
 * Reply to a (initial) sync request: at most one notification, the server's stamps after it, and
 * the message type to ask for next (-1 when nothing more is waiting).
 */
public class SyncResponse {
    public BaseResponse BaseResp;

    public NotifyMessage Notify;

    public List<NotifyStamp> CurrentStamp;

    public int NextMessageType = -1;
}
