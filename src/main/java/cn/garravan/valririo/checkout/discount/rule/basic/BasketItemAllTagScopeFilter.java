/*
 * Picks the basket items that fall within a product selection rule, returning a new list and
 * leaving the input list as it was. An item is kept when none of its product, category or tags is
 * excluded and it matches an inclusion: include-all, its product, its category, or its tags. When
 * the rule has grouped items the item must carry every include tag; otherwise one shared tag is
 * enough. A rule that is neither exclusive nor has a positive uid selects nothing.
 */
package cn.garravan.valririo.checkout.discount.rule.basic;

import cn.garravan.valririo.checkout.discount.request.ProductSelectionRule;
import cn.garravan.valririo.checkout.vo.BasketItem;

import java.util.ArrayList;
import java.util.List;

public class BasketItemAllTagScopeFilter {
    public static List<BasketItem> filterByScope(List<BasketItem> basketItems, ProductSelectionRule selectionRule) {
        // 不排除又没有指定则直接跳过
        if (!selectionRule.getExclusive() && selectionRule.getUid() <= 0) {
            return new ArrayList<>();
        }

        List<BasketItem> workingBasketItems = new ArrayList<>(basketItems);

        for (int i = workingBasketItems.size() - 1; i >= 0; i--) {
            BasketItem basketItem = workingBasketItems.get(i);
            if (!matchesScope(basketItem, selectionRule)) {
                workingBasketItems.remove(i);
            }
        }
        return workingBasketItems;
    }

    /**
     * Exclusion is tested first and wins, so an item both included and excluded is dropped.
     */
    private static boolean matchesScope(BasketItem basketItem, ProductSelectionRule selectionRule) {
        // 判断排除范围
        if (matchesExceptScope(basketItem, selectionRule)) return false;
        // 判断包含范围
        if (!matchesIncludeScope(basketItem, selectionRule)) return false;
        return true;
    }

    private static boolean matchesIncludeScope(BasketItem basketItem, ProductSelectionRule selectionRule) {
        // 默认所有在指定的范围内
        if (selectionRule.isIncludeAll()) {
            return true;
        }
        // 商品范围
        if (selectionRule.getIncludeProductUids().contains(basketItem.getProductUid())) {
            return true;
        }
        // 类别范围
        if (selectionRule.getIncludeCategoryUids().contains(basketItem.getCategoryUid())) {
            return true;
        }

        // With grouped items the size test is a shortcut: rule tags 1, 2, 3 against item tags 1, 2
        // fail without a scan. An empty include-tag list, or an item with fewer tags, falls
        // through to false.
        if (selectionRule.hasGroupedItem()) {
            List<Long> includeTagUids = selectionRule.getIncludeTagUids();
            List<Long> productTagUids = basketItem.getProductTagUids();
            // 规则指定的标签如果比商品所拥有标签的个数大则无法匹配
            if (includeTagUids.size() > 0 && productTagUids.size() >= includeTagUids.size()) {
                // 判断商品指定的标签是否全部满足规则的标签
                boolean allMatch = true;
                for (int t = includeTagUids.size() - 1; t >= 0; t--) {
                    Long includeTagUid = includeTagUids.get(t);
                    if (!productTagUids.contains(includeTagUid)) {
                        allMatch = false;
                        break;
                    }
                }
                return allMatch;
            }
        } else {
            // 标签范围 1个标签满足即可
            List<Long> productTagUids = basketItem.getProductTagUids();
            for (int t = productTagUids.size() - 1; t >= 0; t--) {
                Long productTagUid = productTagUids.get(t);
                if (selectionRule.getIncludeTagUids().contains(productTagUid)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * A single matching excluded product, category or tag is enough to exclude the item.
     */
    private static boolean matchesExceptScope(BasketItem basketItem, ProductSelectionRule selectionRule) {
        // 商品范围
        if (selectionRule.getExceptProductUids().contains(basketItem.getProductUid())) {
            return true;
        }
        // 类别范围
        if (selectionRule.getExceptCategoryUids().contains(basketItem.getCategoryUid())) {
            return true;
        }
        // 标签范围 1个标签满足即可
        List<Long> productTagUids = basketItem.getProductTagUids();
        for (int t = productTagUids.size() - 1; t >= 0; t--) {
            Long productTagUid = productTagUids.get(t);
            if (selectionRule.getExceptTagUids().contains(productTagUid)) {
                return true;
            }
        }

        return false;
    }
}
