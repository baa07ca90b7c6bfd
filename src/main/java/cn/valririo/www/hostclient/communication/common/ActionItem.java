/*
 * Holds one operation record as plain fields: an int operation code, its payload as a string, the
 * originating device id, a sync id and two timestamps kept as strings. Only getters and setters
 * exist, so nothing is checked or converted, and ActionType holds a raw int such as
 * ActionType.KaiTai.getType(), which is 1001.
 */
package cn.valririo.www.hostclient.communication.common;

public class ActionItem {
    /**
     * 操作类型
     */
    private int ActionType;
    /**
     * 操作数据
     */
    private String ActionData;
    /**
     * 当前时间戳
     */
    private String TimeStamp;
    /**
     * 发起设备ID
     */
    private String FromDeviceId;
    /**
     * 同步ID
     */
    private long SyncId;
    /**
     * Action发起时的时间戳
     */
    private String RequestTimeStamp;

    public int getActionType() {
        return ActionType;
    }

    public void setActionType(int actionType) {
        ActionType = actionType;
    }

    public String getActionData() {
        return ActionData;
    }

    public void setActionData(String actionData) {
        ActionData = actionData;
    }

    public String getTimeStamp() {
        return TimeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        TimeStamp = timeStamp;
    }

    public String getFromDeviceId() {
        return FromDeviceId;
    }

    public void setFromDeviceId(String fromDeviceId) {
        FromDeviceId = fromDeviceId;
    }

    /**
     * SyncId is a primitive long, so an item whose id was never set reports 0 rather than null.
     */
    public long getSyncId() {
        return SyncId;
    }

    public void setSyncId(long syncId) {
        SyncId = syncId;
    }

    public String getRequestTimeStamp() {
        return RequestTimeStamp;
    }

    public void setRequestTimeStamp(String requestTimeStamp) {
        RequestTimeStamp = requestTimeStamp;
    }
}
