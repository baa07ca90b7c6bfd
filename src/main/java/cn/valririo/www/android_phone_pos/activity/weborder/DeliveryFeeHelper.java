/*
 * Routes a delivery fee to the listener. When AppSettings.fnWeightEnabled is on, the fee,
 * deliverer name and listener go to a new PackagingCallbacks fragment opened on the activity;
 * otherwise the listener is called at once. TakeOutSettingActivity sets the flag when it saves its
 * settings.
 */
package cn.valririo.www.android_phone_pos.activity.weborder;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.app.AppSettings;

import java.math.BigDecimal;

public class DeliveryFeeHelper {


    public static void requestDeliveryFee(final BaseActivity activity, final BigDecimal fee, final String deliverName, final PackagingCallbacks.PackagingListener listener) {

        // With the fn weight option on, the fee goes through the packaging fragment first
        if (AppSettings.fnWeightEnabled) {
            PackagingCallbacks packagingFragment = PackagingCallbacks.Companion.newInstance();
            packagingFragment.setFee(fee);
            packagingFragment.setDeliverName(deliverName);
            packagingFragment.setListener(listener);
            activity.openFragment(packagingFragment);

        } else {
            // Direct path: the fee is passed on unchanged with zero and false, and no fragment is
            // opened.
            listener.onResult(fee, BigDecimal.ZERO, false);
        }
    }


}
