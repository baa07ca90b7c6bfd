package cn.valririo.www.hostclient.communication.entity;

import java.util.List;

import cn.valririo.www.hostclient.communication.common.ActionItem;

/**
 * Reply of the host to SyncRequest (command 130): the actions recorded since the SyncId sent,
 * the new time stamp and SyncId to send next time, and whether more actions are waiting.
 */
public class SyncResponse extends BaseResponse {
    /**
     * 本次同步的时间戳
     */
    private String TimeStamp;
    /**
     * 最后一条变更的SyncId
     */
    private long LastSyncId;
    /**
     * 变更的操作
     */
    private List<ActionItem> ActionItems;
    /**
     * 是否还有未拉取的变更
     */
    private boolean HasMore;

    public String getTimeStamp() {
        return TimeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        TimeStamp = timeStamp;
    }

    public long getLastSyncId() {
        return LastSyncId;
    }

    public void setLastSyncId(long lastSyncId) {
        LastSyncId = lastSyncId;
    }

    public List<ActionItem> getActionItems() {
        return ActionItems;
    }

    public void setActionItems(List<ActionItem> actionItems) {
        ActionItems = actionItems;
    }

    public boolean isHasMore() {
        return HasMore;
    }

    public void setHasMore(boolean hasMore) {
        HasMore = hasMore;
    }
}
