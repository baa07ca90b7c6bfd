/*
 * Settings screen for the table printer. It loads the printer IP, the copy-count index and the
 * 58mm flag from SettingsStore, and shows them in the layout. Tapping the IP or count row opens
 * another screen, and onActivityResult applies and stores the value that comes back. A "use
 * receipt printer" checkbox locks those rows and mirrors the global paper width. saveSettings
 * writes the width flag and the use type, then closes the screen.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.util.ActivityNavigator;
import app.cart.SettingsStore;
import app.log.Logger;
import app.util.DeviceUtil;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppSettings;

import me.grantland.widget.AutofitTextView;

public class TableReceiptPrinterActivity extends BaseSettingActivity {

    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_iv)
    ImageView rightIv;
    @Bind(R.id.table_use_receipt_printer_cb)
    CheckBox tableUseReceiptPrinterCb;
    @Bind(R.id.need_table_cnt_ll)
    LinearLayout needTableCntLl;
    @Bind(R.id.receipt_ip_tv)
    TextView receiptIpTv;
    @Bind(R.id.table_ip_ll)
    LinearLayout tableIpLl;
    @Bind(R.id.w58_cb)
    CheckBox w58Cb;
    @Bind(R.id.width_et)
    EditText widthEt;
    @Bind(R.id.heigh_et)
    EditText heighEt;

    //usb
    @Bind(R.id.usb_state_tv)
    TextView usbStateTv;
    @Bind(R.id.usb_arrow)
    ImageView usbArrow;
    @Bind(R.id.usb_printer_ll)
    LinearLayout usbPrinterLl;
    @Bind(R.id.usb_printer_dv)
    View usbPrinterDv;
    @Bind(R.id.print_cnt_tv)
    TextView printCntTv;
    @Bind(R.id.print_cnt_ll)
    LinearLayout printCntLl;
    @Bind(R.id.w58_ll)
    LinearLayout w58Ll;

    /**
     * These initialisers read SettingsStore when the activity object is constructed, which is
     * before onCreate runs.
     */
    private String receiptIp = SettingsStore.getTableIp();
    /**
     * Zero-based index into the receipt_print_times array, always shown as index + 1. For example,
     * a stored 1 is displayed as "2".
     */
    private int printCountIndex = SettingsStore.getPrintCount();
    private boolean tableW58 = SettingsStore.isTableW58();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_table_printer);
        ButterKnife.bind(this);
        titleTv.setText(getString(R.string.kitchen_print_table));

        // A missing or empty stored IP falls back to the device's local IP for display. That
        // fallback is not written back to SettingsStore here.
        if (receiptIp == null || receiptIp.equals("")) {
            receiptIp = DeviceUtil.getLocalIp();
        }

        Logger.printChunked("xxx isTableW58 = " + tableW58);
        // Must run after ButterKnife.bind, because initViews touches the bound views.
        initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The branch for request code 65 reads an "ip" extra, and the branch for 75 reads a
        // "defaultPosition" extra. On RESULT_OK both expect data to be non-null.
        if (requestCode == 65) {
            if (resultCode == RESULT_OK) {
                // set IP
                String ip = data.getStringExtra("ip");

                receiptIp = ip;
                receiptIpTv.setText(ip);
                // The chosen IP is stored right away, not in saveSettings. A picked IP is
                // therefore kept even if the user leaves without saving.
                SettingsStore.setTableIp(receiptIp);
            }
        } else if (requestCode == 75) {
            if (resultCode == RESULT_OK) {
                // Falls back to 0 when the extra is absent. For example, position 2 is stored as
                // 2, copyCount becomes 3, and the label shows "3".
                printCountIndex = data.getIntExtra("defaultPosition", 0);
                SettingsStore.setPrintCount(printCountIndex);
                AppSettings.copyCount = SettingsStore.getPrintCount() + 1;
                printCntTv.setText(String.valueOf(printCountIndex + 1));
            }
        }
    }

    protected void initViews() {
        receiptIpTv.setText(receiptIp);

        printCntTv.setText(String.valueOf(printCountIndex + 1));
        w58Cb.setChecked(tableW58);

        // The listener is attached before setChecked below, so any state change made there also
        // runs through it. That lets the initial state lock or unlock the rows.
        tableUseReceiptPrinterCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    tableIpLl.setEnabled(false);
                    printCntLl.setEnabled(false);

                    w58Ll.setEnabled(false);
                    // While locked, the width box reflects the global paper width. On unlock it
                    // goes back to tableW58, which holds the value loaded at start, not any later
                    // tap on w58Cb.
                    w58Cb.setChecked(AppSettings.paperWidth.equals("58mm"));
                    w58Cb.setEnabled(false);
                    w58Cb.setClickable(false);
                } else {
                    tableIpLl.setEnabled(true);
                    printCntLl.setEnabled(true);

                    w58Ll.setEnabled(true);
                    w58Cb.setChecked(tableW58);
                    w58Cb.setEnabled(true);
                    w58Cb.setClickable(true);
                }
            }
        });

        Logger.printChunked("ManagerData.getTableUseType() = " + AppSettings.printerTypeIndex);
        //如果使用小票打印, 则禁用表单打印
        tableUseReceiptPrinterCb.setChecked(AppSettings.printerTypeIndex == 0);
    }

    /**
     * Both rows open screens whose results come back through onActivityResult.
     */
    @OnClick({R.id.print_cnt_ll, R.id.table_ip_ll})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.table_ip_ll:
                // The IP screen is seeded with the IP currently shown, which may be the local-IP
                // fallback.
                ActivityNavigator.openIpInput(this, 0L, receiptIpTv.getText().toString(), getString(R.string.kitchen_print_ipt), 0);
                break;
            case R.id.print_cnt_ll:
                String[] cntStrs = getResources().getStringArray(R.array.receipt_print_times);
                // The current index is passed so the selector marks the current copy count as
                // chosen.
                ActivityNavigator.openSingleItemSelector(this, getString(R.string.table_print_time), cntStrs, printCountIndex);
                break;
        }
    }

    @Override
    protected void saveSettings() {
        String ip = receiptIpTv.getText().toString();

        if (DeviceUtil.isValidIp(ip)) {
            SettingsStore.setTableW58(w58Cb.isChecked());
            AppSettings.isW58Table = w58Cb.isChecked();

            // 0: use the receipt printer, 1: use the table printer
            SettingsStore.setTableUseType(tableUseReceiptPrinterCb.isChecked() ? 0 : 1);
            finish();
        } else {
            if (!ip.equals("")) {
                showShortMessage(R.string.input_ip_error);
            } else {
                SettingsStore.setTableIp(ip);

                SettingsStore.setTableW58(w58Cb.isChecked());
                AppSettings.isW58Table = w58Cb.isChecked();

                SettingsStore.setTableUseType(tableUseReceiptPrinterCb.isChecked() ? 0 : 1);

                Logger.printChunked("2222 ManagerData.getTableUseType() = " + AppSettings.printerTypeIndex);
                finish();
            }
        }
    }
}
