/*
 * Plain data object for one coupon: its code, its expiry, the promotion it belongs to and that
 * promotion's uid, all set and read through accessors.
 */
package cn.garravan.valririo.checkout.vo;

import cn.garravan.valririo.checkout.discount.request.PromotionCoupon;

import java.util.Date;

public class Coupon {
    private String code;
    private Date expiredDate;
    /**
     * Each Coupon gets its own fresh PromotionCoupon, so getPromotionCoupon returns non-null
     * unless null is set explicitly.
     */
    private PromotionCoupon promotionCoupon = new PromotionCoupon();
    /**
     * Set on its own, apart from promotionCoupon, and defaults to 0.
     */
    private long promotionCouponUid;

    /** 优惠券码*/
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public PromotionCoupon getPromotionCoupon() {
        return promotionCoupon;
    }

    public void setPromotionCoupon(PromotionCoupon promotionCoupon) {
        this.promotionCoupon = promotionCoupon;
    }

    /** 优惠券主uid*/
    public long getPromotionCouponUid() {
        return promotionCouponUid;
    }

    public void setPromotionCouponUid(long promotionCouponUid) {
        this.promotionCouponUid = promotionCouponUid;
    }

    /** 优惠劵过期时间*/
    public Date getExpiredDate() {
        return expiredDate;
    }

    public void setExpiredDate(Date expiredDate) {
        this.expiredDate = expiredDate;
    }
}
