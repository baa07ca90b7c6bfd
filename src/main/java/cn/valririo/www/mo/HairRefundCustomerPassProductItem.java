/*
 * Serializable line of a refund against one customer pass product: the amount and pay method code
 * refunded, the number of times refunded, and the uid of the refund it belongs to.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

public class HairRefundCustomerPassProductItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private long customerPassProductUid;
    /**
     * Null until set; the other fields are primitives that read 0 when unset.
     */
    private BigDecimal refundAmount;
    private int refundPayMethodCode;
    /**
     * A count of uses refunded, kept separate from refundAmount; nothing here ties one to the
     * other.
     */
    private int refundTimes;
    /**
     * The uid of the refund record this line belongs to, distinct from customerPassProductUid.
     */
    private long refundUid;

    public HairRefundCustomerPassProductItem() {
    }

    public long getCustomerPassProductUid() {
        return customerPassProductUid;
    }

    public void setCustomerPassProductUid(long customerPassProductUid) {
        this.customerPassProductUid = customerPassProductUid;
    }

    public BigDecimal getRefundAmount() {
        return refundAmount;
    }

    public void setRefundAmount(BigDecimal refundAmount) {
        this.refundAmount = refundAmount;
    }

    public int getRefundPayMethodCode() {
        return refundPayMethodCode;
    }

    public void setRefundPayMethodCode(int refundPayMethodCode) {
        this.refundPayMethodCode = refundPayMethodCode;
    }

    public int getRefundTimes() {
        return refundTimes;
    }

    public void setRefundTimes(int refundTimes) {
        this.refundTimes = refundTimes;
    }

    public long getRefundUid() {
        return refundUid;
    }

    public void setRefundUid(long refundUid) {
        this.refundUid = refundUid;
    }
}
