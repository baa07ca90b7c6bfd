/*
 * Shows the customer detail layout in a plain activity whose only work is setting that content
 * view.
 */
package cn.valririo.www.android_phone_pos.activity.test;

import android.os.Bundle;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;

public final class TestActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_detail_new);
    }
}
