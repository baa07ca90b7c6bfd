/*
 * Serializable tree node for handover figures: a name, a pay method code, an amount and an
 * absolute amount. The node can hold child nodes of the same type in subHandoverDatas.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class HandoverData implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Stored independently of amount; nothing here derives one from the other, so the caller must
     * set both.
     */
    private BigDecimal absAmount;
    private BigDecimal amount;
    private String name;
    private int payMethodCode;
    /**
     * Null until set, so code walking the tree must handle a null list as well as an empty one at
     * a leaf.
     */
    private List<HandoverData> subHandoverDatas;

    public HandoverData() {
    }

    public BigDecimal getAbsAmount() {
        return absAmount;
    }

    public void setAbsAmount(BigDecimal absAmount) {
        this.absAmount = absAmount;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPayMethodCode() {
        return payMethodCode;
    }

    public void setPayMethodCode(int payMethodCode) {
        this.payMethodCode = payMethodCode;
    }

    public List<HandoverData> getSubHandoverDatas() {
        return subHandoverDatas;
    }

    public void setSubHandoverDatas(List<HandoverData> subHandoverDatas) {
        this.subHandoverDatas = subHandoverDatas;
    }
}
