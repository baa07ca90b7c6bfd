/*
 * Shows the app's top-level settings menu and, on leaving, reloads settings and restarts services
 * before returning a result. onCreate picks one string array of menu titles through a chain of
 * checks on AppSettings and build flags. It also installs a click listener whose switch maps each
 * row position to an ActivityNavigator screen, so each array and its switch must list rows in the
 * same order. SettingAdapter draws rows from the same menuTitles array and shows the current
 * ticket mode beside the function row. The Back key and the title's left button both go through
 * exitActivity, which reloads on a worker thread and finishes on the UI thread.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.AppBuildConfig;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.android_phone_pos.wholesale.ActivityNavigator;
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.DialogHolder;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.hangorder.PosSettings;
import cn.valririo.www.hangorder.StartupHelper;
import cn.valririo.www.hardware.device.HardwareController;
import app.log.Logger;
import app.util.DeviceUtil;
import cn.valririo.www.util.IndustryChecks;
import hardware.info.HardwareInfo;
import device.provider.DeviceManagerHolder;
import led.display.LedDisplayUtil;

import me.grantland.widget.AutofitTextView;

public class SettingActivity extends BaseSettingActivity {

    /**
     * These four are assigned by the generated binder during ButterKnife.bind, so they cannot be
     * private and are null until bind has run.
     */
    ListView menuLs;
    ImageView leftIv;
    AutofitTextView titleTv;
    ImageView rightIv;

    /**
     * Set once in onCreate; the adapter takes its row count and text from it, and the active click
     * listener assumes its order.
     */
    private String[] menuTitles;
    private SettingAdapter settingAdapter;
    /**
     * Set on the first exit request so a second Back press or title tap cannot start another
     * reload thread.
     */
    private boolean finishing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_new);
        // Must follow setContentView, because the binder looks the views up in the inflated
        // layout; titleTv is first used on the next line.
        ButterKnife.bind(this);

        titleTv.setText(R.string.menu_setting);

        // The checks are tried in this order, so ticketFunction 4 wins over the appName and
        // wholesale checks.
        if (AppSettings.ticketFunction == 4) {
            menuTitles = getResources().getStringArray(R.array.hys_setting_menu);

            menuLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A tap that DeviceUtil reports as a fast double click is dropped, so one
                    // gesture cannot open the same screen twice.
                    if (DeviceUtil.isFastDoubleClick()) {
                        return;
                    }
                    switch (position) {
                        case 0:
                            // Opens the platform's own Settings screen, in a separate task because
                            // of FLAG_ACTIVITY_NEW_TASK.
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            break;
                        case 1:
                            ActivityNavigator.openHardwareSetting(SettingActivity.this);
                            break;
                        case 2:
                            ActivityNavigator.openPrinterSetting(SettingActivity.this);
                            break;
                        case 3:
                            if (AppSettings.ticketFunction != 1) {
                                ActivityNavigator.openFunSetting(SettingActivity.this);
                            }
                            break;
                        case 4:
                            ActivityNavigator.openDisplaySetting(SettingActivity.this);
                            break;
                        case 5:
                            ActivityNavigator.openDataSetting(SettingActivity.this);
                            break;
                        case 6:
                            ActivityNavigator.openSyncSetting(SettingActivity.this);
                            break;
                        case 7:
                            ActivityNavigator.openPaymentSetting(SettingActivity.this);
                            break;
                        case 8:
                            ActivityNavigator.openAboutSetting(SettingActivity.this);
                            break;
                        case 9:
                            ActivityNavigator.openHelpSetting(SettingActivity.this);
                            break;
                        default:
                    }
                }
            });
        } else if ("artTraining".equals(AppSettings.appName)) {
            // This variant's listener handles only two rows, About and Help; any other position
            // falls through to the empty default.
            menuTitles = getResources().getStringArray(R.array.art_setting_menu);

            menuLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (DeviceUtil.isFastDoubleClick()) {
                        return;
                    }
                    switch (position) {
                        case 0:
                            ActivityNavigator.openAboutSetting(SettingActivity.this);
                            break;
                        case 1:
                            ActivityNavigator.openHelpSetting(SettingActivity.this);
                            break;
                        default:
                    }
                }
            });
        } else if (IndustryChecks.isWholesale()) {
            // The wholesale list has eight rows and no function, sale, product or payment entries,
            // so its positions differ from the other menus.
            menuTitles = getResources().getStringArray(R.array.wholesale_setting_menu);

            menuLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (DeviceUtil.isFastDoubleClick()) {
                        return;
                    }
                    switch (position) {
                        case 0:
                            ActivityNavigator.openSystemSetting(SettingActivity.this);
                            break;
                        case 1:
                            ActivityNavigator.openHardwareSetting(SettingActivity.this);
                            break;
                        case 2:
                            ActivityNavigator.openPrinterSetting(SettingActivity.this);
                            break;
                        case 3:
                            ActivityNavigator.openDisplaySetting(SettingActivity.this);
                            break;
                        case 4:
                            ActivityNavigator.openDataSetting(SettingActivity.this);
                            break;
                        case 5:
                            ActivityNavigator.openSyncSetting(SettingActivity.this);
                            break;
                        case 6:
                            ActivityNavigator.openAboutSetting(SettingActivity.this);
                            break;
                        case 7:
                            ActivityNavigator.openHelpSetting(SettingActivity.this);
                            break;
                        default:
                    }
                }
            });
        } else {
            // Both arrays share the one listener below, so they must keep the same row order for
            // positions 0 to 11.
            if (AppBuildConfig.io) {
                menuTitles = getResources().getStringArray(R.array.oem_setting_menu);
            } else {
                menuTitles = getResources().getStringArray(R.array.setting_menu);
            }

            menuLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (DeviceUtil.isFastDoubleClick()) {
                        return;
                    }
                    switch (position) {
                        case 0:
                            ActivityNavigator.openSystemSetting(SettingActivity.this);
                            break;
                        case 1:
                            ActivityNavigator.openHardwareSetting(SettingActivity.this);
                            break;
                        case 2:
                            ActivityNavigator.openPrinterSetting(SettingActivity.this);
                            break;
                        case 3:
                            // When ticketFunction is 1, a tap on row 3 does nothing; getView also
                            // disables that row in the same case.
                            if (AppSettings.ticketFunction != 1) {
                                ActivityNavigator.openFunSetting(SettingActivity.this);
                            }
                            break;
                        case 4:
                            ActivityNavigator.openDisplaySetting(SettingActivity.this);
                            break;
                        case 5:
                            ActivityNavigator.openSaleSetting(SettingActivity.this);
                            break;
                        case 6:
                            ActivityNavigator.openProductSetting(SettingActivity.this);
                            break;
                        case 7:
                            ActivityNavigator.openDataSetting(SettingActivity.this);
                            break;
                        case 8:
                            ActivityNavigator.openSyncSetting(SettingActivity.this);
                            break;
                        case 9:
                            ActivityNavigator.openPaymentSetting(SettingActivity.this);
                            break;
                        case 10:
                            ActivityNavigator.openAboutSetting(SettingActivity.this);
                            break;
                        case 11:
                            ActivityNavigator.openHelpSetting(SettingActivity.this);
                            break;
                        default:
                    }
                }
            });

        }

        // Created only after menuTitles is set, because getCount reads its length as soon as the
        // list asks for rows.
        settingAdapter = new SettingAdapter();
        menuLs.setAdapter(settingAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.debug("requestCode = " + requestCode + ", resultCode = " + resultCode);

        // When a child screen returns result 1, that result is passed on and this screen closes as
        // well.
        if (requestCode == 72) {
            if (resultCode == 1) {
                setResult(1);
                finish();
            }
        } else if (requestCode == 1053) {
            // With result 1 this screen closes and asks its caller to close the app; any other
            // result stays here and refreshes the rows.
            if (resultCode == 1) {
                // ask the caller to close the app
                Intent result = new Intent();
                result.putExtra("closeApp", true);
                setResult(1, result);
                finish();
            } else {
                // Redraws every row so the text beside the function row reflects a ticketFunction
                // changed in the child screen.
                settingAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onTitleLeftClick(View view) {
        exitActivity();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true, so the default finish is skipped and the exit always
        // goes through the reload in exitActivity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitActivity();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void exitActivity() {
        // Without this guard, each repeated press would start another reload thread and call
        // finish more than once.
        if (finishing) return;
        finishing = true;

        // The loading view stays up until the UI-thread block below hides it, once the reload is
        // done.
        showLoadingDefault();
        // reload settings and reinitialise services in the background before leaving
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Startup init runs first, then the settings are loaded. If the load returns null,
                // no service or hardware step runs, but the screen still finishes.
                StartupHelper.init(getApplicationContext());
                RamState.loadedSettings = PosSettings.load();

                if (RamState.loadedSettings != null) {
                    ManagerApp.startServices();

                    // runState and initStage are set before initData is called, so initData sees
                    // the new values.
                    AppSettings.runState = 1;
                    AppSettings.initStage = 3;
                    ManagerApp.getInstance().initData();

                    HardwareController.initDevices();
                    RamState.hardwareInfo = HardwareInfo.read();
                    LedDisplayUtil.releaseDisplay();
                    RamState.cacheManager = DeviceManagerHolder.getDeviceManager();

                }

                Logger.debug("######");

                try {
                    // Waits 456 ms before closing. An interrupt only prints the stack trace, and
                    // the exit still goes ahead.
                    Thread.sleep(456);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // hideLoading, setResult and finish touch the UI, so they are posted back to the
                // main thread. The result is RESULT_OK even when the settings failed to load.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only for appName "elc": 300 ms after each resume, the shared DialogHolder dialog is
        // shown again if one is set. The posted task runs on the UI thread.
        if ("elc".equals(AppSettings.appName)) {
            menuLs.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (DialogHolder.dialog != null) {
                        DialogHolder.dialog.show();
                    }
                }
            }, 300);
        }
    }

    /**
     * An inner class, so it reads the activity's menuTitles directly. It must not be built before
     * onCreate has chosen that array.
     */
    class SettingAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater;

        public SettingAdapter() {
            layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return menuTitles.length;
        }

        @Override
        public Object getItem(int position) {
            return menuTitles[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            TextView nameTv;
            TextView optionTv;
            ImageView arrow;
            LinearLayout rootLl;

            /**
             * -1 marks a holder not yet bound; positions start at 0, so the first getView always
             * binds it.
             */
            int position = -1;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }

            void bindPosition(int position) {
                String menu = menuTitles[position];
                nameTv.setText(menu);

                this.position = position;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder vh;
            if (view == null) {
                // A new row is inflated only when no recycled view is offered. It is inflated
                // without a parent, so it gets no layout params from the list.
                view = layoutInflater.inflate(R.layout.adapter_setting, null);
            }

            // A freshly inflated view has no tag yet, so a holder is created for it. The holder is
            // stored back on the view at the end of this method.
            vh = (ViewHolder) view.getTag();

            if (vh == null) {
                vh = new ViewHolder(view);
            }

            // A recycled view already showing this position keeps its title. The option text and
            // the enabled state below are still reset on every call, because they depend on
            // settings that can change.
            if (vh.position != position) {
                vh.bindPosition(position);
            }

            String menu = menuTitles[position];
            Logger.debug("menu = " + menu);
            // The function row is found by its title text, not its position, so this works in each
            // menu variant. For example, ticketFunction 4 with isNormalDiscount false shows
            // fun_hys_quick.
            if (menu.equals(AndroidUtil.getString(R.string.menu_fun))) {
                Logger.debug("AppSettings.ticketFunction = " + AppSettings.ticketFunction);
                if (AppSettings.ticketFunction == 0) {
                    vh.optionTv.setText(AndroidUtil.getString(R.string.fun_host));
                } else if (AppSettings.ticketFunction == 1) {
                    vh.optionTv.setText(AndroidUtil.getString(R.string.fun_client));
                } else if (AppSettings.ticketFunction == 4) {
                    vh.optionTv.setText(AppSettings.isNormalDiscount ? R.string.fun_hys : R.string.fun_hys_quick);
                } else if (AppSettings.ticketFunction == 6) {
                    vh.optionTv.setText(R.string.fun_chinese_food);
                }
            } else {
                vh.optionTv.setText("");
            }

            // Row 3 is disabled when ticketFunction is 1, matching the listener's check. Other
            // rows are set to enabled on purpose, so a recycled row does not keep a disabled
            // state.
            if (position == 3) {
                if (AppSettings.ticketFunction == 1) {
                    view.setEnabled(false);
                } else {
                    view.setEnabled(true);
                }
            } else {
                view.setEnabled(true);
            }

            view.setTag(vh);

            return view;
        }
    }


}
