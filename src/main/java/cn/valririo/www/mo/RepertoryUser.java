/*
 * Holds a user id and a company name, filled either from a user record by the one-argument
 * constructor or by the setters.
 */
package cn.valririo.www.mo;

import cn.valririo.www.vo.SdkUser;
import java.io.Serializable;

public class RepertoryUser implements Serializable {
    private static final long serialVersionUID = 1L;

    private String company;
    private long userId;

    public RepertoryUser() {
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
    /** A warehouse (store account) stock can be sent to or taken from. */
    public RepertoryUser(SdkUser sdkUser) {
        // A null sdkUser throws NullPointerException here, before either field is set.
        this.userId = sdkUser.getId();
        this.company = sdkUser.getCompany();
    }

}
