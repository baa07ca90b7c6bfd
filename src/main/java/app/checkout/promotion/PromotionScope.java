/*
 * Describes the products a promotion covers, built from PromotionTarget entries, and works like
 * ProductScope. The included and excluded id lists are filtered from the targets on first use by
 * type and mode and then kept. isUnrestricted combines the mode with the excluded lists and keeps
 * its answer. hasSpecificTarget looks for an excluded-mode target that carries a quantity. Mode
 * and targets must be set before any of these are first read.
 */
package app.checkout.promotion;

import java.util.ArrayList;
import java.util.List;

public class PromotionScope {
    private long scopeId;
    private List<PromotionTarget> targets;
    private List<Long> categoryIds;
    private List<Long> excludedCategoryIds;
    private List<Long> excludedProductIds;
    private List<Long> productIds;
    private List<Long> tagIds;
    private List<Long> excludedTagIds;
    private Integer mode;
    private Boolean cachedUnrestricted;

    public PromotionScope() {
        this.targets = new ArrayList();
    }

    // Collects the ids of all targets with the given type and mode.
    private List<Long> collectIds(String targetType, int targetMode) {
        List<Long> ids = new ArrayList();
        for (PromotionTarget target : this.targets) {
            if (targetType.equals(target.getTargetType()) && targetMode == target.getMode()) {
                // Collects target ids, where ProductScope collects product ids.
                ids.add(target.getTargetId());
            }
        }
        return ids;
    }

    public List<Long> getCategoryIds() {
        // Built once on first call and reused, so targets added afterwards are not reflected.
        return this.categoryIds != null ? this.categoryIds : (this.categoryIds = collectIds("category", 2));
    }

    public List<Long> getProductIds() {
        return this.productIds != null ? this.productIds : (this.productIds = collectIds("product", 2));
    }

    public List<Long> getTagIds() {
        return this.tagIds != null ? this.tagIds : (this.tagIds = collectIds("productTag", 2));
    }

    public List<Long> getExcludedCategoryIds() {
        return this.excludedCategoryIds != null ? this.excludedCategoryIds : (this.excludedCategoryIds = collectIds("category", 1));
    }

    public List<Long> getExcludedProductIds() {
        return this.excludedProductIds != null ? this.excludedProductIds : (this.excludedProductIds = collectIds("product", 1));
    }

    public List<Long> getExcludedTagIds() {
        return this.excludedTagIds != null ? this.excludedTagIds : (this.excludedTagIds = collectIds("productTag", 1));
    }

    public List<PromotionTarget> getTargets() {
        return this.targets;
    }

    public long getScopeId() {
        return this.scopeId;
    }

    // Unrestricted when nothing is configured at all, or when mode is 1; the result is cached.
    public boolean isUnrestricted() {
        if (this.cachedUnrestricted != null) {
            return this.cachedUnrestricted;
        }
        boolean unrestricted;
        // Same rule as ProductScope written in negated form. Example: mode null and no excluded
        // targets makes the first group false, giving true; mode 2 makes both groups true, giving
        // false; mode 1 makes the second group false, giving true. When mode is set, the excluded
        // getters are skipped by short-circuit.
        if ((this.mode != null || !getExcludedProductIds().isEmpty() || !getExcludedCategoryIds().isEmpty() || !getExcludedTagIds().isEmpty()) && (this.mode == null || this.mode != 1)) {
            unrestricted = false;
        } else {
            unrestricted = true;
        }
        this.cachedUnrestricted = unrestricted;
        return unrestricted;
    }

    public boolean hasSpecificTarget() {
        // Returns on the first target with mode 1 and a non-null quantity; an empty target list
        // gives false.
        for (PromotionTarget target : this.targets) {
            if (target.getMode() == 1 && target.getQuantity() != null) {
                return true;
            }
        }
        return false;
    }

    public void setMode(Integer mode) {
        this.mode = mode;
    }

    public void setScopeId(long scopeId) {
        this.scopeId = scopeId;
    }
}
