/*
 * Handles the face-pay config reply. A config with a merchantId leads to an SDK meta-info request,
 * and any other outcome ends with onError. It holds the listener, method and mode so that
 * ZolozMetaInfoCallback can pass them on to FacePay.requestFaceInit.
 */
package face.pay;

import app.http.queue.ResponseListener;
import app.log.Logger;
import app.util.StringUtil;

import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.AlipayFacePayConfig;
import cn.valririo.www.vo.SdkCustomerPayMethod;

final class FacePayConfigCallback implements ResponseListener {
    final FacePayListener listener;
    final SdkCustomerPayMethod method;
    final int mode;

    FacePayConfigCallback(FacePayListener listener, SdkCustomerPayMethod method, int mode) {
        this.listener = listener;
        this.method = method;
        this.mode = mode;
    }

    @Override
    public void success(ApiRespondData apiRespondData) {
        Logger.printChunked("jcs---->" + apiRespondData.getRaw());

        AlipayFacePayConfig config = (AlipayFacePayConfig) apiRespondData.getResult();
        if (config != null) {
            // An empty merchantId stops the flow before the SDK is called.
            if (StringUtil.isEmpty(config.getMerchantId())) {
                //未配置
                listener.onError("参数配置出错：merchantId不能为空");
                return;
            }
            // Relies on FacePay.zoloz having been set by startFacePay. This callback is handed on
            // so the next step can read its fields.
            FacePay.zoloz.zolozGetMetaInfo(FacePay.buildZolozParams(config), new ZolozMetaInfoCallback(this));
        } else {
            // With no config, server error text is preferred over the generic message.
            String errorMsg = apiRespondData.getAllErrorMessage();
            if (StringUtil.isNotEmpty(errorMsg)) {
                listener.onError(errorMsg);
            } else {
                listener.onError("抱歉未支付成功 getFacePayConfig error");
            }
        }
    }

    @Override
    public void error(ApiRespondData apiRespondData) {
        String errorMsg = apiRespondData.getAllErrorMessage();
        if (StringUtil.isNotEmpty(errorMsg)) {
            listener.onError(errorMsg);
        } else {
            listener.onError("抱歉未支付成功 getFacePayConfig error");
        }
    }
}
