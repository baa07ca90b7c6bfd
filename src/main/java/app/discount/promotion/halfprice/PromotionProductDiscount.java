package app.discount.promotion.halfprice;

import app.api.ApiProvider;
import app.checkout.discount.DiscountSession;
import app.discount.chain.DiscountRequest;
import app.checkout.discount3.AbstractDiscountFilter;
import app.checkout.discount3.CouponPriorityComparator;
import app.checkout.discount3.ProductRuleFilter;
import app.checkout.promotion.BasketLine;
import app.checkout.promotion.Coupon2;
import app.checkout.promotion.ItemCollectionDiscount;
import app.checkout.promotion.SaleContainer;
import cn.garravan.valririo.checkout.util.BasketItemSplitter;
import app.checkout.util.MoneyUtils;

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
import cn.garravan.valririo.checkout.vo.ExpectedMatchedRuleItem;
import cn.garravan.valririo.checkout.vo.ExpectedMatchingRuleItem;
import cn.garravan.valririo.checkout.vo.SelectBasketItem;
import cn.garravan.valririo.checkout.vo.SelectPromotion;
import cn.garravan.valririo.checkout.vo.SelectPromotionGroup;
import cn.garravan.valririo.checkout.vo.SelectShoppingCard;
import cn.garravan.valririo.checkout.vo.ShoppingCard;
import cn.garravan.valririo.checkout.vo.SubjectType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 商品促销折扣：按促销规则选择购物车商品并生成折扣组合
public class PromotionProductDiscount extends AbstractDiscountFilter {

    /**
     * Orders basket items by their Enjoy_Promotion total price, highest first when the order value
     * is 1 or more and lowest first otherwise; sortByOrder passes the group's count as that value.
     */
    private class ItemComparator implements Comparator<BasketItem> {
        /**
         * Direction flag: any value of 1 or more means descending price, zero or negative means
         * ascending.
         */
        private int sortOrder;

        public ItemComparator(int order) {
            this.sortOrder = order;
        }

        private BigDecimal getItemPrice(BasketItem item) {
            return item.getTotalPrice(DiscountMode.Enjoy_Promotion);
        }

        @Override
        public int compare(BasketItem item1, BasketItem item2) {
            BigDecimal value1 = this.getItemPrice(item1);
            BigDecimal value2 = this.getItemPrice(item2);
            if (this.sortOrder >= 1) {
                return value2.compareTo(value1);
            }
            return value1.compareTo(value2);
        }
    }

    /**
     * Orders one group's promotion lines by their price map value, cheapest first with ties going
     * to the larger amount first; when the group's count is 1 or more the result is negated,
     * giving dearest first and, on ties, smaller amount first. Every compared line needs an entry
     * in the map, because a missing key makes get return null and the compareTo call then throws.
     */
    private class PromotionSortComparator implements Comparator<BasketLine> {
        private Map<BasketLine, BigDecimal> priceByPromotion;

        /**
         * Copied from the group's count when the comparator is built; it only selects the sort
         * direction.
         */
        int sortOrder;


        public PromotionSortComparator(ItemCollectionDiscount promotionGroup, Map<BasketLine, BigDecimal> priceMap) {
            this.sortOrder = promotionGroup.getCount();
            this.priceByPromotion = priceMap;
        }

        @Override
        public int compare(BasketLine promotion1, BasketLine promotion2) {
            int result = priceByPromotion.get(promotion1).compareTo(priceByPromotion.get(promotion2));
            if (0 == result) {
                result = promotion2.getAmount().compareTo(promotion1.getAmount());
            }
            return sortOrder >= 1 ? result * -1 : result;
        }
    }

    /**
     * Orders whole groups by the price map value of each group's first promotion line, cheapest
     * first; a group with no lines gets Long.MAX_VALUE and sorts last. This compare does not call
     * the parent's compare, so the order comes from the price map alone. The lines inside each
     * group must be sorted before this comparator runs, since the first line decides the group's
     * key.
     */
    private class PromotionGroupComparator<T extends SaleContainer> extends CouponPriorityComparator<T> {
        private Map<BasketLine, BigDecimal> priceByPromotion;

        public PromotionGroupComparator(DiscountContext context, List<T> discountItems, Map<BasketLine, BigDecimal> priceMap) {
            super(context, discountItems);
            this.priceByPromotion = priceMap;
        }

        private BigDecimal getFirstPromotionPrice(SaleContainer discountItem) {
            // The cast means every container handed to this comparator must be an
            // ItemCollectionDiscount.
            List<BasketLine> groups = ((ItemCollectionDiscount)discountItem).getItems();
            if (groups.isEmpty()) {
                return new BigDecimal(Long.MAX_VALUE);
            }
            BasketLine firstPromotion = groups.get(0);
            return priceByPromotion.get(firstPromotion);
        }

        @Override
        public int compare(T pg1, T pg2) {
            BigDecimal price1 = getFirstPromotionPrice(pg1);
            BigDecimal price2 = getFirstPromotionPrice(pg2);
            return price1.compareTo(price2);
        }
    }

    /**
     * Quantity of an item still free for selection: its basket quantity less what the group and,
     * if given, the current promotion already reserved. Example: quantity 5, group used 2,
     * promotion used 1 gives 2; a null promotion skips the second subtraction.
     */
    private BigDecimal remainingQuantity(SelectPromotionGroup selectGroup, SelectPromotion selectPromotion, BasketItem basketItem) {
        BigDecimal result = basketItem.getQuantity().subtract(selectGroup.getUseQuantity(basketItem));
        if (selectPromotion != null) {
            result = result.subtract(selectPromotion.getUseQuantity(basketItem));
        }
        return result;
    }

    /**
     * Builds a Discount-type composite for percentage lines, where the promotion amount is the
     * percent of the Enjoy_Promotion price that is kept. Example: price 50, money 100, quantity 2,
     * amount 80 give effective price 40 and effective money 80, so discount price 10 and discount
     * money 20, with credential price 50 and money 100.
     */
    private DiscountComposite createPercentComposite(DiscountCompositeGroup discountCompositeGroup, BasketLine promotion, BasketItem item) {
        BigDecimal discountPrice = item.getTotalPrice(DiscountMode.Enjoy_Promotion);
        BigDecimal discountMoney = item.getTotalMoney(DiscountMode.Enjoy_Promotion);
        BigDecimal effectiveDiscountPrice = MoneyUtils.roundPrice(discountPrice.multiply(promotion.getAmount()).divide(MoneyUtils.HUNDRED, MoneyUtils.SCALE, BigDecimal.ROUND_HALF_UP));
        // Effective money is rebuilt from the rounded unit price times quantity, so the money
        // discount follows the rounded price rather than scaling the total money directly.
        BigDecimal effectiveDiscountMoney = MoneyUtils.roundMoney(effectiveDiscountPrice.multiply(item.getQuantity()));
        DiscountComposite composite = new DiscountComposite(discountCompositeGroup);
        composite.setDiscountMode(DiscountMode.Enjoy_Promotion);
        composite.setCalculateType(CalculateType.Discount);
        composite.setDiscountType(DiscountType.PROMOTION_PRODUCT_DISCOUNT);
        composite.setQuantity(item.getQuantity());
        composite.setDiscount(promotion.getAmount());
        composite.setDiscountPrice(discountPrice.subtract(effectiveDiscountPrice));
        composite.setDiscountMoney(discountMoney.subtract(effectiveDiscountMoney));
        composite.setCredentialPrice(discountPrice);
        composite.setCredentialMoney(discountMoney);
        return composite;
    }

    /**
     * Builds a Price-type composite for fixed-price lines (count other than null or 1): the line's
     * cost is the target unit price, turned into a percent of the item's sell price so other
     * discounts can be scaled by it. Example: sell price 50 and cost 30 give discount 60.
     */
    private DiscountComposite createPriceComposite(BasketLine promotion, DiscountCompositeGroup discountCompositeGroup, BasketItem item) {
        // 计算优惠前参与优惠的金额
        // 没有其他优惠的，直接使用促销价
        BigDecimal sellPriceAfterDiscount = item.getSellPriceAfterDiscount();
        BigDecimal totalMoneyAfterDiscount = item.getSellMoneyAfterDiscount();

        BigDecimal discountPrice = item.getSellPrice();
        BigDecimal discount;
        // A zero sell price would divide by zero, so the percent is set to 100, meaning no
        // reduction from the ratio.
        if (discountPrice.compareTo(BigDecimal.ZERO) == 0) {
            discount = MoneyUtils.HUNDRED;
        } else {
            discount = MoneyUtils.roundPercent(promotion.getCost().divide(discountPrice, MoneyUtils.SCALE, BigDecimal.ROUND_HALF_UP).multiply(MoneyUtils.HUNDRED));
        }
        BigDecimal effectiveDiscountPrice;
        BigDecimal effectiveDiscountMoney;
        // With other discount models on the item, the percent is applied to the already discounted
        // price; example: price after discount 45 at 60 percent gives effective price 27 and
        // discount price 18. Without them the cost is used directly as the effective price.
        if (item.hasAnyDiscountModel()) {
            effectiveDiscountPrice = MoneyUtils.roundPrice(sellPriceAfterDiscount.multiply(discount).divide(MoneyUtils.HUNDRED, MoneyUtils.SCALE, BigDecimal.ROUND_HALF_UP));
            effectiveDiscountMoney = MoneyUtils.roundMoney(effectiveDiscountPrice.multiply(item.getQuantity()));
        } else {
            effectiveDiscountPrice = promotion.getCost();
            effectiveDiscountMoney = MoneyUtils.roundMoney(effectiveDiscountPrice.multiply(item.getQuantity()));
        }
        DiscountComposite comp = new DiscountComposite(discountCompositeGroup);
        comp.setDiscountMode(DiscountMode.Enjoy_Promotion);
        comp.setSubjectType(SubjectType.Goods);
        comp.setCalculateType(CalculateType.Price);
        comp.setDiscountType(DiscountType.PROMOTION_PRODUCT_DISCOUNT);
        comp.setQuantity(item.getQuantity());
        comp.setDiscount(discount);
        comp.setDiscountPrice(sellPriceAfterDiscount.subtract(effectiveDiscountPrice));
        comp.setDiscountMoney(totalMoneyAfterDiscount.subtract(effectiveDiscountMoney));
        comp.setCredentialPrice(sellPriceAfterDiscount);
        comp.setCredentialMoney(totalMoneyAfterDiscount);
        return comp;
    }

    /**
     * Card balance still usable for this selection: balance less what the session already marked
     * unpaid on the card, less what the new promotion and each promotion already in the group use
     * on it. The result can be zero or negative, which the caller treats as nothing left.
     */
    private BigDecimal remainingCardBalance(DiscountSession session, ShoppingCard card, SelectPromotionGroup selectGroup, SelectPromotion newSelectPromotion) {
        BigDecimal used = session.getUsedCardUnpay(card);
        used = used.add(newSelectPromotion.getUseMoneyInShoppingCard(card));
        for (SelectPromotion selectPromotion : selectGroup.getSelectPromotions()) {
            used = used.add(selectPromotion.getUseMoneyInShoppingCard(card));
        }
        BigDecimal remaining = card.getBalance().subtract(used);
        return remaining;
    }

    /**
     * Largest quantity, at the scale of the given quantity, whose rounded cost price times
     * quantity stays within maxMoney. It tries the rounded quotient plus one unit, the quotient
     * itself, then minus one unit, taking the first candidate that is positive and fits, and
     * returns zero if none does.
     */
    private BigDecimal maxQuantityWithinMoney(BigDecimal maxMoney, BigDecimal price, BigDecimal quantity) {
        // A zero price cannot be divided by, so one unit is returned as a fixed answer.
        if (price.compareTo(BigDecimal.ZERO) == 0) {
            return BigDecimal.ONE;
        }
        int scale = MoneyUtils.scaleOf(quantity);
        // HALF_UP can round the quotient upward past what fits, so the quotient alone is not
        // trusted. Example: 100 over 40 at scale 0 rounds to 3; 4 costs 160 and 3 costs 120, both
        // above 100, so 2 costing 80 is returned.
        BigDecimal maxQuantity = maxMoney.divide(price, scale, BigDecimal.ROUND_HALF_UP);
        // 数量精度的最小单位
        BigDecimal unit = scale == 0 ? BigDecimal.ONE : BigDecimal.ONE.movePointLeft(scale);
        if (maxQuantity.add(unit).compareTo(BigDecimal.ZERO) > 0) {
            if (MoneyUtils.roundMoney(price.multiply(maxQuantity.add(unit))).compareTo(maxMoney) <= 0) {
                return maxQuantity.add(unit);
            }
        }
        if (maxQuantity.compareTo(BigDecimal.ZERO) > 0) {
            if (MoneyUtils.roundMoney(price.multiply(maxQuantity)).compareTo(maxMoney) <= 0) {
                return maxQuantity;
            }
        }
        if (maxQuantity.subtract(unit).compareTo(BigDecimal.ZERO) > 0) {
            if (MoneyUtils.roundMoney(price.multiply(maxQuantity.subtract(unit))).compareTo(maxMoney) <= 0) {
                return maxQuantity.subtract(unit);
            }
        }
        return BigDecimal.ZERO;
    }

    /**
     * Number of selection rounds still allowed for a group. Coupon-backed groups start from how
     * many coupons with the group's sequence number the credential holds, floored at zero; other
     * groups start at one. Uses already counted by the session are subtracted, and an expected
     * rule item with a match count caps the result further.
     */
    private int availableCount(DiscountContext context, DiscountSession session, ItemCollectionDiscount promotionGroup, ExpectedMatchingRuleItem expectedRuleItem) {
        int useCount;
        if (promotionGroup.hasCouponDiscount()) {
            useCount = context.getDiscountCredential().getCouponSize(promotionGroup.getCoupon().getSequenceNo());
            if (useCount <= 0) {
                useCount = 0;
            }
        } else {
            useCount = 1;
        }
        // This subtraction can drive the count to zero or below; processRuleItem treats that as no
        // rounds and returns.
        useCount -= session.countUsesByConfig(promotionGroup);
        // With no expected item, or one without a match count, the computed count is used;
        // otherwise the smaller of the two. Example: 3 coupons, 1 use counted, match count 1 gives
        // 1.
        return expectedRuleItem == null || expectedRuleItem.getMatchCount() == null ? useCount : Math.min(useCount, expectedRuleItem.getMatchCount() == null ? 0 : expectedRuleItem.getMatchCount());
    }

    /**
     * Limits a candidate item's use quantity so the discount money it adds keeps the group within
     * the coupon ceiling, and stores the credential and discount money for the kept quantity.
     * Returns false when the ceiling is already reached, the per-unit discount is zero or the kept
     * quantity is not positive, so selectItems skips the item.
     */
    private boolean fillBasketItem(DiscountSession session, SelectPromotionGroup selectGroup, SelectPromotion selectPromotion, SelectBasketItem targetBasketItem) {
        ItemCollectionDiscount promotionGroup = (ItemCollectionDiscount) selectGroup.getPromotionGroup();
        Coupon2 coupon = promotionGroup.getCoupon();
        // When the coupon is not eligible there is no money ceiling: the item is accepted at its
        // current quantity and no credential or discount money is stored on it here.
        if (!coupon.isEligible()) {
            return true;
        }
        // 已使用金额
        BigDecimal usedMoney = session.getUsedPromotionDiscount(promotionGroup);
        usedMoney = usedMoney.add(selectGroup.getTotalDiscountMoney());
        if (selectPromotion != null) {
            usedMoney = usedMoney.add(selectPromotion.getTotalDiscountMoney());
        }
        // 还能用的金额
        BigDecimal remainingMoney = coupon.getMinAmount().subtract(usedMoney);
        if (remainingMoney.compareTo(BigDecimal.ZERO) <= 0) {
            return false;
        }
        BasketItem item = targetBasketItem.getBasketItem();
        BasketLine promotion = (BasketLine) selectPromotion.getPromotion();
        BigDecimal effectiveCredentialPrice;
        BigDecimal discountMoneyOfOneQuantity;
        // Percentage lines: the credential unit price is the Enjoy_Promotion price and the unit
        // discount is that price less its kept percentage, matching createPercentComposite.
        if (promotion.getCount() == null || promotion.getCount() == 1) {
            BigDecimal effectiveCredentialMoney = item.getTotalPrice(DiscountMode.Enjoy_Promotion);
            effectiveCredentialPrice = effectiveCredentialMoney;
            BigDecimal effectiveDiscountMoney = MoneyUtils.roundPrice(effectiveCredentialMoney.multiply(promotion.getAmount()).divide(MoneyUtils.HUNDRED, MoneyUtils.SCALE, BigDecimal.ROUND_HALF_UP));
            discountMoneyOfOneQuantity = effectiveCredentialMoney.subtract(effectiveDiscountMoney);
        } else {
            // Fixed-price lines: the unit discount covers the main price and the additional price,
            // both scaled by the same percent derived from cost over sell price, matching what
            // createPriceComposite and createAdditionalComposite will later record.
            BigDecimal sellPriceAfterDiscount = item.getSellPriceAfterDiscount();
            BigDecimal sellPrice = item.getSellPrice();
            BigDecimal discount;
            if (sellPrice.compareTo(BigDecimal.ZERO) == 0) {
                discount = MoneyUtils.HUNDRED;
            } else {
                discount = MoneyUtils.roundPercent(promotion.getCost().multiply(MoneyUtils.HUNDRED).divide(sellPrice, MoneyUtils.SCALE, BigDecimal.ROUND_HALF_UP));
            }
            BigDecimal discountMoneyPrice;
            if (item.hasAnyDiscountModel()) {
                discountMoneyPrice = sellPriceAfterDiscount.subtract(MoneyUtils.roundPrice(sellPriceAfterDiscount.multiply(discount).divide(MoneyUtils.HUNDRED, MoneyUtils.SCALE, BigDecimal.ROUND_HALF_UP)));
            } else {
                discountMoneyPrice = sellPriceAfterDiscount.subtract(promotion.getCost());
            }
            BigDecimal discountMoneyAdditional;
            // The additional part receives the same percent as the main price, so its discount is
            // the additional price less its scaled value.
            BigDecimal additional = item.getTotalAdditionalPrice(DiscountMode.Enjoy_Promotion, null);
            discountMoneyAdditional = additional.subtract(MoneyUtils.roundPrice(additional.multiply(discount).divide(MoneyUtils.HUNDRED, MoneyUtils.SCALE, BigDecimal.ROUND_HALF_UP)));
            effectiveCredentialPrice = sellPriceAfterDiscount.add(additional);
            discountMoneyOfOneQuantity = discountMoneyPrice.add(discountMoneyAdditional);
        }
        // A zero unit discount adds nothing toward the ceiling and would make the division below
        // fail, so the item is rejected.
        if (discountMoneyOfOneQuantity.compareTo(BigDecimal.ZERO) == 0) {
            return false;
        }

        BigDecimal useQuantity;
        int effectiveScale = MoneyUtils.scaleOf(targetBasketItem.getUseQuantity());
        // Quantity the remaining money can cover, rounded to the scale of the target quantity.
        // Example: remaining 30 and unit discount 10 give 3; a target of 5 is then cut to 3.
        useQuantity = MoneyUtils.roundToScale(remainingMoney.divide(discountMoneyOfOneQuantity, MoneyUtils.SCALE, BigDecimal.ROUND_HALF_UP), effectiveScale);
        if (useQuantity.compareTo(BigDecimal.ZERO) < 0) {
            useQuantity = useQuantity.abs();
        }
        // The quantity is only ever lowered here, never raised above what earlier steps allowed.
        if (useQuantity.compareTo(targetBasketItem.getUseQuantity()) < 0) {
            targetBasketItem.setUseQuantity(useQuantity);
        }
        if (targetBasketItem.getUseQuantity().compareTo(BigDecimal.ZERO) <= 0) {
            return false;
        }
        // Credential and discount money are stored from the final quantity, which selectPromotion
        // and selectGroup totals later sum for the ceiling checks.
        targetBasketItem.setCredentialMoney(MoneyUtils.roundMoney(effectiveCredentialPrice.multiply(targetBasketItem.getUseQuantity())));
        targetBasketItem.setDiscountMoney(MoneyUtils.roundMoney(discountMoneyOfOneQuantity.multiply(targetBasketItem.getUseQuantity())));
        return true;
    }

    /**
     * Caps a percentage composite so its discount money does not exceed what is left under the
     * coupon ceiling, then rederives the unit price discount and percent from the capped money.
     * The composite is switched to the Money calculate type whenever the coupon is eligible, even
     * if no cap applies.
     */
    private void applyMoneyDiscount(DiscountSession session, DiscountComposite targetComposite, BasketItem consumerItem) {
        ItemCollectionDiscount promotionGroup = (ItemCollectionDiscount) targetComposite.getDiscountCompositeGroup().getDiscountModel().getPromotionRuleConfiguration();
        Coupon2 coupon = promotionGroup.getCoupon();
        if (!coupon.isEligible()) {
            return;
        }
        targetComposite.setCalculateType(CalculateType.Money);
        BigDecimal usedMoney = session.getUsedPromotionDiscount(promotionGroup);
        BigDecimal remainingMoney = coupon.getMinAmount().subtract(usedMoney);
        // If the remaining allowance exceeds the composite's discount, the composite already fits
        // and keeps its computed values.
        if (remainingMoney.compareTo(targetComposite.getDiscountMoney()) > 0) {
            return;
        }
        // Example: credential money 100, quantity 2, credential price 50, discount money 40,
        // remaining 25: result money 75, result price 37.5, discount price 12.5, discount money 25
        // and discount percent 75.
        BigDecimal resultMoney = targetComposite.getCredentialMoney().subtract(remainingMoney);
        BigDecimal resultPrice = MoneyUtils.roundPrice(resultMoney.divide(targetComposite.getQuantity(), MoneyUtils.SCALE, BigDecimal.ROUND_HALF_UP));
        targetComposite.setDiscountMoney(remainingMoney);
        targetComposite.setDiscountPrice(targetComposite.getCredentialPrice().subtract(resultPrice));
        // 计算折扣
        targetComposite.setDiscount(MoneyUtils.roundPercent(resultMoney.multiply(MoneyUtils.HUNDRED).divide(targetComposite.getCredentialMoney(), MoneyUtils.SCALE, BigDecimal.ROUND_HALF_UP)));
    }

    /**
     * Caps a fixed-price line's main and additional composites together under the coupon ceiling,
     * splitting the remaining allowance between them in proportion to their own discounts. The
     * additional composite may be null, in which case the main one takes the whole allowance.
     */
    private void applySplitMoneyDiscount(DiscountSession session, DiscountComposite mainComposite, DiscountComposite additionalComposite, BasketItem targetBasketItem) {
        ItemCollectionDiscount promotionGroup = (ItemCollectionDiscount) mainComposite.getDiscountCompositeGroup().getDiscountModel().getPromotionRuleConfiguration();
        Coupon2 coupon = promotionGroup.getCoupon();
        if (!coupon.isEligible()) {
            return;
        }
        mainComposite.setCalculateType(CalculateType.Money);
        if (additionalComposite != null) {
            additionalComposite.setCalculateType(CalculateType.Money);
        }
        BigDecimal totalDiscountMoney = mainComposite.getDiscountMoney();
        if (additionalComposite != null) {
            totalDiscountMoney = totalDiscountMoney.add(additionalComposite.getDiscountMoney());
        }
        BigDecimal usedMoney = session.getUsedPromotionDiscount(promotionGroup);
        BigDecimal remainingMoney = coupon.getMinAmount().subtract(usedMoney);
        // If the remaining allowance covers both discounts, both composites keep their computed
        // values.
        if (remainingMoney.compareTo(totalDiscountMoney) > 0) {
            return;
        }

        // Main share of the allowance is its discount times remaining over the total discount,
        // rounded as money. Example: main 30, additional 10, remaining 20 give main 15 and
        // additional 5.
        BigDecimal discountMoney = mainComposite.getDiscountMoney()
                .multiply(remainingMoney)
                .divide(totalDiscountMoney, MoneyUtils.SCALE, BigDecimal.ROUND_HALF_UP);
        discountMoney = MoneyUtils.roundMoney(discountMoney);
        BigDecimal resultMoney = mainComposite.getCredentialMoney().subtract(discountMoney);
        BigDecimal resultPrice = MoneyUtils.roundPrice(resultMoney.divide(mainComposite.getQuantity(), MoneyUtils.SCALE, BigDecimal.ROUND_HALF_UP));
        mainComposite.setDiscountMoney(discountMoney);
        mainComposite.setDiscountPrice(mainComposite.getCredentialPrice().subtract(resultPrice));
        mainComposite.setDiscount(MoneyUtils.roundPercent(resultMoney.multiply(MoneyUtils.HUNDRED).divide(mainComposite.getCredentialMoney(), MoneyUtils.SCALE, BigDecimal.ROUND_HALF_UP)));

        if (additionalComposite != null) {
            // 附加部分取剩下的优惠金额
            remainingMoney = remainingMoney.subtract(discountMoney);
            BigDecimal resultAdditionalMoney = additionalComposite.getCredentialMoney().subtract(remainingMoney);
            // Both composites were built with the item's quantity, so dividing by the main
            // composite's quantity gives the additional unit price as well.
            BigDecimal resultAdditionalPrice = MoneyUtils.roundPrice(resultAdditionalMoney.divide(mainComposite.getQuantity(), MoneyUtils.SCALE, BigDecimal.ROUND_HALF_UP));
            additionalComposite.setDiscountMoney(remainingMoney);
            additionalComposite.setDiscountPrice(additionalComposite.getCredentialPrice().subtract(resultAdditionalPrice));
            additionalComposite.setDiscount(MoneyUtils.roundPercent(resultAdditionalMoney.multiply(MoneyUtils.HUNDRED).divide(additionalComposite.getCredentialMoney(), MoneyUtils.SCALE, BigDecimal.ROUND_HALF_UP)));
        }
    }

    /**
     * True when at least one listed item still has a positive free quantity; an empty list gives
     * false.
     */
    private boolean hasRemainingItem(SelectPromotionGroup selectGroup, SelectPromotion selectPromotion, List<BasketItem> items) {
        for (BasketItem item : items) {
            BigDecimal quantity = remainingQuantity(selectGroup, selectPromotion, item);
            if (BigDecimal.ZERO.compareTo(quantity) < 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * True once the discount money already used for the group, including the current promotion
     * when given, reaches the coupon's getMinAmount ceiling; a non-eligible coupon never reaches a
     * limit.
     */
    private boolean reachedMoneyLimit(DiscountSession session, SelectPromotionGroup selectGroup, SelectPromotion selectPromotion) {
        ItemCollectionDiscount promotionGroup = (ItemCollectionDiscount) selectGroup.getPromotionGroup();
        Coupon2 coupon = promotionGroup.getCoupon();
        if (!coupon.isEligible()) {
            return false;
        }
        // 已使用金额
        BigDecimal usedMoney = session.getUsedPromotionDiscount(promotionGroup);
        usedMoney = usedMoney.add(selectGroup.getTotalDiscountMoney());
        if (selectPromotion != null) {
            usedMoney = usedMoney.add(selectPromotion.getTotalDiscountMoney());
        }
        return coupon.getMinAmount().compareTo(usedMoney) <= 0;
    }

    /**
     * True once the selected quantity, including the current promotion when given, reaches the
     * group's total amount; a null total amount means no quantity limit.
     */
    private boolean reachedQuantityLimit(SelectPromotionGroup selectGroup, SelectPromotion selectPromotion) {
        ItemCollectionDiscount promotionGroup = (ItemCollectionDiscount) selectGroup.getPromotionGroup();
        if (promotionGroup.getTotalAmount() == null) {
            return false;
        }
        BigDecimal usedQuantity = selectGroup.getTotalUseQuantity();
        if (selectPromotion != null) {
            usedQuantity = usedQuantity.add(selectPromotion.getTotalUseQuantity());
        }
        return promotionGroup.getTotalAmount().compareTo(usedQuantity) <= 0;
    }

    /**
     * Wraps a group configuration in a discount model of this filter's type and a composite group,
     * adding customer and manual discount models that may be combined with it. With copy true the
     * model holds a clone of the configuration rather than the instance passed in.
     */
    private DiscountCompositeGroup createDiscountGroup(DiscountContext context, DiscountSession session, ItemCollectionDiscount promotionGroup, boolean copy) {
        DiscountModel discountModel = new DiscountModel(this.getModelType(), copy ? (ItemCollectionDiscount)promotionGroup.clone() : promotionGroup);
        DiscountCompositeGroup discountCompositeGroup = new DiscountCompositeGroup(session, discountModel);
        // 选中的商品添加 顾客优惠、手工优惠 的兼容优惠信息
        if (promotionGroup.getProductInfo().isCustomerRule()) {
            discountCompositeGroup.addCombinedDiscountModel(new DiscountModel(DiscountModelType.CUSTOMER_DISCOUNT));
        }
        if (promotionGroup.hasPaymentAmount()) {
            discountCompositeGroup.addCombinedDiscountModel(new DiscountModel(DiscountModelType.MANUAL_DISCOUNT));
        }
        return discountCompositeGroup;
    }

    /**
     * Maps each promotion line of every group to the Enjoy_Promotion price of the first item in
     * its filtered list, after the group's available items are sorted by the group's count. Lines
     * with no matching item get Long.MAX_VALUE, so comparators place them last when sorting
     * cheapest first.
     */
    private <T extends SaleContainer> Map<BasketLine, BigDecimal> buildPriceMap(DiscountContext context, DiscountSession session, List<T> discountItems) {
        Map<BasketLine, BigDecimal> priceByPromotion = new HashMap();
        for (T discountItem : discountItems) {
            ItemCollectionDiscount promotionGroup = (ItemCollectionDiscount)discountItem;
            // 比较行优惠的价格
            List<BasketItem> availableGoods = filterBasketItems(context, session, promotionGroup, session.getBasketItems2());
            // Sorting first lets the first item of each line's filtered list stand for that line's
            // price in the chosen direction.
            sortByOrder(availableGoods, promotionGroup.getCount());

            for (BasketLine promotion : promotionGroup.getItems()) {
                List<BasketItem> goods = filterByPromotion(context, promotion, availableGoods);
                // 没有可用商品时按最大价格处理
                if (goods == null || goods.isEmpty()) {
                    priceByPromotion.put(promotion, new BigDecimal(Long.MAX_VALUE));
                    continue;
                }
                priceByPromotion.put(promotion, goods.get(0).getTotalPrice(DiscountMode.Enjoy_Promotion));
            }
        }
        return priceByPromotion;
    }

    /**
     * Sorts the list in place, so callers' lists are reordered.
     */
    private void sortByOrder(List<BasketItem> items, int sortOrder) {
        Collections.sort(items, new ItemComparator(sortOrder));
    }

    /**
     * Turns a finished selection into basket changes: each selected item is split to exactly its
     * selected quantity, the split item replaces the reference in the selection, and it is moved
     * to the request's unmatched items. This must run before applySelection, which builds
     * composites from the item's own quantity and so needs the split piece.
     */
    private void bindSelectedItems(DiscountRequest request, SelectPromotionGroup selectGroup) {
        DiscountSession session = request.getSession();
        // 已完成选择，按选中数量拆分商品
        for (SelectPromotion selectPromotion : selectGroup.getSelectPromotions()) {
            BasketLine promotion = (BasketLine) selectPromotion.getPromotion();
            for (SelectBasketItem selectBasketItem : selectPromotion.getSelectBasketItems()) {
                BasketItem basketItem = BasketItemSplitter.splitBasketItem(session, selectBasketItem.getBasketItem(), selectBasketItem.getUseQuantity());
                selectBasketItem.setBasketItem(basketItem);
                request.moveToUnmatched(basketItem);
            }
        }
    }

    /**
     * Prepares one group for matching: stops when no rounds are allowed or no session item fits
     * the group's models, otherwise builds a DiscountRequest carrying the group, the matched
     * items, the expected rule item and the round count and passes it with this filter to the
     * session listener. The composite group built here uses the uncloned configuration and only
     * serves to look up items.
     */
    private void processRuleItem(DiscountContext context, DiscountSession session, ItemCollectionDiscount promotionGroup, ExpectedMatchingRuleItem expectedRuleItem) {
        int level = availableCount(context, session, promotionGroup, expectedRuleItem);
        if (level <= 0) {
            return;
        }
        DiscountCompositeGroup discountCompositeGroup = createDiscountGroup(context, session, promotionGroup, false);
        DiscountModel mainModel = discountCompositeGroup.getDiscountModel();
        List<BasketItem> matchedItems = session.getItemsForModels(mainModel, discountCompositeGroup.getCombinedDiscountModels());
        if (matchedItems.size() <= 0) {
            return;
        }
        DiscountRequest promotionRequest = new DiscountRequest(context, session, discountCompositeGroup, promotionGroup, matchedItems, expectedRuleItem, level);
        session.getListener().process(promotionRequest, this);
    }

    /**
     * 通过抵扣卡选中对应的商品符合会员卡抵扣条件
     */
    private boolean allocateShoppingCards(DiscountContext context, DiscountSession session, SelectPromotionGroup selectGroup, SelectPromotion selectPromotion, SelectBasketItem targetBasketItem, List<SelectShoppingCard> selectedCards) {
        // Works out the money one unit needs from shopping cards, then walks the credential's
        // cards whose rule uid matches the group's payment rule, reserving balance and quantity
        // until the item's cost is covered or cards run out. Chosen cards are appended to
        // selectedCards, and the item's use quantity is cut to the part the cards cover.
        BasketLine promotion = (BasketLine) selectPromotion.getPromotion();
        BigDecimal totalCost = BigDecimal.ZERO;
        BigDecimal totalMoney;
        // Percentage lines: a unit needs the kept percentage of the Enjoy_Promotion price plus the
        // full No_Enjoy_Promotion price.
        if (promotion.getCount() == null || promotion.getCount() == 1) {
            BigDecimal credentialPrice = targetBasketItem.getBasketItem().getTotalPrice(DiscountMode.Enjoy_Promotion);
            BigDecimal noEnjoyPrice = targetBasketItem.getBasketItem().getTotalPrice(DiscountMode.No_Enjoy_Promotion);
            BigDecimal endPrice = credentialPrice.multiply(promotion.getAmount()).divide(MoneyUtils.HUNDRED, MoneyUtils.SCALE, BigDecimal.ROUND_HALF_UP);
            endPrice = MoneyUtils.roundPrice(endPrice);
            totalMoney = endPrice.add(noEnjoyPrice);
        } else {
            // Fixed-price lines: a unit needs the line's cost, the additional price scaled by the
            // cost-to-sell-price percent when positive, and the full No_Enjoy_Promotion price.
            totalCost = totalCost.add(promotion.getCost());
            BigDecimal sellPrice = targetBasketItem.getBasketItem().getSellPrice();
            BigDecimal discount;
            if (sellPrice.compareTo(BigDecimal.ZERO) == 0) {
                discount = MoneyUtils.HUNDRED;
            } else {
                discount = MoneyUtils.roundPercent(promotion.getCost().divide(sellPrice, MoneyUtils.SCALE, BigDecimal.ROUND_HALF_UP).multiply(MoneyUtils.HUNDRED));
            }
            BigDecimal credentialMoney = targetBasketItem.getBasketItem().getTotalAdditionalPrice(DiscountMode.Enjoy_Promotion, null);
            if (credentialMoney.compareTo(BigDecimal.ZERO) > 0) {
                BigDecimal endMoney = credentialMoney.multiply(discount).divide(MoneyUtils.HUNDRED, MoneyUtils.SCALE, BigDecimal.ROUND_HALF_UP);
                totalCost = totalCost.add(MoneyUtils.roundPrice(endMoney));
            }
            totalCost = totalCost.add(targetBasketItem.getBasketItem().getTotalPrice(DiscountMode.No_Enjoy_Promotion));
            totalMoney = totalCost;
        }
        // useQuantity starts as the full wanted quantity and is reduced per card, so after the
        // loop it holds the quantity no card covered.
        BigDecimal useQuantity = targetBasketItem.getUseQuantity();
        BigDecimal totalAvailableCost = MoneyUtils.roundMoney(totalMoney.multiply(useQuantity));
        ItemCollectionDiscount promotionGroup = (ItemCollectionDiscount)selectGroup.getPromotionGroup();
        List<ShoppingCard> shoppingCards = session.getDiscountContext().getDiscountCredential().getShoppingCards();
        for (ShoppingCard shoppingCard : shoppingCards) {
            // Only cards under the group's payment rule can pay for this promotion.
            if (promotionGroup.getPayment().getShoppingCardRuleUid() != shoppingCard.getShoppingCardRuleUid()) {
                continue;
            }
            BigDecimal useMoneyInShoppingCard = remainingCardBalance(session, shoppingCard, selectGroup, selectPromotion);
            if (useMoneyInShoppingCard.compareTo(BigDecimal.ZERO) <= 0) {
                continue;
            }

            BigDecimal selectedQuantity;
            BigDecimal usedMoney;
            // A value of 0 lets the item be split, so a card may cover part of the quantity; any
            // other value requires one card to cover the whole cost.
            if (targetBasketItem.getBasketItem().getDisableMergeAndSplit() == 0) {
                // A card never reserves more than the cost still open.
                if (useMoneyInShoppingCard.compareTo(totalAvailableCost) >= 0) {
                    useMoneyInShoppingCard = totalAvailableCost;
                }
                // Example: unit money 30, quantity 3, open cost 90, card balance 70: the largest
                // fitting quantity is 2, so 60 is reserved and 1 unit stays uncovered.
                selectedQuantity = maxQuantityWithinMoney(useMoneyInShoppingCard, totalMoney, useQuantity);
                if (selectedQuantity.compareTo(BigDecimal.ZERO) <= 0) {
                    continue;
                }
                usedMoney = MoneyUtils.roundMoney(totalMoney.multiply(selectedQuantity));
            } else {
                // An unsplittable item needs one card whose remaining balance covers the whole
                // cost; smaller cards are skipped.
                if (useMoneyInShoppingCard.compareTo(totalAvailableCost) < 0) {
                    continue;
                }
                selectedQuantity = useQuantity;
                usedMoney = totalAvailableCost;
            }
            useQuantity = useQuantity.subtract(selectedQuantity);
            selectedCards.add(new SelectShoppingCard(shoppingCard, usedMoney));
            // The loop stops once the open cost reaches zero, so later matching cards stay
            // untouched.
            totalAvailableCost = totalAvailableCost.subtract(usedMoney);
            if (totalAvailableCost.compareTo(BigDecimal.ZERO) <= 0) {
                break;
            }
        }
        // 只可扣减能用抵扣卡扣的数量，所以要反向操作
        targetBasketItem.setUseQuantity(targetBasketItem.getUseQuantity().subtract(useQuantity));
        // Continuing the example, the use quantity becomes 3 minus the uncovered 1, giving 2; if
        // no card covered anything it becomes zero and the item is rejected.
        if (BigDecimal.ZERO.compareTo(targetBasketItem.getUseQuantity()) == 0) {
            return false;
        }
        return true;
    }

    /**
     * 选择本品优惠1不同品对应的商品，同时缓存优惠1适用的信息（不直接作用商品）
     */
    private boolean selectItems(DiscountContext context, DiscountSession session, SelectPromotionGroup selectGroup, SelectPromotion selectPromotion, List<BasketItem> importItems) {
        // For one promotion line, tries each candidate item in list order, applying the quantity
        // cap, the card allocation when the group's payment rule uid is positive, and the money
        // ceiling; an item passing all three is added with its cards. Returns true if any item was
        // added and stops early once a group limit is reached.
        ItemCollectionDiscount promotionGroup = (ItemCollectionDiscount) selectGroup.getPromotionGroup();
        boolean rc = false;
        for (BasketItem item : importItems) {
            BigDecimal quantity = remainingQuantity(selectGroup, selectPromotion, item);
            // Items with nothing left to reserve are skipped, so the same quantity is never picked
            // twice across lines or rounds.
            if (BigDecimal.ZERO.compareTo(quantity) >= 0) {
                continue;
            }
            SelectBasketItem selectBasketItem = new SelectBasketItem(item, quantity);
            // limitUseQuantity runs before card allocation so cards are only reserved for a
            // quantity the group allows.
            if (!limitUseQuantity(session, selectGroup, selectPromotion, selectBasketItem)) {
                continue;
            }
            List<SelectShoppingCard> selectedCards = new ArrayList<>();
            if (promotionGroup.getPayment().getShoppingCardRuleUid() > 0) {
                if (!allocateShoppingCards(context, session, selectGroup, selectPromotion, selectBasketItem, selectedCards)) {
                    continue;
                }
            }
            // The money ceiling runs after card allocation and can cut the quantity further; the
            // cards already chosen for the larger quantity are still attached to the item below.
            if (!fillBasketItem(session, selectGroup, selectPromotion, selectBasketItem)) {
                continue;
            }
            selectPromotion.addSelectBasketItem(selectBasketItem);
            for (SelectShoppingCard selectedCard : selectedCards) {
                selectPromotion.addSelectShoppingCard(selectedCard);
            }
            rc = true;
            // Limits include the item just added, so the loop ends as soon as the group's quantity
            // or money cap is met.
            if (reachedQuantityLimit(selectGroup, selectPromotion) || reachedMoneyLimit(session, selectGroup, selectPromotion)) {
                break;
            }
        }
        return rc;
    }

    /**
     * Fills one selection round: for each promotion line in the group's current order it filters
     * the given items for the line, skips lines with no free quantity, and keeps the line if
     * selectItems added any item. Returns true if at least one line was kept; stops once a group
     * limit is reached.
     */
    private boolean selectPromotions(DiscountContext context, DiscountSession session, SelectPromotionGroup selectGroup, List<BasketItem> importItems) {
        boolean rc = false;
        ItemCollectionDiscount promotionGroup = (ItemCollectionDiscount) selectGroup.getPromotionGroup();
        for (BasketLine promotion : promotionGroup.getItems()) {
            List<BasketItem> promotionItems = filterByPromotion(context, promotion, importItems);
            // 仅当有剩余商品时才进一步判断
            if (!hasRemainingItem(selectGroup, null, promotionItems)) {
                continue;
            }
            // Each line gets a fresh SelectPromotion per round, so per-line totals start at zero
            // while group totals accumulate across lines.
            SelectPromotion selectPromotion = new SelectPromotion(promotion, 1);
            if (!selectItems(context, session, selectGroup, selectPromotion, promotionItems)) {
                continue;
            }
            selectGroup.addSelectPromotion(selectPromotion);
            rc = true;
            // Checked with a null promotion because the promotion just kept is already part of the
            // group's totals.
            if (reachedQuantityLimit(selectGroup, null) || reachedMoneyLimit(session, selectGroup, null)) {
                break;
            }
        }
        return rc;
    }

    /**
     * Cuts the candidate's quantity to what the group's total amount still allows after the
     * group's and current promotion's selections; a null total amount leaves it unchanged. It
     * returns true on every path, so its only effect is the cut.
     */
    private boolean limitUseQuantity(DiscountSession session, SelectPromotionGroup selectGroup, SelectPromotion selectPromotion, SelectBasketItem targetBasketItem) {
        ItemCollectionDiscount promotionGroup = (ItemCollectionDiscount) selectGroup.getPromotionGroup();
        if (promotionGroup.getTotalAmount() != null) {
            BigDecimal promotionQuantity = promotionGroup.getTotalAmount()
                    .subtract(selectGroup.getTotalUseQuantity())
                    .subtract(selectPromotion.getTotalUseQuantity());
            if (promotionQuantity.compareTo(targetBasketItem.getUseQuantity()) < 0) {
                targetBasketItem.setUseQuantity(promotionQuantity);
            }
        }
        return true;
    }

    /**
     * Records a percentage line on an item: builds the composite, caps it under the coupon
     * ceiling, attaches it, then adds the zero-discount No_Enjoy_Promotion record when the group
     * has a payment amount.
     */
    private void applyPercentDiscount(DiscountSession session, BasketLine promotion, DiscountCompositeGroup discountCompositeGroup, BasketItem consumerItem) {
        DiscountComposite comp = createPercentComposite(discountCompositeGroup, promotion, consumerItem);
        applyMoneyDiscount(session, comp, consumerItem);
        consumerItem.addDiscountComposite(comp);
        addNoPromotionComposite(discountCompositeGroup, consumerItem);
    }

    /**
     * Records a fixed-price line on an item: builds the main composite and, when the item has
     * additional money, an additional one at the same percent, caps both together under the coupon
     * ceiling, and attaches them followed by the No_Enjoy_Promotion record.
     */
    private void applyPriceDiscount(DiscountSession session, BasketLine promotion, DiscountCompositeGroup discountCompositeGroup, BasketItem consumerItem) {
        DiscountComposite comp = createPriceComposite(promotion, discountCompositeGroup, consumerItem);
        DiscountComposite additionalComp = createAdditionalComposite(discountCompositeGroup, consumerItem, comp.getDiscount());
        applySplitMoneyDiscount(session, comp, additionalComp, consumerItem);
        consumerItem.addDiscountComposite(comp);
        if (additionalComp != null) {
            consumerItem.addDiscountComposite(additionalComp);
        }
        addNoPromotionComposite(discountCompositeGroup, consumerItem);
    }

    /**
     * For groups with a payment amount, adds a 100 percent, zero-discount composite covering the
     * item's No_Enjoy_Promotion part so that part is still recorded under the group; items with no
     * such money get nothing.
     */
    private void addNoPromotionComposite(DiscountCompositeGroup discountCompositeGroup, BasketItem item) {
        if (!discountCompositeGroup.getDiscountModel().getPromotionRuleConfiguration().hasPaymentAmount()) {
            return;
        }
        BigDecimal discountMoney = item.getTotalMoney(DiscountMode.No_Enjoy_Promotion);
        // 原来没有金额，直接返回不添加优惠信息
        if (discountMoney.compareTo(BigDecimal.ZERO) == 0) {
            return;
        }
        BigDecimal discountPrice = item.getTotalPrice(DiscountMode.No_Enjoy_Promotion);
        DiscountComposite comp = new DiscountComposite(discountCompositeGroup);
        comp.setDiscountMode(DiscountMode.No_Enjoy_Promotion);
        comp.setCalculateType(CalculateType.Discount);
        comp.setDiscountType(DiscountType.NONE);
        comp.setQuantity(item.getQuantity());
        comp.setDiscount(MoneyUtils.HUNDRED);
        comp.setDiscountPrice(BigDecimal.ZERO);
        comp.setDiscountMoney(BigDecimal.ZERO);
        comp.setCredentialPrice(discountPrice);
        comp.setCredentialMoney(discountMoney);
        item.addDiscountComposite(comp);
    }

    /**
     * Writes a finished round's composites: a composite group over a cloned configuration,
     * carrying the round's use count and, when an expected rule item exists, a matched record for
     * it. Each selected item then gets percentage or fixed-price composites according to its
     * line's count.
     */
    private void applySelection(DiscountContext context, DiscountSession session, SelectPromotionGroup selectGroup, ExpectedMatchingRuleItem expectedRuleItem) {
        // copy is true because the configuration's payment may be updated with a card rule uid
        // just below.
        DiscountCompositeGroup discountCompositeGroup = createDiscountGroup(context, session, (ItemCollectionDiscount) selectGroup.getPromotionGroup(), true);
        discountCompositeGroup.addUseCount(selectGroup.getUseCount());
        if (expectedRuleItem != null) {
            discountCompositeGroup.addExpectedRuleItem(new ExpectedMatchedRuleItem(expectedRuleItem, selectGroup.getUseCount()));
        }
        // Only the first selected promotion's cards decide the card rule uid stored on the model;
        // selectGroup must hold at least one promotion here, which matchesCondition ensures by
        // calling this only after a successful selection.
        SelectPromotion selectPromotion = selectGroup.getSelectPromotions().get(0);
        if (selectPromotion.getSelectShoppingCards().size() > 0) {
            discountCompositeGroup.getDiscountModel().getPromotionRuleConfiguration().getPayment()
                    .setShoppingCardRuleUid(selectPromotion.getSelectShoppingCards().get(0).getShoppingCard().getShoppingCardRuleUid());
        }
        for (SelectPromotion selected : selectGroup.getSelectPromotions()) {
            BasketLine promotion = (BasketLine) selected.getPromotion();
            for (SelectBasketItem selectBasketItem : selected.getSelectBasketItems()) {
                // A null or 1 count marks a percentage line; any other count marks a fixed-price
                // line using the line's cost.
                if (promotion.getCount() == null || promotion.getCount() == 1) {
                    applyPercentDiscount(session, promotion, discountCompositeGroup, selectBasketItem.getBasketItem());
                    continue;
                }
                applyPriceDiscount(session, promotion, discountCompositeGroup, selectBasketItem.getBasketItem());
            }
        }
    }

    /**
     * When the first selected promotion reserved cards and the card switch is on for the user,
     * adds a separate SHOPPING_CARD composite group with one use and a 100 percent, zero-discount
     * record of every selected item's Enjoy_Promotion price and money.
     */
    private void addShoppingCardComposite(DiscountContext context, DiscountSession session, SelectPromotionGroup selectGroup) {
        SelectPromotion selectPromotion = selectGroup.getSelectPromotions().get(0);
        if (selectPromotion.getSelectShoppingCards().size() > 0 && DiscountSwitch.shoppingCardUnsuperPromotion(context.getUserId())) {
            DiscountModel discountModel = new DiscountModel(DiscountModelType.SHOPPING_CARD);
            DiscountCompositeGroup discountCompositeGroup = new DiscountCompositeGroup(session, discountModel);
            discountCompositeGroup.addUseCount(1);
            for (SelectPromotion selected : selectGroup.getSelectPromotions()) {
                BasketLine promotion = (BasketLine) selected.getPromotion();
                for (SelectBasketItem selectBasketItem : selected.getSelectBasketItems()) {
                    BasketItem consumerItem = selectBasketItem.getBasketItem();
                    BigDecimal discountPrice = consumerItem.getTotalPrice(DiscountMode.Enjoy_Promotion);
                    BigDecimal discountMoney = consumerItem.getTotalMoney(DiscountMode.Enjoy_Promotion);
                    // 抵扣卡也需要生成优惠记录
                    DiscountComposite comp = new DiscountComposite(discountCompositeGroup);
                    comp.setDiscountMode(DiscountMode.Enjoy_Promotion);
                    comp.setCalculateType(CalculateType.Discount);
                    comp.setDiscountType(DiscountType.NONE);
                    comp.setQuantity(consumerItem.getQuantity());
                    comp.setDiscount(MoneyUtils.HUNDRED);
                    comp.setDiscountPrice(BigDecimal.ZERO);
                    comp.setDiscountMoney(BigDecimal.ZERO);
                    comp.setCredentialPrice(discountPrice);
                    comp.setCredentialMoney(discountMoney);
                    consumerItem.addDiscountComposite(comp);
                }
            }
        }
    }

    /**
     * Builds the additional-part composite for a fixed-price line at the main line's percent;
     * returns null when the item has no additional money. Example: additional price 10, money 20,
     * quantity 2, discount 60 give result price 6, discount price 4 and discount money 8.
     */
    private DiscountComposite createAdditionalComposite(DiscountCompositeGroup discountCompositeGroup, BasketItem item, BigDecimal discount) {
        BigDecimal credentialMoney = item.getTotalAdditionalMoney(DiscountMode.Enjoy_Promotion, null);
        if (credentialMoney.compareTo(BigDecimal.ZERO) == 0) {
            return null;
        }
        BigDecimal credentialPrice = item.getTotalAdditionalPrice(DiscountMode.Enjoy_Promotion, null);
        BigDecimal resultPrice = MoneyUtils.roundPrice(credentialPrice.multiply(discount).divide(MoneyUtils.HUNDRED, MoneyUtils.SCALE, BigDecimal.ROUND_HALF_UP));
        DiscountComposite comp = new DiscountComposite(discountCompositeGroup);
        comp.setDiscountMode(DiscountMode.Enjoy_Promotion);
        comp.setSubjectType(SubjectType.Additional);
        comp.setCalculateType(CalculateType.Price);
        comp.setDiscountType(DiscountType.PROMOTION_PRODUCT_DISCOUNT);
        comp.setQuantity(item.getQuantity());
        comp.setDiscount(discount);
        comp.setDiscountPrice(credentialPrice.subtract(resultPrice));
        comp.setDiscountMoney(credentialMoney.subtract(MoneyUtils.roundMoney(resultPrice.multiply(comp.getQuantity()))));
        comp.setCredentialPrice(credentialPrice);
        comp.setCredentialMoney(credentialMoney);
        return comp;
    }

    public long getTypeId() {
        return 1000040000L;
    }

    /**
     * Narrows items to those a promotion line targets: by serial when it is positive, otherwise by
     * the product group named by the group id, fetched through ApiProvider for the user. With
     * neither set the input list itself is returned.
     */
    public List<BasketItem> filterByPromotion(DiscountContext context, BasketLine promotion, List<BasketItem> items) {
        if (promotion.getSerial() > 0) {
            items = BasketItemSplitter.filterBySerial(items, promotion.getSerial());
        } else if (promotion.getGroupId() != null) {
            items = ProductRuleFilter.selectItems(items, ApiProvider.getInstance().getGroupProducts(promotion.getGroupId(), context.getUserId()));
        }
        return items;
    }

    /**
     * Narrows items to those the group's model and its combined models accept and, for groups with
     * a payment amount, to those the first credential card under the group's payment rule accepts;
     * without such a card only the model filtering applies.
     */
    public List<BasketItem> filterBasketItems(DiscountContext context, DiscountSession session, ItemCollectionDiscount promotionGroup, List<BasketItem> importItems) {
        DiscountCompositeGroup discountCompositeGroup = createDiscountGroup(context, session, promotionGroup, false);
        DiscountModel mainModel = discountCompositeGroup.getDiscountModel();
        List<BasketItem> matchedItems = BasketItemSplitter.filterByModels(importItems, mainModel, discountCompositeGroup.getCombinedDiscountModels());
        if (promotionGroup.hasPaymentAmount()) { // 处理使用抵扣卡的情况
            ShoppingCard shoppingCard = null;
            List<ShoppingCard> shoppingCards = context.getDiscountCredential().getShoppingCards();
            for (ShoppingCard it : shoppingCards) {
                if (it.getShoppingCardRuleUid() == promotionGroup.getPayment().getShoppingCardRuleUid()) {
                    shoppingCard = it;
                    break;
                }
            }
            if (shoppingCard != null) {
                matchedItems = BasketItemSplitter.filterByCard(matchedItems, shoppingCard);
            }
        }
        return matchedItems;
    }

    /**
     * Runs expected-rule matching first: each group is processed once for every expected matched
     * item with the same rule uid, and each consumed expected item is removed. During
     * recalculation it stops there; otherwise every group is then processed once more without an
     * expected item.
     */
    @Override
    public void apply(DiscountContext context, DiscountSession session) {
        List<ItemCollectionDiscount> promotionGroups = findDiscountItems(context, session);
        if (promotionGroups.size() == 0) {
            return;
        }
        List<ExpectedMatchedRuleItem> matchedGoodsRuleItems = context.getExpectedRule().getSelectedExpectedMatchRuleGoodsType(this.getModelType(), session.getExpectedRuleItems2());
        if (matchedGoodsRuleItems.size() > 0) {
            for (ItemCollectionDiscount promotionGroup : promotionGroups) {
                // Walking from the end keeps the remaining indices valid after remove.
                for (int i = matchedGoodsRuleItems.size() - 1; i >= 0; --i) {
                    ExpectedMatchingRuleItem expectedRuleItem = matchedGoodsRuleItems.get(i).getExpectedRuleItem();
                    if (promotionGroup.getProductInfo().getRuleUid() != expectedRuleItem.getRuleUid()) {
                        continue;
                    }
                    processRuleItem(context, session, promotionGroup, expectedRuleItem);
                    matchedGoodsRuleItems.remove(i);
                }
                // Once every expected item is consumed, later groups need no expected-rule pass.
                if (matchedGoodsRuleItems.size() <= 0) {
                    break;
                }
            }
        }

        if (session.isRecalculating()) {
            return;
        }

        for (ItemCollectionDiscount promotionGroup : promotionGroups) {
            processRuleItem(context, session, promotionGroup, null);
        }
    }

    /**
     * Identifies this filter's discount model type, used for the models it creates and for picking
     * its expected rule items.
     */
    @Override
    public DiscountModelType getModelType() {
        return PROMOTION_PRODUCT_MODEL_TYPE;
    }

    // 移除没有关联优惠活动的商品组
    @Override
    protected <T extends SaleContainer> List<T> adjustItems(DiscountContext context, DiscountSession session, List<T> goodsGroups) {
        // Keeps only groups with at least one promotion line that matches an available item,
        // returning clones that list just those lines; groups with no available items or no
        // matching line are dropped.
        List<T> result = new ArrayList<>();
        for (T goodsGroup : goodsGroups) {
            ItemCollectionDiscount promotionGroup = (ItemCollectionDiscount) goodsGroup;
            List<BasketItem> items = filterBasketItems(context, session, promotionGroup, session.getBasketItems2());
            if (items.size() <= 0) {
                continue;
            }
            List<BasketLine> matchedPromotions = new ArrayList();
            for (BasketLine promotion : promotionGroup.getItems()) {
                List<BasketItem> promotionItems = filterByPromotion(context, promotion, items);
                if (promotionItems.size() > 0) {
                    matchedPromotions.add(promotion);
                }
            }
            if (matchedPromotions.size() > 0) {
                // Cloning keeps the configuration passed in unchanged while the returned copy
                // carries the reduced line list.
                ItemCollectionDiscount dupPG = (ItemCollectionDiscount)promotionGroup.clone();
                dupPG.setItems(matchedPromotions);
                result.add((T) dupPG);
            }
        }
        return result;
    }

    /**
     * Loads coupon-based group configurations for a coupon id, receipt date and user through
     * ApiProvider.
     */
    @Override
    public List<ItemCollectionDiscount> loadCouponItems(Integer couponId, Date couponGetDate, Long userId) {
        return ApiProvider.getInstance().queryCoupons(couponId, couponGetDate, userId);
    }

    /**
     * Builds the price map once, sorts each group's lines with it, then sorts the groups by their
     * first line's price; the line sort must come first because the group sort reads each group's
     * first line.
     */
    @Override
    protected <T extends SaleContainer> void sortItems(DiscountContext context, DiscountSession session, List<T> goodsGroups) {
        // 比较行优惠的价格
        Map<BasketLine, BigDecimal> priceByPromotion = buildPriceMap(context, session, goodsGroups);
        for (T goodsGroup : goodsGroups) {
            ItemCollectionDiscount promotionGroup = (ItemCollectionDiscount)goodsGroup;
            Collections.sort(promotionGroup.getItems(), new PromotionSortComparator(promotionGroup, priceByPromotion));
        }
        Collections.sort(goodsGroups, new PromotionGroupComparator(context, goodsGroups, priceByPromotion));
    }

    @Override
    public boolean matchesCondition(DiscountRequest discountRequest) {
        DiscountContext context = discountRequest.getContext();
        DiscountSession session = discountRequest.getSession();
        ItemCollectionDiscount promotionGroup = (ItemCollectionDiscount) discountRequest.getConfig();
        List<BasketItem> matchedItems = discountRequest.getMatchedItems();
        ExpectedMatchingRuleItem expectedRuleItem = discountRequest.getExpectedItem();
        int level = discountRequest.getLevel();

        // Items are sorted by price in the group's direction unless the expected item has bind
        // type 3, in which case their given order is kept.
        if (expectedRuleItem == null || expectedRuleItem.getBindType() != 3) {
            sortByOrder(matchedItems, promotionGroup.getCount());
        }

        boolean rc = false;
        // Each round uses a fresh SelectPromotionGroup, while bindSelectedItems and the
        // reservations of earlier rounds change what later rounds find free.
        for (int i = 0; i < level; ++i) {
            SelectPromotionGroup selectGroup = new SelectPromotionGroup(promotionGroup, 1);
            if (selectPromotions(context, session, selectGroup, matchedItems)) {
                rc = true;
            } else {
                // The first round that selects nothing ends the loop, since later rounds would see
                // the same items.
                break;
            }
            // Split, composite and card-record steps run in this order so composites are built on
            // the split items.
            bindSelectedItems(discountRequest, selectGroup);
            applySelection(context, session, selectGroup, expectedRuleItem);
            addShoppingCardComposite(context, session, selectGroup);
        }
        return rc;
    }

    /**
     * Model type returned by getModelType and used when creating this filter's discount models.
     */
    public static final DiscountModelType PROMOTION_PRODUCT_MODEL_TYPE = DiscountModelType.PROMOTION_PRODUCT_DISCOUNT;
}
