/*
 * Coupon data: an id (sequenceNo), title, member level, minimum amount, status, cost, expiry date,
 * scope type, used and limit counts, rank and a ProductAttributes details object. isEligible is
 * the only rule computed from these fields. clone gives a shallow copy.
 */
package app.checkout.promotion;

import java.math.BigDecimal;
import java.util.Date;

public class Coupon2 implements Cloneable {

    private long sequenceNo;
    private String title;
    private Integer memberLevel;
    private BigDecimal minAmount;
    private int status;
    private BigDecimal costAmount;
    private Date expireDate;
    private Integer scopeType;
    /**
     * usedCount is a primitive and starts at 0. limitCount is boxed, so null there means no value
     * was set.
     */
    private int usedCount;
    private Integer limitCount;
    private ProductAttributes details;
    private Integer rank;

    public Coupon2() {
        // details is created eagerly, so a new coupon never hands out a null details object.
        this.details = new ProductAttributes();
    }

    public void setRank(Integer rank) {
        this.rank = rank;
    }

    public void setLimitCount(Integer limitCount) {
        this.limitCount = limitCount;
    }

    public void setCostAmount(BigDecimal costAmount) {
        this.costAmount = costAmount;
    }

    public void setSequenceNo(long sequenceNo) {
        this.sequenceNo = sequenceNo;
    }

    public void setMinAmount(BigDecimal minAmount) {
        this.minAmount = minAmount;
    }

    public void setStatus(int status) {
        this.status = status;
    }


    @Override
    public Coupon2 clone() {
        Coupon2 clone = null;

        try {
            // Object.clone copies field values. The clone therefore shares the same details object
            // and expiry Date with the original, and changing either through one coupon is visible
            // through the other.
            clone = (Coupon2) super.clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so super.clone does not throw here. The catch exists
            // only because the exception is checked; had it run, the method would return null.
            e.printStackTrace();
        }

        return clone;
    }

    public Integer getMemberLevel() {
        return this.memberLevel;
    }

    public String getTitle() {
        return this.title;
    }

    public int getUsedCount() {
        return this.usedCount;
    }

    public Date getExpireDate() {
        return this.expireDate;
    }

    public Integer getScopeType() {
        return this.scopeType;
    }

    public Integer getRank() {
        return this.rank;
    }

    public Integer getLimitCount() {
        return this.limitCount;
    }

    public ProductAttributes getDetails() {
        return this.details;
    }

    public BigDecimal getCostAmount() {
        return this.costAmount;
    }

    public long getSequenceNo() {
        return this.sequenceNo;
    }

    public BigDecimal getMinAmount() {
        return this.minAmount;
    }

    public void setCheckDate(Date checkDate) {
    }

    public void setAuditDate(Date auditDate) {
    }

    public void setExtraCount(Integer param) {
    }

    public void setExtraLevel(Integer param) {
    }

    public void setMemberLevel(Integer memberLevel) {
        this.memberLevel = memberLevel;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setExtraTitle(String param) {
    }

    public void setReviewDate(Date reviewDate) {
    }

    public void setUsedCount(int usedCount) {
        this.usedCount = usedCount;
    }

    public void setExpireDate(Date expireDate) {
        this.expireDate = expireDate;
    }


    public void setExtraLabel(String param) {
    }

    public void setScopeType(Integer scopeType) {
        this.scopeType = scopeType;
    }

    public boolean isEligible() {
        // All three tests must pass. For example, sequenceNo 5, status 1 and minAmount 0 gives
        // true. sequenceNo 0, any status other than 1, or a null minAmount gives false. Expiry
        // date and used or limit counts play no part in this result.
        return this.sequenceNo > 0L && this.status == 1 && this.minAmount != null;
    }

}
