package cn.valririo.www.android_phone_pos.activity.product;

import cn.valririo.www.android_phone_pos.newWholesale.R;

/**
 * 供货商选择弹窗（request 169）："supplier" 当前供货商。Same list and result ("supplier") as the
 * full-screen selector, shown as a popup.
 */
public class PopFlowSupplierSelectActivity extends FlowSupplierSelectActivity {

    @Override
    protected int layoutRes() {
        return R.layout.pop_flow_supplier_select;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }
}
