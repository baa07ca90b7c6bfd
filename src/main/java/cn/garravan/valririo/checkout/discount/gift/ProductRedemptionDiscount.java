/*
 * Applies a product-redemption promotion: when the basket items in a rule's selection scope reach
 * the rule's required total amount, units matching the rule's combo items are grouped and priced
 * together at the rule's redemption price. prepareRules trims each rule to the combo products
 * present in the basket, and sortRules orders those products by ascending original price so
 * cheaper lines are picked first. executePromotion filters the scoped items and has
 * matchRedemptionGroups pick up to a times limit of groups. If the scoped amount left outside the
 * groups is too small, it reserves scoped units so later passes leave them out of the groups. On
 * success each group's units are split off and given redemption composites, and leftover scoped
 * units get zero-discount composites in the same composite group.
 */
package cn.garravan.valririo.checkout.discount.gift;

import cn.garravan.valririo.checkout.db.QueryHolder;
import cn.garravan.valririo.checkout.discount.DiscountModelRegistry;
import cn.garravan.valririo.checkout.discount.DiscountedBasket;
import cn.garravan.valririo.checkout.discount.chain.DiscountChainState;
import cn.garravan.valririo.checkout.discount.request.ComboItem;
import cn.garravan.valririo.checkout.discount.request.OptionPackageItem;
import cn.garravan.valririo.checkout.discount.request.PromotionLimitRule;
import cn.garravan.valririo.checkout.discount.request.PromotionSnapshot;
import cn.garravan.valririo.checkout.discount.rule.basic.AbstractPromotionStrategy;
import cn.garravan.valririo.checkout.discount.rule.basic.BasketItemAllTagScopeFilter;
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
import cn.garravan.valririo.checkout.vo.ExpectedMatchedRuleItem;
import cn.garravan.valririo.checkout.vo.ExpectedMatchingRuleItem;
import cn.garravan.valririo.checkout.vo.PromotionReason;
import cn.garravan.valririo.checkout.vo.PromotionReasonType;
import cn.garravan.valririo.checkout.vo.SelectBasketItem;
import cn.garravan.valririo.checkout.vo.SortData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Strategy for the redemption promotion type; the only state across calls is what is passed in,
 * while LimitState holds per-call matching progress.
 */
public class ProductRedemptionDiscount extends AbstractPromotionStrategy {

    /**
     * Each instance registers itself with the shared DiscountModelRegistry as soon as it is built.
     */
    public ProductRedemptionDiscount() {
        DiscountModelRegistry.getInstance().register(this);
    }

    @Override
    public DiscountModelType getDiscountModelType() {

        return DiscountModelType.PROMOTION_PRODUCT_REDEMPTION;
    }

    @Override
    public List<PromotionLimitRule> queryRules(Integer activeCount, Date datetime, Long userId) {
        // Rule lookup goes through the shared query holder, using the caller's active count, time
        // and user.
        return QueryHolder.getQuery().findRedemptionRules(activeCount, datetime, userId);
    }

    /**
     * Builds the composite group for a rule; copySnapshot decides whether the group's model holds
     * a copy of the snapshot or the snapshot itself.
     */
    @Override
    public DiscountCompositeGroup createCompositeGroup(DiscountContext discountContext, PromotionSnapshot promotionSnapshot, boolean copySnapshot) {
        DiscountModel model = new DiscountModel(this.getDiscountModelType(),
                copySnapshot ? promotionSnapshot.copySnapshot() : promotionSnapshot);
        DiscountCompositeGroup group = new DiscountCompositeGroup(model);
        // The customer discount is listed as combinable only when the rule allows it.
        if (promotionSnapshot.getPromotionRule().isEnjoyCustomerDiscount())
            group.addCombinedDiscountModel(new DiscountModel(
                    DiscountModelType.CUSTOMER_DISCOUNT));
        // A per-user switch adds five further promotion types as combinable models with this
        // redemption.
        if (DiscountSwitch.redemptionSuperPromotion(discountContext.getUserId())) {
            group.addCombinedDiscountModel(new DiscountModel(
                    DiscountModelType.PROMOTION_GIFT));
            group.addCombinedDiscountModel(new DiscountModel(
                    DiscountModelType.PROMOTION_PRODUCT_HALF_PRICE));
            group.addCombinedDiscountModel(new DiscountModel(
                    DiscountModelType.PROMOTION_PRODUCT_DISCOUNT));
            group.addCombinedDiscountModel(new DiscountModel(
                    DiscountModelType.PROMOTION_GRADIENT_DISCOUNT));
            group.addCombinedDiscountModel(new DiscountModel(
                    DiscountModelType.PROMOTION_CASH_BACK));
        }
        return group;
    }

    /**
     * Returns true when at least one redemption group matches; when the chain state is not set to
     * proceed it stops there and changes nothing.
     */
    @Override
    public boolean executePromotion(DiscountChainState state) {
        DiscountContext context = state.getDiscountContext();
        DiscountedBasket result = state.getDiscountResult();
        PromotionLimitRule rule = (PromotionLimitRule) state.getPromotionRule();
        List<BasketItem> list = state.getBasketItems();
        ExpectedMatchingRuleItem expected = state.getExpectedRuleItem();
        // Only items inside the rule's selection scope count toward the required total amount.
        List<BasketItem> selectedList = BasketItemAllTagScopeFilter.filterByScope(
                list,
                QueryHolder.getQuery().findSelectionRules(rule.getPromotionProductSelectionRuleUid(), context.getUserId()));
        if (selectedList == null || selectedList.size() <= 0) {
            // Failed: BasketItem
            context.getHandlerContext().addPromotionReason(
                    result,
                    new PromotionReason(rule, PromotionReasonType.BasketItem));
            return false;
        }
        // Groups are drawn from the whole item list keyed by product uid, so group units need not
        // lie inside the selection scope.
        Map<Long, List<BasketItem>> basketDict =
                BasketItemSplitter.groupByProductUid(list);
        // Null or empty here means no group could be formed while still meeting the required
        // amount.
        List<SortData<BasketItem, SelectBasketItem>> requiredList = matchRedemptionGroups(context, result, rule, basketDict, selectedList);
        if (requiredList != null && requiredList.size() > 0) {
            // Without proceed this is only a match check: no split, composite or use count is
            // recorded.
            if (!state.isProceed()) return true;
            // The real application copies the snapshot into its group, unlike selectBasketItems,
            // which passes false.
            DiscountCompositeGroup group = createCompositeGroup(context, rule, true);
            // Use count grows by the number of matched groups; a stackable rule with two groups
            // adds 2.
            group.addUseCount(requiredList.size());
            if (expected != null)
                group.addExpectedRuleItem(
                        new ExpectedMatchedRuleItem(expected, 1));
            // Computed from the group quantities before any item is split, so each scoped line
            // keeps its full quantity for the subtraction.
            List<SelectBasketItem> unRequiredList = selectRemainingItems(selectedList, requiredList);
            for (SortData<BasketItem, SelectBasketItem> required : requiredList)
                addRedemptionComposites(state,
                        required.getDatas(),
                        group);
            // Scoped units not used by any group still join this group, as zero-discount
            // composites.
            addRemainderComposites(state, unRequiredList, group);
            return true;
        }
        // Failed: no redemption group matched
        context.getHandlerContext().addPromotionReason(
                result,
                new PromotionReason(rule, PromotionReasonType.BasketItem));
        return false;
    }

    /**
     * For each scoped item, subtracts the quantity used across all groups and keeps only a
     * positive rest; units reserved in LimitState are not subtracted and so stay here.
     */
    private List<SelectBasketItem> selectRemainingItems(List<BasketItem> selectedList, List<SortData<BasketItem, SelectBasketItem>> requiredList) {
        List<SelectBasketItem> list = new ArrayList<SelectBasketItem>();
        for (BasketItem selected : selectedList) {
            BigDecimal usedQuantity =
                    this.sumUsedQuantity(selected, requiredList);
            BigDecimal remainingQuantity =
                    selected.getQuantity().subtract(usedQuantity);
            if (remainingQuantity.compareTo(BigDecimal.ZERO) <= 0) continue;
            list.add(new SelectBasketItem(selected, remainingQuantity));
        }
        return list;
    }

    /**
     * Repeats matching until the groups leave enough scoped amount outside them, lowering the
     * times cap or reserving more scoped units between passes; returns null when groups cannot be
     * formed or no more units can be reserved.
     */
    private List<SortData<BasketItem, SelectBasketItem>> matchRedemptionGroups(
            DiscountContext context,
            DiscountedBasket result,
            PromotionLimitRule rule,
            Map<Long, List<BasketItem>> basketDict,
            List<BasketItem> selectedList) {
        // LimitState persists across loop passes, so reserved units and the lowered times carry
        // into every later pass.
        LimitState limitState = new LimitState();
        initLimitTimes(rule, selectedList, limitState);
        for (; ; ) {
            List<SortData<BasketItem, SelectBasketItem>> requiredList =
                    collectMatchedGroups(context, result, rule, basketDict, limitState);
            if (requiredList == null || requiredList.size() <= 0) return null;
            // Amount of scoped units left outside the groups; e.g. a scoped line of 5 units at 30
            // with 2 in groups contributes 90.
            BigDecimal price =
                    calcRemainingAmount(selectedList, requiredList, rule);
            // A stackable rule may lower its times cap here, which restarts the pass with fewer
            // groups.
            if (tryIncreaseTimes(rule, limitState, requiredList.size(), price))
                continue;
            // price now holds the shortfall; with required 100 and 90 remaining it is 10, and zero
            // or less means success.
            price = rule.getRequireTotalAmount().subtract(price);
            if (price.compareTo(BigDecimal.ZERO) <= 0) return requiredList;
            // Reserving scoped units pushes the next pass to build groups from other units; if
            // nothing can be reserved the loop ends with null.
            if (!consumeFromGroups(
                    requiredList,
                    limitState.getUsedData(),
                    selectedList,
                    price)) break;
        }
        return null;
    }

    // for a stackable rule, lowers the times by one when the remaining amount cannot cover every matched group
    private boolean tryIncreaseTimes(PromotionLimitRule rule, LimitState limitState, int groupCount, BigDecimal price) {
        // One group is never lowered, and neither are non-stackable rules.
        if (groupCount <= 1) return false;
        Boolean stackable = rule.getStackable();
        if (stackable == null || !stackable) return false;
        // maxTimes is the floor of remaining over required; e.g. remaining 250, required 100 gives
        // 2, and a zero remaining gives 0 without dividing.
        int maxTimes = price.compareTo(BigDecimal.ZERO) == 0 ?
                0 :
                price.divide(
                        rule.getRequireTotalAmount(),
                        0,
                        BigDecimal.ROUND_DOWN).intValue();
        // With 3 groups and maxTimes 2 the cap drops to 2 and the caller retries; each retry can
        // lower it by only one.
        if (groupCount <= maxTimes) return false;
        limitState.setTimes(groupCount - 1);
        return true;
    }

    /**
     * Sets the times cap from the rule's limit, 1 when unset; a stackable rule is further capped
     * by how many required amounts the scoped items reach.
     */
    private void initLimitTimes(PromotionLimitRule rule, List<BasketItem> selectedList, LimitState state) {
        Integer limitTimes = rule.getLimitTimes();
        state.setTimes(limitTimes == null ? 1 : limitTimes);
        Boolean stackable = rule.getStackable();
        if (stackable == null || !stackable)
            return;
        // Summed over all scoped items before any group is taken; e.g. 320 against a required 100
        // gives 3, so a limit of 5 becomes 3.
        BigDecimal enjoyPrice = BasketItemSplitter.sumAmount(
                DiscountMode.Enjoy_Promotion,
                selectedList);
        // A zero amount leaves the limit untouched; the later amount check then decides.
        if (enjoyPrice.compareTo(BigDecimal.ZERO) == 0) return;
        int times = enjoyPrice.divide(
                rule.getRequireTotalAmount(),
                0,
                BigDecimal.ROUND_DOWN).intValue();
        // Lowers the cap only, never raises it; a stackable rule whose scoped amount is below the
        // required amount ends with 0, so no group is collected.
        if (state.getTimes() <= times) return;
        state.setTimes(times);
    }

    /**
     * Walks groups and their items from the end, reserving scoped units in usedData until their
     * value covers requiredPrice; returns false when every group item is spent without covering
     * it.
     */
    private boolean consumeFromGroups(List<SortData<BasketItem, SelectBasketItem>> requiredList, SortData<BasketItem, SelectBasketItem> usedData, List<BasketItem> selectedList, BigDecimal requiredPrice) {
        for (int i = requiredList.size() - 1; i >= 0; i--) {
            SortData<BasketItem, SelectBasketItem> data = requiredList.get(i);
            List<SelectBasketItem> datas = data.getDatas();
            for (int k = datas.size() - 1; k >= 0; k--) {
                SelectBasketItem selectItem = datas.get(k);
                BasketItem basketItem = selectItem.getBasketItem();
                // Only scoped units count toward the required amount, so units from outside the
                // scope are never reserved.
                if (!selectedList.contains(basketItem)) continue;
                BigDecimal itemPrice =
                        basketItem.getTotalPrice(DiscountMode.Enjoy_Promotion);
                // The needed quantity is rounded to the scale of the unit's current use quantity,
                // so whole-unit selections reserve whole units.
                int scale = DecimalUtil.getScale(selectItem.getUseQuantity());
                // Needed quantity is shortfall over unit price; e.g. shortfall 12 at price 4 needs
                // 3, and a zero price needs 1.
                BigDecimal needQuantity = itemPrice.compareTo(
                        BigDecimal.ZERO) == 0 ? BigDecimal.ONE :
                        DecimalUtil.roundQuantity(
                                requiredPrice.divide(
                                        itemPrice,
                                        DecimalUtil.CALC_SCALE,
                                        BigDecimal.ROUND_HALF_UP),
                                scale);
                // A shortfall that rounds to nothing still takes the smallest unit at that scale.
                if (needQuantity.compareTo(BigDecimal.ZERO) == 0)
                    needQuantity = BigDecimal.ONE.movePointLeft(scale);
                // Enough units in this entry: the entry's use quantity is cut to the need and
                // reserved, which also changes that group entry; e.g. 5 available, 3 needed
                // reserves 3.
                if (selectItem.getUseQuantity().compareTo(needQuantity) >= 0) {
                    selectItem.setUseQuantity(needQuantity);
                    addToData(selectItem, usedData);
                    return true;
                }
                // Not enough: the whole entry is reserved and its rounded value lowers the
                // shortfall; e.g. 2 units at 4 cut a shortfall of 12 to 4.
                addToData(selectItem, usedData);
                BigDecimal item = itemPrice.multiply(selectItem.getUseQuantity());
                requiredPrice = requiredPrice.subtract(
                        DecimalUtil.roundMoney(item));
                if (requiredPrice.compareTo(BigDecimal.ZERO) <= 0)
                    return true;
            }
        }
        return false;
    }

    /**
     * Builds up to the current times cap of groups in order, each one excluding units used by
     * earlier groups; stops at the first group that cannot be filled, so the list may be shorter
     * than the cap or empty.
     */
    private List<SortData<BasketItem, SelectBasketItem>> collectMatchedGroups(DiscountContext context, DiscountedBasket result, PromotionLimitRule rule, Map<Long, List<BasketItem>> basketDict, LimitState limitState) {
        List<SortData<BasketItem, SelectBasketItem>> requiredList =
                new ArrayList<SortData<BasketItem, SelectBasketItem>>();
        int times = limitState.getTimes();
        for (int i = 0; i < times; i++) {
            SortData<BasketItem, SelectBasketItem> data =
                    matchOneGroup(context, result, rule, basketDict, limitState.getUsedData(), requiredList);
            if (data == null || data.getDatas().size() <= 0) break;
            requiredList.add(data);
        }
        return requiredList;
    }

    /**
     * A group is filled only if every combo item of the rule is met; tempData gathers this group's
     * picks so one combo item cannot reuse units taken by another.
     */
    private SortData<BasketItem, SelectBasketItem> matchOneGroup(
            DiscountContext context,
            DiscountedBasket result,
            PromotionLimitRule rule,
            Map<Long, List<BasketItem>> basketDict,
            SortData<BasketItem, SelectBasketItem> usedData,
            List<SortData<BasketItem, SelectBasketItem>> requiredList) {
        SortData<BasketItem, SelectBasketItem> tempData =
                new SortData<BasketItem, SelectBasketItem>();
        for (ComboItem ruleItem : rule.getItems()) {
            boolean success =
                    matchRuleItems(context, basketDict, ruleItem, requiredList, tempData, usedData);
            if (!success) return null;
        }
        return tempData;
    }

    /**
     * Splits each selection off its basket item at the selected quantity and moves the split piece
     * into the chain state's removed set; the returned pieces keep the selection order.
     */
    private List<BasketItem> splitBasketItems(DiscountChainState state, List<SelectBasketItem> selectedList) {
        DiscountedBasket result = state.getDiscountResult();
        List<BasketItem> splitedList = new ArrayList<BasketItem>();
        for (SelectBasketItem selectItem : selectedList) {
            BasketItem splitItem = BasketItemSplitter.split(
                    result,
                    selectItem.getBasketItem(),
                    selectItem.getUseQuantity());
            state.moveToRemoved(splitItem);
            splitedList.add(splitItem);
        }
        return splitedList;
    }

    /**
     * Splits one group's units and spreads the discount, the group's amount minus the redemption
     * price, over the pieces.
     */
    private void addRedemptionComposites(DiscountChainState state, List<SelectBasketItem> selectedList, DiscountCompositeGroup group) {
        List<BasketItem> splitedList = splitBasketItems(state, selectedList);
        PromotionLimitRule rule = (PromotionLimitRule) state.getPromotionRule();
        BigDecimal enjoyPrice = BasketItemSplitter.sumAmount(
                DiscountMode.Enjoy_Promotion,
                splitedList);
        BigDecimal creditPrice = rule.getRedemptionPrice();
        // e.g. pieces worth 60 and 40 with redemption price 30 share a discount of 70.
        BigDecimal selectedPrice = enjoyPrice.subtract(creditPrice);
        BigDecimal usedPrice = selectedPrice;
        // the discount is shared by money from the last item on; the first item takes what is left
        for (int i = splitedList.size() - 1; i >= 0; i--) {
            BasketItem basketItem = splitedList.get(i);
            BigDecimal itemMoney = basketItem.getTotalMoney(DiscountMode.Enjoy_Promotion);
            BigDecimal itemOriginalMoney = basketItem.getTotalPrice(DiscountMode.Enjoy_Promotion);
            BigDecimal leftPrice = null;
            // The first piece takes whatever the later pieces left, so rounding never changes the
            // group's total discount.
            if (i == 0) {
                leftPrice = usedPrice;
            } else {
                BigDecimal itemPrice;
                // Each later piece gets the discount times its money over the group amount,
                // rounded; in the example the 40 piece gets 70 × 40 / 100 = 28 and the first piece
                // gets 42.
                if (enjoyPrice.compareTo(BigDecimal.ZERO) == 0) {
                    itemPrice = BigDecimal.ZERO;
                } else {
                    BigDecimal money =
                            selectedPrice.multiply(itemMoney);
                    itemPrice = DecimalUtil.roundMoney(
                            money.divide(enjoyPrice, DecimalUtil.CALC_SCALE, BigDecimal.ROUND_HALF_UP));
                }
                // leftPrice carries the not yet assigned discount; usedPrice becomes this piece's
                // share.
                leftPrice = usedPrice.subtract(itemPrice);
                usedPrice = itemPrice;
            }
            DiscountComposite composite = new DiscountComposite(group);
            composite.setDiscountMode(DiscountMode.Enjoy_Promotion);
            composite.setCalculateType(CalculateType.MoneyAfter);
            composite.setDiscountType(DiscountType.PROMOTION_PRODUCT_REDEMPTION);
            composite.setQuantity(basketItem.getQuantity());
            // The rate is FULL_DISCOUNT scaled by one minus share over money; 28 of 40 gives 0.3
            // of FULL_DISCOUNT, and a zero-money piece keeps FULL_DISCOUNT.
            composite.setDiscount(
                    itemMoney.compareTo(BigDecimal.ZERO) == 0 ?
                            DecimalUtil.FULL_DISCOUNT :
                            DecimalUtil.roundDiscount(
                                    DecimalUtil.FULL_DISCOUNT.subtract(usedPrice
                                            .divide(itemMoney, DecimalUtil.CALC_SCALE, BigDecimal.ROUND_HALF_UP)
                                            .multiply(DecimalUtil.FULL_DISCOUNT))));
            composite.setDiscountMoney(usedPrice);
            // Discount price is the unit price minus the discounted money per unit, i.e. the
            // reduction per unit.
            composite.setDiscountPrice(itemOriginalMoney.subtract(DecimalUtil.roundPrice(
                    itemMoney.subtract(usedPrice)
                            .divide(basketItem.getQuantity(), DecimalUtil.CALC_SCALE, BigDecimal.ROUND_HALF_UP))));
            composite.setCredentialPrice(itemOriginalMoney);
            composite.setCredentialMoney(itemMoney);
            basketItem.addDiscountComposite(composite);
            usedPrice = leftPrice;
        }
    }

    /**
     * Splits off the leftover scoped units and attaches them to the group with no reduction,
     * pieces taken from the end.
     */
    private void addRemainderComposites(DiscountChainState state, List<SelectBasketItem> selectedList, DiscountCompositeGroup group) {
        List<BasketItem> splitedList = splitBasketItems(state, selectedList);
        for (int i = splitedList.size() - 1; i >= 0; i--) {
            BasketItem basketItem = splitedList.get(i);
            DiscountComposite composite = new DiscountComposite(group);
            composite.setDiscountMode(DiscountMode.Enjoy_Promotion);
            composite.setCalculateType(CalculateType.MoneyAfter);
            // NONE type with zero money and zero price plus FULL_DISCOUNT marks these pieces as
            // part of the group without lowering them.
            composite.setDiscountType(DiscountType.NONE);
            composite.setQuantity(basketItem.getQuantity());

            composite.setDiscountPrice(BigDecimal.ZERO);
            composite.setDiscount(DecimalUtil.FULL_DISCOUNT);
            composite.setDiscountMoney(BigDecimal.ZERO);

            composite.setCredentialPrice(basketItem.getTotalPrice(DiscountMode.Enjoy_Promotion));
            composite.setCredentialMoney(basketItem.getTotalMoney(DiscountMode.Enjoy_Promotion));
            basketItem.addDiscountComposite(composite);
        }
    }

    /**
     * Sums, over the given items, the rounded value of the quantity not used by any group.
     */
    private BigDecimal calcRemainingAmount(List<BasketItem> basketItems, List<SortData<BasketItem, SelectBasketItem>> requiredList, PromotionLimitRule rule) {
        BigDecimal remainingAmount = BigDecimal.ZERO;
        for (BasketItem basketItem : basketItems) {
            BigDecimal usedQuantity = sumUsedQuantity(basketItem, requiredList);
            BigDecimal remainingQuantity = basketItem.getQuantity().subtract(usedQuantity);
            // getTotalPrice is used as a unit price here, multiplied by a quantity.
            BigDecimal unitPrice = basketItem.getTotalPrice(DiscountMode.Enjoy_Promotion);
            remainingAmount =
                    remainingAmount.add(DecimalUtil.roundMoney(remainingQuantity.multiply(unitPrice)));
        }
        return remainingAmount;
    }

    /**
     * Collects available units of every option product for this combo item and tries to take its
     * option quantity from them; on success the picks are merged into tempData.
     */
    private boolean matchRuleItems(DiscountContext state, Map<Long, List<BasketItem>> basketDict, ComboItem ruleItem, List<SortData<BasketItem, SelectBasketItem>> requiredList, SortData<BasketItem, SelectBasketItem> tempData, SortData<BasketItem, SelectBasketItem> groupUsedData) {
        List<SelectBasketItem> selectedList = new ArrayList<SelectBasketItem>();
        for (OptionPackageItem product : ruleItem.getProducts()) {
            // Products absent from the basket are skipped; the option list order, set by
            // sortRules, decides which products are tried first.
            List<BasketItem> itemList = basketDict.get(product.getProductUid());
            if (itemList == null || itemList.size() <= 0)
                continue;
            // Within one product, basket lines are tried from last to first.
            for (int i = itemList.size() - 1; i >= 0; i--) {
                BasketItem basketItem = itemList.get(i);
                // Available means the line's quantity minus units in earlier groups, in this group
                // so far, and in reserved units; lines with none are skipped.
                BigDecimal qty = calcAvailableQuantity(
                        basketItem,
                        requiredList,
                        tempData,
                        groupUsedData);
                if (qty.compareTo(BigDecimal.ZERO) == 0) continue;
                SelectBasketItem item = new SelectBasketItem(basketItem, qty);
                selectedList.add(item);
            }
        }
        // The option quantity may be met by several products together.
        List<SelectBasketItem> removedList =
                pickQuantities(ruleItem.getOptionQuantity(), selectedList);
        if (removedList != null) {
            addAllToData(removedList, tempData);
            return true;
        }
        return false;
    }

    /**
     * Takes entries in order until their use quantities reach neededQuantity, trimming the last
     * one; returns null if the total stays short.
     */
    private List<SelectBasketItem> pickQuantities(BigDecimal neededQuantity, List<SelectBasketItem> selectedList) {
        List<SelectBasketItem> itemList = new ArrayList<SelectBasketItem>();
        for (int i = 0; i <= selectedList.size() - 1; i++) {
            SelectBasketItem item = selectedList.get(i);
            BigDecimal usedQuantity = sumUseQuantity(itemList);
            BigDecimal quantity = item.getUseQuantity().add(usedQuantity);
            if (quantity.compareTo(neededQuantity) < 0)
                itemList.add(item);
            else {
                if (quantity.compareTo(neededQuantity) == 0) {
                    itemList.add(item);
                } else {
                    // e.g. need 3 with entries of 2 and 2: the first is taken whole and the second
                    // is trimmed to 1.
                    item.setUseQuantity(neededQuantity.subtract(usedQuantity));
                    itemList.add(item);
                }
                return itemList;
            }
        }
        return null;
    }

    private void addAllToData(List<SelectBasketItem> removedList, SortData<BasketItem, SelectBasketItem> data) {
        for (SelectBasketItem item : removedList) {
            addToData(item, data);
        }
    }

    /**
     * Merges by basket item: a new line stores the given selection object itself, and a known line
     * only grows by the added quantity.
     */
    private void addToData(SelectBasketItem removedItem, SortData<BasketItem, SelectBasketItem> data) {
        BasketItem basketItem = removedItem.getBasketItem();
        SelectBasketItem existing = data.getData(basketItem);
        if (existing == null) data.addData(basketItem, removedItem);
        else existing.addUseQuantity(removedItem.getUseQuantity());
    }

    /**
     * The result can be zero, which callers treat as nothing left to pick.
     */
    private BigDecimal calcAvailableQuantity(BasketItem basketItem, List<SortData<BasketItem, SelectBasketItem>> originalData, SortData<BasketItem, SelectBasketItem> tempData, SortData<BasketItem, SelectBasketItem> groupUsedData) {
        BigDecimal qty = basketItem.getQuantity();
        qty =
                qty.subtract(sumUsedQuantity(basketItem, originalData));
        qty = qty.subtract(getUsedQuantity(basketItem, tempData));
        qty = qty.subtract(getUsedQuantity(basketItem, groupUsedData));
        return qty;
    }

    /**
     * Adds this item's use quantity over every group; items in no group give zero.
     */
    private BigDecimal sumUsedQuantity(BasketItem basketItem, List<SortData<BasketItem, SelectBasketItem>> datas) {
        BigDecimal quantity = BigDecimal.ZERO;
        for (SortData<BasketItem, SelectBasketItem> data : datas) {
            quantity = quantity.add(getUsedQuantity(basketItem, data));
        }
        return quantity;
    }

    /**
     * Zero when the item has no entry in the data.
     */
    private BigDecimal getUsedQuantity(BasketItem basketItem, SortData<BasketItem, SelectBasketItem> data) {
        SelectBasketItem item = data.getData(basketItem);
        if (item == null) return BigDecimal.ZERO;
        return item.getUseQuantity();
    }

    /**
     * A null list counts as zero.
     */
    private BigDecimal sumUseQuantity(List<SelectBasketItem> datas) {
        BigDecimal quantity = BigDecimal.ZERO;
        if (datas == null) return quantity;
        for (SelectBasketItem item : datas)
            quantity = quantity.add(item.getUseQuantity());
        return quantity;
    }

    /**
     * Maps each product uid to the original price of its first basket line; later lines of the
     * same product are ignored.
     */
    private Map<Long, BigDecimal> buildOriginalPriceMap(List<BasketItem> basketItems) {
        Map<Long, BigDecimal> map = new HashMap<Long, BigDecimal>();
        for (BasketItem item : basketItems) {
            long uid = item.getProductUid();
            if (map.containsKey(uid)) continue;
            map.put(uid, item.getTotalOriginalPrice(
                    DiscountMode.Enjoy_Promotion));
        }
        return map;
    }

    @Override
    public void sortRules(DiscountContext state, List<PromotionSnapshot> snapshots) {
        // An empty list returns before the base sort runs.
        if (snapshots.size() <= 0) return;
        super.sortRules(state, snapshots);
        Map<Long, BigDecimal> priceMap = buildOriginalPriceMap(state.getBasket().getBasketItems());
        for (PromotionSnapshot snapshot : snapshots) {
            PromotionLimitRule rule = (PromotionLimitRule) snapshot;
            for (ComboItem item : rule.getItems()) {
                // Sorts each combo item's product list in place, cheapest first; products with no
                // basket line go last.
                Collections.sort(item.getProducts(),
                        new PriceComparator(priceMap));
            }
        }
    }

    /**
     * Drops rules that cannot match this basket and swaps the rest for copies whose combo items
     * list only products in the basket; a reason is recorded for every drop.
     */
    @Override
    public void prepareRules(DiscountContext state, List<PromotionSnapshot> snapshots) {
        List<BasketItem> basketItems = state.getBasket().getBasketItems();
        Map<Long, Long> productMap = BasketItemSplitter.mapProductUids(basketItems);
        // Walked from the end so removing an entry does not shift unvisited ones.
        for (int i = snapshots.size() - 1; i >= 0; i--) {
            PromotionLimitRule rule = (PromotionLimitRule) snapshots.get(i);
            List<BasketItem> selectedList = BasketItemAllTagScopeFilter.filterByScope(
                    basketItems,
                    QueryHolder.getQuery().findSelectionRules(rule.getPromotionProductSelectionRuleUid(), state.getUserId()));
            // A rule whose selection scope picks no basket item cannot reach its required amount.
            if (selectedList.size() <= 0) {
                state.getHandlerContext().addPromotionReason(
                        new PromotionReason(rule, PromotionReasonType.BasketItem));
                snapshots.remove(i);
                continue;
            }
            List<ComboItem> ruleItemList = new ArrayList<ComboItem>();
            for (ComboItem ruleItem : rule.getItems()) {
                List<OptionPackageItem> productList = new ArrayList<OptionPackageItem>();
                for (OptionPackageItem product : ruleItem.getProducts()) {
                    if (productMap.containsKey(product.getProductUid()))
                        productList.add(product);
                }
                // One combo item with no product in the basket makes the whole rule unmatchable,
                // so the collected items are discarded.
                if (productList.size() <= 0) {
                    ruleItemList.clear();
                    break;
                }
                // Combo items are copied rather than edited, so the trimmed product list does not
                // touch the source rule.
                ComboItem newRuleItem = ruleItem.copy();
                newRuleItem.setProducts(productList);
                ruleItemList.add(newRuleItem);
            }
            if (ruleItemList.size() > 0) {
                // The trimmed items go onto a copy of the snapshot, which replaces the original at
                // the same index.
                rule = (PromotionLimitRule) rule.copySnapshot();
                rule.setItems(ruleItemList);
                snapshots.set(i, rule);
                continue;
            }
            state.getHandlerContext().addPromotionReason(
                    new PromotionReason(rule, PromotionReasonType.BasketItem));
            snapshots.remove(i);
        }
    }

    /**
     * Narrows the items to those this rule could use: items passing the composite filter, with
     * nonzero money, and either inside the selection scope or listed as a combo product.
     */
    @Override
    public List<BasketItem> selectBasketItems(DiscountContext context, PromotionSnapshot promotionRule, List<BasketItem> itemList, ExpectedMatchingRuleItem expectedRule) {
        PromotionLimitRule rule = (PromotionLimitRule) promotionRule;
        DiscountCompositeGroup group =
                createCompositeGroup(context, rule, false);

        // The filter is given a group built without copying the snapshot, since the group is only
        // used for this check.
        itemList = context.getHandlerContext().getCompositeFilter().filter(itemList, group);
        for (int i = itemList.size() - 1; i >= 0; i--) {
            BasketItem basketItem = itemList.get(i);
            BigDecimal money = basketItem.getTotalMoney(DiscountMode.Enjoy_Promotion);
            // Zero-money items can neither add to the required amount nor take a discount, so they
            // are dropped.
            if (BigDecimal.ZERO.compareTo(money) == 0) {
                itemList.remove(i);
            }
        }
        if (itemList.size() <= 0)
            return itemList;
        List<Long> productList = new ArrayList<Long>();
        // Scope is checked on the already filtered items, so only their product uids join the
        // allowed list.
        List<BasketItem> scopedItems = BasketItemAllTagScopeFilter.filterByScope(
                itemList,
                QueryHolder.getQuery().findSelectionRules(rule.getPromotionProductSelectionRuleUid(), context.getUserId()));
        for (BasketItem item : scopedItems) {
            productList.add(item.getProductUid());
        }
        for (ComboItem ruleItem : rule.getItems()) {
            for (OptionPackageItem product : ruleItem.getProducts()) {
                productList.add(product.getProductUid());
            }
        }
        // An item stays if its product uid is allowed by either the scope or the combo items.
        for (int i = itemList.size() - 1; i >= 0; i--) {
            BasketItem item = itemList.get(i);
            if (productList.contains(item.getProductUid()))
                continue;
            itemList.remove(i);
        }
        return itemList;
    }

    @Override
    public int computeQuota(DiscountContext context, DiscountedBasket result, PromotionSnapshot promotionRule, ExpectedMatchingRuleItem expectedRule) {
        // The quota is 1 for every rule and basket.
        return 1;
    }

    /**
     * Matching progress for one call of matchRedemptionGroups: the current times cap and the units
     * reserved for the required amount.
     */
    private class LimitState {

        /**
         * Reserved scoped units keyed by basket item; calcAvailableQuantity subtracts them, so
         * groups never use them.
         */
        private SortData<BasketItem, SelectBasketItem> useData =
                new SortData<BasketItem, SelectBasketItem>();

        /**
         * Maximum groups to collect in one pass; set by initLimitTimes and possibly lowered by
         * tryIncreaseTimes.
         */
        private int times;

        public SortData<BasketItem, SelectBasketItem> getUsedData() {
            return useData;
        }

        public int getTimes() {
            return times;
        }

        public void setTimes(int times) {
            this.times = times;
        }
    }

    /**
     * Orders option products by the price map built from the basket, ascending.
     */
    private class PriceComparator implements Comparator {

        private Map<Long, BigDecimal> priceMap;

        public PriceComparator(Map<Long, BigDecimal> original) {
            this.priceMap = original;
        }

        @Override
        public int compare(Object o1, Object o2) {
            OptionPackageItem item1 = (OptionPackageItem) o1;
            OptionPackageItem item2 = (OptionPackageItem) o2;
            return comparePrice(item1, item2);
        }

        /**
         * Compares the two products' mapped original prices.
         */
        public int comparePrice(OptionPackageItem item1, OptionPackageItem item2) {
            long productUid1 = item1.getProductUid();
            long productUid2 = item2.getProductUid();
            BigDecimal price1 = getPrice(productUid1);
            BigDecimal price2 = getPrice(productUid2);
            return price1.compareTo(price2);
        }

        // if price does not exist, will use large value as price
        private BigDecimal getPrice(long productUid) {
            // Products not in the map get Integer.MAX_VALUE, so they sort after every listed
            // price.
            BigDecimal price = priceMap.get(productUid);
            if (price == null) price = new BigDecimal(Integer.MAX_VALUE);
            return price;
        }
    }
}
