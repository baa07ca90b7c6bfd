/*
 * Mutable holder for one productremindercycle row. It describes a numbered cycle with its own
 * length in days and the same sms/wx switch-and-text pairs that a reminder has. The row is tied
 * back to a reminder by a user id and a uid. Each field has a plain getter/setter, and nothing is
 * validated.
 */
package cn.garravan.valririo.sync.entity;

import java.util.Date;

/**
 * Record the data sync downloads from the cloud API and stores in table productremindercycle.
 */
public class SyncProductReminderCycle extends Entity {

    private static final long serialVersionUID = 1L;

    /**
     * Integer, so the id reads null until set rather than 0.
     */
    private Integer id;
    /**
     * Together with productReminderUid, this has the same int/long types as SyncProductReminder's
     * userId and uid, so a cycle row can be matched to its reminder by comparing both values.
     */
    private int productReminderUserId;
    private long productReminderUid;
    /**
     * No range or uniqueness is enforced. Two cycles may carry the same number, and an unset
     * instance reads 0.
     */
    private int cycleNo;
    private int cycleDays;
    private int smsNotice;
    private String smsContent;
    private int wxNotice;
    private String wxContent;
    /**
     * Both timestamps here are Date, while several sibling entities keep their timestamps as
     * String. Copying between them requires a conversion rather than a plain assignment.
     */
    private Date createDatetime;
    private Date sysUpdateTime;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public int getProductReminderUserId() {
        return productReminderUserId;
    }

    public void setProductReminderUserId(int productReminderUserId) {
        this.productReminderUserId = productReminderUserId;
    }

    public long getProductReminderUid() {
        return productReminderUid;
    }

    public void setProductReminderUid(long productReminderUid) {
        this.productReminderUid = productReminderUid;
    }

    public int getCycleNo() {
        return cycleNo;
    }

    public void setCycleNo(int cycleNo) {
        this.cycleNo = cycleNo;
    }

    public int getCycleDays() {
        return cycleDays;
    }

    public void setCycleDays(int cycleDays) {
        this.cycleDays = cycleDays;
    }

    public int getSmsNotice() {
        return smsNotice;
    }

    public void setSmsNotice(int smsNotice) {
        this.smsNotice = smsNotice;
    }

    public String getSmsContent() {
        return smsContent;
    }

    public void setSmsContent(String smsContent) {
        this.smsContent = smsContent;
    }

    public int getWxNotice() {
        return wxNotice;
    }

    public void setWxNotice(int wxNotice) {
        this.wxNotice = wxNotice;
    }

    public String getWxContent() {
        return wxContent;
    }

    public void setWxContent(String wxContent) {
        this.wxContent = wxContent;
    }

    public Date getCreateDatetime() {
        return createDatetime;
    }

    public void setCreateDatetime(Date createDatetime) {
        this.createDatetime = createDatetime;
    }

    public Date getSysUpdateTime() {
        return sysUpdateTime;
    }

    public void setSysUpdateTime(Date sysUpdateTime) {
        this.sysUpdateTime = sysUpdateTime;
    }
}
