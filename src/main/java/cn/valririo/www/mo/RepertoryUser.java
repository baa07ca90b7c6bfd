package cn.valririo.www.mo;

import cn.valririo.www.vo.SdkUser;
import java.io.Serializable;

public class RepertoryUser implements Serializable {
    private static final long serialVersionUID = 1L;

    private String company;
    private long userId;
    private SdkUser sdkUser;

    public RepertoryUser() {
    }

    public RepertoryUser(SdkUser sdkUser) {
        this.sdkUser = sdkUser;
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

    public SdkUser getSdkUser() {
        return sdkUser;
    }

    public void setSdkUser(SdkUser sdkUser) {
        this.sdkUser = sdkUser;
    }
}
