/*
 * Shows and edits the label printer settings: the main printer IP, label size and gap, margins and
 * text space, print options, label type, the Bluetooth printer, the receipt label template and the
 * network label printers. onCreate loads each value from PosSettings into fields and bound views.
 * It then either hides the network printer section or builds one row per entry in
 * RamState.labelPrinters. Clicks open dialogs through ActivityNavigator, and onActivityResult uses
 * the request code to refresh the matching fields and texts. Checkbox options and network printer
 * rows are saved only in exit.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.wholesale.ActivityNavigator;
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamState;
import cn.valririo.www.service.hardware.HardwareService;
import app.data.dao.UserLabelPrinterDao;
import cn.valririo.www.hangorder.PosSettings;
import cn.valririo.www.mo.BluetoothDevice.BluetoothDeviceEnum;
import app.util.TemplateSizeCalculator;
import cn.valririo.www.vo.SdkUserLabelPrinter;

import me.grantland.widget.AutofitTextView;

/**
 * The view fields from leftIv through netLabelDv are assigned by LabelPrinterActivity$$ViewBinder,
 * so they need package-private access and must keep these names.
 */
public class LabelPrinterActivity extends BaseSettingActivity {
    ImageView leftIv;
    AutofitTextView titleTv;
    ImageView rightIv;
    TextView ipStrTv;
    TextView ipTv;
    LinearLayout printerIpLl;
    TextView sizeTv;
    LinearLayout sizeLl;
    TextView offsetTv;
    LinearLayout offsetLl;
    CheckBox labelPrintBarcodeCb;
    CheckBox labelPrintDatetimeCb;
    CheckBox labelShelfLifeCb;
    CheckBox labelDeliveryTypeCb;
    CheckBox labelPrintEndCb;
    TextView typeTv;
    LinearLayout typeLl;
    TextView stateTv;
    LinearLayout bluetoothPrinterLl;
    CheckBox labelPrintDaySeqCb;
    TextView templateTv;
    CheckBox reversePrintCb;
    LinearLayout netLabelLl;
    LinearLayout templateLl;
    LinearLayout netLabelTitleLl;
    View netLabelDv;

    /**
     * Holds the label_type string array. labelType is an index into it and must stay within the
     * array's bounds.
     */
    private String[] labelTypes;
    private String printerIp;
    private int width;
    private int height;
    private int gap;
    private int topMargin;
    private int leftMargin;
    private int textSpace;
    private boolean printBarcode;
    private boolean printDatetime;
    private boolean shelfLifeEnabled;
    private boolean deliveryTypeEnabled;
    private boolean printEndEnabled;
    private boolean printDaySeq;
    private static boolean reversePrint;
    private int labelType;

    /**
     * Null on a device without Bluetooth. In that case onCreate hides the Bluetooth row and
     * onResume skips the status update entirely.
     */
    private BluetoothAdapter bluetoothAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_label_printer);
        // Must follow setContentView, because binding looks the views up in the inflated layout.
        // It must also come before any use of the view fields below.
        ButterKnife.bind(this);

        labelTypes = getResources().getStringArray(R.array.label_type);

        printerIp = PosSettings.getPrinterIp();
        width = PosSettings.getLabelWidth();
        height = PosSettings.getLabelHeight();
        gap = PosSettings.getLabelGap();
        topMargin = PosSettings.getLabelTopMargin();
        leftMargin = PosSettings.getLabelLeftMargin();
        textSpace = PosSettings.getLabelTextSpace();
        printBarcode = PosSettings.isLabelPrintBarcode();
        printDatetime = PosSettings.isLabelPrintDatetime();
        shelfLifeEnabled = PosSettings.isLabelShelfLifeEnabled();
        deliveryTypeEnabled = PosSettings.isLabelDeliveryTypeEnabled();
        printEndEnabled = PosSettings.isLabelPrintEndEnabled();
        labelType = PosSettings.getLabelType();
        printDaySeq = PosSettings.isLabelPrintDaySeq();
        reversePrint = PosSettings.isReversePrint();

        titleTv.setText(R.string.menu_label_printer);
        ipTv.setText(printerIp);

        // Example: width 40, height 30 and gap 2 display as 40X30, a comma, the gap label and then
        // : 2.
        sizeTv.setText(width + "X" + height + ", " + AndroidUtil.getString(R.string.gap) + ": " + gap);
        offsetTv.setText(AndroidUtil.getString(R.string.label_printer_top_margin) + ": " + topMargin + ", " + AndroidUtil.getString(R.string.label_printer_left_margin) + ": " + leftMargin + ", " + AndroidUtil.getString(R.string.label_printer_text_space) + ": " + textSpace);
        labelPrintBarcodeCb.setChecked(printBarcode);
        labelPrintDatetimeCb.setChecked(printDatetime);
        labelShelfLifeCb.setChecked(shelfLifeEnabled);
        labelDeliveryTypeCb.setChecked(deliveryTypeEnabled);
        labelPrintEndCb.setChecked(printEndEnabled);
        // Example: a stored labelType of 1 shows the second entry of the label_type array.
        typeTv.setText(labelTypes[labelType]);

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        labelPrintDaySeqCb.setChecked(printDaySeq);
        reversePrintCb.setChecked(reversePrint);

        if (bluetoothAdapter == null) {
            bluetoothPrinterLl.setVisibility(View.GONE);
        }

        // When a template is chosen, the text is its title, a dash and the size description from
        // TemplateSizeCalculator. Otherwise a default label is shown.
        if (AppSettings.receiptLabelTemplate != null) {
            String templateTitle = AppSettings.receiptLabelTemplate.getTitle() + "-"
                    + TemplateSizeCalculator.getTemplateDesc(AppSettings.receiptLabelTemplate);
            templateTv.setText(templateTitle);
        } else {
            templateTv.setText(getString(R.string.default_receipt_label_template));
        }

        // Hiding removes the printer list, its title, the divider and the template row together.
        // Rows are built only here, so printers later added to or removed from
        // RamState.labelPrinters appear only when onCreate runs again.
        if (AppSettings.hideNetLabelPrinters) {
            netLabelLl.setVisibility(View.GONE);
            netLabelTitleLl.setVisibility(View.GONE);
            netLabelDv.setVisibility(View.GONE);
            templateLl.setVisibility(View.GONE);
        } else {
            addNetLabelPrinters();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to the screen, including after BluetoothFinderActivity closes. That
        // keeps the status line current for a newly chosen printer.
        if (bluetoothAdapter != null) {
            if (bluetoothAdapter.isEnabled()) {
                String address = PosSettings.getBluetoothPrinterAddress();

                // An empty stored address means no Bluetooth printer is set, so the status shows
                // not connected and the connected flag is cleared.
                if (address.equals("")) {
                    stateTv.setText(R.string.printer_not_connected);
                    PosSettings.setBluetoothConnected(false);
                } else {
                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);

                    if (device != null) {
                        // Three outcomes. An open printer with a live HardwareService printer
                        // shows connected. An open printer without one shows disconnected and
                        // leaves the flag as it is. A closed printer shows closed and clears the
                        // flag.
                        if (PosSettings.isBluetoothPrinterOpen()) {
                            if (HardwareService.getInstance().getBluetoothPrinter() != null) {
                                stateTv.setText(getString(R.string.connected_str) + device.getName() + getString(R.string.printer));
                            } else {
                                stateTv.setText(getString(R.string.disconnected_str) + device.getName() + getString(R.string.printer));
                            }
                        } else {
                            stateTv.setText(getString(R.string.has_colsed_str) + device.getName() + getString(R.string.printer));
                            PosSettings.setBluetoothConnected(false);
                        }
                    }
                }
            } else {
                // When Bluetooth is switched off, the status shows closed and the connected flag
                // is cleared, whatever address is stored.
                stateTv.setText(R.string.bluetooth_is_closed);
                PosSettings.setBluetoothConnected(false);
            }
        }
    }

    /**
     * Receives every click installed by the view binder, and the view id chooses which dialog or
     * screen opens. Dialog results come back through onActivityResult.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bluetooth_printer_ll:
                Intent intent = new Intent(this, BluetoothFinderActivity.class);
                intent.putExtra("bluetooth_Device_Enum", BluetoothDeviceEnum.LABEL_PRINTER);
                // Request code 9055 has no branch in onActivityResult. The new Bluetooth state is
                // picked up in onResume instead.
                startActivityForResult(intent, 9055);
                break;
            case R.id.offset_ll:
                ActivityNavigator.showOffsetDialog(this);
                break;
            case R.id.printer_ip_ll:
                // A uid of 0 makes onActivityResult store the returned IP as the main printer IP,
                // not on a network printer entry.
                ActivityNavigator.showPrinterDialog(this, 0, ipTv.getText().toString(), getString(R.string.lable_printer_ip), 1);
                break;
            case R.id.size_ll:
                ActivityNavigator.showSizeDialog(this);
                break;
            case R.id.template_ll:
                ActivityNavigator.showTemplateDialog(this);
                break;
            case R.id.type_ll:
                // The current labelType is passed as the preselected position. The chosen index
                // comes back in the defaultPosition extra.
                ActivityNavigator.showTypeDialog(this, AndroidUtil.getString(R.string.label_printer_type), labelTypes, labelType);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // printer IP edited; a non-zero uid refers to a network label printer
        if (requestCode == 65) {
            if (resultCode == Activity.RESULT_OK) {
                long uid = data.getLongExtra("uid", 0);
                String ipStr = data.getStringExtra("ip");
                if (uid != 0) {
                    // Only the first printer whose uid matches is updated, and only in memory;
                    // exit writes it to the database later. The row is found by its plain tag,
                    // which addNetLabelPrinters set to the same uid.
                    for (SdkUserLabelPrinter printer : RamState.labelPrinters) {
                        if (printer.getUid() == uid) {
                            printer.setAddress(ipStr);
                            LinearLayout printerLl = (LinearLayout) netLabelLl.findViewWithTag(uid);
                            if (printerLl != null) {
                                TextView printerIpEt = printerLl.findViewById(R.id.printer_ip_et);
                                printerIpEt.setText(printer.getAddress());
                            }
                            break;
                        }
                    }
                } else {
                    // For uid 0 the IP belongs to the main label printer and is saved to
                    // PosSettings right away.
                    printerIp = ipStr;
                    PosSettings.setPrinterIp(printerIp);
                    ipTv.setText(printerIp);
                }
            }
        } else if (requestCode == 69) {
            // offset changed
            if (resultCode == Activity.RESULT_OK) {
                // The values are reread from PosSettings rather than taken from data, so this
                // branch depends on the dialog having already saved them.
                topMargin = PosSettings.getLabelTopMargin();
                leftMargin = PosSettings.getLabelLeftMargin();
                textSpace = PosSettings.getLabelTextSpace();
                offsetTv.setText(AndroidUtil.getString(R.string.label_printer_top_margin) + ": " + topMargin + ", " + AndroidUtil.getString(R.string.label_printer_left_margin) + ": " + leftMargin + ", " + AndroidUtil.getString(R.string.label_printer_text_space) + ": " + textSpace);
            }
        } else if (requestCode == 70) {
            // size changed
            if (resultCode == Activity.RESULT_OK) {
                // As with offsets, width, height and gap are reread from PosSettings before the
                // summary text is rebuilt.
                width = PosSettings.getLabelWidth();
                height = PosSettings.getLabelHeight();
                gap = PosSettings.getLabelGap();
                sizeTv.setText(width + "X" + height + ", " + AndroidUtil.getString(R.string.gap) + ": " + gap);
            }
        } else if (requestCode == 75) {
            // label type chosen
            if (resultCode == Activity.RESULT_OK) {
                // Falls back to 0 if the extra is missing. The index is saved to PosSettings and
                // copied to AppSettings.labelTypeIndex so in-memory settings match at once.
                labelType = data.getIntExtra("defaultPosition", 0);
                PosSettings.setLabelType(labelType);
                AppSettings.labelTypeIndex = labelType;
                typeTv.setText(labelTypes[labelType]);
            }
        } else if (requestCode == 156) {
            // template chosen
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Only the displayed title changes here. An empty or missing name keeps the
                // previous text.
                String templateTitle = data.getStringExtra("tempLateName");
                if (!TextUtils.isEmpty(templateTitle)) {
                    templateTv.setText(templateTitle);
                }
            }
        }
    }

    @Override
    protected void exit() {
        // Checkbox states are read from the views, not from the fields loaded in onCreate, so
        // every toggle made on the screen counts. AppSettings is updated first and then written
        // through PosSettings.
        AppSettings.labelPrintBarcode = labelPrintBarcodeCb.isChecked();
        AppSettings.labelPrintDatetime = labelPrintDatetimeCb.isChecked();
        AppSettings.labelShelfLifeEnabled = labelShelfLifeCb.isChecked();
        AppSettings.labelDeliveryTypeEnabled = labelDeliveryTypeCb.isChecked();
        AppSettings.labelPrintEndEnabled = labelPrintEndCb.isChecked();
        AppSettings.labelPrintDaySeq = labelPrintDaySeqCb.isChecked();
        AppSettings.reversePrint = reversePrintCb.isChecked();

        PosSettings.setLabelPrintBarcode(AppSettings.labelPrintBarcode);
        PosSettings.setLabelPrintDatetime(AppSettings.labelPrintDatetime);
        PosSettings.setLabelShelfLifeEnabled(AppSettings.labelShelfLifeEnabled);
        PosSettings.setLabelDeliveryTypeEnabled(AppSettings.labelDeliveryTypeEnabled);
        PosSettings.setLabelPrintEndEnabled(AppSettings.labelPrintEndEnabled);
        PosSettings.setLabelPrintDaySeq(AppSettings.labelPrintDaySeq);
        PosSettings.setReversePrint(AppSettings.reversePrint);

        // Saves every printer held in RamState.labelPrinters to UserLabelPrinterDao, replacing
        // its row by uid, so addresses edited on this screen are kept.
        for (SdkUserLabelPrinter userLabelPrinter : RamState.labelPrinters) {
            UserLabelPrinterDao.getInstance().insert(userLabelPrinter);
        }

        // The base exit runs only after all values above have been saved.
        super.exit();
    }

    private void addNetLabelPrinters() {
        final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        // With no network printers, one hint row is added in place of the list.
        if (RamState.labelPrinters.size() == 0) {
            LinearLayout tipLl = (LinearLayout) inflater.inflate(R.layout.no_kitchen_net_printer, netLabelLl, false);
            TextView tipTv = tipLl.findViewById(R.id.tv_tip);
            tipTv.setText(R.string.no_label_printer_go_setting);
            netLabelLl.addView(tipLl);
        } else {
            for (int i = 0; i < RamState.labelPrinters.size(); i++) {
                SdkUserLabelPrinter userLabelPrinter = RamState.labelPrinters.get(i);
                final LinearLayout printerLl;
                // Inflated without attaching to netLabelLl so the parent's layout params apply.
                // The row is added explicitly at the end of the loop.
                printerLl = (LinearLayout) inflater.inflate(R.layout.adapter_label_net_printer, netLabelLl, false);
                TextView printerNameTv = printerLl.findViewById(R.id.printer_name_tv);
                TextView printerIpEt = printerLl.findViewById(R.id.printer_ip_et);
                printerNameTv.setText(userLabelPrinter.getName());
                printerIpEt.setText(userLabelPrinter.getAddress());

                // The uid is stored twice: under tag_uid for the click listener, and as the plain
                // tag so onActivityResult can find the row with findViewWithTag.
                printerLl.setTag(R.id.tag_uid, userLabelPrinter.getUid());
                printerLl.setTag(userLabelPrinter.getUid());

                printerLl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The printer is looked up again at click time, so the dialog gets an
                        // address edited after the rows were built. If no printer matches, address
                        // and name stay null.
                        Long uid = (Long) v.getTag(R.id.tag_uid);
                        String address = null;
                        String name = null;
                        for (SdkUserLabelPrinter printer : RamState.labelPrinters) {
                            if (uid.equals(printer.getUid())) {
                                address = printer.getAddress();
                                name = printer.getName();
                                break;
                            }
                        }
                        // Passing the printer's non-zero uid makes onActivityResult update this
                        // printer's address instead of the main IP.
                        ActivityNavigator.showPrinterDialog(LabelPrinterActivity.this, uid, address, name, 1);
                    }
                });
                netLabelLl.addView(printerLl);
            }

        }
    }
}
