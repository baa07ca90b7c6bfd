/*
 * Mutable holder for one productreminder row. It links a product uid to a cycle length in days and
 * two notice channels, sms and wx, each with an int switch and a text. It also holds a timestamp,
 * an enable switch and an optional quantity setting. Every field maps one-to-one to a
 * getter/setter pair with no checks.
 */
package cn.garravan.valririo.sync.entity;

import java.util.Date;

/**
 * Record the data sync downloads from the cloud API and stores in table productreminder.
 */
public class SyncProductReminder extends Entity {

    private static final long serialVersionUID = 1L;

    /**
     * Integer rather than int, so an instance not yet given an id reports null instead of 0,
     * letting callers tell a missing id from 0.
     */
    private Integer id;
    private int userId;
    private long uid;
    private long productUid;
    /**
     * No range is enforced. Zero or negative day counts are stored as given, and an unset instance
     * reads 0.
     */
    private int cycleDays;
    /**
     * The notice switches are ints, not booleans. Nothing limits them to 0 and 1.
     */
    private int smsNotice;
    private String smsContent;
    private int wxNotice;
    private String wxContent;
    /**
     * java.util.Date is mutable, and the getter returns the same object the setter stored.
     * Changing that object therefore changes this record's value too.
     */
    private Date datetime;
    private int enable;
    /**
     * Unlike the other int fields, this one is nullable, so null can mean that no value was given,
     * distinct from 0.
     */
    private Integer doubleCycleWithQuantity;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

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

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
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

    public Date getDatetime() {
        return datetime;
    }

    public void setDatetime(Date datetime) {
        this.datetime = datetime;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public Integer getDoubleCycleWithQuantity() {
        return doubleCycleWithQuantity;
    }

    public void setDoubleCycleWithQuantity(Integer doubleCycleWithQuantity) {
        this.doubleCycleWithQuantity = doubleCycleWithQuantity;
    }
}
