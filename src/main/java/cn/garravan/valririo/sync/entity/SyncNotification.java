/*
 * Carries one notification row between sync and storage as a plain bean: each field is read and
 * written only through its getter and setter pair, with no checks or conversion in between.
 */
package cn.garravan.valririo.sync.entity;

/**
 * Record the data sync downloads from the cloud API and stores in table notification.
 */
public class SyncNotification extends Entity {

    /**
     * Fixed identifier that Java serialization compares when reading an object back; changing it
     * makes previously serialized instances fail to load.
     */
    private static final long serialVersionUID = 1L;

    private int userId;
    private long uid;
    private String title;
    private String message;
    /**
     * Both date-times are kept as text exactly as set; nothing here parses them or checks that the
     * end comes after the creation time.
     */
    private String createdDatetime;
    private String endDatetime;
    /**
     * A short, so values outside -32768 to 32767 cannot be set without a narrowing cast by the
     * caller.
     */
    private short clientPrintNotify;
    private String status;
    /**
     * Kept separately from uid; unset numeric fields such as this read back as 0, not null.
     */
    private long id;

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCreatedDatetime() {
        return createdDatetime;
    }

    public void setCreatedDatetime(String createdDatetime) {
        this.createdDatetime = createdDatetime;
    }

    public String getEndDatetime() {
        return endDatetime;
    }

    public void setEndDatetime(String endDatetime) {
        this.endDatetime = endDatetime;
    }

    public short getClientPrintNotify() {
        return clientPrintNotify;
    }

    public void setClientPrintNotify(short clientPrintNotify) {
        this.clientPrintNotify = clientPrintNotify;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
