/*
 * Holds one point rule for a customer category: categoryUid keys it, and two BigDecimal multiples
 * plus dayRange carry its settings. The accessors only store and return values, so nothing
 * enforces any relation between the multiples or the sign of dayRange.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * Record the data sync downloads from the cloud API and stores in table customercategorypointrule.
 */
public class SyncCustomerCategoryPointRule extends Entity {

    private static final long serialVersionUID = 1L;

    private int userId;
    private long uid;
    private long categoryUid;
    /**
     * The field and its accessors spell it nomalMultiple, so any code that binds columns or JSON
     * by property name must use this exact spelling.
     */
    private BigDecimal nomalMultiple;
    private BigDecimal birthdayMultiple;
    /**
     * An int with no range check; 0 is both the default and a storable value.
     */
    private int dayRange;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getCategoryUid() {
        return categoryUid;
    }

    public void setCategoryUid(long categoryUid) {
        this.categoryUid = categoryUid;
    }

    public BigDecimal getNomalMultiple() {
        return nomalMultiple;
    }

    public void setNomalMultiple(BigDecimal nomalMultiple) {
        this.nomalMultiple = nomalMultiple;
    }

    public BigDecimal getBirthdayMultiple() {
        return birthdayMultiple;
    }

    public void setBirthdayMultiple(BigDecimal birthdayMultiple) {
        this.birthdayMultiple = birthdayMultiple;
    }

    public int getDayRange() {
        return dayRange;
    }

    public void setDayRange(int dayRange) {
        this.dayRange = dayRange;
    }
}
