/*
 * Serializable validation result for a customer's pass product: its uid, an int canUse value, a
 * count start time as a String, and the use count since that time.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class ValidateCustomerPassProduct implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * An int, not a boolean; this class gives its values no meaning, and it reads 0 until set.
     */
    private int canUse;
    private String countStartTime;
    private long customerPassproductUid;
    /**
     * Paired by name with countStartTime; both are stored as given, with no check that they agree.
     */
    private int useTimesFromCountStartTime;

    public ValidateCustomerPassProduct() {
    }

    public int getCanUse() {
        return canUse;
    }

    public void setCanUse(int canUse) {
        this.canUse = canUse;
    }

    public String getCountStartTime() {
        return countStartTime;
    }

    public void setCountStartTime(String countStartTime) {
        this.countStartTime = countStartTime;
    }

    public long getCustomerPassproductUid() {
        return customerPassproductUid;
    }

    public void setCustomerPassproductUid(long customerPassproductUid) {
        this.customerPassproductUid = customerPassproductUid;
    }

    public int getUseTimesFromCountStartTime() {
        return useTimesFromCountStartTime;
    }

    public void setUseTimesFromCountStartTime(int useTimesFromCountStartTime) {
        this.useTimesFromCountStartTime = useTimesFromCountStartTime;
    }
}
