/*
 * Carries a payment method name and a QR code payload, both plain strings, through Java
 * serialization or bean-style property access; nothing here builds or checks either value.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkQrCodeData implements Serializable {
    private static final long serialVersionUID = 1L;

    private String paymethod;
    private String qrCodeData;

    public SdkQrCodeData() {
    }

    public String getPaymethod() {
        return paymethod;
    }

    public void setPaymethod(String paymethod) {
        this.paymethod = paymethod;
    }

    public String getQrCodeData() {
        return qrCodeData;
    }

    public void setQrCodeData(String qrCodeData) {
        this.qrCodeData = qrCodeData;
    }
}
