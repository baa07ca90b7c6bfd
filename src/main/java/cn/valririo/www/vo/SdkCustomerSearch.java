/*
 * Holds a list of SdkCustomer results in one serializable object.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

public class SdkCustomerSearch implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Null until set; the setter keeps the given list itself, so later changes to that list show
     * through the getter.
     */
    private List<SdkCustomer> sdkCustomers;

    public SdkCustomerSearch() {
    }

    public List<SdkCustomer> getSdkCustomers() {
        return sdkCustomers;
    }

    public void setSdkCustomers(List<SdkCustomer> sdkCustomers) {
        this.sdkCustomers = sdkCustomers;
    }
}
