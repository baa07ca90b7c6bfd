/*
 * Enumerates three notification kinds, each tied to a fixed int code (1, 2, 3) that getNotifyType
 * returns instead of the ordinal.
 */
package cn.valririo.www.hostclient.communication.common;

public enum NotifyType {
    /**
     * 初始化客户端
     */
    NOTIFY_INIT_SCENE(1),
    /**
     * 同步
     */
    NOTIFY_SYNC(2),
    /**
     * 操作通知
     */
    NOTIFY_ACTION(3);

    int notifyType;

    NotifyType(int notifyType) {
        this.notifyType = notifyType;
    }

    public int getNotifyType() {
        return notifyType;
    }
}
