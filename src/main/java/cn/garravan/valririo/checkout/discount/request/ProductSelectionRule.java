/*
 * Decides which products a promotion covers, working from a flat list of SelectionItem entries.
 * Each entry names an entity type (product, category or productTag), a key, and an include type of
 * 1 (include) or 2 (exclude). The getters split the list into six uid lists, each built on first
 * call and cached. isIncludeAll reads the include lists and caches its own answer, so the items
 * must be filled in before either is first called.
 */
package cn.garravan.valririo.checkout.discount.request;

import java.util.ArrayList;
import java.util.List;

public class ProductSelectionRule {
    private long uid;
    private Integer isIncludeAll;
    private Boolean includeAll;
    private boolean exclusive = false;
    private List<Long> includeProductUids;
    private List<Long> exceptProductUids;
    private List<Long> includeCategoryUids;
    private List<Long> exceptCategoryUids;
    private List<Long> includeTagUids;
    private List<Long> exceptTagUids;

    /**
     * Filled by callers through getItems, since the class has no setter. The cached uid lists are
     * built from this list and are not rebuilt when it changes later.
     */
    private List<SelectionItem> items = new ArrayList<>();

    public boolean getExclusive() {
        return exclusive;
    }

    public void setExclusive(boolean exclusive) {
        this.exclusive = exclusive;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public List<SelectionItem> getItems() {
        return items;
    }

    public void setIsIncludeAll(Integer isIncludeAll) {
        this.isIncludeAll = isIncludeAll;
    }

    /**
     * Caches whether every product is in scope. A set isIncludeAll decides the answer: 1 gives
     * true and any other value gives false. When it is null, any include entry gives false, and no
     * include entries gives true. Example: isIncludeAll null with one product entry of include
     * type 1 gives false; no items at all gives true.
     */
    public boolean isIncludeAll() {
        if (this.includeAll != null) {
            return this.includeAll;
        }

        if (isIncludeAll != null
                || !getIncludeProductUids().isEmpty()
                || !getIncludeCategoryUids().isEmpty()
                || !getIncludeTagUids().isEmpty()) {
            this.includeAll = isIncludeAll != null && isIncludeAll == 1;
        } else {
            this.includeAll = true;
        }

        return this.includeAll;
    }

    /**
     * Only include entries (type 1) count. An exclude entry with a group set does not make this
     * true.
     */
    public boolean hasGroupedItem() {
        for (SelectionItem item : items) {
            if (item.getIncludeType() == 1 && item.getGroup() != null) {
                return true;
            }
        }
        return false;
    }

    public List<Long> getIncludeProductUids() {
        if (includeProductUids != null) {
            return includeProductUids;
        }

        includeProductUids = getSelectItemEntityKeys("product", 1);
        return includeProductUids;
    }

    public List<Long> getExceptProductUids() {
        if (exceptProductUids != null) {
            return exceptProductUids;
        }

        exceptProductUids = getSelectItemEntityKeys("product", 2);
        return exceptProductUids;
    }

    public List<Long> getIncludeCategoryUids() {
        if (includeCategoryUids != null) {
            return includeCategoryUids;
        }

        includeCategoryUids = getSelectItemEntityKeys("category", 1);
        return includeCategoryUids;
    }

    public List<Long> getExceptCategoryUids() {
        if (exceptCategoryUids != null) {
            return exceptCategoryUids;
        }

        exceptCategoryUids = getSelectItemEntityKeys("category", 2);
        return exceptCategoryUids;
    }

    public List<Long> getIncludeTagUids() {
        if (includeTagUids != null) {
            return includeTagUids;
        }

        includeTagUids = getSelectItemEntityKeys("productTag", 1);
        return includeTagUids;
    }

    public List<Long> getExceptTagUids() {
        if (exceptTagUids != null) {
            return exceptTagUids;
        }

        exceptTagUids = getSelectItemEntityKeys("productTag", 2);
        return exceptTagUids;
    }

    /**
     * Collects the keys in item order and keeps duplicates. An item whose entity type is null
     * never matches.
     */
    private List<Long> getSelectItemEntityKeys(String entityType, int includeType) {
        List<Long> result = new ArrayList<>();
        for (SelectionItem item : items) {
            if (!entityType.equals(item.getEntityType()) || includeType != item.getIncludeType()) {
                continue;
            }
            result.add(item.getEntityKey());
        }
        return result;
    }
}
