package cn.valririo.www.mo;

import java.io.Serializable;

/**
 * The shop's Alipay face-pay configuration as the server returns it: the merchant id (required
 * for face pay) and the partner id handed to the face SDK.
 */
public class AlipayFacePayConfig implements Serializable {

    private static final long serialVersionUID = 5530816712237561205L;

    private String merchantId;
    private String partnerId;

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }
}
