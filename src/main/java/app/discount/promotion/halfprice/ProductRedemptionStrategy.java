/*
 * Applies a redemption promotion. When the matched items contain every product the rule lists, and
 * their money minus the redemption items' money reaches the rule's deduct amount, the redemption
 * items are discounted until together they cost the rule's redeem amount. apply pairs rules with
 * expected rule items, then, outside recalculation, runs every rule again without one. applyRule
 * dispatches a DiscountRequest carrying all the items the session offers this model.
 * matchesCondition sets the session's adjustments and redemption items, spreads the discount with
 * distributeDiscount and addRedemptionComposite, and then tags the items still matched through
 * addFreeItemComposites.
 */
package app.discount.promotion.halfprice;

import app.api.ApiProvider;
import cn.garravan.valririo.checkout.util.BasketItemSplitter;
import app.checkout.util.MoneyUtils;
import app.checkout.discount.DiscountSession;
import app.checkout.discount3.AbstractDiscountFilter;
import app.checkout.promotion.RedemptionDiscount;
import app.discount.chain.DiscountRequest;

import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.CalculateType;
import cn.garravan.valririo.checkout.vo.DiscountComposite;
import cn.garravan.valririo.checkout.vo.DiscountCompositeGroup;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountMode;
import cn.garravan.valririo.checkout.vo.DiscountModel;
import cn.garravan.valririo.checkout.vo.DiscountModelType;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.checkout.vo.ExpectedMatchedRuleItem;
import cn.garravan.valririo.checkout.vo.ExpectedMatchingRuleItem;
import cn.garravan.valririo.checkout.vo.RedemptionBasketItem;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class ProductRedemptionStrategy extends AbstractDiscountFilter {
    public static final DiscountModelType modelType = DiscountModelType.PROMOTION_PRODUCT_REDEMPTION;

    @Override
    public void apply(DiscountContext context, DiscountSession session) {
        List<RedemptionDiscount> items = findDiscountItems(context, session);
        if (items.size() <= 0) {
            return;
        }

        // Each expected rule item for this model type goes to the first rule with the same rule
        // uid and is removed, so no two rules use it; the outer loop ends once the list is empty.
        List<ExpectedMatchedRuleItem> ruleMatchedItems = context.getExpectedRule().getSelectedExpectedMatchRuleGoodsType(getModelType(), session.getExpectedRuleItems2());
        if (ruleMatchedItems.size() > 0) {
            for (RedemptionDiscount item : items) {
                for (int i = ruleMatchedItems.size() - 1; i >= 0; i--) {
                    ExpectedMatchingRuleItem ruleItem = ruleMatchedItems.get(i).getExpectedRuleItem();
                    if (item.getProductInfo().getRuleUid() == ruleItem.getRuleUid()) {
                        applyRule(context, session, item, ruleItem);
                        ruleMatchedItems.remove(i);
                    }
                }
                if (ruleMatchedItems.size() <= 0) {
                    break;
                }
            }
        }

        if (!session.isRecalculating()) {
            for (RedemptionDiscount rule : items) {
                applyRule(context, session, rule, null);
            }
        }
    }

    /**
     * No product-rule filtering happens here: the request carries every item the session makes
     * available to this model, and matchesCondition looks for the redemption products among them.
     */
    private void applyRule(DiscountContext context, DiscountSession session, RedemptionDiscount rule, ExpectedMatchingRuleItem matchedItem) {
        DiscountCompositeGroup group = createGroup(context, session, rule, false);
        List<BasketItem> items = session.getItemsForModels(group.getDiscountModel(), group.getCombinedDiscountModels());
        if (items.size() <= 0) return;
        DiscountRequest discountRequest = new DiscountRequest(context, session, group, rule, items, matchedItem, 1);
        session.getListener().dispatch(discountRequest, this);
    }

    public long getTypeId() {
        return 1000070000L;
    }

    @Override
    public DiscountModelType getModelType() {
        return modelType;
    }

    @Override
    public List<RedemptionDiscount> loadCouponItems(Integer memberType, Date queryDate, Long userId) {
        return ApiProvider.getInstance().loadRedemptionCoupons(memberType, queryDate, userId);
    }

    @Override
    public boolean matchesCondition(DiscountRequest discountRequest) {
        DiscountContext context = discountRequest.getContext();
        DiscountSession session = discountRequest.getSession();
        RedemptionDiscount rule = (RedemptionDiscount) discountRequest.getConfig();
        List<BasketItem> items = discountRequest.getMatchedItems();
        ExpectedMatchingRuleItem ruleItem = discountRequest.getExpectedItem();
        List<RedemptionBasketItem> redemptionItems = rule.getRedemptionItems();

        // Every redemption item needs a matched item with the same product uid; the first one
        // missing stops the loop and the rule does not apply. redemptionMoney adds up each
        // redemption item's rounded quantity times sell price.
        BigDecimal redemptionMoney = BigDecimal.ZERO;
        boolean hasItems = true;
        for (BasketItem reItem : redemptionItems) {
            if (!containsProduct(items, reItem)) {
                hasItems = false;
                break;
            }
            BigDecimal quantity = reItem.getQuantity();
            BigDecimal price = reItem.getSellPrice();
            BigDecimal money = MoneyUtils.roundMoney(quantity.multiply(price));
            redemptionMoney = redemptionMoney.add(money);
        }
        // Only money outside the redemption items counts toward the threshold: matched money 120,
        // redemption money 30 and deduct amount 80 give 90 >= 80, so the rule applies.
        BigDecimal totalMoney = BasketItemSplitter.sumAllMoney(items);
        boolean hasDeduction = meetsThreshold(totalMoney, rule, redemptionMoney);
        boolean applied = hasItems && hasDeduction;
        if (applied) {
            DiscountCompositeGroup group = createGroup(context, session, rule, true);
            // On success the session's rounding adjustment becomes the redeem amount, and its
            // service adjustment becomes the total minus the redemption money plus the redeem
            // amount; with redeem amount 10 in the example above, that is 120 - 30 + 10 = 100. The
            // redemption items are appended to the session's list.
            session.setRoundingAdjustment(rule.getRedeemAmount());
            session.setServiceAdjustment(totalMoney.subtract(redemptionMoney).add(rule.getRedeemAmount()));

            for (RedemptionBasketItem ii : redemptionItems) {
                session.getRedemptionItems().add(ii);
            }
            group.addUseCount(1);
            if (ruleItem != null) {
                group.addExpectedRuleItem(new ExpectedMatchedRuleItem(ruleItem, 1));
            }
            // distributeDiscount runs first, so the redemption quantities are split off before
            // addFreeItemComposites handles the items the request still lists as matched.
            distributeDiscount(discountRequest, redemptionItems, group, redemptionMoney);
            addFreeItemComposites(discountRequest, group);
        }
        return applied;
    }

    /**
     * Only product uid is compared, not quantity.
     */
    private boolean containsProduct(List<BasketItem> list, BasketItem item) {
        for (BasketItem ii : list) {
            if (ii.getProductUid() == item.getProductUid()) {
                return true;
            }
        }
        return false;
    }

    /**
     * clone false gives the group used for the item lookup in applyRule; true gives the group that
     * records the applied discount with a copy of the rule.
     */
    private DiscountCompositeGroup createGroup(DiscountContext context, DiscountSession session, RedemptionDiscount rule, boolean clone) {
        DiscountModel model = new DiscountModel(getModelType(), clone ? rule.clone() : rule);
        DiscountCompositeGroup group = new DiscountCompositeGroup(session, model);
        return group;
    }

    /**
     * The first parameter carries the matched items' total money; the rule holds when that money
     * minus the redemption money is at least the deduct amount.
     */
    private boolean meetsThreshold(BigDecimal quantity, RedemptionDiscount rule, BigDecimal redemptionMoney) {
        quantity = quantity.subtract(redemptionMoney);
        return quantity.compareTo(rule.getDeductAmount()) >= 0;
    }

    private void distributeDiscount(DiscountRequest discountRequest, List<RedemptionBasketItem> redemptionItems, DiscountCompositeGroup group, BigDecimal totalMoney) {
        RedemptionDiscount rule = (RedemptionDiscount) discountRequest.getConfig();
        // The discount is the redemption items' money minus the redeem amount, so together they
        // end up costing the redeem amount: 30 - 10 leaves 20 to spread.
        BigDecimal theMoney = totalMoney.subtract(rule.getRedeemAmount());

        // Spread the amount over the redemption items by their money; the first item takes the remainder
        BigDecimal itemDiscount = theMoney;
        BigDecimal lastMoney = theMoney;
        // From the last redemption item down, every item except index 0 gets the discount times
        // its rounded money over the total, and index 0 takes the remainder. For 20 over Y (index
        // 1, money 20) and X (index 0, money 10): Y gets 20 * 20 / 30 = 13.33, and X gets 6.67.
        for (int i = redemptionItems.size() - 1; i >= 0; i--) {
            RedemptionBasketItem redemptionItem = redemptionItems.get(i);
            if (i != 0) {
                BigDecimal redemptionTotalMoney = redemptionItem.getQuantity().multiply(redemptionItem.getSellPrice());
                redemptionTotalMoney = MoneyUtils.roundMoney(redemptionTotalMoney);
                itemDiscount = theMoney.multiply(redemptionTotalMoney).divide(totalMoney, MoneyUtils.roundingMode, 4);
                itemDiscount = MoneyUtils.roundMoney(itemDiscount);
                lastMoney = lastMoney.subtract(itemDiscount);
            }
            addRedemptionComposite(discountRequest, redemptionItem, group, itemDiscount);
            itemDiscount = lastMoney;
        }
    }

    /**
     * Spreads one redemption item's discount over matched items of the same product, walking from
     * the end of the list and taking from each at most the quantity still needed. Each share
     * follows the quantity taken, and the item that covers the rest, or index 0, gets what
     * remains. For quantity 3 and discount 9, an item of 2 gets 6 and a later item supplying 1
     * gets 3.
     */
    private void addRedemptionComposite(DiscountRequest discountRequest, RedemptionBasketItem redemptionItem, DiscountCompositeGroup group, BigDecimal theMoney) {
        DiscountSession session = discountRequest.getSession();
        List<BasketItem> items = discountRequest.getMatchedItems();
        BigDecimal quantity = redemptionItem.getQuantity();
        BigDecimal itemDiscount;
        BigDecimal lastMoney = theMoney;
        // Take matched items until the redemption quantity is covered
        for (int i = items.size() - 1; i >= 0; i--) {
            BasketItem item = items.get(i);
            if (item.getProductUid() != redemptionItem.getProductUid()) {
                continue;
            }
            BigDecimal itemQuantity = item.getQuantity();
            if (itemQuantity.compareTo(quantity) > 0) {
                itemQuantity = quantity;
            }
            quantity = quantity.subtract(itemQuantity);
            if (i == 0 || !(quantity.compareTo(BigDecimal.ZERO) > 0)) {
                itemDiscount = lastMoney;
            } else {
                itemDiscount = itemQuantity.multiply(theMoney);
                itemDiscount = itemDiscount.divide(redemptionItem.getQuantity(), MoneyUtils.roundingMode, 4);
                itemDiscount = MoneyUtils.roundMoney(itemDiscount);
                lastMoney = lastMoney.subtract(itemDiscount);
            }
            // Only the quantity taken is split off and moved out of the matched set, and the
            // composite goes on that split part. Money is recomputed from the unit price and the
            // quantity taken, because that quantity can be less than the item's.
            BasketItem splitedItem = BasketItemSplitter.splitItem(session, item, itemQuantity);
            discountRequest.moveToUnmatched(splitedItem);

            BigDecimal itemPrice = item.getTotalPrice(DiscountMode.Enjoy_Promotion);
            BigDecimal itemMoney = itemPrice.multiply(itemQuantity);
            itemMoney = MoneyUtils.roundMoney(itemMoney);

            DiscountComposite composite = new DiscountComposite(group);
            composite.setDiscountMode(DiscountMode.Enjoy_Promotion);
            composite.setCalculateType(CalculateType.Money);
            composite.setDiscountType(DiscountType.PROMOTION_PRODUCT_REDEMPTION);
            composite.setQuantity(itemQuantity);

            BigDecimal discount;
            // The percent still paid is 100 minus the discount's share of the money, or 100 when
            // the money is zero; money 10 with discount 6 gives 40.
            if (itemMoney.compareTo(BigDecimal.ZERO) == 0) {
                discount = MoneyUtils.hundred;
            } else {
                discount = itemDiscount.divide(itemMoney, MoneyUtils.roundingMode, 4).multiply(MoneyUtils.hundred);
                discount = MoneyUtils.hundred.subtract(discount);
                discount = MoneyUtils.toPercent(discount);
            }
            composite.setDiscount(discount);
            composite.setDiscountMoney(itemDiscount);

            BigDecimal newPrice = itemMoney.subtract(itemDiscount).divide(itemQuantity, MoneyUtils.roundingMode, 4);
            newPrice = MoneyUtils.roundPrice(newPrice);
            composite.setDiscountPrice(itemPrice.subtract(newPrice));

            composite.setCredentialPrice(itemPrice);
            composite.setCredentialMoney(itemMoney);
            splitedItem.addDiscountComposite(composite);
            // Stops once the redemption quantity is covered; if the matched items hold less, the
            // loop ends at index 0 with quantity still positive.
            if (quantity.compareTo(BigDecimal.ZERO) <= 0) {
                break;
            }
        }
    }

    /**
     * Gives every item the request still lists as matched a composite in the same group that
     * changes nothing: zero discount money and price, percent 100, discount type NONE, and the
     * pre-discount price and money as credentials. Each item is first split for its full quantity
     * and moved to unmatched.
     */
    private void addFreeItemComposites(DiscountRequest discountRequest, DiscountCompositeGroup group) {
        DiscountSession session = discountRequest.getSession();
        List<BasketItem> items = discountRequest.getMatchedItems();
        for (int i = items.size() - 1; i >= 0; i--) {
            BasketItem item = items.get(i);
            BasketItem splitedItem = BasketItemSplitter.splitItem(session, item, item.getQuantity());
            discountRequest.moveToUnmatched(splitedItem);

            DiscountComposite composite = new DiscountComposite(group);
            composite.setDiscountMode(DiscountMode.Enjoy_Promotion);
            composite.setCalculateType(CalculateType.Money);
            composite.setDiscountType(DiscountType.NONE);
            composite.setQuantity(item.getQuantity());

            composite.setDiscountPrice(BigDecimal.ZERO);
            composite.setDiscount(MoneyUtils.hundred);
            composite.setDiscountMoney(BigDecimal.ZERO);
            composite.setCredentialPrice(item.getTotalPrice(DiscountMode.Enjoy_Promotion));
            composite.setCredentialMoney(item.getTotalMoney(DiscountMode.Enjoy_Promotion));
            splitedItem.addDiscountComposite(composite);
        }
    }
}
