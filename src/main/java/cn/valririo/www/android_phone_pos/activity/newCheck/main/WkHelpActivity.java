/*
 * Static help screen that shows its layout and closes as cancelled when onClick is called for any
 * view.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.main;

import android.os.Bundle;
import android.view.View;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;

public final class WkHelpActivity extends BaseActivity {

    public final void onClick(View view) {
        finishWithCancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wk_help);
    }

}
