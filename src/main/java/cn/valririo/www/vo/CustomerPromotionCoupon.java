/*
 * Serializable coupon entry combining a code, start and expiry date strings, a manualAdd flag, the
 * SdkPromotionCoupon it belongs to, and that coupon's uid. Instances are either filled by setters
 * or made through the nested Builder, whose create method sets the promotion coupon, flag and code
 * and then takes code, uid and dates from a CustomerCoupon when one was given, otherwise uid and
 * dates from the promotion coupon.
 */
package cn.valririo.www.vo;

import cn.valririo.www.mo.CustomerCoupon;
import java.io.Serializable;

public class CustomerPromotionCoupon implements Serializable {
    private static final long serialVersionUID = 1L;

    private String code;
    private String expiredDate;
    private boolean manualAdd;
    private SdkPromotionCoupon promotionCoupon;
    private long promotionCouponUid;
    private String startDate;

    public CustomerPromotionCoupon() {
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getExpiredDate() {
        return expiredDate;
    }

    public void setExpiredDate(String expiredDate) {
        this.expiredDate = expiredDate;
    }

    public boolean isManualAdd() {
        return manualAdd;
    }

    public void setManualAdd(boolean manualAdd) {
        this.manualAdd = manualAdd;
    }

    public SdkPromotionCoupon getPromotionCoupon() {
        return promotionCoupon;
    }

    public void setPromotionCoupon(SdkPromotionCoupon promotionCoupon) {
        this.promotionCoupon = promotionCoupon;
    }

    public long getPromotionCouponUid() {
        return promotionCouponUid;
    }

    public void setPromotionCouponUid(long promotionCouponUid) {
        this.promotionCouponUid = promotionCouponUid;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }
    /**
     * Joins a member's coupon (its own dates) with the promotion coupon it is an instance of, or
     * makes a coupon the cashier typed in by code (manualAdd).
     */
    public static class Builder {
        /**
         * Stays null when the three-argument constructor is used; create checks this field to
         * choose where code, uid and dates come from.
         */
        private CustomerCoupon customerCoupon;
        /**
         * Final and set by both constructors; it may be null, and create then skips the uid and
         * date copy unless a CustomerCoupon is present.
         */
        private final SdkPromotionCoupon promotionCoupon;
        private boolean manualAdd;
        private String code;

        public Builder(CustomerCoupon customerCoupon, SdkPromotionCoupon promotionCoupon) {
            this.customerCoupon = customerCoupon;
            this.promotionCoupon = promotionCoupon;
        }

        /**
         * Leaves customerCoupon null, so create keeps the given code and takes uid and dates from
         * the promotion coupon.
         */
        public Builder(boolean manualAdd, String code, SdkPromotionCoupon promotionCoupon) {
            this.manualAdd = manualAdd;
            this.code = code;
            this.promotionCoupon = promotionCoupon;
        }

        public CustomerPromotionCoupon create() {
            CustomerPromotionCoupon coupon = new CustomerPromotionCoupon();
            coupon.setPromotionCoupon(promotionCoupon);
            coupon.setManualAdd(manualAdd);
            // Provisional; the branch below overwrites the code whenever a CustomerCoupon is
            // present.
            coupon.setCode(code);
            // The CustomerCoupon takes precedence, so its own start and expiry replace the
            // promotion's dates; if both sources are null, the uid stays 0 and both dates stay
            // null.
            if (customerCoupon != null) {
                coupon.setCode(customerCoupon.getCode());
                coupon.setPromotionCouponUid(customerCoupon.getPromotionCouponUid());
                coupon.setStartDate(customerCoupon.getStartDate());
                coupon.setExpiredDate(customerCoupon.getExpiredDate());
            } else if (promotionCoupon != null) {
                // The promotion's endDate becomes this object's expiredDate.
                coupon.setPromotionCouponUid(promotionCoupon.getUid());
                coupon.setStartDate(promotionCoupon.getStartDate());
                coupon.setExpiredDate(promotionCoupon.getEndDate());
            }
            return coupon;
        }
    }

}
