/*
 * Describes which products a scope covers, built from a list of ProductTarget entries. Each getter
 * for included or excluded ids filters the targets by type and mode (2 for included, 1 for
 * excluded) on first use and keeps the list it built. isUnrestricted reads the excluded lists
 * together with the mode and keeps its answer too. Targets and mode must therefore be in place
 * before the first such call, because later changes to them are not picked up by values already
 * computed.
 */
package app.checkout.promotion;

import java.util.ArrayList;
import java.util.List;

public class ProductScope {
    private long scopeId;
    private int type;
    private List<ProductTarget> targets;
    private String name;
    private String code;
    private Integer quantity;
    private List<Long> categoryIds;
    private List<Long> excludedCategoryIds;
    private List<Long> excludedProductIds;
    private List<Long> excludedTagIds;
    private List<Long> productIds;
    private List<Long> tagIds;
    private Integer mode;
    /**
     * Null until isUnrestricted first runs; after that it holds the answer for every later call.
     */
    private Boolean cachedUnrestricted;

    public ProductScope() {
        this.targets = new ArrayList();
    }

    // Collects the product ids of all targets with the given type and mode.
    private List<Long> collectIds(String targetType, int targetMode) {
        // A target with a null type never matches, since equals is called on the non-null constant
        // passed in.
        List<Long> ids = new ArrayList();
        for (ProductTarget productTarget : this.targets) {
            if (targetType.equals(productTarget.getTargetType()) && targetMode == productTarget.getMode()) {
                // Collects the product id of each matching target, not its target id, unlike
                // PromotionScope.
                ids.add(productTarget.getProductId());
            }
        }
        return ids;
    }

    public Integer getQuantity() {
        return this.quantity;
    }

    public String getName() {
        return this.name;
    }

    public List<Long> getCategoryIds() {
        // Lazy: the list is built once from the current targets, stored, and the same instance
        // returned afterwards, so a target added later does not show up here.
        return this.categoryIds != null ? this.categoryIds : (this.categoryIds = collectIds("category", 2));
    }

    public List<Long> getProductIds() {
        return this.productIds != null ? this.productIds : (this.productIds = collectIds("product", 2));
    }

    public List<Long> getTagIds() {
        return this.tagIds != null ? this.tagIds : (this.tagIds = collectIds("productTag", 2));
    }

    public String getCode() {
        return this.code;
    }

    public List<Long> getExcludedCategoryIds() {
        // Mode 1 marks excluded entries; the included getters above use mode 2 for the same target
        // types.
        return this.excludedCategoryIds != null ? this.excludedCategoryIds : (this.excludedCategoryIds = collectIds("category", 1));
    }

    public List<Long> getExcludedProductIds() {
        return this.excludedProductIds != null ? this.excludedProductIds : (this.excludedProductIds = collectIds("product", 1));
    }

    public List<Long> getExcludedTagIds() {
        return this.excludedTagIds != null ? this.excludedTagIds : (this.excludedTagIds = collectIds("productTag", 1));
    }

    public List<ProductTarget> getTargets() {
        return this.targets;
    }

    public long getScopeId() {
        return this.scopeId;
    }

    public int getType() {
        return this.type;
    }

    // Unrestricted when nothing is configured at all, or when mode is 1; the result is cached.
    public boolean isUnrestricted() {
        boolean unrestricted = true;
        if (this.cachedUnrestricted != null) {
            return this.cachedUnrestricted.booleanValue();
        }
        // Only the excluded lists are checked, so with mode null and only included targets (mode
        // 2) the scope still counts as unrestricted. Example: mode null plus one product target
        // with mode 1 makes the excluded products non-empty, giving false; mode 2 gives false
        // whatever the targets; mode 1 gives true whatever the targets.
        if ((this.mode == null && getExcludedProductIds().isEmpty() && getExcludedCategoryIds().isEmpty() && getExcludedTagIds().isEmpty()) || (this.mode != null && this.mode.intValue() == 1)) {
            unrestricted = true;
        } else {
            unrestricted = false;
        }
        // Stored before returning, so a later setMode does not change the answer.
        this.cachedUnrestricted = Boolean.valueOf(unrestricted);
        return unrestricted;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMode(Integer mode) {
        this.mode = mode;
    }

    public void setScopeId(long scopeId) {
        this.scopeId = scopeId;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The scope's mode (the shop the rule belongs to); null when not set.
     */
    public Integer getMode() {
        return this.mode;
    }

    /**
     * The id of the rule behind the scope, as the ticket's matched marketing rules record it
     * (getScopeId).
     */
    public long getMaxDays() {
        return getScopeId();
    }
}
