/*
 * Holds one downloaded second-screen advertisement as plain fields with getters and setters and no
 * logic. It carries the userId and uid pair, a file address as text, three int codes (adType,
 * enabled and rangeType), and a display window kept as two unparsed strings.
 */
package cn.garravan.valririo.sync.entity;

/**
 * Record the data sync downloads from the cloud API and stores in table secondscreenad.
 */
public class SyncSecondScreenAD extends Entity {

    private static final long serialVersionUID = 1L;

    private int userId;
    private long uid;
    /**
     * The address is stored as plain text and is not checked or fetched here.
     */
    private String fileUrl;
    private int adType;
    /**
     * This field is named enabled, while several sibling rule classes use enable, so the accessors
     * are getEnabled and setEnabled.
     */
    private int enabled;
    private int rangeType;
    /**
     * Start and end are kept as raw strings and never parsed, so nothing here checks the window's
     * format or order.
     */
    private String startDateTime;
    private String endDateTime;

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

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public int getEnabled() {
        return enabled;
    }

    public void setEnabled(int enabled) {
        this.enabled = enabled;
    }

    public int getRangeType() {
        return rangeType;
    }

    public void setRangeType(int rangeType) {
        this.rangeType = rangeType;
    }

    public String getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(String startDateTime) {
        this.startDateTime = startDateTime;
    }

    public String getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(String endDateTime) {
        this.endDateTime = endDateTime;
    }
}
