/*
 * Wraps a single SdkCustomer so it can be passed or serialized as one object.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkCustomerGet implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Null until set; serializing this wrapper succeeds only if the held SdkCustomer is itself
     * serializable.
     */
    private SdkCustomer sdkCustomer;

    public SdkCustomerGet() {
    }

    public SdkCustomer getSdkCustomer() {
        return sdkCustomer;
    }

    public void setSdkCustomer(SdkCustomer sdkCustomer) {
        this.sdkCustomer = sdkCustomer;
    }
}
