/*
 * Carries a customer's mobile number as a string, so leading zeros and symbols are kept as given.
 */
package cn.valririo.www.mo;

import java.io.Serializable;

public class OuterCustomer implements Serializable {
    private static final long serialVersionUID = 1L;

    private String mobile;

    public OuterCustomer() {
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
