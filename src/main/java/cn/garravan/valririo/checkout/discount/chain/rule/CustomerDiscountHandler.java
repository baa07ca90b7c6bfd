/*
 * Puts customer-discount composites on the working items before the rest of the chain runs, so the
 * promotion is computed on top of them, and then strips the composites it added. This happens only
 * when the customer is eligible and the promotion allows customer discount.
 * filterItemsWithDiscount records which items already had the customer discount,
 * reapplyCustomerDiscount applies it, and removeDiscountFromNewItems removes it from the other
 * items once the chain returns.
 */
package cn.garravan.valririo.checkout.discount.chain.rule;

import cn.garravan.valririo.checkout.discount.DiscountedBasket;
import cn.garravan.valririo.checkout.discount2.RuleApplier;
import cn.garravan.valririo.checkout.discount.chain.DiscountChainState;
import cn.garravan.valririo.checkout.discount.chain.DiscountHandler;
import cn.garravan.valririo.checkout.discount3.CustomerDiscount;
import cn.garravan.valririo.checkout.discount.rule.basic.AbstractPromotionStrategy;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountModel;
import cn.garravan.valririo.checkout.vo.DiscountModelType;

import java.util.ArrayList;
import java.util.List;

/**
 * 处理客户优惠，客户优惠处理结果只参与计算，不影响其他累计
 */
public class CustomerDiscountHandler implements DiscountHandler {

    /**
     * The applier is fetched on first use and reused afterwards; get(0) on the CUSTOMER_DISCOUNT
     * list throws if none is registered.
     */
    private RuleApplier cachedHandler;
    // 客户优惠
    private DiscountModel customerDiscountModel = new DiscountModel(DiscountModelType.CUSTOMER_DISCOUNT);

    public RuleApplier getCachedHandler(DiscountContext discountContext) {
        if (this.cachedHandler != null) {
            return cachedHandler;
        }
        this.cachedHandler = discountContext.getHandlerContext().getHandlersByType(DiscountModelType.CUSTOMER_DISCOUNT).get(0);
        return this.cachedHandler;
    }

    @Override
    public boolean handle(DiscountChainState state, AbstractPromotionStrategy promotionFilter) {
        DiscountContext discountContext = state.getDiscountContext();
        DiscountedBasket bk = state.getDiscountResult();
        CustomerDiscount customerDiscount = (CustomerDiscount) getCachedHandler(discountContext).getRule();
        // 不使用本规则计算，不允许接受客户优惠
        if (!customerDiscount.isEligible(discountContext, bk)) {
            return bk.getDiscountHandler().process(state, promotionFilter);
        }
        // The flag is read from the state's promotion snapshot. When customer discount is not
        // allowed, the chain continues untouched.
        if (state.getPromotionRule().getPromotionRule().isEnjoyCustomerDiscount()) {
            // 将客户优惠应用到商品上
            return applyCustomerDiscount(state, promotionFilter);
        } else {
            return bk.getDiscountHandler().process(state, promotionFilter);
        }
    }

    private boolean applyCustomerDiscount(DiscountChainState state, AbstractPromotionStrategy promotionFilter) {
        DiscountedBasket bk = state.getDiscountResult();
        List<BasketItem> basketItems = state.getBasketItems();
        // 记录当前参加折扣的，专用于删除新增的话可使用
        List<BasketItem> itemsWithDiscount = filterItemsWithDiscount(basketItems);
        // 优惠应用
        reapplyCustomerDiscount(state);
        boolean touched = bk.getDiscountHandler().process(state, promotionFilter);
        // 删除新增的折扣
        removeDiscountFromNewItems(basketItems, itemsWithDiscount);
        return touched;
    }

    public void reapplyCustomerDiscount(DiscountChainState state) {
        DiscountContext discountContext = state.getDiscountContext();
        DiscountedBasket bk = state.getDiscountResult();
        List<BasketItem> basketItems = state.getBasketItems();
        // 原有的basketItems
        List<BasketItem> bkBasketItems = bk.getBasketItems2();
        // The rule applies to whatever list the basket holds, so the basket is pointed at the
        // working items for the call.
        bk.setBasketItems(basketItems);
        this.getCachedHandler(discountContext).applyRule(bk, true);
        // Working items missing from the basket's previous list (compared by equals) are appended
        // to it before it is set back, so the basket then holds both sets.
        for (BasketItem bi : basketItems) {
            if (!bkBasketItems.contains(bi)) {
                bkBasketItems.add(bi);
            }
        }
        bk.setBasketItems(bkBasketItems);
    }

    private void removeDiscountFromNewItems(List<BasketItem> basketItems, List<BasketItem> itemsWithDiscount) {
        for (BasketItem bi : basketItems) {
            if (itemsWithDiscount.contains(bi)) {
                continue;
            }
            bi.removeDiscountComposites(customerDiscountModel);
        }
    }

    private List<BasketItem> filterItemsWithDiscount(List<BasketItem> basketItems) {
        List<BasketItem> itemsWithDiscount = new ArrayList<>();
        for (BasketItem bi : basketItems) {
            if (bi.hasDiscountModel(customerDiscountModel)) {
                itemsWithDiscount.add(bi);
            }
        }
        return itemsWithDiscount;
    }
}
