/*
 * Partitions the session's basket items into BasketItemDiscountGroup objects, one per string key
 * derived from the promotion composite assigned to each item. groupBasketItems walks the items
 * once. For each item, findOrCreateGroup picks a composite with pickCompositeGroup, builds the key
 * with buildGroupKey and looks it up in a SortData; addItemToDiscount then attaches a
 * BasketItemDiscount for the item to that group. Groups are returned in the order
 * SortData.getDatas yields them.
 */
package app.checkout.discount;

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

public class DiscountGrouper {

    private DiscountSession session;

    public DiscountGrouper(DiscountSession session) {
        this.session = session;
    }

    /**
     * Pairs an output group with the composite groups already counted into its quantity, so
     * findOrCreateGroup can tell a repeated composite from a new one.
     */
    private class GroupEntry {

        private BasketItemDiscountGroup group;

        private List<DiscountCompositeGroup> composites;

        public GroupEntry(String itemKey)
        {
            this.group = new BasketItemDiscountGroup();
            this.composites = new ArrayList<DiscountCompositeGroup>();
        }

        public BasketItemDiscountGroup getGroup() {
            return this.group;
        }

        public List<DiscountCompositeGroup> getComposites() {
            return this.composites;
        }

    }

    private void groupItem(SortData<String, GroupEntry> group, BasketItem basketItem)
    {
        BasketItemDiscountGroup entry = findOrCreateGroup(group, basketItem);
        addItemToDiscount(entry, basketItem);
    }

    /**
     * Chooses one composite group in four passes: the first prioritized one, then the first
     * promotion combo match, then the first eligible group that is not cash back. Only when none
     * of those exists is the last eligible cash back group returned. An empty list, or one with no
     * match, gives null.
     */
    public static DiscountCompositeGroup pickCompositeGroup(List<DiscountComposite> composites)
    {
        for (DiscountComposite composite : composites) {
            DiscountCompositeGroup cg = composite.getDiscountCompositeGroup();
            if (cg.getDiscountModel().getPromotionRuleConfiguration().isPrioritized()) {
                return cg;
            }
        }
        for (DiscountComposite composite : composites) {
            DiscountCompositeGroup cg = composite.getDiscountCompositeGroup();
            if (cg.getDiscountModel().isMatch(new DiscountModel(DiscountModelType.PROMOTION_COMBO))) {
                return cg;
            }
        }
        // cash back groups are only taken when no other eligible group exists
        DiscountCompositeGroup cg2 = null;
        for (DiscountComposite composite : composites) {
            DiscountCompositeGroup cg = composite.getDiscountCompositeGroup();
            DiscountModel model = cg.getDiscountModel();
            if (model.getPromotionRuleConfiguration().isEligible()) {
                if (model.isMatch(new DiscountModel(DiscountModelType.PROMOTION_CASH_BACK))) {
                    cg2 = cg;
                }
                else {
                    return cg;
                }
            }
        }

        if (cg2 != null) {
            return cg2;
        }
        return null;
    }

    /**
     * Items with no composite are grouped by match key and batch. Product and gradient discounts
     * are keyed per model and per item line, while every other model type shares one group per
     * model key. Example: model key K, match key M and batch 5 give 1_KM5 for a product discount
     * but 1_K for a combo.
     */
    private String buildGroupKey(DiscountCompositeGroup compositeGroup, BasketItem item)
    {
        if (compositeGroup == null) {
            return "0_" + item.getMatchKey() + item.getBatchUid();
        }
        if (compositeGroup.getDiscountModel().getDiscountModelType() == DiscountModelType.PROMOTION_PRODUCT_DISCOUNT) {
            return "1_" + compositeGroup.getDiscountModel().getModelKey() + item.getMatchKey() + item.getBatchUid();
        }
        if (compositeGroup.getDiscountModel().getDiscountModelType() == DiscountModelType.PROMOTION_GRADIENT_DISCOUNT) {
            return "1_" + compositeGroup.getDiscountModel().getModelKey() + item.getMatchKey() + item.getBatchUid();
        }
        return "1_" + compositeGroup.getDiscountModel().getModelKey();
    }

    /**
     * Creates a BasketItemDiscount for the item, carrying the group's rule uid, and adds it to the
     * group. The contains check stops the item from being listed and counted twice if the returned
     * list already holds it. The quantity starts from the item's quantity when none is set and
     * otherwise adds to it.
     */
    private BasketItemDiscount addItemToDiscount(BasketItemDiscountGroup group, BasketItem item)
    {
        BasketItemDiscount basketItemDiscount = new BasketItemDiscount(session, item.getProductUid());
        basketItemDiscount.setBasketItemSellPrice(item.getSellPrice());
        basketItemDiscount.setPromotionRuleUid(group.getPromotionRuleUid());
        basketItemDiscount.groupBy(group.getPromotionRuleUid());

        group.addBasketItemDiscount(basketItemDiscount);

        List<BasketItem> intList = basketItemDiscount.getBasketItems();
        if (!intList.contains(item)) {
            intList.add(item);
            if (basketItemDiscount.getQuantity() == null) {
                basketItemDiscount.setQuantity(item.getQuantity());
            }
            else {
                basketItemDiscount.setQuantity(basketItemDiscount.getQuantity().add(item.getQuantity()));
            }
        }
        return basketItemDiscount;
    }

    private BasketItemDiscountGroup findOrCreateGroup(SortData<String, GroupEntry> group, BasketItem item) {

        // The key depends on the chosen composite, so two items share a group only when their
        // composites produce the same key.
        DiscountCompositeGroup compositeGroup = pickCompositeGroup(item.getDiscountComposites());
        String key = buildGroupKey(compositeGroup, item);
        // A new group's quantity starts at the composite's use count, or at the item quantity when
        // there is no composite. An existing group adds more only for a composite group not yet
        // listed (by equals), so a composite shared by several items is counted once; an item
        // without a composite always adds its quantity.
        GroupEntry bids = group.getData(key);
        if (bids == null) {
            bids = new GroupEntry(key);
            group.addData(key, bids);

            BasketItemDiscountGroup bid = bids.getGroup();
            bid.setDiscountResult(session);
            bid.setPromotionRuleUid(compositeGroup == null? null : Long.valueOf(compositeGroup.getDiscountModel().getPromotionRuleConfiguration().getPromotionRule().getUid()));
            bid.setQuantity(compositeGroup == null? item.getQuantity() : new BigDecimal(compositeGroup.getUseCount()));

            // The composite, including null, is recorded so that later items with the same
            // composite skip the else branch and do not add its use count again.
            bids.getComposites().add(compositeGroup);
        }
        else if(compositeGroup == null || bids.getComposites().contains(compositeGroup) == false)
        {
            BasketItemDiscountGroup bid = bids.getGroup();
            bid.setQuantity(bid.getQuantity().add(compositeGroup == null? item.getQuantity() : new BigDecimal(compositeGroup.getUseCount())));

            bids.getComposites().add(compositeGroup);
        }
        return bids.getGroup();

    }

    /**
     * Builds the groups from scratch on each call from session.getBasketItems2; nothing is kept
     * between calls.
     */
    public List<BasketItemDiscountGroup> groupBasketItems() {
        SortData<String, GroupEntry> group = new SortData<String, GroupEntry>();
        for(BasketItem item : this.session.getBasketItems2())
        {
            groupItem(group, item);
        }
        List<BasketItemDiscountGroup> result = new ArrayList<BasketItemDiscountGroup>();
        for(GroupEntry entry : group.getDatas())
        {
            result.add(entry.getGroup());
        }
        return result;
    }


}
