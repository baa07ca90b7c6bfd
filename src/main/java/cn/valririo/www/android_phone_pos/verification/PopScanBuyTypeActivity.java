/*
 * Pop-up for choosing how to scan for scan-buy. ButterKnife binds the two buttons to
 * onViewClicked, and each opens the scan screen through ActivityNavigator with a different flag
 * and then closes the pop-up.
 */
package cn.valririo.www.android_phone_pos.verification;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.wholesale.ActivityNavigator;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;

import deadline.statebutton.StateButton;

public class PopScanBuyTypeActivity extends BaseActivity {


    TextView msgTv;
    StateButton cameraBtn;
    StateButton sacnBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_scan_buy_type);
        ButterKnife.bind(this);
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.camera_btn:
                // The camera button passes true and the other button passes false; what the flag
                // changes is decided inside ActivityNavigator.openScanMode.
                ActivityNavigator.openScanMode(this, true);
                finish();
                break;
            case R.id.sacn_btn:
                ActivityNavigator.openScanMode(this, false);
                finish();
                break;
            default:
                break;
        }
    }
}
