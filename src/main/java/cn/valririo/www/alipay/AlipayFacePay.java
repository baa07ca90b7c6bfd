package cn.valririo.www.alipay;

import android.content.Context;

import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.wxfacepay.FacePayCallBack;
import face.pay.FacePay;
import face.pay.FacePayListener;

/**
 * Alipay face payment for the checkout screens: runs the face-pay flow of face.pay.FacePay (pay
 * config, Zoloz meta info, faceInit, face check) and reports the payer's ftoken or the error to a
 * FacePayCallBack.
 */
public final class AlipayFacePay {

    private AlipayFacePay() {
    }

    public static void pay(Context context, SdkCustomerPayMethod method, int mode, final FacePayCallBack callBack) {
        FacePay.startFacePay(context, method, mode, new FacePayListener() {
            @Override
            public void brushFaceSuccess(String token) {
                callBack.brushFaceSuccess(token);
            }

            @Override
            public void onError(String errorInfo) {
                callBack.payFail(errorInfo);
            }
        });
    }
}
