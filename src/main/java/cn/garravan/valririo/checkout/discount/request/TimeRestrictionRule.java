/*
 * Holds a time restriction together with the products it covers. It carries cron and excluded
 * date-time text, a coupon flag, a user id, and a list of ExcludeItem entries. The getters split
 * that list into six cached uid lists by entity type (product, category, productTag) and include
 * type 1 or 2. isIncludeAll derives from those lists whether all products are covered. Fill the
 * list through getSelectionItems before the first call to any of these, since their results are
 * cached and never rebuilt.
 */
package cn.garravan.valririo.checkout.discount.request;

import java.util.ArrayList;
import java.util.List;

public class TimeRestrictionRule {
    private long uid;
    private Integer couponNotAllow;
    private int userId;
    private Integer isIncludeAll;
    private Boolean includeAll;
    private List<Long> includeProductUids;
    private List<Long> exceptProductUids;
    private List<Long> includeCategoryUids;
    private List<Long> exceptCategoryUids;
    private List<Long> includeTagUids;
    private List<Long> exceptTagUids;

    /**
     * Stored as text only; nothing in this class parses the cron expression or the excluded
     * date-time.
     */
    private String cronExpression;
    private String excludeDateTime;
    /**
     * Holds both include (1) and exclude (2) entries. There is no setter, so callers add entries
     * through getSelectionItems.
     */
    private List<ExcludeItem> selectionItems = new ArrayList<>();

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getCronExpression() {
        return cronExpression;
    }

    public void setCronExpression(String cronExpression) {
        this.cronExpression = cronExpression;
    }

    public String getExcludeDateTime() {
        return excludeDateTime;
    }

    public void setExcludeDateTime(String excludeDateTime) {
        this.excludeDateTime = excludeDateTime;
    }

    public List<ExcludeItem> getSelectionItems() {
        return selectionItems;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setIsIncludeAll(Integer isIncludeAll) {
        this.isIncludeAll = isIncludeAll;
    }

    public Integer getCouponNotAllow() {
        return couponNotAllow;
    }

    public void setCouponNotAllow(Integer couponNotAllow) {
        this.couponNotAllow = couponNotAllow;
    }

    /**
     * Follows the same rule as ProductSelectionRule. A set isIncludeAll decides the answer, with 1
     * meaning true. Otherwise any include entry of type product, category or productTag gives
     * false, and no include entries gives true. Example: isIncludeAll 2 gives false even with no
     * items; isIncludeAll null with only exclude entries gives true.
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
     * Built on the first call and cached, so later changes to selectionItems are not seen.
     */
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
     * Keeps matching keys in list order, with duplicates. An entry whose entity type is null, or
     * whose include type is neither 1 nor 2, matches no getter.
     */
    private List<Long> getSelectItemEntityKeys(String entityType, int includeType) {
        List<Long> result = new ArrayList<>();
        for (ExcludeItem item : selectionItems) {
            if (!entityType.equals(item.getEntityType()) || includeType != item.getIncludeType()) {
                continue;
            }
            result.add(item.getEntityKey());
        }
        return result;
    }
}
