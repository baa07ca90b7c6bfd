/*
 * Pop-up that offers verification types. onCreate sets the layout and ButterKnife binds the views
 * and routes their clicks to onViewClicked. There, the scan-buy button opens the scan-buy screen
 * through ActivityNavigator, while the coupon and group-purchase buttons just close the pop-up.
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

public class PopChooseHeXiaoTypeActivity extends BaseActivity {


    TextView msgTv;
    StateButton onlineStoreBtn;
    StateButton groupPurchaseBtn;
    StateButton scanBuyBtn;
    StateButton couponBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_hexiao_mode);
        ButterKnife.bind(this);
    }

    public void onViewClicked(View view) {
        // A click on the online-store button reaches the default branch, so the pop-up stays open.
        switch (view.getId()) {
            case R.id.coupon_btn:
                finish();
                break;
            case R.id.group_purchase_btn:
                finish();
                break;
            case R.id.scan_buy_btn:
                // The next screen is started before finish, so it is launched from this
                // still-running activity.
                ActivityNavigator.openScanBuy(this);
                finish();
                break;
            default:
                break;
        }
    }
}
