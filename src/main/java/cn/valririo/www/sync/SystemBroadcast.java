/*
 * Holds one system broadcast record as plain private fields with getters and setters on top of
 * Entity. No setter checks or converts its value, and every field starts at Java's default (0 or
 * null) until set.
 */
package cn.valririo.www.sync;

import cn.garravan.valririo.sync.entity.Entity;

/**
 * A broadcast the shop sends to its devices (table systembroadcast): a text to be played
 * broadcastingTtimes times, broadcastDuration apart. hasPlay is 1 once this device has played it.
 */
public class SystemBroadcast extends Entity {

    /**
     * userId (int) and uid (long) are independent values; nothing here links or checks them.
     */
    private int userId;
    private long uid;
    private int typeNumber;
    private String title;
    private String content;
    /**
     * Both timestamps are kept as the text they were set to; nothing here parses or compares them.
     */
    private String createTime;
    private String updateTime;
    private int broadcastingTtimes;
    /**
     * Stored as a bare long; this class fixes no unit for it.
     */
    private long broadcastDuration;
    private int status;
    /**
     * An int, not a boolean, so values other than 0 and 1 are stored as given; a new object starts
     * at 0.
     */
    private int hasPlay;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getTypeNumber() {
        return typeNumber;
    }

    public void setTypeNumber(int typeNumber) {
        this.typeNumber = typeNumber;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public int getBroadcastingTtimes() {
        return broadcastingTtimes;
    }

    public void setBroadcastingTtimes(int broadcastingTtimes) {
        this.broadcastingTtimes = broadcastingTtimes;
    }

    public long getBroadcastDuration() {
        return broadcastDuration;
    }

    public void setBroadcastDuration(long broadcastDuration) {
        this.broadcastDuration = broadcastDuration;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getHasPlay() {
        return hasPlay;
    }

    public void setHasPlay(int hasPlay) {
        this.hasPlay = hasPlay;
    }

    @Override
    public String toString() {
        // Lists every field in declaration order without quotes, so a null title prints as
        // "title=null" and a comma inside content is not escaped.
        return "SystemBroadcast{" +
                "userId=" + userId +
                ", uid=" + uid +
                ", typeNumber=" + typeNumber +
                ", title=" + title +
                ", content=" + content +
                ", createTime=" + createTime +
                ", updateTime=" + updateTime +
                ", broadcastingTtimes=" + broadcastingTtimes +
                ", broadcastDuration=" + broadcastDuration +
                ", status=" + status +
                ", hasPlay=" + hasPlay +
                '}';
    }
}
