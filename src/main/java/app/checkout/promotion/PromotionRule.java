package app.checkout.promotion;

import cn.garravan.valririo.checkout.vo.DiscountContext;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Rule data for one promotion. clone() is shallow, so a copy shares the levels list and its
 * PromotionLevel entries with the original.
 */
public class PromotionRule implements Serializable, Cloneable {

    /**
     * Changing this value stops previously serialized instances from deserializing.
     */
    private static final long serialVersionUID = -2052968007679311623L;

    private long discountId;

    private String name;

    private long modifiedTime;

    private int days;

    private BigDecimal baseAmount;

    private BigDecimal discountAmount;

    private int mode;

    private int priority;

    private int quantityLimit;

    private String description;

    private long expireTime;

    private String uid;

    private String memo;

    private String productScope;

    private Integer maxDays;

    private Integer calcMode;

    private Timestamp startDate;

    private Timestamp endDate;

    private Integer maxTimes;

    private Integer minTimes;

    private Long groupId;

    private Integer weight;

    private Integer stepCount;
    private Integer overrideDays;
    private BigDecimal overrideAmount;
    private List<PromotionLevel> levels = new ArrayList();


    public int getDays() {
        return this.days;
    }

    /**
     * Returns the day count for a discount context. The stored days value is kept unless the
     * context's pass-product method is non-zero and days equals Integer.MAX_VALUE.
     */
    public int calcEffectiveDays(DiscountContext discountContext) {
        if (discountContext.getPassProductCalMethod() == 0) {
            return this.days;
        }
        int days = this.days;
        // Integer.MAX_VALUE days are resolved according to calcMode
        if (Integer.MAX_VALUE == days) {
            // calcMode is unboxed here, so it must be set whenever days is Integer.MAX_VALUE and
            // the context method is non-zero.
            int calcMode = this.calcMode;
            if (calcMode == 0) {
                days = this.days;
            } else if (calcMode == 1) {
                // maxDays is unboxed as well and must be set when calcMode is 1.
                days = this.maxDays;
            } else {
                // Whole days between startDate and endDate, truncated toward zero: a 36-hour span
                // gives 1. Both dates must be set.
                days = (int) ((this.endDate.getTime() - this.startDate.getTime()) / 86400000);
            }
        }
        return days;
    }


    public void setDays(int days) {
        this.days = days;
    }

    public int getPriority() {
        return this.priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public long getDiscountId() {
        return this.discountId;
    }

    public void setDiscountId(long discountId) {
        this.discountId = discountId;
    }

    @Override
    public PromotionRule clone() {
        PromotionRule rule = null;
        try {
            rule = (PromotionRule) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return rule;
    }

    public void setDiscountAmount(BigDecimal discountAmount) {
        this.discountAmount = discountAmount;
    }

    public BigDecimal getDiscountAmount() {
        return this.discountAmount;
    }

    public void setQuantityLimit(int quantityLimit) {
        this.quantityLimit = quantityLimit;
    }

    public int getQuantityLimit() {
        return this.quantityLimit;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public long getExpireTime() {
        return this.expireTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setMaxDays(Integer maxDays) {
        this.maxDays = maxDays;
    }

    public Integer getMaxDays() {
        return this.maxDays;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return this.mode;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getMemo() {
        return this.memo;
    }

    public void setMaxTimes(Integer maxTimes) {
        this.maxTimes = maxTimes;
    }

    public Integer getMaxTimes() {
        return this.maxTimes;
    }

    public void setMinTimes(Integer minTimes) {
        this.minTimes = minTimes;
    }

    public Integer getMinTimes() {
        return this.minTimes;
    }

    /**
     * Returns the rule's own list, not a copy. There is no setter, so edits through this list
     * change the rule and any clone that shares it.
     */
    public List<PromotionLevel> getLevels() {
        return this.levels;
    }

    public void setStartDate(Timestamp startDate) {
        this.startDate = startDate;
    }

    public Timestamp getStartDate() {
        return this.startDate;
    }

    public void setEndDate(Timestamp endDate) {
        this.endDate = endDate;
    }

    public Timestamp getEndDate() {
        return this.endDate;
    }

    public void setProductScope(String productScope) {
        this.productScope = productScope;
    }

    public String getProductScope() {
        return this.productScope;
    }

    public void setBaseAmount(BigDecimal baseAmount) {
        this.baseAmount = baseAmount;
    }

    public BigDecimal getBaseAmount() {
        return this.baseAmount;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return this.uid;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public long getModifiedTime() {
        return this.modifiedTime;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public Long getGroupId() {
        return this.groupId;
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }

    public Integer getWeight() {
        return this.weight;
    }

    public void setStepCount(Integer stepCount) {
        this.stepCount = stepCount;
    }

    public Integer getStepCount() {
        return this.stepCount;
    }

    public void setOverrideDays(Integer overrideDays) {
        this.overrideDays = overrideDays;
    }

    /**
     * Uses overrideDays when it is set, otherwise the plain days value.
     */
    public int getOverrideDays() {
        return this.overrideDays != null ? this.overrideDays : this.days;
    }

    public void setOverrideAmount(BigDecimal overrideAmount) {
        this.overrideAmount = overrideAmount;
    }

    /**
     * Falls back to baseAmount, which may itself be null.
     */
    public BigDecimal getOverrideAmount() {
        return this.overrideAmount == null ? this.baseAmount : this.overrideAmount;
    }

    public void setCalcMode(Integer calcMode) {
        this.calcMode = calcMode;
    }

    public Integer getCalcMode() {
        return this.calcMode;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return this.description;
    }

    public void setExtraCount(Integer param) {
    }

    public void setExtraAmount(BigDecimal param) {
    }

    public void setExtraWeight(Integer param) {
    }
}
