/*
 * Holds the header of one stock flow: the creating cashier's uid, a creation time as a string, two
 * company strings, remarks, and a list of per-product variance lines.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

public class SdkStockFlowDetail implements Serializable {
    private static final long serialVersionUID = 1L;

    private long createByCashierUid;
    /**
     * createdDateTime is unparsed text, so ordering flows by time means parsing it first; sorting
     * the raw strings works only if every value uses the same fixed-width format.
     */
    private String createdDateTime;
    private String nextStockFlowUserCompany;
    private String operatorUserCompany;
    private String remarks;
    /**
     * The item list starts null and is shared by reference through its getter and setter; nothing
     * here counts, sorts or totals the lines.
     */
    private List<SdkStockFlowItemExtVariance> items;

    public SdkStockFlowDetail() {
    }

    public long getCreateByCashierUid() {
        return createByCashierUid;
    }

    public void setCreateByCashierUid(long createByCashierUid) {
        this.createByCashierUid = createByCashierUid;
    }

    public String getCreatedDateTime() {
        return createdDateTime;
    }

    public void setCreatedDateTime(String createdDateTime) {
        this.createdDateTime = createdDateTime;
    }

    public String getNextStockFlowUserCompany() {
        return nextStockFlowUserCompany;
    }

    public void setNextStockFlowUserCompany(String nextStockFlowUserCompany) {
        this.nextStockFlowUserCompany = nextStockFlowUserCompany;
    }

    public String getOperatorUserCompany() {
        return operatorUserCompany;
    }

    public void setOperatorUserCompany(String operatorUserCompany) {
        this.operatorUserCompany = operatorUserCompany;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public List<SdkStockFlowItemExtVariance> getItems() {
        return items;
    }

    public void setItems(List<SdkStockFlowItemExtVariance> items) {
        this.items = items;
    }
}
