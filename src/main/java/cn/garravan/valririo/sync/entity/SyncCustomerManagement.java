/*
 * Holds one row of customer management settings: coupon uids, reward points, default category uids
 * and customer-day settings. Each is reached through a getter and setter pair that stores and
 * returns the value with no checks. Most uid fields are primitive long and read 0 when unset, but
 * defaultCategoryUidForClient is a Long and reads null, so the two kinds need different tests for
 * a missing value. No method relates one field to another.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * Record the data sync downloads from the cloud API and stores in table customermanagement.
 */
public class SyncCustomerManagement extends Entity {

    /**
     * Only Java serialization reads this. Keeping it at 1 while adding fields lets older
     * serialized copies still load, with the new fields at their defaults.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private int userId;
    /**
     * Stored as the given string; nothing here checks that it points to anything.
     */
    private String membershipCardImagePath;
    /**
     * Primitive long, so it reads 0 when never set and has no separate marker for a missing value.
     */
    private long promotionCouponUidForFresher;
    private long promotionCouponUidForTicketComment;
    /**
     * Reward point fields are int here, unlike the BigDecimal giftPoint in SyncChargeRuleGiftItem,
     * so fractional points cannot be held.
     */
    private int rewardPointForFresher;
    private long defaultCategoryUidForFresher;
    private int rewardPointForReferrer;
    private long rewardCouponUidForReferrer;
    private int customerDay;
    /**
     * Null until set. BigDecimal is immutable, so the stored reference cannot be changed from
     * outside.
     */
    private BigDecimal customerDayPointMultiple;
    /**
     * A boxed Long, so null means unset. Unboxing it, as in long x =
     * getDefaultCategoryUidForClient(), throws NullPointerException when it is null.
     */
    private Long defaultCategoryUidForClient;
    private int customerDayType;
    /**
     * Raw string kept next to customerDay and customerDayType; nothing here parses it or checks it
     * against them.
     */
    private String customerDays;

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

    public String getMembershipCardImagePath() {
        return membershipCardImagePath;
    }

    public void setMembershipCardImagePath(String membershipCardImagePath) {
        this.membershipCardImagePath = membershipCardImagePath;
    }

    public long getPromotionCouponUidForFresher() {
        return promotionCouponUidForFresher;
    }

    public void setPromotionCouponUidForFresher(long promotionCouponUidForFresher) {
        this.promotionCouponUidForFresher = promotionCouponUidForFresher;
    }

    public long getPromotionCouponUidForTicketComment() {
        return promotionCouponUidForTicketComment;
    }

    public void setPromotionCouponUidForTicketComment(long promotionCouponUidForTicketComment) {
        this.promotionCouponUidForTicketComment = promotionCouponUidForTicketComment;
    }

    public int getRewardPointForFresher() {
        return rewardPointForFresher;
    }

    public void setRewardPointForFresher(int rewardPointForFresher) {
        this.rewardPointForFresher = rewardPointForFresher;
    }

    public long getDefaultCategoryUidForFresher() {
        return defaultCategoryUidForFresher;
    }

    public void setDefaultCategoryUidForFresher(long defaultCategoryUidForFresher) {
        this.defaultCategoryUidForFresher = defaultCategoryUidForFresher;
    }

    public int getRewardPointForReferrer() {
        return rewardPointForReferrer;
    }

    public void setRewardPointForReferrer(int rewardPointForReferrer) {
        this.rewardPointForReferrer = rewardPointForReferrer;
    }

    public long getRewardCouponUidForReferrer() {
        return rewardCouponUidForReferrer;
    }

    public void setRewardCouponUidForReferrer(long rewardCouponUidForReferrer) {
        this.rewardCouponUidForReferrer = rewardCouponUidForReferrer;
    }

    public int getCustomerDay() {
        return customerDay;
    }

    public void setCustomerDay(int customerDay) {
        this.customerDay = customerDay;
    }

    public BigDecimal getCustomerDayPointMultiple() {
        return customerDayPointMultiple;
    }

    public void setCustomerDayPointMultiple(BigDecimal customerDayPointMultiple) {
        this.customerDayPointMultiple = customerDayPointMultiple;
    }

    public Long getDefaultCategoryUidForClient() {
        return defaultCategoryUidForClient;
    }

    public void setDefaultCategoryUidForClient(Long defaultCategoryUidForClient) {
        this.defaultCategoryUidForClient = defaultCategoryUidForClient;
    }

    public int getCustomerDayType() {
        return customerDayType;
    }

    public void setCustomerDayType(int customerDayType) {
        this.customerDayType = customerDayType;
    }

    public String getCustomerDays() {
        return customerDays;
    }

    public void setCustomerDays(String customerDays) {
        this.customerDays = customerDays;
    }
}
