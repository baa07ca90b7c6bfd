/*
 * Wraps the discount context and a current list of basket lines, and works out money and quantity
 * totals from that list on each call.
 */
package cn.garravan.valririo.checkout.discount.rule.basic;

import cn.garravan.valririo.checkout.util.BasketItemSplitter;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountMode;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The handler context's view of the basket being calculated: the working lines of the current
 * DiscountedBasket (kept in step by DiscountedBasket.setBasketItems) and their totals.
 */
public class BasketCalculator {

    private final DiscountContext context;
    private List<BasketItem> basketItems;

    public BasketCalculator(DiscountContext context, List<BasketItem> basketItems) {
        this.context = context;
        // A null list becomes a new empty one here and in setBasketItems, so the totals never see
        // null; a non-null list stays the caller's own, so later changes to it show in the totals.
        this.basketItems = basketItems == null ? new ArrayList<BasketItem>() : basketItems;
    }

    public DiscountContext getContext() {
        return context;
    }

    public List<BasketItem> getBasketItems() {
        return basketItems;
    }

    public void setBasketItems(List<BasketItem> basketItems) {
        this.basketItems = basketItems == null ? new ArrayList<BasketItem>() : basketItems;
    }

    /**
     * Recomputed from the current lines on every call through BasketItemSplitter; nothing is
     * cached.
     */
    public BigDecimal getTotalMoney(DiscountMode discountMode) {
        return BasketItemSplitter.getTotalMoney(discountMode, basketItems);
    }

    public BigDecimal getTotalQuantity() {
        return BasketItemSplitter.sumQuantity(basketItems);
    }
}
