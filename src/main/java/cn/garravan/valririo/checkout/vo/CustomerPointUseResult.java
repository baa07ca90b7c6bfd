/*
 * Result of spending member points: how many points were used, how much money they deducted, and
 * the basket items the deduction was spread over.
 */
package cn.garravan.valririo.checkout.vo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Both amounts start at zero, so a result nobody filled in reports no points and no deduction.
 */
public class CustomerPointUseResult {
    /**
     * 积分使用数量
     */
    private BigDecimal usePoint = BigDecimal.ZERO;
    /**
     * 积分抵扣金额
     */
    private BigDecimal deductMoney = BigDecimal.ZERO;
    /**
     * 分摊了抵扣的基础项
     */
    private List<BasketItem> basketItems = new ArrayList<>();

    public BigDecimal getUsePoint() {
        return usePoint;
    }

    public void setUsePoint(BigDecimal usePoint) {
        this.usePoint = usePoint;
    }

    public BigDecimal getDeductMoney() {
        return deductMoney;
    }

    public void setDeductMoney(BigDecimal deductMoney) {
        this.deductMoney = deductMoney;
    }

    /**
     * Returns the held list itself, not a copy.
     */
    public List<BasketItem> getBasketItems() {
        return basketItems;
    }

    public void setBasketItems(List<BasketItem> basketItems) {
        this.basketItems = basketItems;
    }
}
