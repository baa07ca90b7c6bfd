/*
 * Holds two cycle-product facts for a ticket item: a short flag and a next consumption time kept
 * as an unparsed string.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkTicketCycleProduct implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * A short, not a boolean; any value is stored, and it reads 0 until set.
     */
    private short isCycleProduct;
    private String nextConsumptionTime;

    public SdkTicketCycleProduct() {
    }

    public short getIsCycleProduct() {
        return isCycleProduct;
    }

    public void setIsCycleProduct(short isCycleProduct) {
        this.isCycleProduct = isCycleProduct;
    }

    public String getNextConsumptionTime() {
        return nextConsumptionTime;
    }

    public void setNextConsumptionTime(String nextConsumptionTime) {
        this.nextConsumptionTime = nextConsumptionTime;
    }
}
