package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * Record the data sync downloads from the cloud API and stores in table selfserviceorderitem.
 */
public class SyncSelfServiceOrderItem extends Entity {

    private static final long serialVersionUID = 1L;

    private int id;
    private String orderNo;
    private long productUid;
    private String productName;
    private BigDecimal productQuantity;
    private String comment;
    /** Set-meal (package) number of the item within the order; 0 when it is not part of a package. */
    private long packageNo;
    /** Uid of the package (promotion combo group) the item belongs to. */
    private long packageUid;
    /** Uid of the package's promotion rule (the combo). */
    private long packageGroupUid;
    /** How many of the package were ordered. */
    private int packageCount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public BigDecimal getProductQuantity() {
        return productQuantity;
    }

    public void setProductQuantity(BigDecimal productQuantity) {
        this.productQuantity = productQuantity;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public long getPackageNo() {
        return packageNo;
    }

    public void setPackageNo(long packageNo) {
        this.packageNo = packageNo;
    }

    public long getPackageUid() {
        return packageUid;
    }

    public void setPackageUid(long packageUid) {
        this.packageUid = packageUid;
    }

    public long getPackageGroupUid() {
        return packageGroupUid;
    }

    public void setPackageGroupUid(long packageGroupUid) {
        this.packageGroupUid = packageGroupUid;
    }

    public int getPackageCount() {
        return packageCount;
    }

    public void setPackageCount(int packageCount) {
        this.packageCount = packageCount;
    }
}
