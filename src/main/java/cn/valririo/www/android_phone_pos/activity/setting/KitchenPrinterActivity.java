/*
 * Lists the shop's kitchen printers with the local IP of each and lets the user edit that IP. A
 * row tap opens the IP input for that printer's uid; its answer (request 52795) is written to the
 * printer row by uid. PrinterHelper then reloads the printers and the list is rebuilt from the
 * DAO. The network printing switch is written both to SettingsStore and to AppSettings in
 * saveSettings.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import app.cart.SettingsStore;
import app.common.util.ActivityNavigator;
import app.data.dao.LocalUserPrinterDao;
import app.data.dao.UserPrinterDao;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.mo.LocalUserPrinter;
import hardware.my_printer.PrinterHelper;

/**
 * 厨房打印机：店铺配置的打印机及其在本机的 IP。A tap opens the address input (request 52795);
 * the returned "ip" and "deviceType" are stored on that printer's row, where the print service
 * (PrinterHelper) reads its kitchen printers from. "Network printing" is
 * saved when the screen is left.
 */
public class KitchenPrinterActivity extends BaseSettingActivity {

    /**
     * Kept in the same order as the list rows, so a row position is also an index into this list.
     */
    private final List<LocalUserPrinter> printers = new ArrayList<>();
    private ListView printerLs;
    private CheckBox netPrintCb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kitchen_printer);

        netPrintCb = findViewById(R.id.net_print_cb);
        netPrintCb.setChecked(SettingsStore.isNetPrintEnabled());
        printerLs = findViewById(R.id.printer_ls);
        // When the DAO returns no printers, the empty text view shows instead of the list.
        printerLs.setEmptyView(findViewById(R.id.empty_tv));
        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
        printerLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Valid because refresh builds one row per printer in list order.
                LocalUserPrinter printer = printers.get(position);
                ActivityNavigator.openKitchenIpInput(KitchenPrinterActivity.this, printer.getSyncUserPrinter().getUid(),
                    printer.getIp(), false, printer.getSyncUserPrinter().getName());
            }
        });
        refresh();
    }

    /**
     * Reloads every printer from the DAO (no selection arguments) and replaces the adapter. It
     * runs on create and after each stored change, so the rows always show the database state.
     */
    private void refresh() {
        printers.clear();
        printers.addAll(LocalUserPrinterDao.getInstance().query(null, null));
        List<String> rows = new ArrayList<>(printers.size());
        for (LocalUserPrinter printer : printers) {
            // A printer with a null or empty IP shows the not_set text instead of a blank.
            String ip = TextUtils.isEmpty(printer.getIp()) ? getString(R.string.not_set) : printer.getIp();
            rows.add(printer.getSyncUserPrinter().getName() + "    " + ip);
        }
        printerLs.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel, another request code or a missing result intent leaves the printers untouched.
        if (requestCode == 52795 && resultCode == RESULT_OK && data != null) {
            ContentValues values = new ContentValues();
            values.put("ip", data.getStringExtra("ip"));
            values.put("deviceType", data.getIntExtra("deviceType", 0));
            // The row is chosen by the uid echoed back by the input screen. If the uid extra were
            // missing it would be 0 and match no printer row unless one has uid 0.
            UserPrinterDao.getInstance().update(values, "uid=?", new String[]{String.valueOf(data.getLongExtra("uid", 0L))});
            // Reloading lets the print service pick up the new address before the list is redrawn.
            PrinterHelper.loadPrinters();
            refresh();
        }
    }

    @Override
    protected void saveSettings() {
        SettingsStore.saveNetPrintEnabled(netPrintCb.isChecked());
        // Setting the in-memory flag as well lets the running app use the new choice without
        // reading the store again.
        AppSettings.netPrintEnabled = netPrintCb.isChecked();
    }
}
