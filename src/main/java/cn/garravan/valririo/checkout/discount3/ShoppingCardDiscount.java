/*
 * Covers basket items with shopping-card balances. For each card with a positive balance, it finds
 * the items the card's rule matches and splits off as much quantity as the card's remaining
 * balance pays for. Those portions are tagged with a zero-amount DiscountComposite. apply runs
 * isShoppingCardApplicable, loops over the cards and calls applyCard, which in check mode returns
 * before changing anything. Each card gets its own DiscountCompositeGroup carrying its
 * ShoppingCardRule, which is passed to the item matcher; the instance registers itself in
 * DiscountModelRegistry when constructed.
 */
package cn.garravan.valririo.checkout.discount3;

import cn.garravan.valririo.checkout.discount.DiscountModelRegistry;
import cn.garravan.valririo.checkout.discount.DiscountedBasket;
import cn.garravan.valririo.checkout.discount.SortOrder;
import cn.garravan.valririo.checkout.discount.request.ShoppingCardRule;
import cn.garravan.valririo.checkout.util.BasketItemSplitter;
import cn.garravan.valririo.checkout.util.DecimalUtil;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.CalculateType;
import cn.garravan.valririo.checkout.vo.DiscountComposite;
import cn.garravan.valririo.checkout.vo.DiscountCompositeGroup;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountMode;
import cn.garravan.valririo.checkout.vo.DiscountModel;
import cn.garravan.valririo.checkout.vo.DiscountModelType;
import cn.garravan.valririo.checkout.vo.DiscountSwitch;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.checkout.vo.ShoppingCard;

import java.math.BigDecimal;
import java.util.List;

/**
 * 购物卡抵扣
 */
public class ShoppingCardDiscount implements DiscountRule {

    /**
     * Each construction adds this instance to the DiscountModelRegistry singleton.
     */
    public ShoppingCardDiscount() {
        DiscountModelRegistry.getInstance().register(this);
    }

    @Override
    public DiscountModelType getDiscountModelType() {
        return DiscountModelType.SHOPPING_CARD;
    }

    /**
     * The card's rule is stored in the model's promotion rule configuration, so the group later
     * passed to the item matcher carries it.
     */
    public DiscountCompositeGroup createCompositeGroup(DiscountContext context, ShoppingCardRule rule) {
        DiscountModel discountModel = new DiscountModel(getDiscountModelType());
        discountModel.getPromotionRuleConfiguration().setShoppingCardRule(rule);
        return new DiscountCompositeGroup(discountModel);
    }

    @Override
    public boolean apply(DiscountContext context, DiscountedBasket basket, boolean execute) {
        if (!isShoppingCardApplicable(context, basket)) {
            return false;
        }

        // Cards with no positive balance are skipped. In check mode apply returns true at the first
        // card that can apply, and false if none can.
        List<ShoppingCard> shoppingCardList = basket.getDiscountContext().getDiscountCredential().getShoppingCards();
        // The card list is read from the basket's own context, while the applicability check above
        // uses the context argument.
        for (ShoppingCard shoppingCard : shoppingCardList) {
            if (shoppingCard.getBalance().compareTo(BigDecimal.ZERO) <= 0) {
                continue;
            }
            boolean ret = applyCard(context, basket, shoppingCard, execute);
            if (ret && !execute) {
                return true;
            }
        }

        // After the loop, execute mode returns true even when no card applied, and check mode
        // returns false.
        return execute;
    }

    public boolean isShoppingCardApplicable(DiscountContext context, DiscountedBasket basket) {
        // All three must hold: the credential asks for cards, it lists at least one, and
        // DiscountSwitch allows it for this user id.
        return context.getDiscountCredential().isApplyShoppingCard()
            && context.getDiscountCredential().getShoppingCards().size() > 0
            && DiscountSwitch.shoppingCardUnsuperPromotion(context.getUserId());
    }

    private boolean applyCard(DiscountContext context, DiscountedBasket basket, ShoppingCard shoppingCard, boolean execute) {
        DiscountCompositeGroup group = createCompositeGroup(context, shoppingCard.getShoppingCardRule());

        // Items are first matched against the card's group, then narrowed by
        // BasketItemSplitter.filterByCard for this card.
        List<BasketItem> matchedItems = context.getHandlerContext().getItemMatcher().match(basket.getBasketItems2(), group);
        List<BasketItem> basketItemList = BasketItemSplitter.filterByCard(matchedItems, shoppingCard);

        if (basketItemList.size() <= 0) {
            return false;
        }
        // remainMoney is the card balance less what basket.getUsedShoppingCardMoney reports for
        // this card; nothing left means the card cannot apply.
        BigDecimal remainMoney = shoppingCard.getBalance().subtract(basket.getUsedShoppingCardMoney(shoppingCard));
        if (remainMoney.compareTo(BigDecimal.ZERO) <= 0) {
            return false;
        }
        if (!execute) {
            return true;
        }
        // The use count rises once per applied card, before any item is split.
        group.addUseCount(1);

        context.getHandlerContext().getItemSorter().sort(basketItemList, SortOrder.DESC);
        // The loop runs from the end of the descending sort, so items are taken in the reverse of
        // the sorter's order.
        for (int i = basketItemList.size() - 1; i >= 0; i--) {
            BasketItem basketItem = basketItemList.get(i);

            // Only Enjoy_Promotion money is covered; items with none are skipped.
            BigDecimal total = basketItem.getTotalMoney(DiscountMode.Enjoy_Promotion);
            if (total.compareTo(BigDecimal.ZERO) == 0) {
                continue;
            }
            BigDecimal quantity = basketItem.getQuantity();

            // 将商品拆分成符合预算的数量
            if (remainMoney.compareTo(total) < 0) {
                // When the balance cannot cover the whole item, quantity becomes the balance
                // divided by the Enjoy_Promotion price, rounded to the scale of the item's
                // quantity: remaining 20, price 10 and quantity 3 give 2.
                BigDecimal price = basketItem.getTotalPrice(DiscountMode.Enjoy_Promotion);
                int inventoryScale = DecimalUtil.getScale(basketItem.getQuantity());
                quantity = DecimalUtil.round(remainMoney.divide(price, DecimalUtil.SCALE, BigDecimal.ROUND_HALF_UP),
                    inventoryScale);
            }

            // A quantity that rounds to zero splits nothing, and the loop moves on.
            if (quantity.compareTo(BigDecimal.ZERO) > 0) {
                // The split part is tagged and its money comes off the balance, which ends this
                // card once the balance reaches zero or below.
                BasketItem splitItem = BasketItemSplitter.split(basket, basketItem, quantity);
                addCardComposite(group, splitItem);

                remainMoney = remainMoney.subtract(splitItem.getTotalMoney(DiscountMode.Enjoy_Promotion));
                if (remainMoney.compareTo(BigDecimal.ZERO) <= 0) {
                    return true;
                }
            }
        }
        // The items ran out before the balance did, which still counts as applied.
        return true;
    }

    private void addCardComposite(DiscountCompositeGroup group, BasketItem item) {
        // The composite changes no price: discount 100 with zero discount price and money.
        // Credential price and money hold the Enjoy_Promotion figures of the part the card covers.
        BigDecimal discountTotalPrice = item.getTotalPrice(DiscountMode.Enjoy_Promotion);
        BigDecimal discountTotalMoney = item.getTotalMoney(DiscountMode.Enjoy_Promotion);

        DiscountComposite composite = new DiscountComposite(group);
        composite.setDiscountMode(DiscountMode.Enjoy_Promotion);
        composite.setCalculateType(CalculateType.Discount);
        composite.setDiscountType(DiscountType.NONE);
        composite.setQuantity(item.getQuantity());
        composite.setDiscount(DecimalUtil.ONE_HUNDRED);
        composite.setDiscountPrice(BigDecimal.ZERO);
        composite.setDiscountMoney(BigDecimal.ZERO);

        composite.setCredentialPrice(discountTotalPrice);
        composite.setCredentialMoney(discountTotalMoney);

        item.addDiscountComposite(composite);
    }
}
