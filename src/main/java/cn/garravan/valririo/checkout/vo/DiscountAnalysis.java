/*
 * Holds the result of analysing one discount: the activity and its type, the rule's identifiers,
 * how many times the rule was used, the original and saved amounts, and an optional privilege card
 * item id. It is a mutable bean with no logic beyond its field defaults.
 */
package cn.garravan.valririo.checkout.vo;

import java.math.BigDecimal;

/**
 * 分析结果
 **/
public class DiscountAnalysis {
    private String activityName;        // 活动名称
    private ActivityType activityType;  // 活动类型
    private Long ruleUid;               // 规则UID
    private Integer ruleUserId;         // 规则编号
    /**
     * As a primitive this starts at 0 and can never be null, unlike the boxed ids, which stay null
     * until set.
     */
    private int usedTimes = 0;          // 使用次数
    private BigDecimal discountAmount;  // 节省金额
    private Long customerPrivilegeCardItemId; // 会员权益物料id
    /**
     * The chained assignment also sets discountAmount, so both amounts start at BigDecimal.ZERO
     * instead of null.
     */
    private BigDecimal originalAmount = discountAmount = BigDecimal.ZERO;

    public String getActivityName() {
        return this.activityName;
    }

    public ActivityType getActivityType() {
        return this.activityType;
    }

    public BigDecimal getDiscountAmount() {
        return this.discountAmount;
    }

    public BigDecimal getOriginalAmount() {
        return this.originalAmount;
    }

    public Long getRuleUid() {
        return this.ruleUid;
    }

    public Integer getRuleUserId() {
        return this.ruleUserId;
    }

    public int getUsedTimes() {
        return this.usedTimes;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public void setActivityType(ActivityType activityType) {
        this.activityType = activityType;
    }

    /**
     * Passing null here replaces the zero default, so callers summing amounts must then handle
     * null.
     */
    public void setDiscountAmount(BigDecimal discountAmount) {
        this.discountAmount = discountAmount;
    }

    public void setOriginalAmount(BigDecimal originalAmount) {
        this.originalAmount = originalAmount;
    }

    public void setRuleUid(Long ruleUid) {
        this.ruleUid = ruleUid;
    }

    public void setRuleUserId(Integer ruleUserId) {
        this.ruleUserId = ruleUserId;
    }

    public void setUsedTimes(int usedTimes) {
        this.usedTimes = usedTimes;
    }

    public Long getCustomerPrivilegeCardItemId() {
        return customerPrivilegeCardItemId;
    }

    /**
     * Stays null unless set, for results not tied to a card item.
     */
    public void setCustomerPrivilegeCardItemId(Long customerPrivilegeCardItemId) {
        this.customerPrivilegeCardItemId = customerPrivilegeCardItemId;
    }
}
