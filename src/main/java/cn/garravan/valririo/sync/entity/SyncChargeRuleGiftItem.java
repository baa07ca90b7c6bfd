/*
 * Holds one gift entry of a charge rule as plain fields. Setters store their arguments unchanged
 * and getters hand them back, with no checks, so any mix of gift and reward fields can be set at
 * once. Unset long and int fields read as 0 and the BigDecimal fields as null, so callers must
 * tell "not set" apart by those defaults.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * Record the data sync downloads from the cloud API and stores in table chargerulegiftitem.
 */
public class SyncChargeRuleGiftItem extends Entity {

    /**
     * Only Java serialization reads this. Keeping it at 1 while adding fields lets older
     * serialized copies still load, with the new fields at their defaults.
     */
    private static final long serialVersionUID = 1L;

    private int userId;
    private long uid;
    private long chargeRuleUid;
    private int giftType;
    /**
     * Null until set. BigDecimal is immutable, so storing the caller's object without a copy
     * cannot let later caller code change the stored value.
     */
    private BigDecimal giftAmount;
    private long giftShoppingCardRuleUid;
    private long giftCouponUid;
    /**
     * A BigDecimal like giftAmount, so a value such as 2.5 is kept exactly rather than rounded as
     * a double would be.
     */
    private BigDecimal giftPoint;
    private long giftPassProductUid;
    /**
     * The three reward ints are stored as given with no range check. 0 is both a storable value
     * and what an unset field reads as, so a 0 here cannot be told apart from a missing value.
     */
    private int rewardType;
    private int rewardTimes;
    private int rewardCycle;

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

    public long getChargeRuleUid() {
        return chargeRuleUid;
    }

    public void setChargeRuleUid(long chargeRuleUid) {
        this.chargeRuleUid = chargeRuleUid;
    }

    public int getGiftType() {
        return giftType;
    }

    public void setGiftType(int giftType) {
        this.giftType = giftType;
    }

    public BigDecimal getGiftAmount() {
        return giftAmount;
    }

    public void setGiftAmount(BigDecimal giftAmount) {
        this.giftAmount = giftAmount;
    }

    public long getGiftShoppingCardRuleUid() {
        return giftShoppingCardRuleUid;
    }

    public void setGiftShoppingCardRuleUid(long giftShoppingCardRuleUid) {
        this.giftShoppingCardRuleUid = giftShoppingCardRuleUid;
    }

    public long getGiftCouponUid() {
        return giftCouponUid;
    }

    public void setGiftCouponUid(long giftCouponUid) {
        this.giftCouponUid = giftCouponUid;
    }

    public BigDecimal getGiftPoint() {
        return giftPoint;
    }

    public void setGiftPoint(BigDecimal giftPoint) {
        this.giftPoint = giftPoint;
    }

    public long getGiftPassProductUid() {
        return giftPassProductUid;
    }

    public void setGiftPassProductUid(long giftPassProductUid) {
        this.giftPassProductUid = giftPassProductUid;
    }

    public int getRewardType() {
        return rewardType;
    }

    public void setRewardType(int rewardType) {
        this.rewardType = rewardType;
    }

    public int getRewardTimes() {
        return rewardTimes;
    }

    public void setRewardTimes(int rewardTimes) {
        this.rewardTimes = rewardTimes;
    }

    public int getRewardCycle() {
        return rewardCycle;
    }

    public void setRewardCycle(int rewardCycle) {
        this.rewardCycle = rewardCycle;
    }
}
