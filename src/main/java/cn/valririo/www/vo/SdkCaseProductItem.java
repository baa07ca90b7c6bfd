/*
 * A serializable link from a case product to one item product inside it. It holds the case
 * product's uid, the item product's uid and unit uid, and a BigDecimal quantity of that item,
 * under the link's own uid.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkCaseProductItem implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Null until set. ProductUnitDto has a field with the same name and type, though nothing here
     * copies values between them.
     */
    private BigDecimal caseItemProductQuantity;
    private long caseItemProductUid;
    private long caseItemProductUnitUid;
    private long caseProductUid;
    /**
     * The record's own uid; all four uids are primitive longs that read 0 when unset.
     */
    private long uid;

    public SdkCaseProductItem() {
    }

    public BigDecimal getCaseItemProductQuantity() {
        return caseItemProductQuantity;
    }

    public void setCaseItemProductQuantity(BigDecimal caseItemProductQuantity) {
        this.caseItemProductQuantity = caseItemProductQuantity;
    }

    public long getCaseItemProductUid() {
        return caseItemProductUid;
    }

    public void setCaseItemProductUid(long caseItemProductUid) {
        this.caseItemProductUid = caseItemProductUid;
    }

    public long getCaseItemProductUnitUid() {
        return caseItemProductUnitUid;
    }

    public void setCaseItemProductUnitUid(long caseItemProductUnitUid) {
        this.caseItemProductUnitUid = caseItemProductUnitUid;
    }

    public long getCaseProductUid() {
        return caseProductUid;
    }

    public void setCaseProductUid(long caseProductUid) {
        this.caseProductUid = caseProductUid;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
