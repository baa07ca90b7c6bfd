package cn.garravan.valririo.checkout.discount.rule.basic;

import cn.garravan.valririo.checkout.discount.request.TimeRestrictionRule;
import cn.garravan.valririo.checkout.vo.BasketItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The basket lines a time-restricted rule covers: lines hit by none of its exceptions (product,
 * category or one of their tags) that it includes (all, or by product, category or tag).
 */
public class RuleItemMatcher {

    private RuleItemMatcher() {
    }

    /**
     * A new list in basket order; the input is not changed.
     */
    public static List<BasketItem> match(List<BasketItem> basketItems, TimeRestrictionRule rule) {
        List<BasketItem> result = new ArrayList<>();
        if (basketItems == null) {
            return result;
        }
        for (BasketItem basketItem : basketItems) {
            if (isExcepted(basketItem, rule)) {
                continue;
            }
            if (isIncluded(basketItem, rule)) {
                result.add(basketItem);
            }
        }
        return result;
    }

    private static boolean isExcepted(BasketItem basketItem, TimeRestrictionRule rule) {
        if (rule.getExceptProductUids().contains(basketItem.getProductUid())) {
            return true;
        }
        if (rule.getExceptCategoryUids().contains(basketItem.getCategoryUid())) {
            return true;
        }
        for (Long tagUid : basketItem.getProductTagUids()) {
            if (rule.getExceptTagUids().contains(tagUid)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isIncluded(BasketItem basketItem, TimeRestrictionRule rule) {
        if (rule.isIncludeAll()) {
            return true;
        }
        if (rule.getIncludeProductUids().contains(basketItem.getProductUid())) {
            return true;
        }
        if (rule.getIncludeCategoryUids().contains(basketItem.getCategoryUid())) {
            return true;
        }
        for (Long tagUid : basketItem.getProductTagUids()) {
            if (rule.getIncludeTagUids().contains(tagUid)) {
                return true;
            }
        }
        return false;
    }
}
