package cn.garravan.valririo.sync.entity;

/**
 * Record the data sync downloads from the cloud API and stores in table customercategorydiscount.
 */
public class SyncCustomerCategoryDiscount extends Entity {

    private static final long serialVersionUID = 1L;

    private int userId;
    private long uid;
    /** The customer category the discount is for. */
    private long customerCategoryUid;
    /** The product category it applies to. */
    private long categoryUid;
    /** Percent of the price paid, e.g. 90 for 10% off. */
    private java.math.BigDecimal discount;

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

    public long getCustomerCategoryUid() {
        return customerCategoryUid;
    }

    public void setCustomerCategoryUid(long customerCategoryUid) {
        this.customerCategoryUid = customerCategoryUid;
    }

    public long getCategoryUid() {
        return categoryUid;
    }

    public void setCategoryUid(long categoryUid) {
        this.categoryUid = categoryUid;
    }

    public java.math.BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(java.math.BigDecimal discount) {
        this.discount = discount;
    }
}
