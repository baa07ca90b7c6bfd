/*
 * Serializable data holder for an order batch: cashier uid, creation time as a string, guiders
 * string and an initial-order flag. Each field has a plain getter and setter that stores or
 * returns the value unchanged, with no validation.
 */
package cn.valririo.www.hostclient.objects;

import java.io.Serializable;

public class OrderBatch implements Serializable {
    /**
     * Fixed serial id, so instances serialized earlier can still be read back as long as this
     * value stays the same.
     */
    private static final long serialVersionUID = -4296999750200149952L;

    private long CashierUid;
    private String CreatedDateTime;
    private String Guiders;
    private boolean IsInitialOrder;

    public long getCashierUid() {
        return CashierUid;
    }

    public String getCreatedDateTime() {
        return CreatedDateTime;
    }

    public String getGuiders() {
        return Guiders;
    }

    public boolean isInitialOrder() {
        return IsInitialOrder;
    }

    public void setCashierUid(long cashierUid) {
        CashierUid = cashierUid;
    }

    public void setCreatedDateTime(String createdDateTime) {
        CreatedDateTime = createdDateTime;
    }

    public void setGuiders(String guiders) {
        Guiders = guiders;
    }

    public void setInitialOrder(boolean initialOrder) {
        IsInitialOrder = initialOrder;
    }
}
