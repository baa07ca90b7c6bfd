/*
 * Runs a face-payment flow as a chain of asynchronous steps. startFacePay posts for the pay
 * method's face-pay config, and FacePayConfigCallback then asks the Zoloz SDK for meta info.
 * ZolozMetaInfoCallback sends that meta info to requestFaceInit, and a usable init reply starts
 * verifyFace. The steps report to one FacePayListener, either brushFaceSuccess with a token or
 * onError with a message. The SDK handle lives in the static zoloz field, which startFacePay
 * creates on first use and the later steps reuse, so the flow must begin at startFacePay.
 */
package face.pay;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import app.http.queue.RequestHelper;
import app.http.queue.ResponseListener;
import app.log.Logger;
import cn.valririo.www.http.ApiUrls;
import app.util.StringUtil;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.AlipayFacePayConfig;
import cn.valririo.www.mo.FaceInit;
import cn.valririo.www.vo.SdkCustomerPayMethod;

import com.alipay.zoloz.smile2pay.service.Zoloz;
import com.alipay.zoloz.smile2pay.service.ZolozCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FacePay {

    /**
     * Shared SDK handle set by initZoloz. FacePayConfigCallback reads it directly, and
     * requestFaceInit hands it to verifyFace.
     */
    static Zoloz zoloz;

    /**
     * Called by ZolozMetaInfoCallback with the SDK's meta info. It posts the meta info and the pay
     * method code to the faceInit endpoint. On a usable reply it moves to verifyFace with the same
     * mode and listener.
     */
    static void requestFaceInit(String metaInfo, SdkCustomerPayMethod method, int mode, FacePayListener listener) {
        String url = ApiUrls.concatUrl(ApiUrls.PayUrl, "/payment/faceInit");

        // Copies the shared default params so the per-request keys below never leak into
        // ApiUrls.CachedValues.
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);

        Logger.printChunked("jcs---->metaInfo = " + metaInfo);
        params.put("metaInfo", metaInfo);
        params.put("paymethodCode", method.getCode());

        RequestHelper.postRequestWithHeaders(
            url,
            null,
            ManagerApp.getInstance(),
            params,
            FaceInit.class,
            null,
            null,
            new ResponseListener() {
                @Override
                public void success(ApiRespondData apiRespondData) {
                    // A null result means the server returned no FaceInit, so the collected error
                    // messages are reported instead.
                    FaceInit faceInit = (FaceInit) apiRespondData.getResult();
                    if (faceInit != null) {
                        // verifyFace needs both zimId and zimInitClientData, so a missing one ends
                        // the flow with an error naming it.
                        if (faceInit.getZimId() == null) {
                            listener.onError("抱歉未支付成功 getZimId = null");
                            return;
                        }
                        if (faceInit.getZimInitClientData() == null) {
                            listener.onError("抱歉未支付成功 zimInitClientData = null");
                            return;
                        }
                        // Passes the static zoloz handle set during startFacePay.
                        verifyFace(method, zoloz, faceInit, mode, listener);
                    } else {
                        listener.onError("抱歉未支付成功 " + apiRespondData.getAllErrorMessage());
                    }
                }

                @Override
                public void error(ApiRespondData apiRespondData) {
                    // Server error text is preferred, and a generic message is used when it is
                    // empty.
                    String errorMsg = apiRespondData.getAllErrorMessage();
                    if (StringUtil.isNotEmpty(errorMsg)) {
                        listener.onError(errorMsg);
                    } else {
                        listener.onError("抱歉未支付成功 faceInit error");
                    }
                }
            }
        );
    }

    public static void initZoloz(Context context) {
        zoloz = Zoloz.getInstance(context);
    }

    /**
     * Builds the map for zolozGetMetaInfo: merchantId always, partnerId only when non-empty, and
     * the device model string as deviceNum.
     */
    public static Map buildZolozParams(AlipayFacePayConfig config) {
        Map<String, Object> zolozParams = new HashMap<>();

        String merchantId = config.getMerchantId();
        String partnerId = config.getPartnerId();

        zolozParams.put("merchantId", merchantId);
        if (StringUtil.isNotEmpty(partnerId))
            zolozParams.put("partnerId", partnerId);
        zolozParams.put("deviceNum", Build.MODEL);

        return zolozParams;
    }

    /**
     * Starts SDK verification for the zimId, passing the server's client data under zim.init.resp
     * and the caller's mode under smile_mode. It then turns the SDK reply map into a listener
     * call.
     */
    private static void verifyFace(SdkCustomerPayMethod method, Zoloz zoloz, FaceInit faceInit, int mode, FacePayListener listener) {
        Map<String, Object> verifyParams = new HashMap<>();
        verifyParams.put("zim.init.resp", faceInit.getZimInitClientData());
        verifyParams.put("smile_mode", mode);

        zoloz.zolozVerify(faceInit.getZimId(), verifyParams, new ZolozCallback() {
            @Override
            public void response(Map zolozResp) {
                if (zolozResp == null) {
                    listener.onError("抱歉未支付成功 smileToPayResponse== null");
                    return;
                }

                String code = (String) zolozResp.get("code");
                String ftoken = (String) zolozResp.get("ftoken");

                String subCode = (String) zolozResp.get("subCode");
                String msg = (String) zolozResp.get("msg");

                String result = (String) zolozResp.get("result");
                // Only whether the token is present is logged; its value is masked.
                Logger.printChunked("smiletopay  ftoken is:" + (ftoken != null ? "***" : "null"));

                // Success needs code 1000 and a non-null ftoken. A 1000 without an ftoken falls
                // through to the generic error branch below.
                if ("1000".equalsIgnoreCase(code) && ftoken != null) {
                    String token;
                    // 支付方式 -325 从 result 中取 barCode
                    if (-325 == method.getCode().intValue()) {
                        if (StringUtil.isNotEmpty(result)) {
                            try {
                                // For this pay method, result is parsed as JSON and its barCode
                                // string becomes the token in place of ftoken. A missing barCode
                                // yields an empty string, which is reported as an error.
                                JSONObject resultObject = new JSONObject(result);
                                token = resultObject.optString("barCode");

                                Logger.printChunked("jcs----> barCode = " + (StringUtil.isNotEmpty(token) ? "***" : token));

                                if (StringUtil.isNotEmpty(token)) {
                                    listener.brushFaceSuccess(token);
                                } else {
                                    listener.onError("barCode == " + token);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            listener.onError("result == " + result);
                        }

                    } else {
                        // Other pay methods use the ftoken directly as the payment token.
                        listener.brushFaceSuccess(ftoken);
                    }


                } else if ("1003".equalsIgnoreCase(code)) {
                    // Codes 1003 and 1005 send the same exit message, and 1004 reports a timeout.
                    listener.onError("已退出刷脸支付");

                } else if ("1004".equalsIgnoreCase(code)) {
                    listener.onError("操作超时");

                } else if ("1005".equalsIgnoreCase(code)) {
                    listener.onError("已退出刷脸支付");
                } else {
                    // Appends whichever parts are present: subCode "Z1" and msg "fail" give the
                    // prefix followed by "(Z1) msg:fail". With neither part, only the prefix is
                    // sent.
                    String errorMsg = "抱歉未支付成功 ";
                    if (!TextUtils.isEmpty(subCode)) {
                        errorMsg += "(" + subCode + ")";
                    }
                    if (!TextUtils.isEmpty(msg)) {
                        errorMsg += " msg:" + msg;
                    }
                    listener.onError(errorMsg);
                }
            }
        });
    }


    /**
     * 获取刷脸支付配置，成功后启动刷脸流程
     */
    public static void startFacePay(Context context, SdkCustomerPayMethod method, int mode, FacePayListener listener) {
        // Creates the SDK handle on first use. If it is still null, the method returns without
        // calling the listener.
        if (zoloz == null)
            initZoloz(context);
        if (zoloz == null)
            return;

        // The first server step fetches the face-pay config for this pay method.
        // FacePayConfigCallback handles the reply and carries listener, method and mode forward.
        String url = ApiUrls.concatUrl(ApiUrls.PayUrl, "/payment/getFacePayConfig");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("paymethodCode", method.getCode());

        RequestHelper.postRequestWithHeaders(
            url,
            null,
            ManagerApp.getInstance(),
            params,
            AlipayFacePayConfig.class,
            null,
            null,
            new FacePayConfigCallback(listener, method, mode)
        );

    }
}
