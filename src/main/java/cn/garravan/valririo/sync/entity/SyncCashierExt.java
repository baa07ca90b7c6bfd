/*
 * Plain holder of one cashierext row with no logic. MappingCollection derives the table name from
 * the class name by dropping Sync and lower-casing the rest.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * Record the data sync downloads from the cloud API and stores in table cashierext.
 */
public class SyncCashierExt extends Entity {

    private static final long serialVersionUID = 1L;

    private int userId;
    private long uid;
    /**
     * A primitive long, so it reads 0 until set rather than null.
     */
    private long cashierUid;
    /**
     * Integer and BigDecimal, unlike the int fields, let null keep an unset limit apart from a
     * limit of 0. Callers must check for null before unboxing or comparing.
     */
    private Integer lowestDiscount;
    private BigDecimal lowestDiscountPrice;
    /** Role of the cashier (wholesale edition); null until a role is set. */
    private Long employeeRoleUid;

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

    public long getCashierUid() {
        return cashierUid;
    }

    public void setCashierUid(long cashierUid) {
        this.cashierUid = cashierUid;
    }

    public Integer getLowestDiscount() {
        return lowestDiscount;
    }

    public void setLowestDiscount(Integer lowestDiscount) {
        this.lowestDiscount = lowestDiscount;
    }

    public BigDecimal getLowestDiscountPrice() {
        return lowestDiscountPrice;
    }

    public void setLowestDiscountPrice(BigDecimal lowestDiscountPrice) {
        this.lowestDiscountPrice = lowestDiscountPrice;
    }

    public Long getEmployeeRoleUid() {
        return employeeRoleUid;
    }

    public void setEmployeeRoleUid(Long employeeRoleUid) {
        this.employeeRoleUid = employeeRoleUid;
    }
}
