/*
 * Works out how much of the basket a customer may pay with points at a money exchange rate, then
 * books that amount and its point cost onto the eligible items. apply checks the context flags and
 * the customer's balance, loads the exchange config and any tiers through QueryHolder, and
 * buildExchangeParams merges them into one ExchangeParams. calculateExchangeAmount turns those
 * params into a money amount and calculateMaxCustomerPoint into the points it costs. The loop in
 * apply then spreads both over the items in proportion to their totals. Each item's share is split
 * again between its promotion and no-promotion parts, and each part becomes a DiscountComposite in
 * one shared group.
 */
package cn.garravan.valririo.checkout.discount.point;

import cn.garravan.valririo.checkout.db.QueryHolder;
import cn.garravan.valririo.checkout.discount.DiscountedBasket;
import cn.garravan.valririo.checkout.discount.DiscountModelRegistry;
import cn.garravan.valririo.checkout.discount3.DiscountRule;
import cn.garravan.valririo.checkout.util.BasketItemSplitter;
import cn.garravan.valririo.checkout.util.DecimalUtil;
import cn.garravan.valririo.checkout.discount.request.ExchangeTier;
import cn.garravan.valririo.checkout.discount.request.PointExchangeConfig;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.CalculateType;
import cn.garravan.valririo.checkout.vo.DiscountComposite;
import cn.garravan.valririo.checkout.vo.DiscountCompositeGroup;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountMode;
import cn.garravan.valririo.checkout.vo.DiscountModel;
import cn.garravan.valririo.checkout.vo.DiscountModelType;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.checkout.vo.RoundingType;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

public class PointExchangeMoneyDiscount implements DiscountRule{

    /**
     * Creating an instance adds it to the DiscountModelRegistry singleton.
     */
    public PointExchangeMoneyDiscount(){
        DiscountModelRegistry.getInstance().register(this);
    }

    @Override
    public DiscountModelType getDiscountModelType() {
        return DiscountModelType.CUSTOMER_POINT_EXCHANGE_MONEY;
    }

    /**
     * Returns whether the point-to-money exchange can be applied. With isCalculate false it stops
     * after the checks; with true it also adds the composites to the items. It declines when
     * points are not in use, when the product-and-money exchange flag is set (the two rules are
     * exclusive on that flag), when there is no customer, when the balance is not positive, or
     * when the params, money or points come out empty or zero.
     */
    @Override
    public boolean apply(DiscountContext context, DiscountedBasket basket, boolean isCalculate) {
        boolean applyCustomerPoint = context.getApplyCustomerPoint();
        if (!applyCustomerPoint) {
            return false;
        }
        boolean applyPointExchangeProductAndMoneyRule = context.getApplyPointExchangeProductAndMoneyRule();
        if(applyPointExchangeProductAndMoneyRule){
            return false;
        }
        if(context.getCustomer() == null){
            return false;
        }
        BigDecimal pointExist = context.getCustomer().getPoint();
        if (pointExist.compareTo(BigDecimal.ZERO) <= 0) {
            return false;
        }
        PointExchangeConfig exchangeConfig = QueryHolder.getQuery().getPointExchangeConfig(context.getUserId());
        List<ExchangeTier> exchangeTiers = QueryHolder.getQuery().getExchangeTiers(context.getUserId());
        // Items that already carry a pass-product discount are left out, so total and the shares
        // below count only the items this rule may touch.
        List<BasketItem> basketItems = filterBasketItems(context, basket);
        BigDecimal total = BasketItemSplitter.sumTotalMoney(null, basketItems);
        ExchangeParams exchangeParams = buildExchangeParams(exchangeConfig, context.getCustomer().getPoint(), total, exchangeTiers);
        if(exchangeParams == null){
            return false;
        }
        // money is the smaller of what the points can buy and what the basket allows.
        BigDecimal money = calculateExchangeAmount(exchangeParams, total, context.getCustomer().getPoint(), context.getRoundingType());
        if (money.compareTo(BigDecimal.ZERO) == 0) {
            return false;
        }
        // point is the cost of money in points, never more than the customer's balance.
        BigDecimal point = calculateMaxCustomerPoint(exchangeParams, money, context.getCustomer().getPoint());
        if(point.compareTo(BigDecimal.ZERO) <= 0){
            return false;
        }
        // With isCalculate false nothing is written to the basket; the caller only learns that the
        // rule would apply.
        if (!isCalculate) {
            return true;
        }
        DiscountModel discountModel = new DiscountModel(this.getDiscountModelType());
        DiscountCompositeGroup discountCompositeGroup = new DiscountCompositeGroup(discountModel);
        // One group is shared by every composite made in this call, and it counts one use.
        discountCompositeGroup.addUseCount(1);
        BigDecimal totalAdd = BigDecimal.ZERO;
        BigDecimal moneyRemain = money;
        BigDecimal pointRemain = point;
        // Spreads money and point over the items in proportion to each item's total. Example:
        // money 10, point 1000, item totals 30 and 70. The first item gets round(10*30/100)=3 and
        // 300 points, leaving 7 and 700. The running sum then reaches 100, so the second item
        // takes 7 and 700.
        for(BasketItem basketItem : basketItems){
            BigDecimal totalItem = basketItem.getTotalMoney(null);
            // Zero-total items get no share and leave totalAdd unchanged.
            if(totalItem.compareTo(BigDecimal.ZERO) == 0){
                continue;
            }
            totalAdd = totalAdd.add(totalItem);

            BigDecimal moneyItem = null;
            BigDecimal pointItem = null;
            if(totalAdd.compareTo(total) == 0){
                // the last item takes what is left so that the shares add up exactly
                moneyItem = moneyRemain;
                pointItem = pointRemain;
                applyDiscountToItem(discountCompositeGroup, basketItem, moneyItem, pointItem);
            } else {
                // Earlier items get a rounded proportional share, and the rounding differences
                // collect in moneyRemain and pointRemain for the last item.
                moneyItem = DecimalUtil.roundMoney(money.multiply(totalItem).divide(total, DecimalUtil.SCALE, BigDecimal.ROUND_HALF_UP));
                pointItem = DecimalUtil.roundPoint(point.multiply(totalItem).divide(total, DecimalUtil.SCALE, BigDecimal.ROUND_HALF_UP));
                applyDiscountToItem(discountCompositeGroup, basketItem, moneyItem, pointItem);
                moneyRemain = moneyRemain.subtract(moneyItem);
                pointRemain = pointRemain.subtract(pointItem);
            }
        }
        return true;
    }

    /**
     * Returns the items that DiscountModel filtering allows for this rule, minus any that already
     * have a CUSTOMER_PASS_PRODUCT_DISCOUNT composite. The loop runs from the end, so removing an
     * item does not shift the indexes still to be visited.
     */
    private List<BasketItem> filterBasketItems(DiscountContext discountContext, DiscountedBasket basket){
        List<DiscountModel> discountModels = Collections.singletonList(new DiscountModel(this.getDiscountModelType()));
        List<BasketItem> basketItems = discountContext.getHandlerContext().getBasketItemFilter().filterByDiscountModels(basket.getBasketItems2(), discountModels);
        for (int i = basketItems.size() - 1; i >= 0; i--) {
            BasketItem basketItem = basketItems.get(i);
            for(DiscountComposite discountComposite: basketItem.getDiscountComposites()){
                if(discountComposite.getDiscountType() == DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT){
                    // The removal changes the list returned by the filter, so that list must be
                    // modifiable.
                    basketItems.remove(basketItem);
                    break;
                }
            }
        }
        return basketItems;
    }

    // the promotion part of the item is discounted first, the rest of the share goes to the no-promotion part
    private void applyDiscountToItem(DiscountCompositeGroup discountCompositeGroup, BasketItem basketItem, BigDecimal moneyFromPoint, BigDecimal pointItem){
        // moneyWhole is the item's full total, the denominator for the promotion part's share.
        BigDecimal moneyWhole = basketItem.getTotalMoney(null);
        DiscountComposite promotion = createPromotionComposite(discountCompositeGroup, basketItem, moneyFromPoint, pointItem, moneyWhole);
        // The promotion composite is passed on so the no-promotion part gets exactly what the
        // promotion part did not take, or the whole share when no promotion composite was made.
        createNoPromotionComposite(discountCompositeGroup, basketItem, moneyFromPoint, pointItem, moneyWhole, promotion);
    }

    /**
     * Books the rest of the item's share on its no-promotion part. Returns null, adding nothing,
     * when that part has no money or no share is left. Example: share 5 money and 500 points, of
     * which the promotion part took 3 and 300. This part gets 2 and 200 on a no-promotion total of
     * 40, so discount is (40-2)/40*100 = 95 and the discount price is 2 divided by the quantity.
     */
    private DiscountComposite createNoPromotionComposite(DiscountCompositeGroup discountCompositeGroup, BasketItem basketItem, BigDecimal moneyFromPoint, BigDecimal pointItem, BigDecimal moneyWhole, DiscountComposite promotion){
        BigDecimal moneyNoPromotion = basketItem.getTotalMoney(DiscountMode.No_Enjoy_Promotion);
        if(moneyNoPromotion.compareTo(BigDecimal.ZERO) == 0){
            return null;
        }
        if(promotion != null){
            moneyFromPoint = moneyFromPoint.subtract(promotion.getMoneyFromCustomerPoint());
            pointItem = pointItem.subtract(promotion.getCustomerPoint());
        }
        if(moneyFromPoint.compareTo(BigDecimal.ZERO) == 0){
            return null;
        }
        DiscountComposite discountComposite = new DiscountComposite(discountCompositeGroup);

        discountComposite.setDiscountMode(DiscountMode.No_Enjoy_Promotion);
        discountComposite.setCalculateType(CalculateType.Money);
        discountComposite.setDiscountType(DiscountType.CUSTOMER_POINT_EXCHANGE_MONEY_DISCOUNT);
        discountComposite.setQuantity(basketItem.getQuantity());

        // discount holds the percentage still paid, not the percentage taken off.
        discountComposite.setDiscount(DecimalUtil.roundDiscount(
                ((moneyNoPromotion.subtract(moneyFromPoint)).divide(moneyNoPromotion, DecimalUtil.SCALE, BigDecimal.ROUND_HALF_UP)).multiply(DecimalUtil.HUNDRED)));
        discountComposite.setDiscountMoney(moneyFromPoint);
        discountComposite.setDiscountPrice(DecimalUtil.roundPrice(moneyFromPoint.divide(basketItem.getQuantity(), DecimalUtil.SCALE, BigDecimal.ROUND_HALF_UP)));

        BigDecimal totalMoney = basketItem.getTotalMoney(DiscountMode.No_Enjoy_Promotion);
        // The credential money and price record the no-promotion base the discount was worked out
        // on.
        discountComposite.setCredentialMoney(totalMoney);
        discountComposite.setCredentialPrice(basketItem.getTotalPrice(DiscountMode.No_Enjoy_Promotion));
        discountComposite.setMoneyFromCustomerPoint(moneyFromPoint);
        discountComposite.setCustomerPoint(pointItem);

        basketItem.addDiscountComposite(discountComposite);
        return discountComposite;
    }

    /**
     * Books the promotion part's share of the item, in proportion to the item's promotion money
     * over its whole money. Example: share 5 money and 500 points, promotion money 60 of 100, so
     * this part gets 3 and 300. Returns null when the item has no promotion money or the rounded
     * money share is zero; the no-promotion part then receives the whole share.
     */
    private DiscountComposite createPromotionComposite(DiscountCompositeGroup discountCompositeGroup, BasketItem basketItem, BigDecimal moneyRemain, BigDecimal pointRemain, BigDecimal moneyWhole){
        BigDecimal moneyPromotion = basketItem.getTotalMoney(DiscountMode.Enjoy_Promotion);
        if(moneyPromotion.compareTo(BigDecimal.ZERO) == 0){
            return null;
        }
        BigDecimal moneyFromPoint = DecimalUtil.roundMoney(moneyRemain.multiply(moneyPromotion).divide(moneyWhole, DecimalUtil.SCALE, BigDecimal.ROUND_HALF_UP));
        BigDecimal customerPoint = DecimalUtil.roundPoint(pointRemain.multiply(moneyPromotion).divide(moneyWhole, DecimalUtil.SCALE, BigDecimal.ROUND_HALF_UP));

        // A zero money share gets no composite, and its points then go to the no-promotion part
        // with the rest.
        if(moneyFromPoint.compareTo(BigDecimal.ZERO) == 0){
            return null;
        }
        DiscountComposite discountComposite = new DiscountComposite(discountCompositeGroup);
        discountComposite.setDiscountMode(DiscountMode.Enjoy_Promotion);
        discountComposite.setCalculateType(CalculateType.Money);
        discountComposite.setDiscountType(DiscountType.CUSTOMER_POINT_EXCHANGE_MONEY_DISCOUNT);
        discountComposite.setQuantity(basketItem.getQuantity());
        discountComposite.setDiscount(DecimalUtil.roundDiscount(
                ((moneyPromotion.subtract(moneyFromPoint)).divide(moneyPromotion, DecimalUtil.SCALE, BigDecimal.ROUND_HALF_UP)).multiply(DecimalUtil.HUNDRED)));
        discountComposite.setDiscountMoney(moneyFromPoint);
        discountComposite.setDiscountPrice(DecimalUtil.roundPrice(moneyFromPoint.divide(basketItem.getQuantity(), DecimalUtil.SCALE, BigDecimal.ROUND_HALF_UP)));
        BigDecimal totalMoney = basketItem.getTotalMoney(DiscountMode.Enjoy_Promotion);
        discountComposite.setCredentialMoney(totalMoney);
        discountComposite.setCredentialPrice(basketItem.getTotalPrice(DiscountMode.Enjoy_Promotion));
        discountComposite.setMoneyFromCustomerPoint(moneyFromPoint);
        discountComposite.setCustomerPoint(customerPoint);
        basketItem.addDiscountComposite(discountComposite);
        return discountComposite;
    }

    /**
     * Returns the money the points buy, capped by the basket. Points above maxExchangePointOnce
     * are ignored. With calculateRule 1 only whole exchange units count: 250 points at 100 points
     * per 1 money give 2, while any other rule gives 2.5.
     */
    private BigDecimal calculateExchangeAmount(ExchangeParams exchangeParams, BigDecimal totalBasketMoney, BigDecimal customerPoint, RoundingType roundingType){
        BigDecimal useCustomerPoint = customerPoint;
        BigDecimal maxExchangePointOnce = exchangeParams.getMaxExchangePointOnce();
        if (maxExchangePointOnce != null && customerPoint.compareTo(maxExchangePointOnce) > 0) {
            useCustomerPoint = maxExchangePointOnce;
        }
        BigDecimal pointExchangeAmount = null;
        Integer calculateRule = exchangeParams.getCalculateRule();
        if(calculateRule != null && calculateRule.intValue() == 1){
            pointExchangeAmount = DecimalUtil.roundMoney(
                    useCustomerPoint.divide(exchangeParams.getPointExchangeAmount(),0, BigDecimal.ROUND_DOWN)
                    .multiply(exchangeParams.getAmountToExchange()));
        } else {
            pointExchangeAmount = DecimalUtil.roundMoney(
                    useCustomerPoint.divide(exchangeParams.getPointExchangeAmount(),DecimalUtil.SCALE,  BigDecimal.ROUND_HALF_UP)
                    .multiply(exchangeParams.getAmountToExchange()));
        }
        BigDecimal totalMoney = totalBasketMoney;
        Integer amountExchangeMode = exchangeParams.getAmountExchangeMode();
        BigDecimal maxPercentage = exchangeParams.getMaxPercentage();
        // With amountExchangeMode 1 and a non-zero maxPercentage, the basket cap is that percent
        // of the total; otherwise the whole total is the cap.
        if(amountExchangeMode != null &&  amountExchangeMode.intValue() == 1 &&
                maxPercentage != null && maxPercentage.compareTo(BigDecimal.ZERO) != 0){
            totalMoney = DecimalUtil.roundMoney(totalMoney
                    .multiply(maxPercentage)
                    .divide(DecimalUtil.HUNDRED, DecimalUtil.SCALE, BigDecimal.ROUND_HALF_UP));

        }
        // With calculateRule 1 the cap is also rounded down to a multiple of amountToExchange.
        // Example: a total of 37 at 50 percent gives 18.5, and with 5 money per unit this becomes
        // 15.
        if(calculateRule != null && calculateRule.intValue() == 1){
            totalMoney = DecimalUtil.roundMoney(totalMoney.divide(exchangeParams.getAmountToExchange(), 0,
                    BigDecimal.ROUND_DOWN).multiply(exchangeParams.getAmountToExchange()));
        }
        // The result is the smaller of the basket cap and the points' buying power.
        if(totalMoney.compareTo(pointExchangeAmount) < 0){
            return totalMoney;
        }else{
            return pointExchangeAmount;
        }
    }

    /**
     * Converts money back to points at the same rate, capped at the balance. Example: 2 money at
     * 100 points per 1 costs 200 points; with only 150 points the result is 150.
     */
    private BigDecimal calculateMaxCustomerPoint(ExchangeParams exchangeParams, BigDecimal usedMoney, BigDecimal customerPoint){
        BigDecimal exchangePoint = DecimalUtil.roundPoint(usedMoney.multiply(exchangeParams.getPointExchangeAmount()).divide(exchangeParams.getAmountToExchange(), DecimalUtil.SCALE, BigDecimal.ROUND_HALF_UP));
        if(exchangePoint.compareTo(customerPoint) < 0){
            return exchangePoint;
        }
        return  customerPoint;
    }

    /**
     * Builds the rate and limits to use, or returns null when the config is missing, has enable
     * other than 1, or has a pointExchangeType other than 1. When tiers exist, the chosen tier
     * gives the rate, exchange mode and max percentage and the config gives the rest; with no
     * tiers the config gives everything.
     */
    private ExchangeParams buildExchangeParams(PointExchangeConfig exchangeConfig, BigDecimal customerPoint, BigDecimal total, List<ExchangeTier> exchangeTiers){
        if(exchangeConfig == null){
            return null;
        }
        if(exchangeConfig.getEnable() != 1){
            return null;
        }
        if(exchangeConfig.getPointExchangeType() != 1){
            return null;
        }
        ExchangeParams exchangeParams = null;
        if(exchangeTiers.size() > 0){
            ExchangeTier tier = pickExchangeTier(exchangeConfig, customerPoint, total, exchangeTiers);
            if(tier != null){
                exchangeParams = new ExchangeParams();
                exchangeParams.setPointExchangeAmount(tier.getPointExchangeAmount());
                exchangeParams.setAmountToExchange(tier.getAmountToExchange());
                exchangeParams.setAmountExchangeMode(tier.getAmountExchangeMode());
                exchangeParams.setMaxPercentage(tier.getMaxPercentage());
                exchangeParams.setShortfallExchangeable(exchangeConfig.getShortfallExchangeable());
                exchangeParams.setCalculateRule(exchangeConfig.getCalculateRule());
                exchangeParams.setMaxExchangePointOnce(exchangeConfig.getMaxExchangePointOnce());
            }
        } else {
            exchangeParams = new ExchangeParams();
            exchangeParams.setPointExchangeAmount(exchangeConfig.getPointExchangeAmount());
            exchangeParams.setAmountToExchange(exchangeConfig.getAmountToExchange());
            exchangeParams.setAmountExchangeMode(exchangeConfig.getAmountExchangeMode());
            exchangeParams.setMaxPercentage(exchangeConfig.getMaxPercentage());
            exchangeParams.setShortfallExchangeable(exchangeConfig.getShortfallExchangeable());
            exchangeParams.setCalculateRule(exchangeConfig.getCalculateRule());
            exchangeParams.setMaxExchangePointOnce(exchangeConfig.getMaxExchangePointOnce());
        }
        // Both rate values are divisors in the later calculations, so a null or zero value rejects
        // the params.
        if(exchangeParams == null || exchangeParams.getPointExchangeAmount() == null
                || exchangeParams.getPointExchangeAmount().compareTo(BigDecimal.ZERO) == 0
                || exchangeParams.getAmountToExchange() == null || exchangeParams.getAmountToExchange().compareTo(BigDecimal.ZERO) == 0){
            return null;
        }
        // With shortfallExchangeable 0, a customer holding fewer points than one exchange unit
        // gets nothing.
        if(exchangeConfig.getShortfallExchangeable() != null && exchangeConfig.getShortfallExchangeable().intValue() == 0){
            if(customerPoint.compareTo(exchangeParams.getPointExchangeAmount()) < 0){
                return null;
            }
        }
        return exchangeParams;
    }

    /**
     * Returns the first tier, in list order, whose pointExchangeAmount the customer's points cover
     * and, under calculateRule 1, whose amountToExchange the basket total reaches. When none fits,
     * it returns null if shortfallExchangeable is 0 and the last tier in the list otherwise.
     */
    private ExchangeTier pickExchangeTier(PointExchangeConfig exchangeConfig, BigDecimal customerPoint, BigDecimal total, List<ExchangeTier> exchangeTiers){
        Integer calculateRule = exchangeConfig.getCalculateRule();
        for(ExchangeTier tier : exchangeTiers){
            if(customerPoint.compareTo(tier.getPointExchangeAmount()) < 0){
                continue;
            }
            if(calculateRule != null && calculateRule.intValue() == 1 && total.compareTo(tier.getAmountToExchange()) < 0){
                continue;
            }
            return tier;
        }
        if(exchangeConfig.getShortfallExchangeable() != null && exchangeConfig.getShortfallExchangeable().intValue() == 0){
            return null;
        }else{
            return exchangeTiers.get(exchangeTiers.size() - 1);
        }
    }

    /**
     * Holds the merged rate and limits for one apply call. pointExchangeAmount is the number of
     * points in one exchange unit, and amountToExchange is the money that unit buys. Both start at
     * zero, and buildExchangeParams rejects a zero or null value.
     */
    private class ExchangeParams{
        private BigDecimal pointExchangeAmount = BigDecimal.ZERO;
        private BigDecimal amountToExchange = BigDecimal.ZERO;
        /**
         * The value 1 enables the maxPercentage cap in calculateExchangeAmount.
         */
        private Integer amountExchangeMode;
        private BigDecimal maxPercentage;
        private Integer shortfallExchangeable;
        /**
         * The value 1 counts only whole exchange units and rounds the basket cap to them.
         */
        private Integer calculateRule;
        /**
         * Caps the points used in one exchange; null means no cap.
         */
        private BigDecimal maxExchangePointOnce;

        public Integer getCalculateRule() {
            return calculateRule;
        }

        public void setCalculateRule(Integer calculateRule) {
            this.calculateRule = calculateRule;
        }

        public BigDecimal getMaxExchangePointOnce() {
            return maxExchangePointOnce;
        }

        public void setMaxExchangePointOnce(BigDecimal maxExchangePointOnce) {
            this.maxExchangePointOnce = maxExchangePointOnce;
        }

        public BigDecimal getPointExchangeAmount() {
            return pointExchangeAmount;
        }

        public void setPointExchangeAmount(BigDecimal pointExchangeAmount) {
            this.pointExchangeAmount = pointExchangeAmount;
        }

        public BigDecimal getAmountToExchange() {
            return amountToExchange;
        }

        public void setAmountToExchange(BigDecimal amountToExchange) {
            this.amountToExchange = amountToExchange;
        }

        public Integer getAmountExchangeMode() {
            return amountExchangeMode;
        }

        public void setAmountExchangeMode(Integer amountExchangeMode) {
            this.amountExchangeMode = amountExchangeMode;
        }

        public BigDecimal getMaxPercentage() {
            return maxPercentage;
        }

        public void setMaxPercentage(BigDecimal maxPercentage) {
            this.maxPercentage = maxPercentage;
        }

        public void setShortfallExchangeable(Integer shortfallExchangeable) {
            this.shortfallExchangeable = shortfallExchangeable;
        }
    }
}
