/*
 * Builds a device list in code for one kind of Bluetooth device and saves the tapped device's
 * address for that kind. onCreate adds the paired devices, then registers a receiver and starts
 * discovery. Both paths feed addDevice, which skips duplicate addresses and keeps devices and the
 * adapter's rows at matching indexes. choose saves the address, enables the kind and returns the
 * address and name. onDestroy stops discovery and drops the receiver.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.valririo.www.mo.BluetoothDevice.BluetoothDeviceEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the Bluetooth device for one kind of device (extra "bluetooth_Device_Enum": label printer,
 * receipt printer or scale). Lists the paired devices and those found by a scan; the chosen
 * device's address is saved for that kind (and the kind enabled), then the screen closes with
 * RESULT_OK. Without Bluetooth the list stays empty.
 */
@SuppressLint("MissingPermission")
public class BluetoothFinderActivity extends Activity {

    public static final String EXTRA_DEVICE_ENUM = "bluetooth_Device_Enum";

    private BluetoothDeviceEnum deviceEnum;
    private BluetoothAdapter adapter;
    /**
     * Parallel to listAdapter's rows: index i of both is the same device, which the click handler
     * relies on.
     */
    private final List<BluetoothDevice> devices = new ArrayList<>();
    private ArrayAdapter<String> listAdapter;

    /**
     * Found devices go through the same duplicate check as paired ones, so a paired device seen
     * again by the scan is not listed twice.
     */
    private final BroadcastReceiver foundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                addDevice(device);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object type = getIntent().getSerializableExtra(EXTRA_DEVICE_ENUM);
        // A missing or foreign extra falls back to POS_PRINTER, so deviceEnum is never null after
        // this line.
        deviceEnum = type instanceof BluetoothDeviceEnum ? (BluetoothDeviceEnum) type : BluetoothDeviceEnum.POS_PRINTER;

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(deviceEnum.getName());
        title.setTextSize(18);
        // These paddings are raw pixels, not dp.
        title.setPadding(24, 24, 24, 24);
        root.addView(title);
        ListView listView = new ListView(this);
        listAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                choose(devices.get(position));
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        adapter = BluetoothAdapter.getDefaultAdapter();
        // Without an adapter, or with Bluetooth off, nothing is listed and no receiver is
        // registered. onDestroy uses the same test to decide what to undo.
        if (adapter != null && adapter.isEnabled()) {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                addDevice(device);
            }
            registerReceiver(foundReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
            adapter.startDiscovery();
        }
    }

    private void addDevice(BluetoothDevice device) {
        // Devices without an address are skipped, which keeps every stored address non-null for
        // the comparisons below.
        if (device == null || device.getAddress() == null) {
            return;
        }
        for (BluetoothDevice known : devices) {
            if (known.getAddress().equals(device.getAddress())) {
                return;
            }
        }
        devices.add(device);
        String name = device.getName();
        String current = deviceEnum.getBtAddress();
        // The device already saved for this kind gets a check mark. Its row shows its name, then
        // its address and the mark on the second line.
        String mark = device.getAddress().equals(current) ? " ✓" : "";
        // Unnamed devices show their address in place of the name.
        listAdapter.add((name != null ? name : device.getAddress()) + "\n" + device.getAddress() + mark);
    }

    private void choose(BluetoothDevice device) {
        // The choice is stored here before the result is sent, so the caller receives an already
        // saved choice. The returned name may be null.
        deviceEnum.saveBtAddress(device.getAddress());
        deviceEnum.saveBtEnable(true);
        Intent data = new Intent();
        data.putExtra("address", device.getAddress());
        data.putExtra("name", device.getName());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        // The same adapter test as in onCreate decides whether discovery and the receiver need
        // undoing.
        if (adapter != null && adapter.isEnabled()) {
            adapter.cancelDiscovery();
            try {
                unregisterReceiver(foundReceiver);
            } catch (IllegalArgumentException ignored) {
                // not registered
            }
        }
        super.onDestroy();
    }
}
