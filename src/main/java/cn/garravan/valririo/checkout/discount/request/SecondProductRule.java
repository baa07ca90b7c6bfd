/*
 * Extends PromotionSnapshot with a discount value, a second-product discount rate, a same-product
 * limit, the uid of a product selection rule, and a list of product references. That list starts
 * empty and is filled through getProducts.
 */
package cn.garravan.valririo.checkout.discount.request;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SecondProductRule extends PromotionSnapshot {
    private long uid;
    private BigDecimal discountValue;
    private Integer limitSameProduct;
    private List<ProductRef> products = new ArrayList<>();
    // 第二件商品折扣率
    private BigDecimal secondProductDiscount;
    private Long promotionProductSelectionRuleUid;

    public BigDecimal getSecondProductDiscount() {
        return secondProductDiscount;
    }

    public void setSecondProductDiscount(BigDecimal secondProductDiscount) {
        this.secondProductDiscount = secondProductDiscount;
    }

    public List<ProductRef> getProducts() {
        return products;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public BigDecimal getDiscountValue() {
        return discountValue;
    }

    public void setDiscountValue(BigDecimal discountValue) {
        this.discountValue = discountValue;
    }

    public Integer getLimitSameProduct() {
        return limitSameProduct;
    }

    public void setLimitSameProduct(Integer limitSameProduct) {
        this.limitSameProduct = limitSameProduct;
    }

    public Long getPromotionProductSelectionRuleUid() {
        return promotionProductSelectionRuleUid;
    }

    public void setPromotionProductSelectionRuleUid(Long promotionProductSelectionRuleUid) {
        this.promotionProductSelectionRuleUid = promotionProductSelectionRuleUid;
    }

    /**
     * Orders by the integer part of the discount value: 8.5 gives 8 and null gives
     * Integer.MAX_VALUE. Because intValue drops the fraction, 8.2 and 8.9 tie at 8.
     */
    @Override
    public int getPriority() {
        if (discountValue == null) {
            return Integer.MAX_VALUE;
        }
        return discountValue.intValue();
    }
}
