/*
 * Holds a record's id, uid, a user id and a target user id, a key, an integer state and two date
 * strings as a serializable bean with getters and setters only.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkSyncRecord implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * createDate and datetime are both free-form Strings; nothing here parses them or requires one
     * to come before the other.
     */
    private String createDate;
    private String datetime;
    /**
     * id and userId are long here, unlike the int id and userId in SdkSync, so moving a value from
     * this class into SdkSync needs a narrowing cast that loses anything outside the int range.
     */
    private long id;
    private String key;
    /**
     * An int code that reads 0 on a new record; the class defines no allowed values.
     */
    private int state;
    private long toUserId;
    private long uid;
    private long userId;

    public SdkSyncRecord() {
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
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

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
