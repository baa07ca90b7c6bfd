package com.alipay.zoloz.smile2pay.service;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for com.alipay.zoloz.smile2pay.service.Zoloz of Alipay's smile-to-pay (Zoloz) face
 * payment SDK, a vendor SDK for Alipay face-pay devices that is not on a Maven registry. The real
 * one talks to Alipay's face service on the device (camera and liveness check). There is no such
 * service here: every call answers at once with a failure code and the reason, never "1000".
 */
public class Zoloz {

    public static final String CODE_NO_SERVICE = "1004";

    public static final String MSG_NO_SERVICE = "Alipay face service not available on this device";

    private static Zoloz instance;

    private final Context context;

    private Zoloz(Context context) {
        this.context = context;
    }

    public static synchronized Zoloz getInstance(Context context) {
        if (instance == null) {
            instance = new Zoloz(context == null ? null : context.getApplicationContext());
        }
        return instance;
    }

    /** Asks the face service for the device's meta info (answer key "metainfo"). */
    public void zolozGetMetaInfo(Map<String, Object> params, ZolozCallback callback) {
        answerNoService(callback);
    }

    /** Runs the face check for the zimId that faceInit returned (answer key "ftoken"). */
    public void zolozVerify(String zimId, Map<String, Object> params, ZolozCallback callback) {
        answerNoService(callback);
    }

    private static void answerNoService(ZolozCallback callback) {
        if (callback == null) {
            return;
        }
        Map<String, Object> resp = new HashMap<>();
        resp.put("code", CODE_NO_SERVICE);
        resp.put("subCode", "NO_SERVICE");
        resp.put("msg", MSG_NO_SERVICE);
        callback.response(resp);
    }
}
