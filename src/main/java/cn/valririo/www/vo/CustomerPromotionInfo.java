/*
 * Serializable set of a customer's promotion choices: expected pass product uids, a BigDecimal
 * payPoint, a list of CustomerPromotionCoupon entries and two int options.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class CustomerPromotionInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * A list of boxed Long uids held by reference; both a null list and null elements are
     * accepted.
     */
    private List<Long> expectedCustomerPassProductUids;
    private BigDecimal payPoint;
    /**
     * Elements are CustomerPromotionCoupon objects, which can be made through their Builder;
     * serializing this object serializes the whole list.
     */
    private List<CustomerPromotionCoupon> promotionCoupons;
    /**
     * Both option ints default to 0 and are stored without range checks.
     */
    private int usePassProductOption;
    private int usePointEx;

    public CustomerPromotionInfo() {
    }

    public List<Long> getExpectedCustomerPassProductUids() {
        return expectedCustomerPassProductUids;
    }

    public void setExpectedCustomerPassProductUids(List<Long> expectedCustomerPassProductUids) {
        this.expectedCustomerPassProductUids = expectedCustomerPassProductUids;
    }

    public BigDecimal getPayPoint() {
        return payPoint;
    }

    public void setPayPoint(BigDecimal payPoint) {
        this.payPoint = payPoint;
    }

    public List<CustomerPromotionCoupon> getPromotionCoupons() {
        return promotionCoupons;
    }

    public void setPromotionCoupons(List<CustomerPromotionCoupon> promotionCoupons) {
        this.promotionCoupons = promotionCoupons;
    }

    public int getUsePassProductOption() {
        return usePassProductOption;
    }

    public void setUsePassProductOption(int usePassProductOption) {
        this.usePassProductOption = usePassProductOption;
    }

    public int getUsePointEx() {
        return usePointEx;
    }

    public void setUsePointEx(int usePointEx) {
        this.usePointEx = usePointEx;
    }
}
