package cn.valririo.www.android_phone_pos.activity.weborder;

import java.math.BigDecimal;

import cn.valririo.www.android_phone_pos.base.BaseActivity;

/**
 * 网单打包信息（件数、重量、是否平台打包）：opens {@link DeliverPackageFragment} over the screen
 * with the order's quantity prefilled; the listener gets the entered values (a quantity of -1 when
 * it was closed).
 */
public final class PackageDialog {

    private PackageDialog() {
    }

    public static void show(BaseActivity activity, BigDecimal preQty, String deliverName,
                            DeliverPackageFragment.QuantityListener listener) {
        DeliverPackageFragment fragment = DeliverPackageFragment.Companion.newInstance();
        fragment.setDeliverName(deliverName == null ? "" : deliverName);
        if (preQty != null) {
            fragment.setPreQty(preQty);
        }
        fragment.setListener(listener);
        activity.openFragment(fragment);
    }
}
