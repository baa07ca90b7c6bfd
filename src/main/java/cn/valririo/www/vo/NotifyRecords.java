/*
 * One notification record as a serializable bean: sender and receiver user ids, the device and
 * client type, a message type and content, an insert date string and two int flags. Every numeric
 * field is primitive, so an unset record reads as zeros rather than nulls, which is the same as a
 * record whose id really is 0.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class NotifyRecords implements Serializable {
    private static final long serialVersionUID = 1L;

    private int clientType;
    private String deviceUid;
    /**
     * User ids here are long, while FaceRecognitionLog and HangPaymentInfo keep userId as int.
     */
    private long fromUserId;
    /**
     * An int used as a flag rather than a boolean, so any int value is accepted and stored.
     */
    private int hasSubTable;
    private long id;
    /**
     * The date is kept as text and is not parsed.
     */
    private String insertDate;
    /**
     * Uses the same int-flag form as hasSubTable; nothing here limits it to 0 or 1.
     */
    private int isNotify;
    private String messageContent;
    private int messageType;
    private long toUserId;

    public NotifyRecords() {
    }

    public int getClientType() {
        return clientType;
    }

    public void setClientType(int clientType) {
        this.clientType = clientType;
    }

    public String getDeviceUid() {
        return deviceUid;
    }

    public void setDeviceUid(String deviceUid) {
        this.deviceUid = deviceUid;
    }

    public long getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(long fromUserId) {
        this.fromUserId = fromUserId;
    }

    public int getHasSubTable() {
        return hasSubTable;
    }

    public void setHasSubTable(int hasSubTable) {
        this.hasSubTable = hasSubTable;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getInsertDate() {
        return insertDate;
    }

    public void setInsertDate(String insertDate) {
        this.insertDate = insertDate;
    }

    public int getIsNotify() {
        return isNotify;
    }

    public void setIsNotify(int isNotify) {
        this.isNotify = isNotify;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public long getToUserId() {
        return toUserId;
    }

    public void setToUserId(long toUserId) {
        this.toUserId = toUserId;
    }
}
