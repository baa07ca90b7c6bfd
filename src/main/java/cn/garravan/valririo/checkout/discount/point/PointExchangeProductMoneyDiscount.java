/*
 * Lets a customer take matched basket items for a fixed point cost plus a fixed money price per
 * unit, under point exchange rules loaded through QueryHolder. apply runs only when the context
 * selects the product-and-money exchange. It walks the rules in order, skips those out of date
 * range or not meant for the customer's category, and asks the expected-rule matcher for the items
 * each rule covers. For each matched item the customer can afford, applyExchangeToItems and
 * createItemExchangeComposite write two composites per expected item, one for the money part and
 * one carrying the points. The point balance is a local running total shared by all rules in one
 * call.
 */
package cn.garravan.valririo.checkout.discount.point;

import cn.garravan.valririo.checkout.db.QueryHolder;
import cn.garravan.valririo.checkout.discount.DiscountedBasket;
import cn.garravan.valririo.checkout.discount.DiscountModelRegistry;
import cn.garravan.valririo.checkout.discount3.DiscountRule;
import cn.garravan.valririo.checkout.util.BasketItemSplitter;
import cn.garravan.valririo.checkout.util.DecimalUtil;
import cn.garravan.valririo.checkout.discount.request.PointExchangeRule;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.BasketItemDiscountComposite;
import cn.garravan.valririo.checkout.vo.CalculateType;
import cn.garravan.valririo.checkout.vo.DiscountComposite;
import cn.garravan.valririo.checkout.vo.DiscountCompositeGroup;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountMode;
import cn.garravan.valririo.checkout.vo.DiscountModel;
import cn.garravan.valririo.checkout.vo.DiscountModelType;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.checkout.vo.ExpectedMatchedRuleItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PointExchangeProductMoneyDiscount implements DiscountRule{
    /**
     * Creating an instance adds it to the DiscountModelRegistry singleton.
     */
    public PointExchangeProductMoneyDiscount(){
        DiscountModelRegistry.getInstance().register(this);
    }

    @Override
    public DiscountModelType getDiscountModelType() {
        return DiscountModelType.CUSTOMER_POINT_EXCHANGE_PRODUCT_AND_MONEY;
    }

    /**
     * Returns a new group for this model type. apply calls it once for filtering and once per
     * applied rule, so each rule gets its own group.
     */
    public DiscountCompositeGroup createDiscountGroup(DiscountContext context){
        DiscountModel discountModel = new DiscountModel(this.getDiscountModelType());
        DiscountCompositeGroup discountCompositeGroup = new DiscountCompositeGroup(discountModel);
        return discountCompositeGroup;
    }

    /**
     * Returns true if at least one rule was applied or, with isCalculate false, could be applied.
     * It declines when points are not in use, when the product-and-money flag is off, when there
     * is no customer, when the balance is null or not positive, or when no items or rules are
     * found.
     */
    @Override
    public boolean apply(DiscountContext context, DiscountedBasket basket, boolean isCalculate) {
        boolean applyCustomerPoint = context.getApplyCustomerPoint();
        if (!applyCustomerPoint) {
            return false;
        }
        boolean applyPointExchangeProductAndMoneyRule = context.getApplyPointExchangeProductAndMoneyRule();
        if(!applyPointExchangeProductAndMoneyRule){
            return false;
        }
        if(context.getCustomer() == null){
            return false;
        }
        BigDecimal pointExist = context.getCustomer().getPoint();
        if (pointExist == null || pointExist.compareTo(BigDecimal.ZERO) <= 0) {
            return false;
        }
        List<BasketItem> expectedBasketItems = context.getHandlerContext().getBasketItemFilter().filterByDiscountGroup(basket.getBasketItems2(), createDiscountGroup(context));
        if (expectedBasketItems == null || expectedBasketItems.isEmpty()) {
            return false;
        }
        List<PointExchangeRule> pointExchangeRules = QueryHolder.getQuery().getPointExchangeRules(context.getUserId());
        if(pointExchangeRules == null || pointExchangeRules.isEmpty()){
            return false;
        }
        boolean applySuccess = false;

        for(PointExchangeRule exchangeRule : pointExchangeRules){
            // A rule is valid from its begin to its end time, both bounds included; a discount
            // date outside that range skips the rule.
            if((exchangeRule.getBeginDateTime().compareTo(context.getDiscountDate()) > 0) ||
                    (exchangeRule.getEndDateTime().compareTo(context.getDiscountDate()) < 0)){
                continue;
            }
            // A null or empty category list means the rule applies to every customer.
            if(exchangeRule.getCustomerCategoryUids() != null && exchangeRule.getCustomerCategoryUids().size() > 0){
                if(!exchangeRule.getCustomerCategoryUids().contains(context.getCustomer().getCustomerCategoryUid())){
                    continue;
                }
            }
            ExpectedMatchedRuleItem approximateMatchedRuleItem = context.getExpectedRule().matchExpectedMatchGoodsType(true, getDiscountModelType(), exchangeRule.getPointExchangeRuleUid(), expectedBasketItems, basket.getExpectedMatchedRuleItems());
            if(approximateMatchedRuleItem == null){
                continue;
            }
            // With isCalculate false the first matching rule ends the call and nothing is written.
            if(!isCalculate){
                return true;
            }
            DiscountCompositeGroup discountCompositeGroup = createDiscountGroup(context);
            // The group is tagged with the rule's uid and records the matched expected item with a
            // count of one.
            discountCompositeGroup.getDiscountModel().getPromotionRuleConfiguration().getPromotionRule()
                    .setUid(exchangeRule.getPointExchangeRuleUid());
            discountCompositeGroup.addUseCount(1);
            discountCompositeGroup.addExpectedRuleItem(new ExpectedMatchedRuleItem(approximateMatchedRuleItem.getExpectedRuleItem(), 1));

            List<BasketItem> splitedBasketItems = BasketItemSplitter.splitBasketItems(approximateMatchedRuleItem.getExpectedRuleItem().getBasketItems());
            for(BasketItem basketItem : splitedBasketItems){
                // An item is skipped when one unit's requirePoint exceeds the points left. After
                // an exchange the balance drops by requirePoint times the item's quantity, and
                // later items and later rules see that lower balance.
                if(exchangeRule.getRequirePoint().compareTo(pointExist) > 0){
                    continue;
                }
                applyExchangeToItems(basketItem, exchangeRule, basket, expectedBasketItems, discountCompositeGroup);
                pointExist = pointExist.subtract(exchangeRule.getRequirePoint().multiply(basketItem.getQuantity()));
            }
            applySuccess = true;

        }
        return applySuccess;
    }

    /**
     * Exchanges basketItem's quantity against expected items with the same productUid, walking the
     * list from its end. Each match takes as much of restQty as its own quantity allows, and the
     * walk stops once restQty reaches zero. Example: restQty 3, with a 2-unit item met first,
     * takes 2 and leaves 1; a 4-unit item met next takes that 1, and the walk stops.
     */
    private void applyExchangeToItems(BasketItem basketItem, PointExchangeRule pointExchangeRule, DiscountedBasket basket, List<BasketItem> expectedBasketItems, DiscountCompositeGroup discountCompositeGroup){
        List<BasketItemDiscountComposite> expectedItemExchanges = new ArrayList<BasketItemDiscountComposite>();
        BigDecimal restQty = basketItem.getQuantity();
        // take the quantity from the matching items, starting at the end of the list
        for(int i=expectedBasketItems.size()-1; i>=0; --i){
            BasketItem expectedBasketItem = expectedBasketItems.get(i);

            if( expectedBasketItem.getProductUid() != basketItem.getProductUid()){
                continue;
            }
            BasketItemDiscountComposite basketItemDiscountComposite = createItemExchangeComposite(expectedBasketItem, restQty, pointExchangeRule, basket, discountCompositeGroup);
            expectedItemExchanges.add(basketItemDiscountComposite);
            restQty = restQty.subtract(basketItemDiscountComposite.getQuantity());
            if(restQty != null && restQty.compareTo(BigDecimal.ZERO) <= 0) {
                break;
            }
        }
        // The composites are applied only after the walk, in the order they were made.
        for(BasketItemDiscountComposite basketItemDiscountComposite : expectedItemExchanges){
            BasketItemSplitter.applyDiscountComposite(basket, expectedBasketItems, basketItemDiscountComposite);
        }
    }

    /**
     * Builds the exchange for qty units of one expected item, with qty capped at that item's
     * quantity. The money composite holds what the customer still pays, which is requireMoney per
     * unit, and the product composite holds the points. Example: price 30, qty 2, requireMoney 5,
     * requirePoint 100. originMoney is 60 and requireMoney is 10, so the money discount is
     * 10/60*100, about 16.67 before roundDiscount. The discount money is 50, the discount price 25
     * and the points 200.
     */
    private BasketItemDiscountComposite createItemExchangeComposite(BasketItem expectedBasketItem, BigDecimal qty, PointExchangeRule pointExchangeRule, DiscountedBasket basket, DiscountCompositeGroup discountCompositeGroup){
        if(qty != null && qty.compareTo(expectedBasketItem.getQuantity()) > 0){
            qty = expectedBasketItem.getQuantity();
        }
        BigDecimal originPrice = expectedBasketItem.getTotalPrice(DiscountMode.Enjoy_Promotion);
        BigDecimal originMoney = DecimalUtil.roundMoney(originPrice.multiply(qty));
        BigDecimal requireMoney = DecimalUtil.roundMoney(pointExchangeRule.getRequireMoney().multiply(qty));
        BasketItemDiscountComposite basketItemDiscountComposite = new BasketItemDiscountComposite();
        basketItemDiscountComposite.setQuantity(qty);
        basketItemDiscountComposite.setBasketItem(expectedBasketItem);

        DiscountComposite compositeMoney = new DiscountComposite(discountCompositeGroup);
        compositeMoney.setDiscountMode(DiscountMode.Enjoy_Promotion);
        compositeMoney.setCalculateType(CalculateType.Money);
        compositeMoney.setDiscountType(DiscountType.CUSTOMER_POINT_EXCHANGE_MONEY_DISCOUNT);
        compositeMoney.setQuantity(qty);
        BigDecimal mIncrePer = null;
        // A zero-priced item gets 100 instead of a division by zero.
        if(originMoney.compareTo(BigDecimal.ZERO) == 0){
            mIncrePer = DecimalUtil.HUNDRED;
        }else{
            mIncrePer = DecimalUtil.roundDiscount(requireMoney.divide(originMoney, DecimalUtil.SCALE, BigDecimal.ROUND_HALF_UP).multiply(DecimalUtil.HUNDRED));
        }
        compositeMoney.setDiscount(mIncrePer);
        compositeMoney.setDiscountMoney(originMoney.subtract(requireMoney));
        compositeMoney.setDiscountPrice(originPrice.subtract(pointExchangeRule.getRequireMoney()));
        compositeMoney.setCredentialPrice(originPrice);
        compositeMoney.setCredentialMoney(originMoney);
        // The whole amount taken off is recorded as paid by points.
        compositeMoney.setMoneyFromCustomerPoint(compositeMoney.getDiscountMoney());
        basketItemDiscountComposite.addDiscountComposite(compositeMoney);

        DiscountComposite compositeProduct = new DiscountComposite(discountCompositeGroup);
        compositeProduct.setDiscountMode(DiscountMode.Enjoy_Promotion);
        compositeProduct.setCalculateType(CalculateType.Money);
        compositeProduct.setDiscountType(DiscountType.CUSTOMER_POINT_EXCHANGE_PRODUCT_DISCOUNT);
        compositeProduct.setQuantity(qty);
        // The product composite takes no money; it only carries the point cost.
        compositeProduct.setDiscount(DecimalUtil.HUNDRED);
        compositeProduct.setDiscountPrice(BigDecimal.ZERO);
        compositeProduct.setDiscountMoney(BigDecimal.ZERO);
        compositeProduct.setCredentialPrice(originPrice);
        compositeProduct.setCredentialMoney(originMoney);
        compositeProduct.setCustomerPoint(DecimalUtil.roundPoint(pointExchangeRule.getRequirePoint().multiply(qty)));
        basketItemDiscountComposite.addDiscountComposite(compositeProduct);

        return basketItemDiscountComposite;
    }
}
