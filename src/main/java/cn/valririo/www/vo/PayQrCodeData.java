/*
 * Pairs a local order number string with a list of SdkQrCodeData entries; both stay null until
 * their setters run.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

public class PayQrCodeData implements Serializable {
    private static final long serialVersionUID = 1L;

    private String localOrderNo;
    /**
     * The setter keeps the caller's list itself, so later changes to that list show through this
     * object.
     */
    private List<SdkQrCodeData> sdkQrCodeDatas;

    public PayQrCodeData() {
    }

    public String getLocalOrderNo() {
        return localOrderNo;
    }

    public void setLocalOrderNo(String localOrderNo) {
        this.localOrderNo = localOrderNo;
    }

    public List<SdkQrCodeData> getSdkQrCodeDatas() {
        return sdkQrCodeDatas;
    }

    public void setSdkQrCodeDatas(List<SdkQrCodeData> sdkQrCodeDatas) {
        this.sdkQrCodeDatas = sdkQrCodeDatas;
    }
}
