/*
 * Carries the values of a case-product operation: a minimum stock for the item product, the item
 * product uid and the rule uid, an operation type string, and the operation and unpack uids. The
 * class only holds values; nothing here checks them or their combination.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkCaseProductRequest implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * A BigDecimal that is null until set, so a missing minimum can be told apart from zero.
     */
    private BigDecimal atLeastNeedCaseItemProductStock;
    private long caseItemProductUid;
    private long caseProductItemRuleUId;
    /**
     * Free text; no allowed values are checked here.
     */
    private String operateType;
    /**
     * Primitive long, so an unset uid reads as 0 rather than null; the same holds for unPackUid.
     */
    private long operateUid;
    private long unPackUid;

    public SdkCaseProductRequest() {
    }

    public BigDecimal getAtLeastNeedCaseItemProductStock() {
        return atLeastNeedCaseItemProductStock;
    }

    public void setAtLeastNeedCaseItemProductStock(BigDecimal atLeastNeedCaseItemProductStock) {
        this.atLeastNeedCaseItemProductStock = atLeastNeedCaseItemProductStock;
    }

    public long getCaseItemProductUid() {
        return caseItemProductUid;
    }

    public void setCaseItemProductUid(long caseItemProductUid) {
        this.caseItemProductUid = caseItemProductUid;
    }

    public long getCaseProductItemRuleUId() {
        return caseProductItemRuleUId;
    }

    public void setCaseProductItemRuleUId(long caseProductItemRuleUId) {
        this.caseProductItemRuleUId = caseProductItemRuleUId;
    }

    public String getOperateType() {
        return operateType;
    }

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }

    public long getOperateUid() {
        return operateUid;
    }

    public void setOperateUid(long operateUid) {
        this.operateUid = operateUid;
    }

    public long getUnPackUid() {
        return unPackUid;
    }

    public void setUnPackUid(long unPackUid) {
        this.unPackUid = unPackUid;
    }
}
