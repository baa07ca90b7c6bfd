package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkOnlinePayResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private int payStatus;

    public SdkOnlinePayResult() {
    }

    public int getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }
}
