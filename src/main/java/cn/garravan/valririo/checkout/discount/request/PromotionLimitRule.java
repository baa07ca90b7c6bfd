/*
 * Extends PromotionSnapshot with purchase limits: how many times it may apply, whether it stacks,
 * a required total amount, a redemption price, the uid of a product selection rule, and a list of
 * ComboItem entries. Its own uid field is kept apart from the uids of the snapshot's parts.
 */
package cn.garravan.valririo.checkout.discount.request;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PromotionLimitRule extends PromotionSnapshot {
    private Integer limitTimes;
    private long uid;
    private Boolean stackable;
    private BigDecimal requireTotalAmount;
    private BigDecimal redemptionPrice;
    private Long promotionProductSelectionRuleUid;

    /**
     * Starts empty, and setItems may replace it with any list, including null.
     */
    private List<ComboItem> items = new ArrayList<>();

    public BigDecimal getRequireTotalAmount() {
        return requireTotalAmount;
    }

    public void setRequireTotalAmount(BigDecimal requireTotalAmount) {
        this.requireTotalAmount = requireTotalAmount;
    }

    public BigDecimal getRedemptionPrice() {
        return redemptionPrice;
    }

    public void setRedemptionPrice(BigDecimal redemptionPrice) {
        this.redemptionPrice = redemptionPrice;
    }

    public List<ComboItem> getItems() {
        return items;
    }

    public void setItems(List<ComboItem> items) {
        this.items = items;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public Long getPromotionProductSelectionRuleUid() {
        return promotionProductSelectionRuleUid;
    }

    public void setPromotionProductSelectionRuleUid(Long promotionProductSelectionRuleUid) {
        this.promotionProductSelectionRuleUid = promotionProductSelectionRuleUid;
    }

    public Integer getLimitTimes() {
        return limitTimes;
    }

    public void setLimitTimes(Integer limitTimes) {
        this.limitTimes = limitTimes;
    }

    public Boolean getStackable() {
        return stackable;
    }

    public void setStackable(Boolean stackable) {
        this.stackable = stackable;
    }

    /**
     * Overrides the snapshot's default priority of 1 with Integer.MAX_VALUE. Any ordering by
     * getPriority therefore puts this rule at the opposite end from plain snapshots.
     */
    @Override
    public int getPriority() {
        return Integer.MAX_VALUE;
    }
}
