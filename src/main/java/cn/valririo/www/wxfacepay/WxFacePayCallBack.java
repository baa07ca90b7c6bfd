package cn.valririo.www.wxfacepay;

import java.util.HashMap;

/**
 * What a WeChat face payment (WxApiHelper.goWxFacePay) reports back. paySuccess and payFail are
 * always answered; brushFaceSuccess (the face code of the payer) and goActivateDevice (the face
 * authorisation parameters, for the face login through the mini-program runtime) only by the
 * flows that need them.
 */
public interface WxFacePayCallBack {

    void paySuccess(String totalAmount, String payMethod, String remark, String externalOrderNo);

    /** msg "code" means the payer chose to pay by code instead; anything else is an error text. */
    void payFail(String msg);

    default void brushFaceSuccess(String faceCode) {
    }

    default void goActivateDevice(HashMap<Object, Object> params) {
    }
}
