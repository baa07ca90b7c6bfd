/*
 * Carries one pass through the discount chain: the context, basket result, composite group and
 * promotion snapshot it works on, the working list of basket items, the items a promotion has
 * taken out of it, and the chain cursor. moveToRemoved and restoreItem move items between the
 * working and removed lists. nextIndex advances the cursor that DiscountChain.process reads.
 */
package cn.garravan.valririo.checkout.discount.chain;

import cn.garravan.valririo.checkout.discount.DiscountedBasket;
import cn.garravan.valririo.checkout.discount.request.PromotionSnapshot;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.DiscountCompositeGroup;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.ExpectedMatchingRuleItem;
import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

import java.util.ArrayList;
import java.util.List;

@Getter
public class DiscountChainState {

    // 处理继续标志
    @Setter
    private boolean proceed = true;
    // 上下文对象
    private DiscountContext discountContext;
    // 当前结算的折扣结果对象
    private DiscountedBasket discountResult;

    private DiscountCompositeGroup discountCompositeGroup;

    private PromotionSnapshot promotionRule;
    // 结算项
    @Setter
    private List<BasketItem> basketItems;
    // 预期匹配项
    private ExpectedMatchingRuleItem expectedRuleItem;
    // 移除的购物项
    private List<BasketItem> removedItems = new ArrayList<>();
    // 处理责任链索引
    @Getter(AccessLevel.NONE)
    private int index = -1;
    private int ruleIndex;

    public DiscountChainState(DiscountContext discountContext, DiscountedBasket discountResult, DiscountCompositeGroup discountCompositeGroup, PromotionSnapshot promotionRule, List<BasketItem> basketItems, ExpectedMatchingRuleItem expectedRuleItem, int ruleIndex) {
        this.discountContext = discountContext;
        this.discountResult = discountResult;
        this.discountCompositeGroup = discountCompositeGroup;
        this.promotionRule = promotionRule;
        // The list is kept by reference, so moveToRemoved and restoreItem also change the list the
        // caller passed in.
        this.basketItems = basketItems;
        this.expectedRuleItem = expectedRuleItem;
        this.ruleIndex = ruleIndex;
    }

    public void moveToRemoved(BasketItem basketItem) {
        // List.remove(Object) drops the first equal element and does nothing if the item is
        // absent; the item is added to removedItems either way.
        this.basketItems.remove(basketItem);
        this.removedItems.add(basketItem);
    }

    public void restoreItem(BasketItem basketItem) {
        this.removedItems.remove(basketItem);
        // The item is re-added at the end, so the working list's order can change after a remove
        // and restore.
        this.basketItems.add(basketItem);
    }

    // 获取处理责任链索引
    public int nextIndex() {
        // Pre-increment from -1 makes the first call return 0. The cursor is never reset, so a
        // state walks the chain once.
        return ++index;
    }
}
