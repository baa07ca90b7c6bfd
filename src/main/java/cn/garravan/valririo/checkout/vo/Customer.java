/*
 * Member data used at checkout: identifiers, current points, birthday, category and whether
 * discounts may apply, exposed through plain accessors with no checks.
 */
package cn.garravan.valririo.checkout.vo;

import java.math.BigDecimal;

public class Customer {

    private String customerNumber;

    /**
     * Primitive, so it reads 0 until set, unlike customerCategoryUid, which can be null.
     */
    private long uid;

    /** 会员当前积分
     */
    private BigDecimal point;

    /** 会员生日
     */
    private String birthday;

    /** 会员分类主键id
     */
    private Long customerCategoryUid;

    /**
     * Defaults to 1, and the setter accepts any int without a range check.
     */
    private int customerCategoryIsPoint = 1;

    /**
     * 是否可以打折
     */
    private boolean enableDiscount = true;

    public String getCustomerNumber() {
        return customerNumber;
    }

    public void setCustomerNumber(String customerNumber) {
        this.customerNumber = customerNumber;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    /**
     * Returns null until set, because point has no default.
     */
    public BigDecimal getPoint() {
        return point;
    }

    public void setPoint(BigDecimal point) {
        this.point = point;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    /**
     * May return null, and unboxing that into a long throws NullPointerException.
     */
    public Long getCustomerCategoryUid() {
        return customerCategoryUid;
    }

    public void setCustomerCategoryUid(Long customerCategoryUid) {
        this.customerCategoryUid = customerCategoryUid;
    }

    public int getCustomerCategoryIsPoint() {
        return customerCategoryIsPoint;
    }

    public void setCustomerCategoryIsPoint(int customerCategoryIsPoint) {
        this.customerCategoryIsPoint = customerCategoryIsPoint;
    }

    /**
     * Returns true for a newly built customer, because discounts are enabled by default.
     */
    public boolean isEnableDiscount() {
        return enableDiscount;
    }

    public void setEnableDiscount(boolean enableDiscount) {
        this.enableDiscount = enableDiscount;
    }
}
