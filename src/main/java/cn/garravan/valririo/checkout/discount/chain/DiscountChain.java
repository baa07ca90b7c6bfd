/*
 * Runs a list of DiscountHandler steps one at a time. process takes the next index from the
 * DiscountChainState and passes control to the handler at that index. Once the index passes the
 * last handler, process runs the promotion strategy itself. The cursor lives in the state, so a
 * handler continues the chain by calling process again, and one chain can serve several states.
 */
package cn.garravan.valririo.checkout.discount.chain;

import cn.garravan.valririo.checkout.discount.DiscountedBasket;
import cn.garravan.valririo.checkout.discount.chain.rule.CustomerDiscountHandler;
import cn.garravan.valririo.checkout.discount.rule.basic.AbstractPromotionStrategy;

import java.util.ArrayList;
import java.util.List;

public class DiscountChain {

    private List<DiscountHandler> handlers;
    private DiscountedBasket discountResult;

    public DiscountChain(DiscountedBasket discountResult) {
        this.discountResult = discountResult;
        this.handlers = new ArrayList<>();
        // 首先应用的是客户优惠
        this.handlers.add(new CustomerDiscountHandler());
    }

    public boolean process(DiscountChainState state, AbstractPromotionStrategy promotionFilter) {
        int index = state.nextIndex();
        // With only the seeded handler, the first call gets index 0 and the second gets index 1,
        // which reaches this branch and executes the promotion.
        if (index >= this.handlers.size()) {
            // 执行促销
            return promotionFilter.executePromotion(state);
        }
        DiscountHandler discountHandler = this.handlers.get(index);
        return discountHandler.handle(state, promotionFilter);
    }

    public void insertHandler(int index, DiscountHandler handler) {
        // ArrayList.add accepts 0 to size here. Index 0 puts the new handler before the
        // customer-discount handler; an index above size throws IndexOutOfBoundsException.
        this.handlers.add(index, handler);
    }

    /**
     * Same as process.
     */
    public boolean handle(DiscountChainState state, AbstractPromotionStrategy promotionFilter) {
        return process(state, promotionFilter);
    }

    /**
     * Same as insertHandler.
     */
    public void insert(int index, DiscountHandler handler) {
        insertHandler(index, handler);
    }
}
