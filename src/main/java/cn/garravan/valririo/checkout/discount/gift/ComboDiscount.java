/*
 * Applies combo promotions inside the discount chain: a set of products is priced at a combo
 * price, or at a per-use share of a customer pass product. Before matching, prepareRules drops
 * products absent from the basket and combos that can no longer be filled, and sortRules orders
 * each combo item's products by descending basket price. computeQuota caps how many sets may
 * apply. executePromotion then matches one whole set at a time against the active basket items,
 * splits the matched quantities into separate items and hands them to state.moveToRemoved. For
 * each set, applyDiscount spreads original sell money minus the combo price over combo items, then
 * over single items, and writes DiscountComposite records onto them.
 */
package cn.garravan.valririo.checkout.discount.gift;

import cn.garravan.valririo.checkout.db.QueryHolder;
import cn.garravan.valririo.checkout.discount.DiscountEngine;
import cn.garravan.valririo.checkout.discount.DiscountModelRegistry;
import cn.garravan.valririo.checkout.discount.DiscountedBasket;
import cn.garravan.valririo.checkout.discount.SortOrder;
import cn.garravan.valririo.checkout.discount.chain.DiscountChainState;
import cn.garravan.valririo.checkout.discount.rule.basic.AbstractPromotionStrategy;
import cn.garravan.valririo.checkout.util.BasketItemSplitter;
import cn.garravan.valririo.checkout.util.DecimalUtil;
import cn.garravan.valririo.checkout.util.KeyUtils;
import cn.garravan.valririo.checkout.discount.request.ComboItem;
import cn.garravan.valririo.checkout.discount.request.ComboProduct;
import cn.garravan.valririo.checkout.discount.request.ComboPromotion;
import cn.garravan.valririo.checkout.discount.request.CustomerPassProduct;
import cn.garravan.valririo.checkout.discount.request.PromotionSnapshot;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.CalculateType;
import cn.garravan.valririo.checkout.vo.Customer;
import cn.garravan.valririo.checkout.vo.DiscountComposite;
import cn.garravan.valririo.checkout.vo.DiscountCompositeGroup;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountMode;
import cn.garravan.valririo.checkout.vo.DiscountModel;
import cn.garravan.valririo.checkout.vo.DiscountModelType;
import cn.garravan.valririo.checkout.vo.DiscountSwitch;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.checkout.vo.ExpectedMatchedRuleItem;
import cn.garravan.valririo.checkout.vo.ExpectedMatchingBindType;
import cn.garravan.valririo.checkout.vo.ExpectedMatchingRuleItem;
import cn.garravan.valririo.checkout.vo.PromotionReason;
import cn.garravan.valririo.checkout.vo.PromotionReasonType;
import cn.garravan.valririo.checkout.vo.SelectBasketItem;
import cn.garravan.valririo.checkout.vo.SelectPromotion;
import cn.garravan.valririo.checkout.vo.SubjectType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Declares no fields of its own, so all matching progress for one call lives in the
 * SelectPromotion trees and the DiscountChainState passed between the methods below.
 */
public class ComboDiscount extends AbstractPromotionStrategy {

    /**
     * Orders ComboProducts by the price recorded for them in priceMap, highest first; every
     * product it compares must have an entry in that map.
     */
    private class DescendingPriceComparator implements Comparator {

        private Map<ComboProduct, BigDecimal> priceMap;

        public DescendingPriceComparator(Map<ComboProduct, BigDecimal> priceMap) {
            this.priceMap = priceMap;
        }

        @Override
        public int compare(Object o1, Object o2) {
            return comparePrice((ComboProduct) o1, (ComboProduct) o2);
        }

        public int comparePrice(ComboProduct product1, ComboProduct product2) {
            // Negating compareTo reverses the natural order: for prices 5 and 8, 5.compareTo(8) is
            // -1, turned into 1, so the product priced 8 sorts ahead of the one priced 5.
            return priceMap.get(product1).compareTo(priceMap.get(product2)) * -1;
        }

    }

    public ComboDiscount() {
        // Each new instance adds itself to the DiscountModelRegistry singleton.
        DiscountModelRegistry.getInstance().register(this);
    }

    @Override
    public DiscountModelType getDiscountModelType() {
        return DiscountModelType.PROMOTION_COMBO;
    }

    @Override
    public List<ComboPromotion> queryRules(Integer promotionUserTypeFlag, Date onDate, Long userId) {
        // Rule loading is delegated to the query object held by QueryHolder, filtered by user type
        // flag, date and user id.
        return QueryHolder.getQuery().queryComboPromotions(promotionUserTypeFlag, onDate, userId);
    }

    @Override
    public DiscountCompositeGroup createCompositeGroup(DiscountContext discountContext, PromotionSnapshot promotion, boolean copyPromotionSnapshot) {
        // applyDiscount passes true and later writes the pass-product uid onto the model's
        // configuration; selectBasketItems passes false because it only uses the group to filter
        // items.
        DiscountModel discountModel = new DiscountModel(getDiscountModelType(), copyPromotionSnapshot ? promotion.copySnapshot() : promotion);
        DiscountCompositeGroup discountCompositeGroup = new DiscountCompositeGroup(discountModel);

        // When this switch is on for the user, the group also carries a PROMOTION_PRODUCT_DISCOUNT
        // model alongside the combo model.
        if (DiscountSwitch.comboSuperProductDiscount(discountContext.getUserId())) {
            DiscountModel discountProductModel = new DiscountModel(DiscountModelType.PROMOTION_PRODUCT_DISCOUNT);
            discountCompositeGroup.addCombinedDiscountModel(discountProductModel);
        }

        return discountCompositeGroup;
    }

    @Override
    public boolean canApply(DiscountContext discountContext, DiscountedBasket discountedBasket, PromotionSnapshot promotion, ExpectedMatchingRuleItem expectedRuleItem, boolean ruleExecuting) {
        //套餐：匹配参照对象时，必然存在叠加关系 或 配置了预期项，才算可以应用，如果NULL并且不自动匹配 则没有条件应用
        return expectedRuleItem != null || DiscountSwitch.comboShallAutoMatch(discountContext.getUserId());
    }

    @Override
    public boolean executePromotion(DiscountChainState state) {
        //是否有匹配
        boolean isMatched = false;

        DiscountContext discountContext = state.getDiscountContext();
        DiscountedBasket discountedBasket = state.getDiscountResult();
        ComboPromotion snapshot = (ComboPromotion) state.getPromotionRule();
        List<BasketItem> currentActiveBasketItems = state.getBasketItems();
        ExpectedMatchingRuleItem expectedRuleItem = state.getExpectedRuleItem();
        int ruleCount = state.getRuleIndex();


        //非叠加项配置 时，对篮子项升序排序
        if (expectedRuleItem == null || expectedRuleItem.getBindType() != ExpectedMatchingBindType.RuleAndBasketType) {
            // The context's sorter orders the list in ascending order, and matchProductQuantity
            // scans items in this order. A RuleAndBasketType binding keeps the order the caller
            // supplied.
            discountContext.getHandlerContext().getBasketItemSorter().sort(currentActiveBasketItems, SortOrder.ASC);
        }

        // The rule index from the state bounds the number of sets tried. For example, with a bound
        // of 3 and a basket holding enough for 2 sets, two sets are applied and the third fails to
        // match and ends the loop.
        for (int index = 0; index < ruleCount; index++) {
            // A fresh selection with use count 1 per pass, so each iteration matches exactly one
            // complete set.
            SelectPromotion selectPromotion = new SelectPromotion(snapshot, 1);
            boolean hasSatisfied = matchComboPromotions(discountContext, selectPromotion, currentActiveBasketItems, expectedRuleItem);

            if (!hasSatisfied) {
                break;
            }

            // Set before the proceed check, so a set that matched but was not applied still makes
            // the method return true.
            isMatched = true;

            //继续匹配
            if (state.isProceed()) {
                //计算后 需要调整移除选中的商品
                this.splitBasketItems(state, selectPromotion);

                //有可能需要匹配多个，拆分出 1的用量
                this.applyDiscount(discountContext, discountedBasket, selectPromotion, expectedRuleItem);
            } else {
                // When the state does not proceed, the matched set is left unsplit and
                // undiscounted.
                break;
            }
        }

        if (!isMatched) {
            // Recorded only when not even the first set could be matched.
            discountContext.getHandlerContext().addPromotionReason(discountedBasket, new PromotionReason(snapshot, PromotionReasonType.BasketItem));
        }

        return isMatched;
    }

    /**
     * Must run before applyDiscount, because allocateItemDiscount reads quantity and sell money
     * from selectBasketItem.getBasketItem(), which this replaces with the item returned by
     * BasketItemSplitter.split for the used quantity.
     */
    private void splitBasketItems(DiscountChainState state, SelectPromotion selectPromotion){
        DiscountedBasket discountedBasket = state.getDiscountResult();

        for (SelectPromotion subPromotion : selectPromotion.getSubItems()) {
            for (SelectBasketItem selectBasketItem : subPromotion.getSelectBasketItems()) {
                BasketItem newBasketItem = BasketItemSplitter.split(discountedBasket, selectBasketItem.getBasketItem(), selectBasketItem.getUseQuantity());

                selectBasketItem.setBasketItem(newBasketItem);
                // The split item, not the original, is handed to the state as removed.
                state.moveToRemoved(newBasketItem);
            }
        }
    }

    /**
     * Every combo item must match for the set to count. An optionQuantity of zero means each
     * product of the item is required; any other value means that many product matches taken from
     * the item's list. A failure returns early and leaves earlier sub-selections in
     * selectPromotion, which executePromotion then discards.
     */
    private boolean matchComboPromotions(DiscountContext discountContext, SelectPromotion selectPromotion, List<BasketItem> currentActiveBasketItems, ExpectedMatchingRuleItem expectedRuleItem) {

        ComboPromotion comboPromotion = (ComboPromotion) selectPromotion.getPromotion();

        List<ComboItem> items = comboPromotion.getComboItems();

        for (ComboItem comboItem : items) {
            SelectPromotion subSelectPromotion = new SelectPromotion(comboItem, 1);

            // BigDecimal.compareTo ignores scale, so an optionQuantity of 0.00 also chooses the
            // match-all path.
            boolean isMatched = BigDecimal.ZERO.compareTo(comboItem.getOptionQuantity()) == 0
                    ? matchAllComboItems(selectPromotion, subSelectPromotion, currentActiveBasketItems, expectedRuleItem)
                    : matchComboItems(selectPromotion, subSelectPromotion, currentActiveBasketItems, expectedRuleItem);

            if (!isMatched) {
                return false;
            }

            // Added only after a successful match, so later combo items see these quantities
            // through selectPromotion.getUseQuantity and cannot claim the same units.
            selectPromotion.getSubItems().add(subSelectPromotion);
        }

        return true;
    }

    /**
     * Walks products in list order, so the most expensive comes first after sortRules. Each
     * product is matched repeatedly while matches succeed, and matchCount carries across products.
     * Example with optionQuantity 2, product A with basket quantity 1 and product B: A matches
     * once (count 1), its second attempt fails because its unit is already used, then B matches
     * once (count 2) and the method returns true.
     */
    private boolean matchComboItems(SelectPromotion selectPromotion, SelectPromotion subSelectPromotion, List<BasketItem> currentActiveBasketItems, ExpectedMatchingRuleItem expectedRuleItem) {
        ComboItem comboItem = (ComboItem) subSelectPromotion.getPromotion();

        BigDecimal matchCount = BigDecimal.ZERO;

        List<ComboProduct> comboProducts = comboItem.getComboProducts();

        for (ComboProduct comboProduct : comboProducts) {
            // Each success adds units to subSelectPromotion, which raises the used quantity for
            // the next attempt, so the loop ends once the product's basket quantity runs out.
            while (matchProductQuantity(selectPromotion, subSelectPromotion, comboProduct, currentActiveBasketItems, expectedRuleItem)) {
                matchCount = matchCount.add(BigDecimal.ONE);

                if (matchCount.compareTo(comboItem.getOptionQuantity()) == 0) {
                    break;
                }
            }

            if (matchCount.compareTo(comboItem.getOptionQuantity()) == 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Each product must cover its full productQuantity once; the first failure short-circuits.
     */
    private boolean matchAllComboItems(SelectPromotion selectPromotion, SelectPromotion subSelectPromotion, List<BasketItem> currentActiveBasketItems, ExpectedMatchingRuleItem expectedRuleItem) {
        ComboItem comboItem = (ComboItem) subSelectPromotion.getPromotion();

        List<ComboProduct> comboProducts = comboItem.getComboProducts();

        for (ComboProduct comboProduct : comboProducts) {
            if (!matchProductQuantity(selectPromotion, subSelectPromotion, comboProduct, currentActiveBasketItems, expectedRuleItem)) {
                return false;
            }
        }

        return true;
    }

    //匹配对应数量商品，依次叠加
    private boolean matchProductQuantity(SelectPromotion selectPromotion, SelectPromotion subSelectPromotion, ComboProduct comboProduct, List<BasketItem> currentActiveBasketItems, ExpectedMatchingRuleItem expectedRuleItem) {

        //匹配初始值
        boolean matchedSuccessed = false;

        //过滤已经存在的参考项
        if (expectedRuleItem != null) {
            // With an expected rule item, the product must first be covered by that item's
            // reference quantities before any basket item is searched.
            if (!this.isProductSatisfied(selectPromotion, subSelectPromotion, comboProduct, currentActiveBasketItems, expectedRuleItem)) {
                return false;
            }
        }

        // Collected locally and committed only on full success, so a partial match reserves
        // nothing.
        List<SelectBasketItem> selectBasketItems = new ArrayList<>();

        //要求的商品数量
        BigDecimal needQuantity = comboProduct.getProductQuantity();

        // Greedy fill across all basket items with this product uid. Example: need 3 and two items
        // of quantity 2 with nothing used: take 2 from the first (need 1), then 1 from the second
        // (need 0), then stop.
        for (BasketItem basketItem : currentActiveBasketItems) {
            //跳过其他商品
            if (comboProduct.getProductUid() != basketItem.getProductUid()) {
                continue;
            }

            // Units of this item already claimed in the current set, both by earlier combo items
            // and by earlier matches within this combo item.
            BigDecimal useQuantity = getUsedQuantity(basketItem, selectPromotion, subSelectPromotion);

            BigDecimal availQuantity = basketItem.getQuantity().subtract(useQuantity);

            //判断叠加还能用的商品数量
            if (availQuantity.compareTo(BigDecimal.ZERO) <= 0) {
                // Fully claimed items are skipped rather than failing the match.
                continue;
            }

            //实际使用的商品数量
            BigDecimal memberUseQuantity = needQuantity.compareTo(availQuantity) < 0 ? needQuantity : availQuantity;

            //记录 选品
            SelectBasketItem selectBasketItem = new SelectBasketItem(basketItem, memberUseQuantity);
            selectBasketItem.setPromotion(comboProduct);
            selectBasketItems.add(selectBasketItem);

            needQuantity = needQuantity.subtract(memberUseQuantity);
            if (needQuantity.compareTo(BigDecimal.ZERO) <= 0) {
                break;
            }
        }

        //需要的商品数量不大于 0 即可
        if (needQuantity.compareTo(BigDecimal.ZERO) <= 0) {
            matchedSuccessed = true;
        }

        // Commits the collected selections to the sub-selection, which is what later calls count
        // as used.
        if (matchedSuccessed) {
            for (SelectBasketItem selectBasketItem : selectBasketItems) {
                subSelectPromotion.addSelectBasketItem(selectBasketItem);
            }
        }

        return matchedSuccessed;
    }

    /**
     * An empty list of expected basket items places no limit. Otherwise the expected quantity of
     * this product uid is reduced by what the current set has already claimed from active items of
     * that uid, and the rest must still cover productQuantity. Example: expected 3, claimed 2,
     * need 2 gives 1 < 2, so false. A product that does not appear among the expected items gives
     * a null sum and also false.
     */
    private boolean isProductSatisfied(SelectPromotion selectPromotion, SelectPromotion subSelectPromotion, ComboProduct comboProduct, List<BasketItem> currentActiveBasketItems, ExpectedMatchingRuleItem expectedRuleItem) {

        //没有包含商品
        if (expectedRuleItem.getBasketItems().size() <= 0)
            return true;

        //要求的商品数量
        BigDecimal needQuantity = comboProduct.getProductQuantity();

        //参考商品使用数量
        BigDecimal useQuantity = BasketItemSplitter.sumQuantityByProductUid(expectedRuleItem.getBasketItems()).get(comboProduct.getProductUid());

        if (useQuantity != null) {
            //获取相关的篮子项
            List<BasketItem> basketItems = BasketItemSplitter.filterByProductUid(currentActiveBasketItems, comboProduct.getProductUid());

            //同一商品已选中的数量
            BigDecimal referenceTotalQuantity = BigDecimal.ZERO;

            //本次使用的数量
            for (BasketItem basketItem : basketItems) {
                // Counts claims made both by finished combo items of the set and by the combo item
                // being matched.
                referenceTotalQuantity = referenceTotalQuantity.add(selectPromotion.getUseQuantity(basketItem).add(subSelectPromotion.getUseQuantity(basketItem)));
            }

            //参考够用则满足要求
            if (useQuantity.subtract(referenceTotalQuantity).compareTo(needQuantity) >= 0) {
                return true;
            }
        }

        //未包含商品 或数量不够；未满足需求
        return false;
    }

    /**
     * Total units of this basket item claimed in the current set, at both levels of the selection.
     */
    private BigDecimal getUsedQuantity(BasketItem basketItem, SelectPromotion selectPromotion, SelectPromotion subSelectPromotion) {
        return selectPromotion.getUseQuantity(basketItem).add(subSelectPromotion.getUseQuantity(basketItem));
    }

    /**
     * The discount is original sell money minus the combo price, capped at the currently
     * discounted sell money. Example: original 100, discounted 90 after earlier discounts, combo
     * price 60 gives 40, which stays. A combo price of 5 would give 95, cut down to 90.
     */
    private void applyDiscount(DiscountContext discountContext, DiscountedBasket discountedBasket, SelectPromotion selectPromotion, ExpectedMatchingRuleItem expectedRuleItem) {
        // Uses a copied snapshot, so the pass-product uid set below is written to this group's
        // configuration.
        DiscountCompositeGroup compositeGroup = createCompositeGroup(discountContext, (ComboPromotion) selectPromotion.getPromotion(), true);

        //判断是否会员次卡优惠
        ComboPromotion comboPromotion = (ComboPromotion) compositeGroup.getDiscountModel().getPromotionRuleConfiguration();
        CustomerPassProduct customerPassProduct = findAvailablePassProduct(discountedBasket, comboPromotion);

        if (customerPassProduct != null) {
            compositeGroup.getDiscountModel().getPromotionRuleConfiguration().getPassProduct().setUid(customerPassProduct.getCustomerPassProductUid());
        }

        // The key is derived from the combo, the pass product and the matched quantities; see
        // buildModelKey.
        compositeGroup.getDiscountModel().setModelKey(buildModelKey(selectPromotion, customerPassProduct));
        // Adds the set's use count, which executePromotion always creates as 1.
        compositeGroup.addUseCount(selectPromotion.getUseCount());

        if (expectedRuleItem != null) {
            // Records which expected rule item this set consumed, together with its use count.
            compositeGroup.addExpectedRuleItem(new ExpectedMatchedRuleItem(expectedRuleItem, selectPromotion.getUseCount()));
        }

        //当前可优惠的销售额
        BigDecimal promotionSellMoney = selectPromotion.getTotalDiscountedSellMoney();

        //优惠额 (当前原销售金额 - 套餐价)
        BigDecimal promotionDiscountMoney = calculateComboPrice(discountedBasket, discountContext, comboPromotion, customerPassProduct);

        // Turns the combo price into the discount amount: original sell money minus the price.
        promotionDiscountMoney = selectPromotion.getTotalOriginalSellMoney().subtract(promotionDiscountMoney);

        if (promotionDiscountMoney.compareTo(promotionSellMoney) > 0) {
            promotionDiscountMoney = promotionSellMoney;
        }

        //剩余的销售额
        BigDecimal remainingSellMoney = promotionSellMoney;

        //剩余的优惠额
        BigDecimal remainingDiscountMoney = promotionDiscountMoney;

        //组合项问题，可以将第一个顺序 加法到最后一个单独处理 直接进行最后一个的减法项
        for (int index = 0; index < selectPromotion.getSubItems().size(); index++) {
            // Each combo item gets round(discount × its sell money / total sell money). The item
            // whose subtraction brings remainingSellMoney to exactly zero takes whatever discount
            // is left, so the shares add up to the capped total. Example: total 90, discount 40,
            // items selling 30 and 60: the first gets 13.33, the second hits zero and gets 26.67.
            SelectPromotion subSelectPromotion = selectPromotion.getSubItems().get(index);
            //本条件销售额
            BigDecimal sellMoney = subSelectPromotion.getTotalDiscountedSellMoney();
            //剩余的销售额
            remainingSellMoney = remainingSellMoney.subtract(sellMoney);

            //当前为最后一项 直接减法
            if (remainingSellMoney.compareTo(BigDecimal.ZERO) == 0) {
                // Later items with zero sell money also reach zero here and receive
                // remainingDiscountMoney, which is already zero.
                this.distributePromotionMoney(discountContext, discountedBasket, compositeGroup, subSelectPromotion, remainingDiscountMoney);
                remainingDiscountMoney = BigDecimal.ZERO;
                continue;
            }

            //计算合拢优惠额，实际该项平摊优惠额
            BigDecimal distributeMoney = promotionSellMoney.compareTo(BigDecimal.ZERO) == 0
                    ? BigDecimal.ZERO
                    : DecimalUtil.roundMoney(promotionDiscountMoney.multiply(sellMoney).divide(promotionSellMoney, DecimalUtil.SCALE, BigDecimal.ROUND_HALF_UP));

            this.distributePromotionMoney(discountContext, discountedBasket, compositeGroup, subSelectPromotion, distributeMoney);

            remainingDiscountMoney = remainingDiscountMoney.subtract(distributeMoney);
        }
    }

    //构建优惠模板对应的特征标记
    private String buildModelKey(SelectPromotion selectPromotion, CustomerPassProduct customerPassProduct) {
        ComboPromotion comboPromotion = (ComboPromotion) selectPromotion.getPromotion();

        // Concatenates the combo uid, the pass-product uid if any, then for each combo item its
        // uid followed by per-use quantity and match key pairs. Two sets with the same combo, pass
        // product, combo items and per-key quantities give the same string and the same digest.
        StringBuilder sb = new StringBuilder();

        sb.append(comboPromotion.getUid());

        if (customerPassProduct != null) {
            sb.append(customerPassProduct.getCustomerPassProductUid());
        }

        for (SelectPromotion subSelectPromotion : selectPromotion.getSubItems()) {
            sb.append(((ComboItem) subSelectPromotion.getPromotion()).getUid());

            // TreeMap iterates keys in sorted order, so the key does not depend on selection
            // order. Quantities of items sharing a match key are summed; for example, selections
            // of 1 and 2 under the same key record 3.
            Map<String, BigDecimal> basketUseMap = new TreeMap<>();

            for (SelectBasketItem selectBasketItem : subSelectPromotion.getSelectBasketItems()) {
                String matchKey = selectBasketItem.getBasketItem().getMatchKey();

                BigDecimal useQuantity = basketUseMap.get(matchKey);
                if (useQuantity == null) {
                    useQuantity = BigDecimal.ZERO;
                }

                useQuantity = useQuantity.add(selectBasketItem.getUseQuantity());

                basketUseMap.put(matchKey, useQuantity);
            }

            for (Object key : basketUseMap.keySet()) {
                // Divides by the sub-selection's use count at DecimalUtil.SCALE, giving the
                // quantity per use.
                sb.append(basketUseMap.get(key).divide(new BigDecimal(subSelectPromotion.getUseCount()), DecimalUtil.SCALE, BigDecimal.ROUND_HALF_UP)).append(key);
            }
        }

        return KeyUtils.digest(sb.toString());
    }

    //将优惠额分配到单品
    private void distributePromotionMoney(DiscountContext discountContext, DiscountedBasket discountedBasket, DiscountCompositeGroup compositeGroup, SelectPromotion selectPromotion, BigDecimal promotionDiscountMoney) {
        //组合项总销售额
        BigDecimal totalSellMoney = selectPromotion.getTotalDiscountedSellMoney();

        //剩余的销售额
        BigDecimal remainingSellMoney = totalSellMoney;
        //剩余的优惠额
        BigDecimal remainingDiscountMoney = promotionDiscountMoney;

        // Walks items from last to first, and with positive sell money the first item, reached
        // last, takes the remainder. Example: 26.67 over items selling 20 and 40: index 1 gets
        // round(26.67 × 40 / 60) = 17.78, index 0 empties remainingSellMoney and gets 8.89.
        for (int i = selectPromotion.getSelectBasketItems().size() - 1; i >= 0; i--) {
            SelectBasketItem selectBasketItem = selectPromotion.getSelectBasketItems().get(i);

            //当前单品销售额
            BigDecimal itemSellMoney = selectBasketItem.getDiscountedSellMoney();

            //剩余的销售额
            remainingSellMoney = remainingSellMoney.subtract(itemSellMoney);

            //若当前单品为最后一笔项目，则直接减法取值
            if (remainingSellMoney.compareTo(BigDecimal.ZERO) == 0) {
                // Taking the remainder instead of a rounded share keeps the item shares summing
                // exactly to promotionDiscountMoney.
                this.allocateItemDiscount(discountedBasket, compositeGroup, selectBasketItem, remainingDiscountMoney);
                remainingDiscountMoney = BigDecimal.ZERO;
            } else {
                //分配的优惠额
                BigDecimal distributeMoney = totalSellMoney.compareTo(BigDecimal.ZERO) == 0
                        ? BigDecimal.ZERO
                        : DecimalUtil.roundMoney(promotionDiscountMoney.multiply(itemSellMoney).divide(totalSellMoney, DecimalUtil.SCALE, BigDecimal.ROUND_HALF_UP));

                this.allocateItemDiscount(discountedBasket, compositeGroup, selectBasketItem, distributeMoney);
                remainingDiscountMoney = remainingDiscountMoney.subtract(distributeMoney);
            }
        }
    }

    /**
     * Writes the allocated discount onto the split basket item. For a pass-product combo it adds
     * two records: a zero-money PROMOTION_COMBO record and a CUSTOMER_PASS_PRODUCT_DISCOUNT record
     * carrying the money. Otherwise it adds a single PROMOTION_COMBO record carrying the money.
     */
    private void allocateItemDiscount(DiscountedBasket discountedBasket, DiscountCompositeGroup compositeGroup, SelectBasketItem selectBasketItem, BigDecimal discountMoney) {
        BasketItem basketItem = selectBasketItem.getBasketItem();

        BigDecimal sellMoney = basketItem.getSellMoneyAfterDiscount();
        BigDecimal sellPrice = basketItem.getSellPriceAfterDiscount();

        // Reads the flag from the group's copied configuration, the one applyDiscount filled in.
        if (compositeGroup.getDiscountModel().getPromotionRuleConfiguration().isPassProductPromotion()) {
            //享受套餐优惠 0
            DiscountComposite discountComposite = new DiscountComposite(compositeGroup);
            discountComposite.setDiscountMode(DiscountMode.Enjoy_Promotion);
            discountComposite.setSubjectType(SubjectType.Goods);
            discountComposite.setCalculateType(CalculateType.Money);
            discountComposite.setDiscountType(DiscountType.PROMOTION_COMBO);
            //设置数量 金额折扣0
            discountComposite.setQuantity(basketItem.getQuantity());
            // Zero price and money with a DISCOUNT_BASE rate, so this record marks the combo
            // without moving money.
            discountComposite.setDiscountPrice(BigDecimal.ZERO);
            discountComposite.setDiscount(DecimalUtil.DISCOUNT_BASE);
            discountComposite.setDiscountMoney(BigDecimal.ZERO);
            discountComposite.setCredentialPrice(sellPrice);
            discountComposite.setCredentialMoney(sellMoney);
            basketItem.addDiscountComposite(discountComposite);


            //会员次卡优惠
            discountComposite = new DiscountComposite(compositeGroup);
            discountComposite.setDiscountMode(DiscountMode.Enjoy_Promotion);
            discountComposite.setSubjectType(SubjectType.Goods);
            discountComposite.setCalculateType(CalculateType.Money);
            discountComposite.setDiscountType(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT);
            //设置数量 金额折扣
            discountComposite.setQuantity(basketItem.getQuantity());

            //折扣率
            BigDecimal discount;
            // Zero sell money gives the undiscounted rate instead of dividing by zero.
            if (sellMoney.compareTo(BigDecimal.ZERO) == 0) {
                discount = DecimalUtil.DISCOUNT_BASE;
            } else {
                // Rate is the share of sell money kept, times DISCOUNT_BASE. Example: sell money
                // 30, discount 10 gives 20 / 30 = 0.6667, times DISCOUNT_BASE, then rounded.
                discount = sellMoney.subtract(discountMoney).divide(sellMoney, DecimalUtil.SCALE, BigDecimal.ROUND_HALF_UP).multiply(DecimalUtil.DISCOUNT_BASE);
                discount = DecimalUtil.roundDiscount(discount);
            }

            discountComposite.setDiscount(discount);
            discountComposite.setDiscountMoney(discountMoney);
            // Per-unit reduction: sell price minus the rounded kept money per unit. Example: sell
            // price 15, quantity 2, sell money 30, discount 10 gives 15 − 10 = 5.
            discountComposite.setDiscountPrice(sellPrice.subtract(DecimalUtil.roundPrice(sellMoney.subtract(discountMoney).divide(basketItem.getQuantity(), DecimalUtil.SCALE, BigDecimal.ROUND_HALF_UP))));
            discountComposite.setCredentialPrice(sellPrice);
            discountComposite.setCredentialMoney(sellMoney);
            basketItem.addDiscountComposite(discountComposite);
        } else {
            //扣除加价金额
            discountMoney = discountMoney.subtract(DecimalUtil.roundMoney(((ComboProduct) selectBasketItem.getPromotion()).getAdditionMoney().multiply(basketItem.getQuantity())));

            // discountMoney here already has additionMoney × quantity (rounded) taken off.
            // Example: share 10, addition 1.5, quantity 2 leaves 7, and both the rate and the
            // price below use that reduced amount.
            BigDecimal discount;
            if (sellMoney.compareTo(BigDecimal.ZERO) == 0) {
                discount = DecimalUtil.DISCOUNT_BASE;
            } else {
                discount = sellMoney.subtract(discountMoney).divide(sellMoney, DecimalUtil.SCALE, BigDecimal.ROUND_HALF_UP).multiply(DecimalUtil.DISCOUNT_BASE);
                discount = DecimalUtil.roundDiscount(discount);
            }

            //享受套餐优惠
            DiscountComposite discountComposite = new DiscountComposite(compositeGroup);
            discountComposite.setDiscountMode(DiscountMode.Enjoy_Promotion);
            discountComposite.setSubjectType(SubjectType.Goods);
            discountComposite.setCalculateType(CalculateType.Money);
            discountComposite.setDiscountType(DiscountType.PROMOTION_COMBO);
            //设置数量 金额折扣
            discountComposite.setQuantity(basketItem.getQuantity());
            discountComposite.setDiscount(discount);
            discountComposite.setDiscountMoney(discountMoney);
            discountComposite.setDiscountPrice(sellPrice.subtract(DecimalUtil.roundPrice(sellMoney.subtract(discountMoney).divide(basketItem.getQuantity(), DecimalUtil.SCALE, BigDecimal.ROUND_HALF_UP))));
            discountComposite.setCredentialPrice(sellPrice);
            discountComposite.setCredentialMoney(sellMoney);
            basketItem.addDiscountComposite(discountComposite);
        }
    }

    /**
     * Starts from 0 when the combo needs a coupon that the credentials lack, otherwise
     * Integer.MAX_VALUE. Sets already applied in this basket are subtracted, and the result is
     * capped by the expected item's match count and, for the pass-product use type, by the
     * remaining pass uses. Example: no coupon, one set used, match count 3: min(MAX_VALUE − 1, 3)
     * = 3.
     */
    @Override
    public int computeQuota(DiscountContext discountContext, DiscountedBasket discountedBasket, PromotionSnapshot promotion, ExpectedMatchingRuleItem expectedRuleItem) {
        ComboPromotion comboPromotion = (ComboPromotion) promotion;

        int couponQuota = comboPromotion.hasPromotionCoupon() && discountContext.getDiscountCredential().getCouponSize(comboPromotion.getPromotionCoupon().getUid()) <= 0
                ? 0
                : Integer.MAX_VALUE;

        int maxQuota = couponQuota - discountedBasket.getPromotionUseCount(comboPromotion);

        if (expectedRuleItem != null && expectedRuleItem.getMatchCount() != null) {
            maxQuota = Math.min(maxQuota, expectedRuleItem.getMatchCount() == null ? 0 : expectedRuleItem.getMatchCount());
        }

        //次卡使用类型
        if (comboPromotion.getPromotionRule().getUseType() == 3) {
            Integer customerPassProductRemain = countAvailablePassProducts(discountedBasket, comboPromotion);

            maxQuota = Math.min(maxQuota, customerPassProductRemain == null ? 0 : customerPassProductRemain);
        }

        return maxQuota;
    }

    //构建商品价格表
    private Map<ComboProduct, BigDecimal> buildPriceMap(List<BasketItem> currentActiveBasketItems, List<ComboProduct> comboProducts) {
        // Keyed by ComboProduct instance, matching how DescendingPriceComparator looks prices up.
        Map<ComboProduct, BigDecimal> priceMap = new HashMap<>();

        for (ComboProduct comboProduct : comboProducts) {
            BasketItem basketItem = BasketItemSplitter.findByProductUid(currentActiveBasketItems, comboProduct.getProductUid());

            //构建最大值问题
            BigDecimal price = basketItem == null ? new BigDecimal(Long.MAX_VALUE) : basketItem.getSellPrice();

            priceMap.put(comboProduct, price);
        }

        return priceMap;
    }

    /**
     * Returns null when there is no customer, pass products are not applied, the engine returns
     * null, or no pass product is bound to this combo's promotion rule. Otherwise it sums
     * available times minus the uses already counted in this basket. Example: two passes for the
     * rule, 5 available with 2 used and 3 with none used, give 6.
     */
    private Integer countAvailablePassProducts(DiscountedBasket discountedBasket, ComboPromotion comboPromotion) {
        DiscountContext discountContext = discountedBasket.getDiscountContext();

        Customer customer = discountContext.getCustomer();

        Integer total = null;

        if (customer != null && discountContext.getApplyPassProduct()) {
            //取次卡优惠信息
            List<CustomerPassProduct> customerPassProducts = DiscountEngine.getInstance().getPassProductDiscounts(discountedBasket.getDiscountContext());

            if (customerPassProducts == null) {
                return null;
            }

            for (CustomerPassProduct customerPassProduct : customerPassProducts) {
                // A null rule uid becomes 0 and is skipped by the check below.
                long promotionRuleUid = customerPassProduct.getPromotionRuleUid() == null ? 0 : customerPassProduct.getPromotionRuleUid();

                //不是特定次卡规则则忽略
                if (promotionRuleUid <= 0 || customerPassProduct.getPromotionRuleUid() != comboPromotion.getPromotionRule().getUid()) {
                    continue;
                }

                int remain = customerPassProduct.getAvailableTimes() - discountedBasket.getPassProductUseCount(customerPassProduct);

                total = total == null ? remain : total + remain;
            }
        }

        return total;
    }

    /**
     * Returns the first pass product, in engine order, that is bound to this combo's rule and
     * still has available times beyond its uses in this basket; otherwise null.
     */
    private CustomerPassProduct findAvailablePassProduct(DiscountedBasket discountedBasket, ComboPromotion comboPromotion) {
        DiscountContext discountContext = discountedBasket.getDiscountContext();

        if (discountContext.getCustomer() != null && discountContext.getApplyPassProduct()) {
            //取次卡优惠信息
            List<CustomerPassProduct> customerPassProducts = DiscountEngine.getInstance().getPassProductDiscounts(discountedBasket.getDiscountContext());

            if (customerPassProducts == null) {
                return null;
            }

            for (CustomerPassProduct customerPassProduct : customerPassProducts) {
                long promotionRuleUid = customerPassProduct.getPromotionRuleUid() == null ? 0 : customerPassProduct.getPromotionRuleUid();

                //不是特定次卡规则则忽略
                if (promotionRuleUid <= 0 || customerPassProduct.getPromotionRuleUid() != comboPromotion.getPromotionRule().getUid()) {
                    continue;
                }

                if (customerPassProduct.getAvailableTimes() - discountedBasket.getPassProductUseCount(customerPassProduct) > 0) {
                    return customerPassProduct;
                }
            }
        }

        return null;
    }

    /**
     * Without a pass product the configured combo price applies. With one, the pass price (actual
     * price, falling back to price) is divided by total times and rounded, and the last remaining
     * use takes the difference so all uses add up to the pass price. Example: price 100 over 3
     * uses gives 33.33 per use, and the last use gives 100 − 66.66 = 33.34.
     */
    private BigDecimal calculateComboPrice(DiscountedBasket discountedBasket, DiscountContext discountContext, ComboPromotion comboPromotion, CustomerPassProduct customerPassProduct) {
        if (customerPassProduct == null) {
            return comboPromotion.getComboPrice();
        }

        BigDecimal comboPrice = customerPassProduct.getActualPrice();

        if (comboPrice == null) {
            comboPrice = customerPassProduct.getPrice();
        }

        //总使用次数
        int totalUseTimes = customerPassProduct.getTotalTimes(discountContext);

        //单次价格
        BigDecimal singleUsePrice = comboPrice.divide(new BigDecimal(totalUseTimes), DecimalUtil.SCALE, BigDecimal.ROUND_HALF_UP);

        //金额取整
        singleUsePrice = DecimalUtil.roundMoney(singleUsePrice);

        //剩余使用次数
        int remainingTimes = customerPassProduct.getUsableTimes() - discountedBasket.getPassProductUseCount(customerPassProduct);

        //若剩余次数为1，则最后一次取成差
        if (remainingTimes - 1 == 0) {
            // The pre-decrement multiplies by total times minus one, the uses priced before this
            // last one.
            return comboPrice.subtract(singleUsePrice.multiply(new BigDecimal(--totalUseTimes)));
        }

        return singleUsePrice;
    }

    /**
     * Runs the inherited ordering first, then sorts each combo item's product list in place by
     * descending sell price found in the whole basket, so matchComboItems tries pricier products
     * first. It mutates the product lists of the rules passed in.
     */
    @Override
    public void sortRules(DiscountContext discountContext, List<PromotionSnapshot> rules) {
        super.sortRules(discountContext, rules);
        for (PromotionSnapshot ps : rules) {
            ComboPromotion comboPromotion = (ComboPromotion) ps;

            List<ComboItem> items = comboPromotion.getComboItems();

            for (ComboItem comboItem : items) {
                List<ComboProduct> comboProducts = comboItem.getComboProducts();
                //创建优先级表
                Map<ComboProduct, BigDecimal> priorityMap = buildPriceMap(discountContext.getBasket().getBasketItems(), comboProducts);

                Collections.sort(comboProducts, new DescendingPriceComparator(priorityMap));
            }
        }
    }

    @Override
    public void prepareRules(DiscountContext discountContext, List<PromotionSnapshot> primitivePromotions) {
        // An empty rule list needs no basket lookup.
        if (primitivePromotions.size() <= 0) {
            return;
        }

        List<Long> allProductUids = BasketItemSplitter.getProductUids(discountContext.getBasket().getBasketItems());

        // Walks backwards, so remove(index) never shifts entries not yet visited.
        for (int index = primitivePromotions.size() - 1; index >= 0; index--) {
            //规则
            ComboPromotion comboPromotion = (ComboPromotion) primitivePromotions.get(index);

            List<ComboItem> filteredComboItems = new ArrayList<>();

            for (ComboItem comboItem : comboPromotion.getComboItems()) {
                List<ComboProduct> comboProducts = comboItem.getComboProducts();
                List<ComboProduct> filteredComboProducts = new ArrayList<>();

                // Keeps products present in the basket. For a combo item with an optionQuantity of
                // zero, a single missing product empties the item, because every product is
                // required.
                for (ComboProduct comboProduct : comboProducts) {
                    if (allProductUids.contains(comboProduct.getProductUid())) {
                        filteredComboProducts.add(comboProduct);
                    } else if (BigDecimal.ZERO.compareTo(comboItem.getOptionQuantity()) == 0) {
                        filteredComboProducts.clear();
                        break;
                    }
                }

                //可选集合 未有满足要求的 则不通过
                if (filteredComboProducts.size() <= 0) {
                    // One combo item with no usable product drops the whole combo, since
                    // matchComboPromotions needs every item.
                    filteredComboItems.clear();
                    break;
                }

                // Filtered copies of the item and snapshot go into the list, so the original rule
                // objects keep their full product lists.
                ComboItem filteredComboItem = comboItem.copyItem();
                filteredComboItem.setComboProducts(filteredComboProducts);

                filteredComboItems.add(filteredComboItem);
            }

            if (filteredComboItems.size() > 0) {
                ComboPromotion filteredComboPromotion = (ComboPromotion) comboPromotion.copySnapshot();
                filteredComboPromotion.setComboItems(filteredComboItems);

                //替换规则 仅包括有商品的组合
                primitivePromotions.set(index, filteredComboPromotion);
            } else {
                //本商品组合未有选品，消耗机会
                discountContext.getHandlerContext().addPromotionReason(new PromotionReason(comboPromotion, PromotionReasonType.BasketItem));
                primitivePromotions.remove(index);
            }
        }
    }

    @Override
    public List<BasketItem> selectBasketItems(DiscountContext discountContext, PromotionSnapshot promotion, List<BasketItem> currentActiveBasketItems, ExpectedMatchingRuleItem expectedRuleItem) {
        ComboPromotion comboPromotion = (ComboPromotion) promotion;

        // Built without copying the snapshot, because the group only feeds the basket item filter.
        DiscountCompositeGroup compositeGroup = createCompositeGroup(discountContext, comboPromotion, false);

        //通过筛选商品
        List<BasketItem> allProductBasketItems = discountContext.getHandlerContext().getBasketItemFilter().filter(currentActiveBasketItems, compositeGroup);

        // An empty filter result is returned as is.
        if (allProductBasketItems.size() <= 0) {
            return allProductBasketItems;
        }

        //拥有商品
        List<Long> comboProductUids = new ArrayList<>();

        for (ComboItem comboItem : comboPromotion.getComboItems()) {
            for (ComboProduct comboProduct : comboItem.getComboProducts()) {
                comboProductUids.add(comboProduct.getProductUid());
            }
        }

        // Removes, backwards so indexes stay valid, every filtered item whose product uid appears
        // in none of the combo's items.
        for (int index = allProductBasketItems.size() - 1; index >= 0; index--) {
            if (!comboProductUids.contains(allProductBasketItems.get(index).getProductUid())) {
                allProductBasketItems.remove(index);
            }
        }

        return allProductBasketItems;
    }
}
