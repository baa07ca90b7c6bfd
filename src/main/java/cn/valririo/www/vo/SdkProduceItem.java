/*
 * Records one production entry: a quantity of a semi-finished product made at a time, with cashier
 * and producer uids and the kind of staff that did the work.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class SdkProduceItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private long cashierUid;
    /**
     * A mutable java.util.Date kept by reference: the setter stores and the getter returns the
     * same object, so changing it outside also changes this item.
     */
    private Date produceTime;
    private long producerUid;
    /**
     * Null until set; no sign or scale rule is enforced here.
     */
    private BigDecimal quantity;
    private long semiFinishedProductUid;
    private long uid;
    /**
     * Null until set; PRODUCER is the enum's only constant.
     */
    private OperationStaffType operationStaffType;

    public SdkProduceItem() {
    }

    public long getCashierUid() {
        return cashierUid;
    }

    public void setCashierUid(long cashierUid) {
        this.cashierUid = cashierUid;
    }

    public Date getProduceTime() {
        return produceTime;
    }

    public void setProduceTime(Date produceTime) {
        this.produceTime = produceTime;
    }

    public long getProducerUid() {
        return producerUid;
    }

    public void setProducerUid(long producerUid) {
        this.producerUid = producerUid;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public long getSemiFinishedProductUid() {
        return semiFinishedProductUid;
    }

    public void setSemiFinishedProductUid(long semiFinishedProductUid) {
        this.semiFinishedProductUid = semiFinishedProductUid;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public OperationStaffType getOperationStaffType() {
        return operationStaffType;
    }

    public void setOperationStaffType(OperationStaffType operationStaffType) {
        this.operationStaffType = operationStaffType;
    }
    /** Who did the work recorded by a produce item. */
    public enum OperationStaffType {
        PRODUCER
    }

}
