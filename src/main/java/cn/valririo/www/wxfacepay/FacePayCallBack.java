package cn.valririo.www.wxfacepay;

/**
 * What an Alipay face payment (AlipayFacePay.pay) reports back: the face token of the payer, or
 * the reason it failed.
 */
public interface FacePayCallBack {

    void brushFaceSuccess(String ftoken);

    void payFail(String errorMsg);
}
