/*
 * Plain holder of one cashier row. With no explicit mapping, the name SyncCashier resolves to
 * table cashier through MappingCollection's Sync-prefix rule, so the class name and the table must
 * stay in step.
 */
package cn.garravan.valririo.sync.entity;

/**
 * Record the data sync downloads from the cloud API and stores in table cashier (the columns are
 * filled from the reply's members of the same name by the first data sync).
 */
public class SyncCashier extends Entity {

    private static final long serialVersionUID = 1L;

    private int userId;
    /**
     * uid and userId are primitives, so they read 0 until set and can never be null.
     */
    private long uid;
    private String jobNumber;
    private String name;
    private String password;
    /**
     * enable is an int, not a boolean, and reads 0 until set.
     */
    private int enable;
    /**
     * The two timestamps are plain Strings; this class neither parses nor checks their format.
     */
    private String createdDatetime;
    private String updatedDatetime;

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

    public String getJobNumber() {
        return jobNumber;
    }

    public void setJobNumber(String jobNumber) {
        this.jobNumber = jobNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public String getCreatedDatetime() {
        return createdDatetime;
    }

    public void setCreatedDatetime(String createdDatetime) {
        this.createdDatetime = createdDatetime;
    }

    public String getUpdatedDatetime() {
        return updatedDatetime;
    }

    public void setUpdatedDatetime(String updatedDatetime) {
        this.updatedDatetime = updatedDatetime;
    }
}
