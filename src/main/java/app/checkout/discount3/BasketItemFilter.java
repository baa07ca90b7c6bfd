/*
 * Narrows a list of basket items to those a selection rule picks. An item is kept only when none
 * of its product, category, tags or brands is in the rule's except sets. It must also be covered
 * by the rule: either the rule includes everything, or at least one of those attributes is in the
 * include sets. filterItems copies the input and drops each item for which isSelected fails.
 * isSelected runs the exclusion check before the include check, so an exclusion always wins over
 * an inclusion.
 */
package app.checkout.discount3;

import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.ShoppingCardProductSelectionRule;

import java.util.ArrayList;
import java.util.List;

public class BasketItemFilter {

    /**
     * 判断购物项是否被排除（基于排除规则列表）
     *
     * @param item 待判断的购物项
     * @param rule 商品选择规则
     * @return true表示购物项被排除，false表示未被排除
     */
    private static boolean isExcludedByExceptRules(BasketItem item, ShoppingCardProductSelectionRule rule) {
        // 检查商品是否在排除列表中
        if (rule.getExceptProductUids().contains(item.getProductUid())) {
            return true;
        }

        // 检查商品分类是否在排除列表中
        if (rule.getExceptCategoryUids().contains(item.getCategoryUid())) {
            return true;
        }

        // 遍历检查商品标签是否在排除列表中（任意标签命中即被排除）
        List<Long> tagUids = item.getProductTagUids();
        // Tags are scanned from the last index down, and the order does not change the result
        // because one hit is enough. An item with no tags or brands is never excluded by these
        // loops.
        for (int i = tagUids.size() - 1; i >= 0; i--) {
            if (rule.getExceptTagUids().contains(tagUids.get(i))) {
                return true;
            }
        }

        // 遍历检查商品品牌是否在排除列表中（任意品牌命中即被排除）
        List<Long> brandUids = item.getProductBrandUids();
        for (int i = brandUids.size() - 1; i >= 0; i--) {
            if (rule.getExceptBrandUids().contains(brandUids.get(i))) {
                return true;
            }
        }

        return false;
    }

    /**
     * 筛选符合规则的购物项
     *
     * @param items 原始购物项列表
     * @param rule  商品选择规则
     * @return 符合规则的新购物项列表
     */
    public static List<BasketItem> filterItems(List<BasketItem> items, ShoppingCardProductSelectionRule rule) {
        // 创建原列表的副本用于筛选（避免修改原始列表）
        List<BasketItem> result = new ArrayList<>(items);

        // 从后往前遍历，确保删除操作不影响索引
        for (int i = result.size() - 1; i >= 0; i--) {
            // Walking backwards means remove(i) only shifts items at higher indexes, which were
            // already checked, so no item is skipped. For example, removing index 2 of 4 moves the
            // old index 3 item to index 2, and that item has already been visited.
            BasketItem item = result.get(i);
            if (!isSelected(item, rule)) {
                result.remove(i);
            }
        }

        // The caller's list is left unchanged because the removals act on the copy; an empty input
        // yields an empty list.
        return result;
    }

    /**
     * 判断购物项是否满足包含规则
     *
     * @param item 待判断的购物项
     * @param rule 商品选择规则
     * @return true表示购物项满足包含规则，false表示不满足
     */
    private static boolean matchesIncludeRules(BasketItem item, ShoppingCardProductSelectionRule rule) {
        // 如果包含所有商品，直接返回true
        if (rule.isIncludeAll()) {
            // includeAll selects every item that survived exclusion, whatever the include sets
            // hold.
            return true;
        }

        // 检查商品是否在包含列表中
        if (rule.getIncludeProductUids().contains(item.getProductUid())) {
            return true;
        }

        // 检查商品分类是否在包含列表中
        if (rule.getIncludeCategoryUids().contains(item.getCategoryUid())) {
            return true;
        }

        // 遍历检查商品标签是否在包含列表中（任意标签命中即可）
        List<Long> tagUids = item.getProductTagUids();
        for (int i = tagUids.size() - 1; i >= 0; i--) {
            if (rule.getIncludeTagUids().contains(tagUids.get(i))) {
                return true;
            }
        }

        // 遍历检查商品品牌是否在包含列表中（任意品牌命中即可）
        List<Long> brandUids = item.getProductBrandUids();
        for (int i = brandUids.size() - 1; i >= 0; i--) {
            if (rule.getIncludeBrandUids().contains(brandUids.get(i))) {
                return true;
            }
        }

        return false;
    }

    /**
     * 判断购物项是否符合选择规则（即未被排除且满足包含规则）
     *
     * @param item 待判断的购物项
     * @param rule 商品选择规则
     * @return true表示购物项符合规则，false表示不符合
     */
    private static boolean isSelected(BasketItem item, ShoppingCardProductSelectionRule rule) {
        // 1. 检查是否符合排除规则（如果被排除则直接返回false）
        if (isExcludedByExceptRules(item, rule)) {
            // Returning here skips the include check entirely, so an item listed in both an
            // include set and an except set is dropped.
            return false;
        }

        // 2. 检查是否符合包含规则（如果不满足则直接返回false）
        return matchesIncludeRules(item, rule);
    }
}
