/*
 * Holds one promotion rule: when it applies (a cron expression, an excluded date-time text, and a
 * start and end date-time), an enable flag, the forCustomer, forEShop and forShop flags, an
 * enjoyCustomerDiscount flag, a linked coupon uid and a sort value. All its flags are ints rather
 * than booleans, and every value is stored as given.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkPromotionRule implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Kept as text; nothing here parses or validates the expression.
     */
    private String cronExpression;
    /**
     * An int flag that is 0 when not set, as are enjoyCustomerDiscount and the three for-fields
     * below; this class does not fix what each value means.
     */
    private int enable;
    private int enjoyCustomerDiscount;
    private String excludeDateTime;
    private int forCustomer;
    private int forEShop;
    private int forShop;
    /**
     * An int, while the coupon's own uid is a long, so a coupon uid above Integer.MAX_VALUE
     * (2147483647) cannot be stored without casting it down.
     */
    private int promotionCouponUid;
    /**
     * An Integer, so it may be null; unboxing a null value into an int throws
     * NullPointerException.
     */
    private Integer sortValue;
    private long uid;
    /** Validity window of the rule, "yyyy-MM-dd HH:mm:ss" text as the server sends it. */
    private String startDatetime;
    /**
     * Same text form as startDatetime; both are stored as given, with no check that the end comes
     * after the start.
     */
    private String endDatetime;

    public SdkPromotionRule() {
    }

    /**
     * Sets only the uid, leaving every flag and promotionCouponUid at 0, and sortValue and all the
     * strings null.
     */
    public SdkPromotionRule(long uid) {
        this.uid = uid;
    }

    public String getCronExpression() {
        return cronExpression;
    }

    public void setCronExpression(String cronExpression) {
        this.cronExpression = cronExpression;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getEnjoyCustomerDiscount() {
        return enjoyCustomerDiscount;
    }

    public void setEnjoyCustomerDiscount(int enjoyCustomerDiscount) {
        this.enjoyCustomerDiscount = enjoyCustomerDiscount;
    }

    public String getExcludeDateTime() {
        return excludeDateTime;
    }

    public void setExcludeDateTime(String excludeDateTime) {
        this.excludeDateTime = excludeDateTime;
    }

    public int getForCustomer() {
        return forCustomer;
    }

    public void setForCustomer(int forCustomer) {
        this.forCustomer = forCustomer;
    }

    public int getForEShop() {
        return forEShop;
    }

    public void setForEShop(int forEShop) {
        this.forEShop = forEShop;
    }

    public int getForShop() {
        return forShop;
    }

    public void setForShop(int forShop) {
        this.forShop = forShop;
    }

    public int getPromotionCouponUid() {
        return promotionCouponUid;
    }

    public void setPromotionCouponUid(int promotionCouponUid) {
        this.promotionCouponUid = promotionCouponUid;
    }

    public Integer getSortValue() {
        return sortValue;
    }

    public void setSortValue(Integer sortValue) {
        this.sortValue = sortValue;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getStartDatetime() {
        return startDatetime;
    }

    public void setStartDatetime(String startDatetime) {
        this.startDatetime = startDatetime;
    }

    public String getEndDatetime() {
        return endDatetime;
    }

    public void setEndDatetime(String endDatetime) {
        this.endDatetime = endDatetime;
    }
}
