/*
 * Shows the store account and current cashier, runs a manual data re-download, and logs the store
 * account out. A sync tap opens the sync choice screen. When that screen returns RESULT_OK under
 * this screen's request code, startSync sets the syncing flag and runs the download on a new
 * thread. Progress then arrives on the event bus as ProgressEvent values, handled on the UI
 * thread. The syncing flag blocks a second sync while one runs and makes onProgress ignore events
 * when no sync was started here.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import app.common.util.ActivityNavigator;
import app.data.dao.DatabaseHelper;
import cn.valririo.www.http.FirstApiSync;
import cn.valririo.www.android_phone_pos.activity.comm.ConfirmDialog2;
import cn.valririo.www.android_phone_pos.activity.loginout.WelcomeActivity;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;
import cn.valririo.www.hangorder.NetworkUtil;
import cn.valririo.www.hangorder.PosSettings;
import cn.valririo.www.otto.ProgressEvent;

/**
 * 账户与数据同步：显示店铺账号与当前收银员，手动同步数据（选择同步内容后从服务器重新下载），退出店铺账号。
 * <p>
 * Result 1 tells the caller (settings) that the store account was logged out.
 */
public class AccountActivity extends BaseActivity implements View.OnClickListener {

    /**
     * onActivityResult starts the sync only for a result carrying this request code together with
     * RESULT_OK.
     */
    private static final int REQUEST_MANUAL_SYNC = 213;

    private ProgressBar syncPb;
    private TextView syncTv;
    /**
     * Set and cleared only on the UI thread, in startSync and in the runnable posted by
     * onProgress.
     */
    private boolean syncing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);

        TextView accountTv = findViewById(R.id.account_tv);
        TextView cashierTv = findViewById(R.id.cashier_tv);
        syncPb = findViewById(R.id.sync_pb);
        syncTv = findViewById(R.id.sync_tv);

        if (RamState.account != null) {
            accountTv.setText(RamState.account.getAccount());
        }
        if (RamState.cashierData != null && RamState.cashierData.getLoginCashier() != null) {
            cashierTv.setText(RamState.cashierData.getLoginCashier().getName());
        }
        // The bar stays hidden until a sync starts and is hidden again when it ends.
        syncPb.setVisibility(View.GONE);

        findViewById(R.id.back_iv).setOnClickListener(this);
        findViewById(R.id.sync_ll).setOnClickListener(this);
        findViewById(R.id.logout_btn).setOnClickListener(this);
        // Registering here and unregistering in onDestroy keeps onProgress receiving for the
        // screen's whole life, including while the sync screen is on top.
        registerBus();
    }

    @Override
    protected void onDestroy() {
        unregisterBus();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_iv) {
            finish();
        } else if (id == R.id.sync_ll) {
            // Ignored while a sync runs. Without a network a message shows and the sync screen is
            // not opened.
            if (syncing) {
                return;
            }
            if (!NetworkUtil.isConnected()) {
                showShortMessage(R.string.net_error_warning);
                return;
            }
            ActivityNavigator.openManualSync(this);
        } else if (id == R.id.logout_btn) {
            confirmLogout();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The sync screen has put the chosen tables into DatabaseHelper.registeredEntities.
        if (requestCode == REQUEST_MANUAL_SYNC && resultCode == Activity.RESULT_OK) {
            startSync();
        }
    }

    private void startSync() {
        syncing = true;
        syncPb.setVisibility(View.VISIBLE);
        syncPb.setProgress(0);
        syncTv.setText(R.string.database_update);
        // The download runs off the UI thread. Its outcome reaches this screen only as
        // ProgressEvent posts, not from the thread itself.
        new Thread(new Runnable() {
            @Override
            public void run() {
                FirstApiSync.startSync(RamState.account, DatabaseHelper.registeredEntities, true, null);
            }
        }).start();
    }

    @Subscribe
    public void onProgress(final ProgressEvent event) {
        // Events may be posted from the sync thread, so view work and the syncing flag are handled
        // on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!syncing) {
                    return;
                }
                int progress = event.getProgress();
                // Exactly 100 ends the sync as a success and any negative value ends it as a
                // failure; anything else only moves the bar. E.g. events 30, 70 and then 100 show
                // 30 and 70 on the bar, then hide it with the success text and message.
                if (progress == 100) {
                    syncing = false;
                    syncPb.setVisibility(View.GONE);
                    syncTv.setText(R.string.database_update_success);
                    showShortMessage(R.string.database_update_success);
                } else if (progress < 0) {
                    syncing = false;
                    syncPb.setVisibility(View.GONE);
                    syncTv.setText(R.string.database_update_fail);
                    showShortMessage(R.string.database_update_fail);
                } else {
                    syncPb.setProgress(progress);
                }
            }
        });
    }

    private void confirmLogout() {
        ConfirmDialog2 dialog = ConfirmDialog2.newInstance(R.string.logout_account_warning);
        dialog.setListener(new BaseDialogFragment.ActionListener() {
            @Override
            public void onOpenSettings(Intent appIntent) {
                // Cleared in this order: the saved cashier, the saved account, the in-memory
                // account, then the rest of the login state.
                PosSettings.saveLoginCashier(null);
                PosSettings.setLoginAccount(null);
                RamState.account = null;
                PosSettings.clearLoginState();
                // Every other screen in the stack is finished so none is left showing the old
                // account. This one finishes itself last, after starting WelcomeActivity with
                // relogin set and setting result 1.
                for (Activity activity : BaseActivity.activityStack) {
                    if (activity != AccountActivity.this) {
                        activity.finish();
                    }
                }
                Intent intent = new Intent(AccountActivity.this, WelcomeActivity.class);
                intent.putExtra("relogin", true);
                startActivity(intent);
                setResult(1);
                finish();
            }

            // Only the confirm callback acts; quitting or cancelling the dialog changes nothing.
            @Override
            public void onQuit() {
            }

            @Override
            public void onCancel2() {
            }
        });
        dialog.show(this);
    }
}
