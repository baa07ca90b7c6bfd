/*
 * Filters basket items against a ScopeRule into a new list, leaving the caller's list unchanged.
 * An item is dropped when its product, category, any of its tags or any of its brands is excluded;
 * otherwise it is kept when the rule includes all, or includes its product, its category, one of
 * its tags or one of its brands. Exclusion is checked first, so it wins over inclusion.
 */
package cn.garravan.valririo.checkout.discount.rule.basic;

import cn.garravan.valririo.checkout.model.ScopeRule;
import cn.garravan.valririo.checkout.vo.BasketItem;

import java.util.ArrayList;
import java.util.List;

public class BasketItemScopeFilter {
    /**
     * There is no empty-rule shortcut: a rule without include-all and with empty include lists
     * yields an empty list.
     */
    public static List<BasketItem> filterByScope(List<BasketItem> basketItems, ScopeRule scopeRule) {
        List<BasketItem> workingBasketItems = new ArrayList<>(basketItems);

        for (int i = workingBasketItems.size() - 1; i >= 0; i--) {
            BasketItem basketItem = workingBasketItems.get(i);
            if (!matchesScope(basketItem, scopeRule)) {
                workingBasketItems.remove(i);
            }
        }
        return workingBasketItems;
    }

    private static boolean matchesScope(BasketItem basketItem, ScopeRule scopeRule) {
        // 判断排除范围
        if (matchesExceptScope(basketItem, scopeRule)) return false;
        // 判断包含范围
        if (!matchesIncludeScope(basketItem, scopeRule)) return false;
        return true;
    }

    private static boolean matchesIncludeScope(BasketItem basketItem, ScopeRule scopeRule) {
        // 默认所有在指定的范围内
        if (scopeRule.isIncludeAll()) {
            return true;
        }
        // 商品范围
        if (scopeRule.getIncludeProductUids().contains(basketItem.getProductUid())) {
            return true;
        }
        // 类别范围
        if (scopeRule.getIncludeCategoryUids().contains(basketItem.getCategoryUid())) {
            return true;
        }
        // 标签范围 1个标签满足即可
        List<Long> productTagUids = basketItem.getProductTagUids();
        // Any one item tag found in the include tags matches; the item need not carry them all.
        for (int t = productTagUids.size() - 1; t >= 0; t--) {
            Long productTagUid = productTagUids.get(t);
            if (scopeRule.getIncludeTagUids().contains(productTagUid)) {
                return true;
            }
        }
        // 品牌范围
        List<Long> productBrandUids = basketItem.getProductBrandUids();
        for (int b = productBrandUids.size() - 1; b >= 0; b--) {
            Long brandUid = productBrandUids.get(b);
            if (scopeRule.getIncludeBrandUids().contains(brandUid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any one excluded product, category, tag or brand excludes the item.
     */
    private static boolean matchesExceptScope(BasketItem basketItem, ScopeRule scopeRule) {
        // 商品范围
        if (scopeRule.getExceptProductUids().contains(basketItem.getProductUid())) {
            return true;
        }
        // 类别范围
        if (scopeRule.getExceptCategoryUids().contains(basketItem.getCategoryUid())) {
            return true;
        }
        // 标签范围 1个标签满足即可
        List<Long> productTagUids = basketItem.getProductTagUids();
        for (int t = productTagUids.size() - 1; t >= 0; t--) {
            Long productTagUid = productTagUids.get(t);
            if (scopeRule.getExceptTagUids().contains(productTagUid)) {
                return true;
            }
        }
        // 品牌范围
        List<Long> productBrandUids = basketItem.getProductBrandUids();
        for (int b = productBrandUids.size() - 1; b >= 0; b--) {
            Long brandUid = productBrandUids.get(b);
            if (scopeRule.getExceptBrandUids().contains(brandUid)) {
                return true;
            }
        }
        return false;
    }
}
