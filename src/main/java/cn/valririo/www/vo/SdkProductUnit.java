/*
 * Describes one unit a product can be counted in: its name, an exchange quantity and a case item
 * quantity, base and request flags, and the synced unit record it holds. Units sort by
 * exchangeQuantity through compareTo, with a missing quantity treated as zero.
 */
package cn.valririo.www.vo;

import cn.garravan.valririo.sync.entity.SyncProductUnit;
import java.io.Serializable;
import java.math.BigDecimal;

public class SdkProductUnit implements Serializable, Comparable<SdkProductUnit> {
    private static final long serialVersionUID = 1L;

    /**
     * Written by either setBase or setIsBase; both names set this one field.
     */
    private boolean base;
    private BigDecimal caseItemProductQuantity;
    private BigDecimal exchangeQuantity;
    private String name;
    /**
     * Likewise written by either setRequest or setIsRequest.
     */
    private boolean request;
    /**
     * Serializing this object needs SyncProductUnit to be serializable whenever this field is
     * non-null.
     */
    private SyncProductUnit syncProductUnit;

    public SdkProductUnit() {
    }

    public boolean isBase() {
        return base;
    }

    public void setBase(boolean base) {
        this.base = base;
    }

    public BigDecimal getCaseItemProductQuantity() {
        return caseItemProductQuantity;
    }

    public void setCaseItemProductQuantity(BigDecimal caseItemProductQuantity) {
        this.caseItemProductQuantity = caseItemProductQuantity;
    }

    public BigDecimal getExchangeQuantity() {
        return exchangeQuantity;
    }

    public void setExchangeQuantity(BigDecimal exchangeQuantity) {
        this.exchangeQuantity = exchangeQuantity;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isRequest() {
        return request;
    }

    public void setRequest(boolean request) {
        this.request = request;
    }

    public SyncProductUnit getSyncProductUnit() {
        return syncProductUnit;
    }

    public void setSyncProductUnit(SyncProductUnit syncProductUnit) {
        this.syncProductUnit = syncProductUnit;
    }
    public void setIsBase(boolean isBase) {
        this.base = isBase;
    }

    public void setIsRequest(boolean isRequest) {
        this.request = isRequest;
    }

    /** Smaller units first: ordered by how many base units one of this unit holds. */
    @Override
    public int compareTo(SdkProductUnit other) {
        // A null exchange quantity counts as zero, so such a unit sorts before any unit with a
        // positive quantity; passing a null other throws NullPointerException.
        BigDecimal a = exchangeQuantity == null ? BigDecimal.ZERO : exchangeQuantity;
        BigDecimal b = other.exchangeQuantity == null ? BigDecimal.ZERO : other.exchangeQuantity;
        // BigDecimal.compareTo ignores scale, so 12 and 12.00 return 0, while 1 against 12 returns
        // a negative number and puts the 1 first. Two different units with equal quantities
        // compare as 0, so a sorted set keeps only one of them.
        return a.compareTo(b);
    }

}
