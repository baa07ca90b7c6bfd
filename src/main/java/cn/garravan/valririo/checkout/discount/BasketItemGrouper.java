/*
 * Partitions the basket items of one DiscountedBasket into BasketItemDiscountGroup objects keyed
 * by each item's top-level discount composite. For each item, selectComposite picks the top
 * composite by priority and buildGroupKey turns it into a string key. findOrCreateGroup then looks
 * that key up in a SortData of GroupBucket entries: it creates the bucket and its group the first
 * time a key is seen, and otherwise adds quantity to the existing group. addItemToDiscount then
 * attaches a new BasketItemDiscount for the item, tagged with the group's promotion rule uid.
 * groupItemDiscounts does this for every item and returns the groups in the order SortData yields
 * its buckets.
 */
package cn.garravan.valririo.checkout.discount;

import cn.garravan.valririo.checkout.request.PromotionRuleConfiguration;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.BasketItemDiscount;
import cn.garravan.valririo.checkout.vo.BasketItemDiscountGroup;
import cn.garravan.valririo.checkout.vo.DiscountComposite;
import cn.garravan.valririo.checkout.vo.DiscountCompositeGroup;
import cn.garravan.valririo.checkout.vo.DiscountModel;
import cn.garravan.valririo.checkout.vo.DiscountModelType;
import cn.garravan.valririo.checkout.vo.SortData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class BasketItemGrouper {
    /**
     * Basket whose items are grouped; it is also handed to every new group and item discount as
     * their result.
     */
    private DiscountedBasket discountResult;

    public BasketItemGrouper(DiscountedBasket discountResult) {
        this.discountResult = discountResult;
    }

    public List<BasketItemDiscountGroup> groupItemDiscounts() {
        // A fresh SortData is built on every call, so repeated calls regroup from scratch and
        // return new group objects.
        SortData<String, GroupBucket> data = new SortData<>();

        List<BasketItem> items = discountResult.getBasketItems2();
        for (BasketItem item : items) {
            groupItem(data, item);
        }

        List<BasketItemDiscountGroup> itemDiscountGroups = new ArrayList<>();
        for (GroupBucket item : data.getDatas()) {
            itemDiscountGroups.add(item.getDiscountGroup());
        }

        return itemDiscountGroups;
    }

    private void groupItem(SortData<String, GroupBucket> data, BasketItem item) {
        // The group lookup must come first, because the discount is attached to the group it
        // returns.
        BasketItemDiscountGroup group = findOrCreateGroup(data, item);
        addItemToDiscount(group, item);
    }

    private BasketItemDiscount addItemToDiscount(BasketItemDiscountGroup group, BasketItem item) {
        // The rule uid comes from the group's promotion rule, or 0 when the item had no top
        // composite; it is stored on the discount and also used as its groupBy value.
        long promotionRuleUid;
        PromotionRuleConfiguration promotionRule = group.getPromotionRule();
        if (promotionRule == null) {
            promotionRuleUid = 0;
        } else {
            promotionRuleUid = promotionRule.getPromotionRule().getUid();
        }

        BasketItemDiscount discount = new BasketItemDiscount(discountResult, item.getProductUid());
        discount.setBasketItemSellPrice(item.getSellPrice());
        discount.setPromotionRuleUid(promotionRuleUid);
        discount.groupBy(promotionRuleUid);
        group.addBasketItemDiscount(discount);


        // The item and its quantity are added only when the discount's item list does not already
        // hold it; a null quantity marks the first item, so quantities 2 then 3 give 5.
        List<BasketItem> basketItems = discount.getBasketItems();
        if (!basketItems.contains(item)) {
            basketItems.add(item);
            BigDecimal quantity = (discount.getQuantity() == null) ? item.getQuantity() : discount.getQuantity().add(item.getQuantity());
            discount.setQuantity(quantity);
        }
        return discount;
    }

    /**
     * A composite group adds its use count to a bucket only once, while each item with no
     * composite adds its own quantity. Example: two items sharing a composite with use count 2
     * leave the group at 2, not 4; two plain items of quantity 3 and 2 under one key give 5.
     */
    private BasketItemDiscountGroup findOrCreateGroup(SortData<String, GroupBucket> data, BasketItem item) {
        DiscountCompositeGroup compositeGroup = selectComposite(item.getDiscountComposites());
        String groupKey = buildGroupKey(compositeGroup, item);
        GroupBucket groupBucket = data.getData(groupKey);

        if (groupBucket == null) {
            groupBucket = new GroupBucket(groupKey);
            data.addData(groupKey, groupBucket);

            BasketItemDiscountGroup group = groupBucket.getDiscountGroup();
            group.setDiscountResult(discountResult);
            // The promotion rule is fixed by whichever item creates the bucket; later items with
            // the same key do not change it.
            group.setPromotionRule(compositeGroup == null ? null : compositeGroup.getDiscountModel().getPromotionRuleConfiguration());
            group.setQuantity(compositeGroup == null ? item.getQuantity() : new BigDecimal(compositeGroup.getUseCount()));

            groupBucket.getDiscountCompositeGroups().add(compositeGroup);
        } else {
            // The contains check is what keeps a composite shared by several items from being
            // counted twice; a null composite bypasses it, so plain items always add their
            // quantity.
            if (compositeGroup == null || !groupBucket.getDiscountCompositeGroups().contains(compositeGroup)) {
                BasketItemDiscountGroup group = groupBucket.getDiscountGroup();
                group.setQuantity(group.getQuantity().add(compositeGroup == null ? item.getQuantity() : new BigDecimal(compositeGroup.getUseCount())));
                groupBucket.getDiscountCompositeGroups().add(compositeGroup);
            }
        }
        return groupBucket.getDiscountGroup();
    }

    /**
     * Key examples: with no composite, match key A and batch 7 give 0_A7. A model with key K of
     * any other type gives 1_K for every item using it, so those items share one group.
     * Product-discount and gradient-discount models append match key and batch, as in 1_KA7, so
     * each product batch gets its own group.
     */
    private String buildGroupKey(DiscountCompositeGroup compositeGroup, BasketItem item) {
        String modelKey;
        if (compositeGroup == null) {
            modelKey = "0_" + item.getMatchKey() + item.getBatchUid();
        } else {
            modelKey = "1_" + compositeGroup.getDiscountModel().getModelKey();
            if (compositeGroup.getDiscountModel().getDiscountModelType() == DiscountModelType.PROMOTION_PRODUCT_DISCOUNT) {
                modelKey = modelKey + item.getMatchKey() + item.getBatchUid();
            }
            if (compositeGroup.getDiscountModel().getDiscountModelType() == DiscountModelType.PROMOTION_GRADIENT_DISCOUNT) {
                modelKey = modelKey + item.getMatchKey() + item.getBatchUid();
            }
        }
        return modelKey;
    }

    /**
     * 在单品的复合组合中选择顶层的规则，按优先级选择：
     * 促销包 > 捆绑 > 非返现的促销规则 > 返现的促销规则
     */
    public static DiscountCompositeGroup selectComposite(List<DiscountComposite> allCompositeGroups) {
        // 1.(促销规则)含有促销包的优先,如果有返回
        for (DiscountComposite composite : allCompositeGroups) {
            // Step 1 reads the promotion rule configuration of every candidate without a null
            // check, so each composite's model must carry one.
            DiscountCompositeGroup compositeGroup = composite.getDiscountCompositeGroup();
            PromotionRuleConfiguration promotionRuleConfig = compositeGroup.getDiscountModel().getPromotionRuleConfiguration();
            if (promotionRuleConfig.hasPromotionPackage()) {
                return compositeGroup;
            }
        }
        // 2.(促销模型)_捆绑,如果有返回
        for (DiscountComposite composite : allCompositeGroups) {
            DiscountCompositeGroup compositeGroup = composite.getDiscountCompositeGroup();
            if (compositeGroup.getDiscountModel().isMatch(new DiscountModel(DiscountModelType.PROMOTION_COMBO))) {
                return compositeGroup;
            }
        }

        // 3.(促销)非返现的优先,
        DiscountCompositeGroup cashPromotionCompositeGroup = null;
        // Returns the first composite in list order that has a promotion rule and is not
        // cash-back. Cash-back composites are only remembered, and the last one seen wins.
        // Examples: [cash-back A, discount B] gives B; [cash-back A, cash-back C] gives C; an
        // empty list gives null.
        for (DiscountComposite composite : allCompositeGroups) {
            DiscountCompositeGroup compositeGroup = composite.getDiscountCompositeGroup();
            DiscountModel discountModel = compositeGroup.getDiscountModel();

            // 无促销规则，则跳过
            PromotionRuleConfiguration ruleCfg = discountModel.getPromotionRuleConfiguration();
            if (!ruleCfg.hasPromotionRule()) continue;

            if (discountModel.isMatch(new DiscountModel(DiscountModelType.PROMOTION_CASH_BACK))) {
                cashPromotionCompositeGroup = compositeGroup;
            } else {
                return compositeGroup;
            }
        }
        if (cashPromotionCompositeGroup != null) {
            // 返现放最后
            return cashPromotionCompositeGroup;
        }

        // 顶层为null
        return null;
    }

    /**
     * Holder for one key: it pairs the output group with the composite groups already counted into
     * that group's quantity.
     */
    private class GroupBucket {
        private String key;
        private BasketItemDiscountGroup discountGroup;
        private List<DiscountCompositeGroup> discountCompositeGroups;

        public GroupBucket(String key) {
            this.discountGroup = new BasketItemDiscountGroup();
            this.discountCompositeGroups = new ArrayList<>();
            this.key = key;
        }

        public BasketItemDiscountGroup getDiscountGroup() {
            return discountGroup;
        }

        public List<DiscountCompositeGroup> getDiscountCompositeGroups() {
            return discountCompositeGroups;
        }
    }
}
