/*
 * One entry on a member privilege card: its ids, target rule, type, validity window, allowed and
 * used counts, an attached promotion rule and a discount amount. Besides accessors it offers a
 * shallow clone. The clone's primitive fields change independently of the original, but its Date,
 * Integer, PromotionRule and BigDecimal fields point at the same objects.
 */
package cn.garravan.valririo.checkout.vo;

import cn.garravan.valririo.checkout.discount.request.PromotionRule;

import java.math.BigDecimal;
import java.util.Date;

public class CustomerPrivilegeCardItem implements Cloneable {

    // 主键ID
    private long id;

    private long uid;

    // 目标活动uid
    private long targetRuleUid;

    /**权益消费类型*/
    private int type;

    /**可使用开始时间*/
    private Date avaliableStartTime;

    /**可使用结束时间*/
    private Date avaliableEndTime;

    /**可使用次数*/
    private Integer avaliableTimes;

    /**附赠的营销活动*/
    private PromotionRule promotionRule;

    /**当前已使用的次数*/
    private int useTimes;

    /**优惠券抵扣后的优惠价格*/
    private BigDecimal discountMoney;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getTargetRuleUid() {
        return targetRuleUid;
    }

    public void setTargetRuleUid(long targetRuleUid) {
        this.targetRuleUid = targetRuleUid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Date getAvaliableStartTime() {
        return avaliableStartTime;
    }

    public void setAvaliableStartTime(Date avaliableStartTime) {
        this.avaliableStartTime = avaliableStartTime;
    }

    public Date getAvaliableEndTime() {
        return avaliableEndTime;
    }

    public void setAvaliableEndTime(Date avaliableEndTime) {
        this.avaliableEndTime = avaliableEndTime;
    }

    /**
     * Boxed, so it may be null, and comparing it with the int useTimes unboxes it and then throws
     * NullPointerException.
     */
    public Integer getAvaliableTimes() {
        return avaliableTimes;
    }

    public void setAvaliableTimes(Integer avaliableTimes) {
        this.avaliableTimes = avaliableTimes;
    }

    public PromotionRule getPromotionRule() {
        return promotionRule;
    }

    public void setPromotionRule(PromotionRule promotionRule) {
        this.promotionRule = promotionRule;
    }

    public int getUseTimes() {
        return useTimes;
    }

    public void setUseTimes(int useTimes) {
        this.useTimes = useTimes;
    }

    public BigDecimal getDiscountMoney() {
        return discountMoney;
    }

    public void setDiscountMoney(BigDecimal discountMoney) {
        this.discountMoney = discountMoney;
    }

    /**
     * Uses Object.clone, which copies field values one by one. Setting a new Date on the copy
     * leaves the original alone, but changing a shared Date or PromotionRule in place shows in
     * both.
     */
    @Override
    public CustomerPrivilegeCardItem clone() {
        CustomerPrivilegeCardItem couponItem = null;
        try {
            couponItem = (CustomerPrivilegeCardItem) super.clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so super.clone does not throw here and the returned
            // copy is non-null.
            e.printStackTrace();
        }
        return couponItem;
    }
}
