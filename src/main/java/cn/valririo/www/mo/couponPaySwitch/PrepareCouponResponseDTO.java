/*
 * Holds a coupon-preparation reply: a discount amount, a text description, and two separate type
 * strings, discountType and type. The class gives neither type string a set of allowed values. The
 * amount is null until set, so callers must check for null before doing arithmetic with it.
 */
package cn.valririo.www.mo.couponPaySwitch;

import java.io.Serializable;
import java.math.BigDecimal;

public class PrepareCouponResponseDTO implements Serializable {
    private static final long serialVersionUID = 1L;

    private BigDecimal discountAmount;
    private String discountInfo;
    private String discountType;
    private String type;

    public PrepareCouponResponseDTO() {
    }

    public BigDecimal getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(BigDecimal discountAmount) {
        this.discountAmount = discountAmount;
    }

    public String getDiscountInfo() {
        return discountInfo;
    }

    public void setDiscountInfo(String discountInfo) {
        this.discountInfo = discountInfo;
    }

    public String getDiscountType() {
        return discountType;
    }

    public void setDiscountType(String discountType) {
        this.discountType = discountType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
