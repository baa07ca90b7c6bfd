/*
 * Lets the rest of the chain run first. When the current promotion does not allow customer
 * discount but did take items, it compares what the promotion saved on those items with what the
 * customer discount would save, and undoes the promotion when the customer discount is larger.
 * collectUnmatchedItems picks the removed items whose latest composite for this model carries no
 * promotion. rebuildWithCustomerDiscount applies the customer-discount rule to stripped copies of
 * those items. tryRollback sums both sides and, if needed, strips the promotion from the originals
 * and returns them to the working list.
 */
package cn.garravan.valririo.checkout.discount.chain.rule;

import cn.garravan.valririo.checkout.discount.DiscountedBasket;
import cn.garravan.valririo.checkout.discount2.RuleApplier;
import cn.garravan.valririo.checkout.discount.chain.DiscountChainState;
import cn.garravan.valririo.checkout.discount.chain.DiscountHandler;
import cn.garravan.valririo.checkout.discount3.CustomerDiscount;
import cn.garravan.valririo.checkout.discount.rule.basic.AbstractPromotionStrategy;
import cn.garravan.valririo.checkout.discount.request.PromotionSnapshot;
import cn.garravan.valririo.checkout.util.BasketItemSplitter;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.DiscountComposite;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountModel;
import cn.garravan.valririo.checkout.vo.DiscountModelType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 处理不接受折扣优惠时，但当前订单已使用了折扣后后的处理
 *
 */
public class CustomerDiscountFallbackHandler implements DiscountHandler {

    /**
     * The customer-discount applier is fetched on first use and kept for the life of this handler;
     * contexts passed in later are not consulted.
     */
    private RuleApplier cachedHandler;
    // 客户优惠
    private DiscountModel customerDiscountModel = new DiscountModel(DiscountModelType.CUSTOMER_DISCOUNT);

    public RuleApplier getCachedHandler(DiscountContext discountContext) {
        if (this.cachedHandler != null) {
            return cachedHandler;
        }
        // Takes the first applier registered for CUSTOMER_DISCOUNT; get(0) throws if none is
        // registered.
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
        // Only promotions that exclude customer discount need the comparison; promotions that
        // allow it simply continue the chain.
        if (!state.getPromotionRule().getPromotionRule().isEnjoyCustomerDiscount()) {
            return applyWhenNotEnjoyed(state, promotionFilter);
        } else {
            return bk.getDiscountHandler().process(state, promotionFilter);
        }
    }

    // 促销不享受客户优惠时的处理
    private boolean applyWhenNotEnjoyed(DiscountChainState state, AbstractPromotionStrategy promotionFilter) {
        // The chain runs first, so the promotion has already moved the items it used into
        // removedItems. A false result means nothing was applied and there is nothing to compare.
        boolean touched = state.getDiscountResult().getDiscountHandler().process(state, promotionFilter);
        if (!touched) {
            return touched;
        }
        // 这里我们需要将没有折扣的项单独拎出来，并将不接受折扣的商品计算
        List<BasketItem> itemsWithNoDiscount = collectUnmatchedItems(state);
        // 这里判断下不接受折扣项与接受折扣项分别计算总额，取总额小的
        if (itemsWithNoDiscount.size() <= 0) {
            return touched;
        }
        List<BasketItem> itemsWithDiscount = rebuildWithCustomerDiscount(state, itemsWithNoDiscount);
        // 不接受折扣项计算总额
        if (itemsWithDiscount.size() <= 0) {
            return touched;
        }
        // 这里对不接受折扣的进行回滚
        if (tryRollback(state, itemsWithNoDiscount, itemsWithDiscount)) {
            // After a rollback the method reports false, as if the promotion had not applied.
            return false;
        }
        return touched;
    }

    private List<BasketItem> collectUnmatchedItems(DiscountChainState state) {
        DiscountModel discountModel = state.getDiscountCompositeGroup().getDiscountModel();
        List<BasketItem> removedItems = state.getRemovedItems();
        int oldMatchType = discountModel.getMatchType();
        // 已经使用过折扣的必定只匹配模式所有
        discountModel.setMatchType(2);
        List<BasketItem> unmatchedItems = new ArrayList<>();
        for (BasketItem bi : removedItems) {
            // 查找有此折扣模型的项为空
            List<DiscountComposite> dcl = bi.getDiscountComposites();
            // 必须使用不接受促销的折扣匹配
            PromotionSnapshot promotionRule = null;

            // Scanning from the end picks the matching composite with the highest index.
            for (int i = dcl.size() - 1; i >= 0; i--) {
                DiscountComposite dc = dcl.get(i);
                DiscountModel dm = dc.getDiscountCompositeGroup().getDiscountModel();
                if (dm.isMatch(discountModel)) {
                    promotionRule = dm.getPromotionRuleConfiguration();
                    break;
                }
            }
            // Collects items with no matching composite, and items whose composite's snapshot has
            // no promotion.
            if (promotionRule == null || !promotionRule.hasAnyPromotion()) {
                unmatchedItems.add(bi);
            }
        }
        discountModel.setMatchType(oldMatchType);
        return unmatchedItems;
    }

    private boolean tryRollback(DiscountChainState state, List<BasketItem> itemsWithNoDiscount, List<BasketItem> itemsWithDiscount) {
        DiscountModel discountModel = state.getDiscountCompositeGroup().getDiscountModel();
        // 计算不实用客户折扣部分的总金额
        BigDecimal amountWithNoDiscount = sumMatchedDiscount(itemsWithDiscount, customerDiscountModel);
        if (amountWithNoDiscount.compareTo(BigDecimal.ZERO) == 0) {
            return false;
        }
        // 计算使用客户折扣部分的总金额
        BigDecimal amountWithDiscount = sumMatchedDiscount(itemsWithNoDiscount, discountModel);
        // 如果不接受折扣总金额大，则回滚
        if (amountWithNoDiscount.compareTo(amountWithDiscount) <= 0) {
            return false;
        }
        // Each original item loses this model's composites and moves from removedItems back to the
        // working list.
        for (BasketItem bi : itemsWithNoDiscount) {
            // 删除原有的折扣
            bi.removeDiscountComposites(discountModel);
            // 恢复商品
            state.restoreItem(bi);
        }
        return true;
    }

    private List<BasketItem> rebuildWithCustomerDiscount(DiscountChainState state, List<BasketItem> itemsWithNoDiscount) {
        DiscountModel discountModel = state.getDiscountCompositeGroup().getDiscountModel();
        DiscountedBasket bk = state.getDiscountResult();
        DiscountContext discountContext = state.getDiscountContext();
        List<BasketItem> bkBasketItems = bk.getBasketItems2();
        // Copies are used so the customer-discount trial never alters the items the promotion
        // worked on.
        List<BasketItem> splittedItems = BasketItemSplitter.copyItems(itemsWithNoDiscount);
        // 这里删除与当前结构不适应的折扣，使用客户优惠
        for (BasketItem bi : splittedItems) {
            bi.removeDiscountComposites(discountModel);
        }
        // The basket points at the copies only while the rule runs; its own list is set back right
        // after.
        bk.setBasketItems(splittedItems);
        // 重新计算客户优惠摘要
        getCachedHandler(discountContext).applyRule(bk, true);
        // 恢复原先的basketItems
        bk.setBasketItems(bkBasketItems);
        return splittedItems;
    }

    private BigDecimal sumMatchedDiscount(List<BasketItem> items, DiscountModel dm) {
        // The match type is 2 while summing and restored afterwards. Every composite whose model
        // matches dm adds its money, so an item with two matching composites counts twice.
        int oldMatchType = dm.getMatchType();
        // 当前只匹配全部
        dm.setMatchType(2);
        BigDecimal total = BigDecimal.ZERO;
        for (BasketItem bi : items) {
            for (DiscountComposite dc : bi.getDiscountComposites()) {
                if (!dc.getDiscountCompositeGroup().getDiscountModel().isMatch(dm)) {
                    continue;
                }
                total = total.add(dc.getDiscountMoney());
            }
        }
        dm.setMatchType(oldMatchType);
        return total;
    }
}
