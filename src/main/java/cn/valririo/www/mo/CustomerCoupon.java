/*
 * Serializable holder for one customer coupon: its code, the uid of its promotion coupon, start
 * and expiry dates as text, and a validity flag.
 */
package cn.valririo.www.mo;

import java.io.Serializable;

public class CustomerCoupon implements Serializable {
    private static final long serialVersionUID = 1L;

    private String code;
    /**
     * Start and expiry dates are plain strings; nothing here parses them or checks them against
     * the valid flag.
     */
    private String expiredDate;
    /**
     * A primitive long, so it reads 0 when never set.
     */
    private long promotionCouponUid;
    private String startDate;
    /**
     * Defaults to false; the accessor is named getValid rather than isValid.
     */
    private boolean valid;

    public CustomerCoupon() {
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

    public boolean getValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }
}
