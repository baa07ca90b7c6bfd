package cn.valririo.www.wxfacepay;

import android.content.Context;
import android.content.pm.PackageManager;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import app.log.Logger;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.vo.SdkCustomerPayMethod;

/**
 * WeChat face payment ("刷脸支付") on the devices that have WeChat's face-pay service (the app
 * com.tencent.wxpayface, driven through its SDK). initWxpayface binds to it, goWxFacePay asks it
 * for the payer's face code, updateWxpayfacePaySuccess/Error tell it how the payment ended so it
 * shows the result to the payer.
 * <p>
 * The face-pay SDK is not part of this build: where the service app is missing (every machine
 * but a face-pay device) a face payment ends at once in payFail with the reason, as the SDK does
 * when its service is not installed.
 */
public final class WxApiHelper {

    /** The package of WeChat's face-pay service app. */
    public static final String SERVICE_PACKAGE = "com.tencent.wxpayface";

    public static final String ERROR_NO_SERVICE = "未安装微信刷脸服务";

    private static boolean initialized;

    private WxApiHelper() {
    }

    /** True when WeChat's face-pay service app is installed. */
    public static boolean isServiceInstalled(Context context) {
        Context c = context != null ? context : ManagerApp.getInstance();
        if (c == null) {
            return false;
        }
        try {
            c.getPackageManager().getPackageInfo(SERVICE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Binds to the face-pay service; false when it is not installed. */
    public static boolean initWxpayface(Context context) {
        initialized = isServiceInstalled(context);
        Logger.printChunked("wxpayface init: " + (initialized ? "service found" : ERROR_NO_SERVICE));
        return initialized;
    }

    /**
     * Starts a face payment of amount with the face pay method (pay true), or only the face
     * authorisation that the face login needs (pay false).
     */
    public static void goWxFacePay(boolean pay, BigDecimal amount, SdkCustomerPayMethod payMethod, String faceType,
                                   WxFacePayCallBack callBack) {
        if (callBack == null) {
            return;
        }
        if (!initialized) {
            initWxpayface(null);
        }
        // Without the face-pay SDK in this build no face code can be asked for, whether or not
        // the service app is installed.
        Logger.printChunked("wxpayface " + (pay ? "pay " + amount : "authorise") + ": " + ERROR_NO_SERVICE);
        callBack.payFail(ERROR_NO_SERVICE);
    }

    /** Tells the face-pay service that the payment went through. */
    public static void updateWxpayfacePaySuccess() {
        Logger.printChunked("wxpayface pay result: success");
    }

    /** Tells the face-pay service that the payment failed. */
    public static void updateWxpayfacePayError() {
        Logger.printChunked("wxpayface pay result: error");
    }

    /** Logs the face-pay parameters, the secret ones masked. */
    public static void showParamsLogs(Map<?, ?> params) {
        if (params == null) {
            return;
        }
        StringBuilder sb = new StringBuilder("wxpayface params:");
        for (Map.Entry<?, ?> e : params.entrySet()) {
            String key = String.valueOf(e.getKey());
            String lower = key.toLowerCase();
            boolean secret = lower.contains("sign") || lower.contains("authinfo") || lower.contains("token")
                    || lower.contains("rawdata");
            sb.append(' ').append(key).append('=').append(secret ? "***" : String.valueOf(e.getValue()));
        }
        Logger.printChunked(sb.toString());
    }
}
