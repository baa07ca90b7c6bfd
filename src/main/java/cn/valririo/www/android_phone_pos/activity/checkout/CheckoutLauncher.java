package cn.valririo.www.android_phone_pos.activity.checkout;

import java.math.BigDecimal;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.vo.SdkCustomerPayMethod;

/**
 * 第三方支付入口 under the name the customer-level screen uses (same as {@link PayStarter}).
 */
public class CheckoutLauncher extends ExtPayLauncher {

    public static void startPay(BaseActivity activity, long orderNo, BigDecimal amount, SdkCustomerPayMethod payMethod,
                                String barcode, String authCode, int requestCode) {
        startPayment(activity, orderNo, amount, payMethod, barcode, authCode, requestCode);
    }
}
