package cn.valririo.www.android_phone_pos.activity.product;

import cn.valririo.www.android_phone_pos.newWholesale.R;

/**
 * 供货商（主菜单 / 设置入口，request 163）："fromMain" 调用方类型。The supplier list of the
 * selector, opened from the menu; a tapped supplier comes back under "supplier" with RESULT_OK.
 */
public class FlowSupplierSettingActivity extends FlowSupplierSelectActivity {

    @Override
    protected int layoutRes() {
        return R.layout.activity_flow_supplier_setting;
    }
}
