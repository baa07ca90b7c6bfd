/*
 * Request body for scene initialization holding a base sync id, a base timestamp string and a
 * server boot value; with plain accessors, unset longs read as 0 and the timestamp as null.
 */
package cn.valririo.www.hostclient.communication.entity;

public class InitSceneRequest {
    private long BaseSyncId;
    private String BaseTimeStamp;
    private long ServerBoot;

    public String getBaseTimeStamp() {
        return BaseTimeStamp;
    }

    public void setBaseTimeStamp(String baseTimeStamp) {
        BaseTimeStamp = baseTimeStamp;
    }

    public long getBaseSyncId() {
        return BaseSyncId;
    }

    public void setBaseSyncId(long baseSyncId) {
        BaseSyncId = baseSyncId;
    }

    public long getServerBoot() {
        return ServerBoot;
    }

    public void setServerBoot(long serverBoot) {
        ServerBoot = serverBoot;
    }

}
