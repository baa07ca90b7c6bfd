package cn.valririo.www.wxfacepay;

import android.content.Context;

import cn.valririo.www.app.RamState;
import cn.valririo.www.vo.SdkCustomerPayMethod;

/**
 * Face payment through the Xjl payment channel: its configuration is the shop's WeChat face pay
 * method.
 */
public final class XjlApiHelper {

    private XjlApiHelper() {
    }

    /** The shop's WeChat face pay method, or null when the shop has none. */
    public static SdkCustomerPayMethod getWxFacePayConfig(Context context) {
        for (SdkCustomerPayMethod method : RamState.payMethods) {
            if (method != null && method.isWxFacePay()) {
                return method;
            }
        }
        return null;
    }
}
