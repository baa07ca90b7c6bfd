/*
 * Home menu for the check workflow. A grid built from a string array routes taps on positions 0 to
 * 2 to check data, settings or a cashier-logout warning. The back key is redirected to the logout
 * item, so the back key alone never closes the screen. Each creation puts a fresh SellingManager
 * into PosGlobals.sessionData, and view lookups go through a lazily built id-to-view cache.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import app.checkout.sale.SellingManager;
import app.common.util.ActivityNavigator;
import app.log.Logger;

import com.squareup.otto.Subscribe;

import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog;
import cn.valririo.www.android_phone_pos.activity.loginout.WelcomeActivity;
import cn.valririo.www.android_phone_pos.activity.main.MenuAdapter;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.PosGlobals;
import cn.valririo.www.otto.InitEvent;

import hardware.my_printer.PrinterHelper;

import java.util.HashMap;

import me.grantland.widget.AutofitTextView;

public final class MainMenuActivity extends BaseActivity {
    /**
     * Map from view id to view, created on the first lookup by _$_findCachedViewById.
     */
    private HashMap _$_findViewCache;

    /**
     * Opens the check-data screen as soon as the window first gains focus, then lets the base
     * class decide the return value.
     */
    @Override
    protected boolean onFirstFocus() {
        ActivityNavigator.openCheckData(this);
        return super.onFirstFocus();
    }

    /**
     * For request 59, result code 1 restarts login: initHelper is reset, this screen finishes, and
     * WelcomeActivity starts with relogin set to true. WkSettingActivity sets result code 1 after
     * clearing account data. Other result codes for 59 do nothing, and the early return keeps them
     * out of the 194 branch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 59) {
            if (resultCode == 1) {
                ManagerApp.initHelper.reset();
                finish();
                Intent intent = new Intent(this, WelcomeActivity.class);
                intent.putExtra("relogin", true);
                startActivity(intent);
            }
            return;
        }

        // For request 194, an invisible menu grid is shown again together with the title bar; an
        // already visible grid is left alone.
        if (requestCode == 194) {
            GridView menuGv = (GridView) _$_findCachedViewById(R.id.menu_gv);
            if (menuGv.getVisibility() == View.INVISIBLE) {
                GridView menuGv2 = (GridView) _$_findCachedViewById(R.id.menu_gv);
                menuGv2.setVisibility(View.VISIBLE);
                View titleView = _$_findCachedViewById(R.id.title_bar);
                titleView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_menu);

        registerBus();

        // Each creation replaces the shared selling session with an empty SellingManager.
        PosGlobals.sessionData = new SellingManager();

        ImageView leftIv = (ImageView) _$_findCachedViewById(R.id.left_iv);
        leftIv.setVisibility(View.INVISIBLE);
        AutofitTextView titleTv = (AutofitTextView) _$_findCachedViewById(R.id.title_tv);
        titleTv.setText(deadline.statebutton.R.string.app_name);

        GridView menuGv = (GridView) _$_findCachedViewById(R.id.menu_gv);
        menuGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 opens check data, 1 opens settings and 2 asks for logout
                // confirmation; any other position is only logged.
                Logger.printChunked("position = " + i);
                if (i != 0) {
                    if (i != 1) {
                        if (i == 2) {

                            BaseDialogFragment dialog = WarningDialog.newInstance(getString(R.string.check_cashier_logout_warning));
                            // Confirming finishes this screen as cancelled before opening cashier
                            // login; cancelling the dialog leaves the menu open.
                            dialog.setListener(new BaseDialogFragment.DialogListener() {
                                @Override
                                public void onResult(Intent data) {
                                    finishWithCancel();
                                    ActivityNavigator.openCashierLogin(MainMenuActivity.this);
                                }

                                @Override
                                public void onOpened() {
                                }

                                @Override
                                public void onCancelled() {
                                }
                            });
                            dialog.showFromActivity(MainMenuActivity.this);

                        }
                    } else {
                        ActivityNavigator.openSettings(MainMenuActivity.this);
                    }
                } else {
                    ActivityNavigator.openCheckData(MainMenuActivity.this);
                }
            }
        });
        // The labels come from this array, so its order must match the positions handled in the
        // listener.
        String[] menuNames = getResources().getStringArray(R.array.system_menu_wk);

        GridView menuGv2 = (GridView) _$_findCachedViewById(R.id.menu_gv);
        menuGv2.setAdapter(new MenuAdapter(this, menuNames));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back acts like the cashier logout menu item
            GridView menuGv = (GridView) _$_findCachedViewById(R.id.menu_gv);
            // The listener reads only the position, so a null view and id 0 are enough; returning
            // true stops the default back handling.
            menuGv.performItemClick(null, 2, 0);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only type 0 leads to an action here, which is initialising the printer helper.
     */
    @Subscribe
    public final void onSericeInitedOK(
        InitEvent initEvent) {
        Logger.printChunked("DDDDDDDDD onSericeInitedOK");
        switch (initEvent.getType()) {
            case 0:
                PrinterHelper.init();
                break;
            case 1:
                int theStatus = initEvent.getStatus();
                break;
        }
    }

    /**
     * Calls findViewById once per id and serves later calls from the map. A null result is stored,
     * but get then returns null, so the lookup is tried again next time.
     */
    public View _$_findCachedViewById(int i) {
        if (_$_findViewCache == null) {
            _$_findViewCache = new HashMap();
        }
        View view = (View) _$_findViewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            _$_findViewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

}
