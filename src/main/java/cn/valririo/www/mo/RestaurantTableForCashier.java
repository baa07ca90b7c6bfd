package cn.valririo.www.mo;

import java.io.Serializable;

public class RestaurantTableForCashier implements Serializable {
    private static final long serialVersionUID = 1L;

    /** The cashier who is in charge of the table. */
    private long cashierUid;
    /** The restaurant table (SdkRestaurantTable uid). */
    private long tableUid;


    public RestaurantTableForCashier() {
    }

    public long getCashierUid() {
        return cashierUid;
    }

    public void setCashierUid(long cashierUid) {
        this.cashierUid = cashierUid;
    }

    public long getTableUid() {
        return tableUid;
    }

    public void setTableUid(long tableUid) {
        this.tableUid = tableUid;
    }
}
