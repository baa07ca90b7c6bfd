/*
 * Pairs a boxed uid with an int useTime in a serializable value object.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkCustomerPassProductCost implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Boxed, so it is null until set, while useTime defaults to 0.
     */
    private Long uid;
    private int useTime;

    public SdkCustomerPassProductCost() {
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public int getUseTime() {
        return useTime;
    }

    public void setUseTime(int useTime) {
        this.useTime = useTime;
    }
}
