/*
 * Settings screen for the POS app's working mode and the feature flags that depend on it. onCreate
 * binds the views, copies stored values from PosSettings and AppSettings into fields, and lays out
 * the rows for the current mode. It then sets the widgets from those values and only afterwards
 * attaches checked-change listeners, so opening the screen fires no warnings. Row taps open
 * pickers and dialogs through ActivityNavigator, whose results come back in onActivityResult and
 * update the fields and labels. exit writes the widgets back for the current mode before the base
 * exit runs. A few toggles (face pay, the tyro options) write PosSettings as soon as they change.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import android_serialport_api.SerialPortFinder;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.activity.comm.ConfirmDialog2;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newHys.HysThemeConfig;
import cn.valririo.www.android_phone_pos.newHys.WeeboPayNavigator;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.android_phone_pos.wholesale.ActivityNavigator;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamState;
import cn.valririo.www.hangorder.NetworkUtil;
import cn.valririo.www.hangorder.PosSettings;
import app.log.Logger;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.service.TakeOutPollingService;
import cn.valririo.www.service.hostscan.HostScanner;
import app.util.ProductFactory;
import app.util.DeviceUtil;
import app.util.StringUtil;
import cn.valririo.www.util.ThemeStore;
import cn.valririo.www.wxfacepay.XjlApiHelper;

import java.util.List;
import java.util.Set;

import me.grantland.widget.AutofitTextView;

/**
 * 功能选择
 */

public class FunActivity extends BaseSettingActivity {
    /**
     * Left package-private so FunActivity$$ViewBinder, in the same package, can assign them.
     * Making them private would break the generated binder.
     */
    ImageView leftIv;
    AutofitTextView titleTv;
    ImageView rightIv;
    TextView ipTv;
    TextView funTv;
    LinearLayout funLl;
    CheckBox hostPrintClientCb;
    LinearLayout hostPrintClientTableLl;
    TextView hostIpTv;
    LinearLayout hostIpLl;
    LinearLayout startNumLl;
    LinearLayout serialPortLl;
    LinearLayout promotionLl;
    CheckBox checkoutCb;
    LinearLayout checkoutLl;
    LinearLayout clientSettingLl;
    CheckBox hysNoDwdhCb;
    CheckBox hysNoInputCb;
    TextView startNumTv;
    CheckBox paymentTypeCb;
    CheckBox modeCb;
    ImageView ivArrow;
    EditText deliveryEt;
    CheckBox deliveryCb;
    LinearLayout llTakeout;
    RecyclerView rvClolor;
    CheckBox hysCustomerCb;
    CheckBox hysPrintBaseCloundCb;
    CheckBox hysNetsCb;
    LinearLayout netsSerialPortLl;
    LinearLayout netsCreditLl;
    TextView netsSerialPortTv;
    CheckBox hysFoodCardCb;
    TextView serialPortTv;
    CheckBox hysNetsCreditCb;
    EditText autoLoginEt;
    CheckBox bootAutoLoginCb;
    ScrollView hysScrollview;
    LinearLayout hysOtherLl;
    CheckBox hysDiscountCb;
    LinearLayout hysDiscountLl;
    LinearLayout retailVoiceLl;
    CheckBox retailVoiceCb;
    LinearLayout scaleBarcodeSetLl;
    TextView scaleBarcodeTv;
    LinearLayout xjlWxFaceLl;
    CheckBox xjlWxFaceCb;
    LinearLayout tyroLl;
    CheckBox tyroCb;
    LinearLayout tyroPairLl;
    CheckBox tyroSurchargeCb;
    LinearLayout tyroLoggingLl;
    LinearLayout tyroSurchargeLl;
    LinearLayout tyro_receipt_ll;
    CheckBox tyro_receipt_cb;
    LinearLayout tyroReportLl;
    CheckBox hysWxfaceloginCb;
    CheckBox hysWeeboPayCb;
    LinearLayout hysWeeboPaySettingLl;
    LinearLayout tyro_customer_pay_ll;
    CheckBox tyro_customer_pay_cb;

    /**
     * These are static, so they are shared by every FunActivity instance and outlive it.
     * loadSavedSettings overwrites them on each onCreate, so a new screen never starts from an old
     * instance's edits.
     */
    private static boolean savedHostPrintClient;
    private static String savedHostIp;
    private static boolean savedCheckout;
    private static boolean savedNoDwdh;
    private static boolean savedNoInput;
    /**
     * Holds the chosen start number between the dialog result and exit. In mode 4, exit copies it
     * to both AppSettings.startNumValue and PosSettings.
     */
    private static String startNumValue;
    private static int serialPortIndex;
    /**
     * A device path taken from serialPortDevices, not an index. onClick searches the array to find
     * which entry to preselect.
     */
    private String netsSerialPort;
    /**
     * The placeholder text of the host field. validateHostInput treats it as an unset address.
     */
    private String defaultIp;

    private boolean savedPaymentType;
    private boolean savedMode;
    private boolean savedDelivery;
    private boolean savedCustomer;
    private boolean savedFoodCard;
    private boolean savedPrintBaseCloud;
    private boolean savedNets;
    private boolean savedNetsCredit;
    /**
     * Loaded from PosSettings.isExtraFlag. It is not read or written again in this class.
     */
    private boolean savedExtraFlag;
    private boolean savedXjlWxFace;
    private boolean savedDiscount;
    private boolean savedRetailVoice;
    private boolean savedTyro;
    private boolean savedTyroSurcharge;
    private boolean savedTyroReceipt;
    private boolean savedWeeboPay;
    private boolean savedTyroCustomerPay;

    /**
     * serialPortOptions are labels from a string array chosen by index. serialPortDevices are live
     * device paths chosen by value.
     */
    private String[] serialPortOptions;
    private String[] serialPortDevices;
    private String[] startNumOptions;
    private String[] scaleBarcodeOptions;
    /**
     * Index into scaleBarcodeOptions. updateFunView and the choice result use it directly as an
     * array subscript.
     */
    private int scaleBarcodeIndex;

    /**
     * Raw entries from the last host scan. A later choice result indexes into this array by the
     * returned position.
     */
    private String[] foundHosts;
    /**
     * Set when the mode picker returns with client mode. onResume consumes it to start one host
     * scan.
     */
    private boolean needsHostRescan = false;

    /**
     * Must run before updateFunView. That method reads scaleBarcodeOptions and scaleBarcodeIndex,
     * which are only filled here.
     */
    private void loadSavedSettings() {
        savedHostPrintClient = AppSettings.savedHostPrintClient;
        savedHostIp = PosSettings.getHostIp();
        savedCheckout = PosSettings.isCheckout();
        savedNoDwdh = AppSettings.savedNoDwdh;
        savedNoInput = AppSettings.savedNoInput;
        startNumValue = PosSettings.getStartNum();
        serialPortIndex = PosSettings.getSerialPortIndex();
        netsSerialPort = PosSettings.getNetsSerialPort();
        savedPaymentType = PosSettings.isPaymentType();
        savedMode = PosSettings.isMode();
        savedDelivery = PosSettings.isDelivery();
        savedCustomer = PosSettings.isCustomer();
        savedFoodCard = PosSettings.isFoodCard();
        savedPrintBaseCloud = PosSettings.isPrintBaseCloud();
        savedNets = PosSettings.isNets();
        savedNetsCredit = PosSettings.isNetsCredit();
        savedExtraFlag = PosSettings.isExtraFlag();
        savedXjlWxFace = PosSettings.isXjlWxFace();
        savedDiscount = PosSettings.isDiscount();
        scaleBarcodeOptions = ProductFactory.getScaleBarcodeOptions();
        scaleBarcodeIndex = PosSettings.getScaleBarcodeIndex();
        savedWeeboPay = PosSettings.isWeeboPay();
        savedTyro = PosSettings.isTyro();
        savedTyroSurcharge = PosSettings.isTyroSurcharge();
        savedTyroReceipt = PosSettings.isTyroReceipt();
        savedRetailVoice = PosSettings.isRetailVoice();
        savedTyroCustomerPay = PosSettings.isTyroCustomerPay();
    }

    /**
     * Refreshes the mode label and row visibility from AppSettings.mode. Modes other than 0, 1, 4
     * and 6 leave both untouched. This runs again after a new mode is picked.
     */
    private void updateFunView() {
        // 模式: 0 主机, 1 客户端, 4 HYS, 6 中餐
        if (AppSettings.mode == 0) {
            // Labels are resource ids. In mode 4 the label depends on hysEnabled, while the row
            // layout below depends on both hysEnabled and hysAdvanced.
            funTv.setText(R.string.fun_host);
        } else if (AppSettings.mode == 1) {
            funTv.setText(R.string.fun_client);
        } else if (AppSettings.mode == 4) {
            funTv.setText(AppSettings.hysEnabled ? R.string.fun_hys : R.string.fun_hys_quick);
        } else if (AppSettings.mode == 6) {
            funTv.setText(R.string.fun_chinese_food);
        }

        // 设置层级
        if (AppSettings.mode == 0) {
            hostPrintClientTableLl.setVisibility(View.VISIBLE);
            clientSettingLl.setVisibility(View.GONE);
            hysScrollview.setVisibility(View.GONE);
        } else if (AppSettings.mode == 1) {
            hostPrintClientTableLl.setVisibility(View.GONE);
            hysScrollview.setVisibility(View.GONE);
            clientSettingLl.setVisibility(View.VISIBLE);
            hostIpLl.setVisibility(View.VISIBLE);
        } else if (AppSettings.mode == 4) {
            hostPrintClientTableLl.setVisibility(View.GONE);
            clientSettingLl.setVisibility(View.GONE);
            // The scale barcode row is hidden first and only reshown inside the hysAdvanced
            // branch. With mode 4 and only hysEnabled set, the row stays hidden.
            scaleBarcodeSetLl.setVisibility(View.GONE);

            if (AppSettings.hysEnabled) {
                hysScrollview.setVisibility(View.VISIBLE);
                hysDiscountLl.setVisibility(View.VISIBLE);
            }
            // When both flags are set, this block runs after the hysEnabled block. Its choices
            // win, and hysOtherLl ends up hidden.
            if (AppSettings.hysAdvanced) {
                hysScrollview.setVisibility(View.VISIBLE);
                hysOtherLl.setVisibility(View.GONE);
                scaleBarcodeSetLl.setVisibility(View.VISIBLE);
                // Shows the stored scale barcode choice. An index outside scaleBarcodeOptions
                // would throw here.
                scaleBarcodeTv.setText(scaleBarcodeOptions[scaleBarcodeIndex]);
                hysDiscountLl.setVisibility(View.VISIBLE);
                retailVoiceLl.setVisibility(View.VISIBLE);
                // The face-pay row appears only when XjlApiHelper returns a config. Otherwise it
                // keeps its layout visibility.
                if (XjlApiHelper.getWxFacePayConfig(null) != null) {
                    xjlWxFaceLl.setVisibility(View.VISIBLE);
                }
            }
        } else if (AppSettings.mode == 6) {
            hostPrintClientTableLl.setVisibility(View.GONE);
            clientSettingLl.setVisibility(View.VISIBLE);
            hysScrollview.setVisibility(View.GONE);
            // Mode 6 shows the client settings block like mode 1 but hides the host address row,
            // so only checkout is editable.
            hostIpLl.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_fun);
        // Binding has to follow setContentView, because the binder's required lookups search the
        // inflated layout.
        ButterKnife.bind(this);

        startNumOptions = getResources().getStringArray(R.array.start_numbers);
        serialPortOptions = getResources().getStringArray(R.array.serial_port);
        List<String> allAvailableDevices = new SerialPortFinder().getAllAvailableDevices();
        // The USB path is inserted at index 0 ahead of whatever SerialPortFinder reports. If the
        // finder returns [/dev/ttyS0, /dev/ttyS1], the array becomes [/dev/ttyUSB0, /dev/ttyS0,
        // /dev/ttyS1]. A position returned by the picker maps back into this same order.
        allAvailableDevices.add(0, "/dev/ttyUSB0");
        serialPortDevices = new String[allAvailableDevices.size()];
        for (int i = 0; i < allAvailableDevices.size(); i++) {
            serialPortDevices[i] = allAvailableDevices.get(i);
        }

        // Settings are loaded before any widget is filled. Every setChecked call below reads these
        // fields.
        loadSavedSettings();

        defaultIp = getString(R.string.default_input_ip);

        titleTv.setText(R.string.menu_fun);
        // Shows the device's current local IP in the header, formatted into the local_ip string.
        ipTv.setText(getString(R.string.local_ip, DeviceUtil.getLocalIp()));

        // Layout visibility for the mode is applied before checkbox states are set. The nets rows
        // are handled separately below.
        updateFunView();

        // These initial states are set before any listener is attached, so restoring a checked box
        // does not pop a warning dialog or change other rows.
        hostPrintClientCb.setChecked(savedHostPrintClient);
        checkoutCb.setChecked(savedCheckout);
        hostIpTv.setText(savedHostIp);
        hysNoDwdhCb.setChecked(savedNoDwdh);
        bootAutoLoginCb.setChecked(PosSettings.isBootAutoLogin());
        hysNoInputCb.setChecked(savedNoInput);
        paymentTypeCb.setChecked(savedPaymentType);
        modeCb.setChecked(savedMode);
        deliveryCb.setChecked(savedDelivery);
        hysCustomerCb.setChecked(savedCustomer);
        hysFoodCardCb.setChecked(savedFoodCard);
        hysPrintBaseCloundCb.setChecked(savedPrintBaseCloud);
        hysNetsCb.setChecked(savedNets);
        // Because hysNetsCb has no listener yet, its dependent rows are shown or hidden by hand to
        // match the restored state.
        if (savedNets) {
            netsSerialPortLl.setVisibility(View.VISIBLE);
            netsCreditLl.setVisibility(View.VISIBLE);
        } else {
            netsSerialPortLl.setVisibility(View.GONE);
            netsCreditLl.setVisibility(View.GONE);
        }
        hysNetsCreditCb.setChecked(savedNetsCredit);
        xjlWxFaceCb.setChecked(savedXjlWxFace);
        hysDiscountCb.setChecked(savedDiscount);
        retailVoiceCb.setChecked(savedRetailVoice);
        hysWxfaceloginCb.setChecked(PosSettings.isWxfaceLogin());
        hysWeeboPayCb.setChecked(savedWeeboPay);

        // The takeout fee row starts hidden and is shown only when delivery was saved on. The fee
        // field is filled from PosSettings only in that case.
        llTakeout.setVisibility(View.GONE);
        if (savedDelivery) {
            llTakeout.setVisibility(View.VISIBLE);
            deliveryEt.setText("" + PosSettings.getDeliveryFee());
        }
        // Toggling delivery shows or hides the fee row and moves the keyboard with it. The fee
        // itself is read only in exit.
        deliveryCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                llTakeout.setVisibility(b ? View.VISIBLE : View.GONE);
                if (b) {
                    DeviceUtil.showKeyboard(deliveryEt);
                } else {
                    DeviceUtil.hideKeyboard(deliveryEt);
                }
            }
        });

        // Checking this box shows a cancelable warning whose callbacks do nothing, so the box
        // stays checked whatever the user picks. Unchecking shows nothing.
        hysCustomerCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    ConfirmDialog2 confirmDialog = ConfirmDialog2.newInstance(R.string.hys_customer_pay_warning);
                    confirmDialog.setCancelable(true);
                    confirmDialog.setListener(new BaseDialogFragment.ActionListener() {
                        @Override
                        public void onOpenSettings(Intent systemNetwork) {
                        }

                        @Override
                        public void onQuit() {
                        }

                        @Override
                        public void onCancel2() {
                        }
                    });
                    confirmDialog.show(FunActivity.this);
                }
            }
        });

        hysPrintBaseCloundCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    ConfirmDialog2 confirmDialog = ConfirmDialog2.newInstance(R.string.hys_print_based_clound_warning);
                    confirmDialog.setCancelable(true);
                    confirmDialog.setListener(new BaseDialogFragment.ActionListener() {
                        @Override
                        public void onOpenSettings(Intent systemNetwork) {
                        }

                        @Override
                        public void onQuit() {
                        }

                        @Override
                        public void onCancel2() {
                        }
                    });
                    confirmDialog.show(FunActivity.this);
                }
            }
        });

        // NETS and weeboPay exclude each other. Checking NETS reveals its rows and unchecks
        // weeboPay, which fires that box's listener with false and hides its settings row.
        // setChecked only notifies on a real change, and only the true branches uncheck the other
        // box, so the two listeners cannot loop.
        hysNetsCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    netsSerialPortLl.setVisibility(View.VISIBLE);
                    netsCreditLl.setVisibility(View.VISIBLE);
                    hysWeeboPaySettingLl.setVisibility(View.GONE);
                    hysWeeboPayCb.setChecked(false);
                } else {
                    netsSerialPortLl.setVisibility(View.GONE);
                    netsCreditLl.setVisibility(View.GONE);
                }
            }
        });

        // Mirror of the NETS rule: checking weeboPay shows its settings row and unchecks NETS,
        // which hides the NETS rows through that listener.
        hysWeeboPayCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    hysWeeboPaySettingLl.setVisibility(View.VISIBLE);
                    hysNetsCb.setChecked(false);
                } else {
                    hysWeeboPaySettingLl.setVisibility(View.GONE);
                }
            }
        });

        // Checking writes the face-pay flag at once, before any confirmation.
        xjlWxFaceCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    PosSettings.setXjlWxFace(b);
                    ConfirmDialog2 myUserWarnDialog = ConfirmDialog2.newInstance(R.string.open_face_pay);
                    myUserWarnDialog.setListener(new BaseDialogFragment.ActionListener() {
                        @Override
                        public void onQuit() {

                        }

                        @Override
                        public void onCancel2() {
                            // Cancel undoes the early write and unchecks the box. The listener
                            // then sees false, and its false branch does nothing.
                            PosSettings.setXjlWxFace(false);
                            xjlWxFaceCb.setChecked(false);
                        }

                        @Override
                        public void onOpenSettings(Intent systemNetwork) {
                            // The other choice clears the confirmed flag and closes the screen
                            // with result 1. The face-pay flag written above stays set.
                            PosSettings.setXjlWxFaceConfirmed(false);
                            setResult(1);
                            finish();
                        }
                    });
                    myUserWarnDialog.show(FunActivity.this);
                }
            }
        });

        hysWxfaceloginCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    // Face login can only stay on when RamState holds a face config. Otherwise the
                    // box is forced back off and a message explains why.
                    if (RamState.getWxFaceConfig() == null) {
                        hysWxfaceloginCb.setChecked(false);
                        showResourceMessage(R.string.hys_not_configured_wxface);
                    }
                }
            }
        });

        // An empty or null start number is shown as the not-use label rather than blank.
        if (!TextUtils.isEmpty(startNumValue)) {
            startNumTv.setText(startNumValue);
        } else {
            startNumTv.setText(R.string.not_use);
        }
        // Any index of zero or below shows the first option. For example, a stored -1 displays
        // serialPortOptions[0].
        if (serialPortIndex > 0) {
            serialPortTv.setText(serialPortOptions[serialPortIndex]);
        } else {
            serialPortTv.setText(serialPortOptions[0]);
        }

        netsSerialPortTv.setText(netsSerialPort);

        // With hysEnabled, the mode row's arrow is hidden, matching onClick, which ignores taps on
        // that row in that state.
        if (AppSettings.hysEnabled) {
            ivArrow.setVisibility(View.GONE);
        }
        DeviceUtil.showKeyboard(deliveryEt);

        // Fills the horizontal theme color strip. Each tap there saves the colors at once instead
        // of at exit.
        setupColorList();

        autoLoginEt.setText(PosSettings.getAutoLogin());

        // The tyro rows and listeners exist only in the build whose appName is "tyro". In other
        // builds these rows keep their layout visibility and their toggles are never saved.
        if ("tyro".equals(AppSettings.appName)) {
            tyroReportLl.setVisibility(View.VISIBLE);
            tyroLl.setVisibility(View.VISIBLE);
            tyroPairLl.setVisibility(View.VISIBLE);
            tyroCb.setChecked(savedTyro);
            tyroLoggingLl.setVisibility(View.VISIBLE);
            tyroSurchargeLl.setVisibility(View.VISIBLE);
            tyroSurchargeCb.setChecked(savedTyroSurcharge);

            tyro_receipt_ll.setVisibility(View.VISIBLE);
            tyro_receipt_cb.setChecked(savedTyroReceipt);

            tyro_customer_pay_ll.setVisibility(View.VISIBLE);
            tyro_customer_pay_cb.setChecked(savedTyroCustomerPay);

            // These toggles write PosSettings on every change. For the customer-pay toggle, this
            // is the only place its value is saved, because exit does not write it.
            tyroCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton cb, boolean checked) {
                    PosSettings.setTyro(checked);
                }
            });

            tyroSurchargeCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    PosSettings.setTyroSurcharge(b);
                }
            });
            tyro_receipt_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    PosSettings.setTyroReceipt(b);
                }
            });

            tyro_customer_pay_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    PosSettings.setTyroCustomerPay(b);
                }
            });
        }

    }

    /**
     * Items are laid out in one horizontal row. The item count comes from
     * HysThemeConfig.startColors.
     */
    private void setupColorList() {
        // 设置横向颜色列表
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvClolor.setLayoutManager(linearLayoutManager);

        // 设置适配器，初始化颜色列表
        ColorItemAdapter colorItemAdapter = new ColorItemAdapter();
        rvClolor.setAdapter(colorItemAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Saves only the settings that belong to the current AppSettings.mode, then hands off to the
     * base exit. Widgets of other modes are not written, even if they were changed.
     */
    @Override
    protected void exit() {
        // The keyboard is hidden first because onCreate and the delivery toggle may have opened it
        // on deliveryEt.
        DeviceUtil.hideKeyboard(deliveryEt);
        // 保存设置
        if (AppSettings.mode == 0) {
            // Host mode keeps the value both in PosSettings and in the AppSettings mirror that
            // loadSavedSettings reads, then starts takeout polling.
            PosSettings.setHostPrintClient(hostPrintClientCb.isChecked());
            AppSettings.savedHostPrintClient = hostPrintClientCb.isChecked();
            TakeOutPollingService.startPolling(this);
        } else if (AppSettings.mode == 1) {
            // Client mode stores the host address as shown in the field and stops takeout polling.
            PosSettings.setHostIp(hostIpTv.getText().toString());
            PosSettings.setCheckout(checkoutCb.isChecked());
            TakeOutPollingService.stopService(FunActivity.this);
        } else if (AppSettings.mode == 4) {
            // An empty start number is stored in AppSettings as the not-use label. PosSettings
            // gets the raw value, which may be empty.
            if (!TextUtils.isEmpty(startNumValue)) {
                AppSettings.startNumValue = startNumValue;
            } else {
                AppSettings.startNumValue = getString(R.string.not_use);
            }
            PosSettings.setNoDwdh(hysNoDwdhCb.isChecked());
            AppSettings.savedNoDwdh = hysNoDwdhCb.isChecked();
            PosSettings.setBootAutoLogin(bootAutoLoginCb.isChecked());
            PosSettings.setNoInput(hysNoInputCb.isChecked());
            AppSettings.savedNoInput = hysNoInputCb.isChecked();
            PosSettings.setStartNum(startNumValue);
            PosSettings.setSerialPortIndex(serialPortIndex);
            PosSettings.setNetsSerialPort(netsSerialPort);
            PosSettings.setPaymentType(paymentTypeCb.isChecked());
            PosSettings.setDelivery(deliveryCb.isChecked());
            String deliveryFee = deliveryEt.getText().toString();
            // An empty fee is stored as "0". Any other text is stored as typed.
            PosSettings.setDeliveryFee(StringUtil.isEmpty(deliveryFee) ? "0" : deliveryFee);
            PosSettings.setMode(modeCb.isChecked());
            RefreshEvent refreshEvent = new RefreshEvent();
            // The mode refresh is posted once the mode flag has been saved.
            refreshEvent.setType(RefreshEvent.TYPE_MODE_TYPE);
            BusProvider.getInstance().post(refreshEvent);
            PosSettings.setCustomer(hysCustomerCb.isChecked());
            PosSettings.setFoodCard(hysFoodCardCb.isChecked());
            // Takeout polling runs only when hysEnabled is off.
            if (!AppSettings.hysEnabled) {
                TakeOutPollingService.startPolling(this);
            } else {
                TakeOutPollingService.stopService(FunActivity.this);
            }
            PosSettings.setPrintBaseCloud(hysPrintBaseCloundCb.isChecked());
            PosSettings.setNets(hysNetsCb.isChecked());
            PosSettings.setNetsCredit(hysNetsCreditCb.isChecked());
            PosSettings.setDiscount(hysDiscountCb.isChecked());
            PosSettings.setAutoLogin(autoLoginEt.getText().toString());
            PosSettings.setScaleBarcodeIndex(scaleBarcodeIndex);

            // Re-saves three tyro toggles from the boxes. Their listeners have already written
            // them on each change.
            if ("tyro".equals(AppSettings.appName)) {
                savedTyro = tyroCb.isChecked();
                savedTyroSurcharge = tyroSurchargeCb.isChecked();
                savedTyroReceipt = tyro_receipt_cb.isChecked();

                PosSettings.setTyro(savedTyro);
                PosSettings.setTyroSurcharge(savedTyroSurcharge);
                PosSettings.setTyroReceipt(savedTyroReceipt);
            }

            PosSettings.setXjlWxFace(xjlWxFaceCb.isChecked());
            PosSettings.setRetailVoice(retailVoiceCb.isChecked());
            PosSettings.setWxfaceLogin(hysWxfaceloginCb.isChecked());
            PosSettings.setWeeboPay(hysWeeboPayCb.isChecked());
        } else if (AppSettings.mode == 6) {
            PosSettings.setCheckout(checkoutCb.isChecked());
        }
        // Runs last, so every write above is done before the base exit proceeds.
        super.exit();
    }

    /**
     * Receives every click-bound row from the binder. Ids without a case fall to default and do
     * nothing.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fun_ll:
                // The mode picker opens only when neither HYS flag is set.
                if (!AppSettings.hysEnabled && !AppSettings.hysAdvanced) {
                    ActivityNavigator.openFunMode(this);
                }
                break;
            case R.id.host_ip_ll:
                // Opens an input dialog prefilled with the current address and titled with the
                // host address label.
                ActivityNavigator.showInputDialog(this, 0L, hostIpTv.getText().toString(), getString(R.string.fun_host_addr), 3);
                break;
            case R.id.start_num_ll:
                ActivityNavigator.showStartNumDialog(thisActivity, startNumValue);
                break;
            case R.id.serial_port_ll:
                ActivityNavigator.showChoiceDialog(this, getString(R.string.weiguang_serial_port), serialPortOptions, serialPortIndex);
                break;
            case R.id.promotion_ll:
                ActivityNavigator.openPromotion(this);
                break;
            case R.id.nets_serial_port_ll:
                // Preselects the saved NETS device by exact path match. The first match wins, and
                // no match leaves index 0, which is /dev/ttyUSB0.
                int netsSerialPortIndex = 0;
                for (int i = 0; i < serialPortDevices.length; i++) {
                    if (netsSerialPort.equals(serialPortDevices[i])) {
                        netsSerialPortIndex = i;
                        break;
                    }
                }
                ActivityNavigator.showChoiceDialog(this, getString(R.string.nets_serial_port), serialPortDevices, netsSerialPortIndex);
                break;
            case R.id.scale_barcode_set_ll:
                ActivityNavigator.showChoiceDialog(this, getString(R.string.scale_barcode_set), scaleBarcodeOptions, scaleBarcodeIndex);
                break;
            case R.id.tyro_pair_ll:
                ActivityNavigator.openTyro(FunActivity.this, 1);
                break;
            case R.id.tyro_logging_ll:
                ActivityNavigator.openTyro(FunActivity.this, 2);
                break;
            case R.id.tyro_report_ll:
                ActivityNavigator.openTyro(FunActivity.this, 3);
                break;
            case R.id.hys_weebopay_setting_ll:
                WeeboPayNavigator.openWeeboPaySettings(thisActivity);
                break;
            default:
                break;
        }
    }

    /**
     * Blocks leaving in client mode while a loading popup is up, or while the address is empty,
     * equal to the placeholder, or not a valid IP. Every other mode passes.
     */
    @Override
    protected boolean validateHostInput() {
        if (AppSettings.mode == 1) {
            if (loadingShowing) {
                return false;
            }
            String ip = hostIpTv.getText().toString();
            if (StringUtil.isEmpty(ip) || ip.equals(defaultIp) || !DeviceUtil.isValidIp(ip)) {
                showResourceMessage(R.string.input_ip_error);
                return false;
            }
        }
        return true;
    }

    /**
     * Does nothing, not even a message, when no network is available. Scan callbacks post their UI
     * work through runOnUiThread so views are only touched on the main thread.
     */
    private void scanForHosts() {
        if (NetworkUtil.isNetworkAvailable()) {
            showLoadingRes(R.string.search_host);
            new HostScanner(new HostScanner.ScanCallback() {
                @Override
                public void onFound(final Set<String> ip, String hostName, int port) {
                    Logger.info("HangHostScanner onFound ip = " + ip);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissPopup();
                            // Each found entry keeps its raw text. The address used is the second
                            // piece after splitting on ", ", so an entry shaped "X, Y" yields Y.
                            foundHosts = ip.toArray(new String[ip.size()]);
                            // One host fills the field directly. Several open a choice dialog with
                            // nothing preselected (-1). An empty set only dismisses the popup.
                            if (foundHosts.length == 1) {
                                hostIpTv.setText(foundHosts[0].split(", ")[1]);
                            } else if (foundHosts.length > 1) {
                                ActivityNavigator.showChoiceDialog(FunActivity.this, getString(R.string.choose_host), foundHosts, -1);
                            }
                        }
                    });
                }

                @Override
                public void onNotFound(String hostName, int port) {
                    Logger.info("HangHostScanner onNotFound");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissPopup();
                            showResourceMessage(R.string.host_not_found);
                        }
                    });
                }
            }).startScan();
        }
    }

    /**
     * Result codes are matched as plain numbers, so they must stay in step with the codes the
     * launched screens and dialogs return.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 65) {
            if (resultCode == RESULT_OK) {
                String ip = data.getStringExtra("ip");
                hostIpTv.setText(ip);
            }
        } else if (requestCode == 63) {
            // A confirmed mode change redraws the rows for the new mode. Client mode also flags a
            // host scan, which onResume starts after this returns.
            if (resultCode == RESULT_OK) {
                updateFunView();
                if (AppSettings.mode == 1) {
                    needsHostRescan = true;
                }
            }
        } else if (requestCode == 234) {
            // Replaces the start number with the returned extra and refreshes its label. An empty
            // value shows not-use.
            startNumValue = data.getStringExtra("markno_start_num_value");
            if (!TextUtils.isEmpty(startNumValue)) {
                startNumTv.setText(startNumValue);
            } else {
                startNumTv.setText(R.string.not_use);
            }
        } else if (requestCode == 75) {
            if (resultCode == RESULT_OK) {
                // All choice dialogs return here, told apart by their title extra. Each title is
                // compared with the same string passed as the title when the dialog was opened.
                String title = data.getStringExtra("title");
                if (title.equals(getString(R.string.choose_host))) {
                    int position = data.getIntExtra("defaultPosition", -1);
                    // The host choice defaults to -1 when the position is missing, and -1 leaves
                    // the field unchanged.
                    if (position > -1) {
                        String ip = foundHosts[position].split(", ")[1];
                        hostIpTv.setText(ip);
                    }
                } else if (title.equals(getString(R.string.weiguang_serial_port))) {
                    int position = data.getIntExtra("defaultPosition", 0);
                    serialPortIndex = position;
                    serialPortTv.setText(serialPortOptions[position]);
                } else if (title.equals(getString(R.string.scale_barcode_set))) {
                    int position = data.getIntExtra("defaultPosition", 0);
                    scaleBarcodeIndex = position;
                    scaleBarcodeTv.setText(scaleBarcodeOptions[position]);
                } else if (title.equals(getString(R.string.nets_serial_port))) {
                    int position = data.getIntExtra("defaultPosition", 0);
                    // The returned position indexes serialPortDevices, so the saved NETS value is
                    // a device path rather than an index.
                    netsSerialPort = serialPortDevices[position];
                    netsSerialPortTv.setText(netsSerialPort);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before scanning, so a scan starts once per confirmed switch to
        // client mode rather than on every resume.
        if (needsHostRescan) {
            needsHostRescan = false;
            scanForHosts();
        }
    }

    public class ColorItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // This adapter only ever creates CoverHolder, which is why onBindViewHolder's cast
            // holds.
            return createColorHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindColorHolder((CoverHolder) holder, position);
        }

        public CoverHolder createColorHolder(ViewGroup parent, int viewType) {
            //获取颜色按钮item的布局
            View view = LayoutInflater.from(FunActivity.this).inflate(R.layout.hys_theme_colorbtn, null);
            return new ColorItemAdapter.CoverHolder(view);
        }

        /**
         * Each item paints a left-to-right gradient from the start color to the end color at its
         * position. This relies on endColors having at least as many entries as startColors.
         */
        public void bindColorHolder(final CoverHolder holder, final int position) {
            // 获取当前设置的颜色值
            int selectedColor = ThemeStore.getThemeColor(FunActivity.this, HysThemeConfig.startColorKey, HysThemeConfig.defaultStartColor);

            // 直接在代码中创建 GradientDrawable 设置颜色
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColors(new int[]{
                    HysThemeConfig.startColors[position],
                    HysThemeConfig.endColors[position]
            });
            drawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);

            // 设置背景颜色
            holder.colorButton.setBackground(drawable);

            // 设置选择框初始状态
            holder.selectedIcon.setVisibility(View.GONE);

            // 设置选择框状态
            if (HysThemeConfig.startColors[position] == selectedColor) {
                // Selection is decided by the start color alone. Two entries with the same start
                // color would both show the selected mark.
                holder.selectedIcon.setVisibility(View.VISIBLE);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The mark is shown at once for feedback. notifyDataSetChanged then rebinds
                    // every item, so only entries that match the newly saved start color keep it.
                    holder.selectedIcon.setVisibility(View.VISIBLE);
                    ThemeStore.saveThemeColor(FunActivity.this, HysThemeConfig.startColorKey,
                            HysThemeConfig.startColors[position]);
                    ThemeStore.saveThemeColor(FunActivity.this, HysThemeConfig.endColorKey,
                            HysThemeConfig.endColors[position]);
                    notifyDataSetChanged();
                    // The theme is refreshed after both colors are saved, so it reads the new
                    // start and end values.
                    HysThemeConfig.refreshTheme();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Item count follows startColors, so adding a color means extending both arrays
            // together.
            return HysThemeConfig.startColors.length;
        }

        public class CoverHolder extends RecyclerView.ViewHolder {
            private RelativeLayout colorButton;
            private ImageView selectedIcon;

            public CoverHolder(View itemView) {
                super(itemView);
                // The item layout must contain rl_btn as a RelativeLayout and iv_select as an
                // ImageView. bindColorHolder uses both without a null check.
                colorButton = (RelativeLayout) itemView.findViewById(R.id.rl_btn);
                selectedIcon = (ImageView) itemView.findViewById(R.id.iv_select);
            }
        }

    }
}
