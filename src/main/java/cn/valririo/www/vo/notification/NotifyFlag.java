/*
 * Holds three values, a long lastId, a lastTime string and an int messageType, each stored as
 * given with no check on format or range; when unset they read 0, null and 0.
 */
package cn.valririo.www.vo.notification;

import java.io.Serializable;

public class NotifyFlag implements Serializable {
    private static final long serialVersionUID = 1L;

    private long lastId;
    private String lastTime;
    private int messageType;

    public NotifyFlag() {
    }

    public long getLastId() {
        return lastId;
    }

    public void setLastId(long lastId) {
        this.lastId = lastId;
    }

    public String getLastTime() {
        return lastTime;
    }

    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }
}
