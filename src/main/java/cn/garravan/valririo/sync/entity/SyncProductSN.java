/*
 * Mutable holder for one productSn row. It links a serial-number string to a product uid, with an
 * int state code and two timestamps kept as text. Each field is reached through a direct
 * getter/setter pair.
 */
package cn.garravan.valririo.sync.entity;

/**
 * Record the data sync downloads from the cloud API and stores in table productSn.
 */
public class SyncProductSN extends Entity {

    private static final long serialVersionUID = 1L;

    private int id;
    private int userId;
    private long productUid;
    /**
     * No format or length check is made, so null and empty strings are stored as given.
     */
    private String sn;
    private int state;
    /**
     * Timestamps are plain strings, and nothing here parses them. Comparing them with String
     * methods compares text, not points in time.
     */
    private String createDateTime;
    private String sysUpdateTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getCreateDateTime() {
        return createDateTime;
    }

    public void setCreateDateTime(String createDateTime) {
        this.createDateTime = createDateTime;
    }

    public String getSysUpdateTime() {
        return sysUpdateTime;
    }

    public void setSysUpdateTime(String sysUpdateTime) {
        this.sysUpdateTime = sysUpdateTime;
    }
}
