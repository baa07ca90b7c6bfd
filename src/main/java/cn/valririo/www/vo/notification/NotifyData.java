/*
 * Holds one notification record: message content and type, a confirmed flag, sender and receiver
 * ids, SdkUser objects for both ends, and a plain String that is also named sdkUser. Each field
 * has its own getter and setter, and nothing keeps the ids and the SdkUser objects in step.
 */
package cn.valririo.www.vo.notification;

import cn.valririo.www.vo.SdkUser;
import java.io.Serializable;

public class NotifyData implements Serializable {
    private static final long serialVersionUID = 1L;

    private int confirmed;
    /**
     * fromSdkUser and toSdkUser are held by reference as given and stay null until set; fromUserId
     * and toUserId are separate longs, so setting an SdkUser does not change the matching id
     * field.
     */
    private SdkUser fromSdkUser;
    private long fromUserId;
    /**
     * id is an int while uid is a long; both are stored, and neither is derived from the other.
     */
    private int id;
    private String insertDate;
    private String messageContent;
    private int messageType;
    private String remarks;
    /**
     * This field is a String, unlike the two SdkUser fields, so getSdkUser returns this text and
     * not an SdkUser object.
     */
    private String sdkUser;
    private long stockFlowId;
    private SdkUser toSdkUser;
    private long toUserId;
    private long uid;
    /**
     * userId is an int while fromUserId and toUserId are longs, so a value above the int range
     * cannot be stored here.
     */
    private int userId;

    public NotifyData() {
    }

    public int getConfirmed() {
        return confirmed;
    }

    public void setConfirmed(int confirmed) {
        this.confirmed = confirmed;
    }

    public SdkUser getFromSdkUser() {
        return fromSdkUser;
    }

    public void setFromSdkUser(SdkUser fromSdkUser) {
        this.fromSdkUser = fromSdkUser;
    }

    public long getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(long fromUserId) {
        this.fromUserId = fromUserId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getInsertDate() {
        return insertDate;
    }

    public void setInsertDate(String insertDate) {
        this.insertDate = insertDate;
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

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getSdkUser() {
        return sdkUser;
    }

    public void setSdkUser(String sdkUser) {
        this.sdkUser = sdkUser;
    }

    public long getStockFlowId() {
        return stockFlowId;
    }

    public void setStockFlowId(long stockFlowId) {
        this.stockFlowId = stockFlowId;
    }

    public SdkUser getToSdkUser() {
        return toSdkUser;
    }

    public void setToSdkUser(SdkUser toSdkUser) {
        this.toSdkUser = toSdkUser;
    }

    public long getToUserId() {
        return toUserId;
    }

    public void setToUserId(long toUserId) {
        this.toUserId = toUserId;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
