/*
 * Sync request carrying a timestamp string and a sync id; with plain accessors an unset SyncId
 * reads as 0 and TimeStamp as null.
 */
package cn.valririo.www.hostclient.communication.entity;

public class SyncRequest {
    /**
     * 同步时携带的时间戳
     */
    private String TimeStamp;
    /**
     * 同步时携带的SyncId
     */
    private long SyncId;

    public String getTimeStamp() {
        return TimeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        TimeStamp = timeStamp;
    }

    public long getSyncId() {
        return SyncId;
    }

    public void setSyncId(long syncId) {
        SyncId = syncId;
    }
}
