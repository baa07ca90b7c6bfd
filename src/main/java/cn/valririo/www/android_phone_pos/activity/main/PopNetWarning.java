/*
 * Shows the no-network prompt and reports the user's choice to the caller through the result code.
 * Both buttons close the prompt.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.os.Bundle;
import android.view.View;

import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.hangorder.NetworkUtil;

/**
 * 网络异常提示：没有网络时提醒；"设置网络"打开系统网络设置，"知道了"关闭（RESULT_OK 表示已去设置）。
 */
public class PopNetWarning extends PopBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_net_warning);

        findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves the network settings alone and reports RESULT_CANCELED.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.setting_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The system settings screen is opened before this prompt finishes. RESULT_OK only
                // means the user chose to go there, not that the network is working again.
                NetworkUtil.openNetworkSetting(PopNetWarning.this);
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
