/*
 * Holds one discount row for a ticket: the activity, the rule that applied, how often it was used,
 * and the amounts. The two static converters each build a fresh list of fresh rows. One reads
 * checkout DiscountAnalysis objects. The other copies existing rows, such as those on a web order.
 * Neither converter returns null; a null input gives an empty list.
 */
package cn.valririo.www.mo;

import cn.garravan.valririo.checkout.vo.DiscountAnalysis;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Primitive usedTimes defaults to 0, while the boxed and object fields default to null, so a row
 * from the no-argument constructor has no amounts until they are set.
 */
public class TicketDiscountDetailDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private String activityName;
    private String activityType;
    private Long ruleUid;
    private Integer ruleUserId;
    private int usedTimes;
    private BigDecimal discountAmount;
    private BigDecimal originalAmount;
    private Long customerPrivilegeCardItemId;

    public TicketDiscountDetailDto() {
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getActivityType() {
        return activityType;
    }

    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }

    public Long getRuleUid() {
        return ruleUid;
    }

    public void setRuleUid(Long ruleUid) {
        this.ruleUid = ruleUid;
    }

    public Integer getRuleUserId() {
        return ruleUserId;
    }

    public void setRuleUserId(Integer ruleUserId) {
        this.ruleUserId = ruleUserId;
    }

    public int getUsedTimes() {
        return usedTimes;
    }

    public void setUsedTimes(int usedTimes) {
        this.usedTimes = usedTimes;
    }

    public BigDecimal getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(BigDecimal discountAmount) {
        this.discountAmount = discountAmount;
    }

    public BigDecimal getOriginalAmount() {
        return originalAmount;
    }

    public void setOriginalAmount(BigDecimal originalAmount) {
        this.originalAmount = originalAmount;
    }

    public Long getCustomerPrivilegeCardItemId() {
        return customerPrivilegeCardItemId;
    }

    public void setCustomerPrivilegeCardItemId(Long customerPrivilegeCardItemId) {
        this.customerPrivilegeCardItemId = customerPrivilegeCardItemId;
    }
    /** The discounts of a sale, one row per activity, as the ticket uploads them. */
    public static List<TicketDiscountDetailDto> discountAnalysisConvert(List<DiscountAnalysis> analyses) {
        // The list is built anew on each call, so the caller may add to it or change it without
        // touching the input.
        List<TicketDiscountDetailDto> result = new ArrayList<>();
        // A null list of analyses gives an empty list rather than null, so callers can loop over
        // the result directly.
        if (analyses == null) {
            return result;
        }
        // Elements must not be null, since each one is read at once, and output order follows
        // input order.
        for (DiscountAnalysis analysis : analyses) {
            TicketDiscountDetailDto dto = new TicketDiscountDetailDto();
            dto.activityName = analysis.getActivityName();
            // The enum is stored by its name(); for example, a constant named FULL_REDUCTION
            // becomes the string "FULL_REDUCTION", and a missing type stays null instead of
            // failing on name().
            dto.activityType = analysis.getActivityType() == null ? null : analysis.getActivityType().name();
            dto.ruleUid = analysis.getRuleUid();
            dto.ruleUserId = analysis.getRuleUserId();
            dto.usedTimes = analysis.getUsedTimes();
            dto.discountAmount = analysis.getDiscountAmount();
            dto.originalAmount = analysis.getOriginalAmount();
            dto.customerPrivilegeCardItemId = analysis.getCustomerPrivilegeCardItemId();
            result.add(dto);
        }
        return result;
    }

    /** The discount rows a web order came with, copied for the ticket made from it. */
    public static List<TicketDiscountDetailDto> productOrderDiscountInfoConvert(List<TicketDiscountDetailDto> details) {
        List<TicketDiscountDetailDto> result = new ArrayList<>();
        if (details == null) {
            return result;
        }
        // Each row is copied into a new object field by field, so later changes to a copy's fields
        // leave the source rows alone.
        for (TicketDiscountDetailDto detail : details) {
            TicketDiscountDetailDto dto = new TicketDiscountDetailDto();
            dto.activityName = detail.activityName;
            dto.activityType = detail.activityType;
            dto.ruleUid = detail.ruleUid;
            dto.ruleUserId = detail.ruleUserId;
            dto.usedTimes = detail.usedTimes;
            // The BigDecimal amounts are shared rather than cloned, which is harmless because
            // BigDecimal is immutable.
            dto.discountAmount = detail.discountAmount;
            dto.originalAmount = detail.originalAmount;
            dto.customerPrivilegeCardItemId = detail.customerPrivilegeCardItemId;
            result.add(dto);
        }
        return result;
    }

}
