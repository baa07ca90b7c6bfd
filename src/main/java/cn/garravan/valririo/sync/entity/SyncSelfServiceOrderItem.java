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
}
