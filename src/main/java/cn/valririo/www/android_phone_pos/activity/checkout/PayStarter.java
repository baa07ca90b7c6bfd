package cn.valririo.www.android_phone_pos.activity.checkout;

import java.math.BigDecimal;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.vo.SdkCustomerPayMethod;

/**
 * 第三方支付入口 under the name the checkout, upgrade and refund screens use: the operations of
 * {@link ExtPayLauncher} (the payment screen answers under request 16841).
 */
public class PayStarter extends ExtPayLauncher {

    /**
     * A payment of amount for order orderNo with payMethod. barcode / authCode are passed to the
     * payment equipment as they are (the checkout passes its remark and the order JSON); the
     * caller's requestCode is sent as the operation.
     */
    public static void startPay(BaseActivity activity, long orderNo, BigDecimal amount, SdkCustomerPayMethod payMethod,
                                String barcode, String authCode, int requestCode) {
        startPayment(activity, orderNo, amount, payMethod, barcode, authCode, requestCode);
    }
}
