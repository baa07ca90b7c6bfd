/*
 * Serializable holder for a list of coupon code strings; the setter stores the list reference as
 * given, the getter returns that same reference, and it stays null until set.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

public class AlliancePromotionCode implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<String> promotionCouponCodeList;

    public AlliancePromotionCode() {
    }

    public List<String> getPromotionCouponCodeList() {
        return promotionCouponCodeList;
    }

    public void setPromotionCouponCodeList(List<String> promotionCouponCodeList) {
        this.promotionCouponCodeList = promotionCouponCodeList;
    }
}
