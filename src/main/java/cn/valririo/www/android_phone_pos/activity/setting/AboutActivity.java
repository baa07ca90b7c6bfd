/*
 * Fills the about screen with the app's own version name and, when logged in, the store account.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;

/** 关于：应用名称、版本号与当前店铺账号。 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Starts empty so the formatted version text is still set if the package lookup throws.
        String versionName = "";
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
            // own package: always found
        }
        ((TextView) findViewById(R.id.version_tv)).setText(getString(R.string.version_name_format, versionName));
        // With no logged-in account, account_tv keeps whatever text the layout gives it.
        if (RamState.account != null) {
            ((TextView) findViewById(R.id.account_tv)).setText(RamState.account.getAccount());
        }
    }
}
