package cn.valririo.www.android_phone_pos.activity.checkout;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;

import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.activity.WholesalePrinterActivity;
import cn.valririo.www.android_phone_pos.fragment.WholesaleBluetoothPrinterFinderFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.Product;
import hardware.my_printer.PrinterHelper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CheckoutReceiptPrintTest {

    @Test
    public void theSalesReceiptPrintsOnTheBluetoothPrinterOfThePrinterSettings() throws Exception {
        SignedInShop.signIn();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
        shadowOf(device).setName("BT Printer");
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));

        // the receipt printer: Bluetooth switched on and the printer chosen on the printer screen
        Activity printers = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), WholesalePrinterActivity.class));
        printers.findViewById(R.id.bluetooth_printer_ll).performClick();
        Launch.idle(1);
        View finder = printers.getFragmentManager()
                .findFragmentByTag(WholesaleBluetoothPrinterFinderFragment.class.getName()).getView();
        finder.findViewById(cn.valririo.www.android_phone_pos.R.id.btCb).performClick();
        Launch.idle(1);
        ListView devices = finder.findViewById(R.id.devices_ls);
        devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
        Launch.idle(2);
        // what the sale screen does once the services are up (MainActivity.onSericeInitedOK)
        PrinterHelper.loadPrinters();

        // a cash sale of the water, with the receipt switched on
        RamState.sessionData.addProduct(RamState.sessionData.searchProducts("农夫", 0).get(0));
        Launch.idle(2);
        // the sale screen's rows: the calculator's result, as MainActivity.onCaculateEvent keeps it
        List<Product> rows = RamState.sessionData.getSellingProducts();
        RamState.sessionData.saleData.products.clear();
        RamState.sessionData.saleData.products.addAll(rows);
        RamState.sessionData.saleData.productList.addAll(rows);
        Activity checkout = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), CheckoutActivity.class));
        checkout.onWindowFocusChanged(true);
        Launch.idle(1);
        if (!checkout.findViewById(R.id.print_ll).isActivated()) {
            checkout.findViewById(R.id.print_ll).performClick();
        }
        checkout.findViewById(R.id.real_take_ll).performClick();
        checkout.findViewById(R.id.num_5).performClick();
        checkout.findViewById(R.id.ok_btn).performClick();
        Launch.idle(3);
        assertTrue(checkout.isFinishing());

        for (int i = 0; i < 50 && RamState.bluetoothSocket == null; i++) {
            Thread.sleep(100);
        }
        final InputStream sink = shadowOf(RamState.bluetoothSocket).getOutputStreamSink();
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Thread reader = new Thread(() -> {
            try {
                byte[] buf = new byte[512];
                for (int n; (n = sink.read(buf)) > 0; ) {
                    synchronized (bytes) {
                        bytes.write(buf, 0, n);
                    }
                }
            } catch (Exception e) {
                // the printer's end closed
            }
        });
        reader.setDaemon(true);
        reader.start();
        String receipt = "";
        for (int i = 0; i < 50 && !receipt.contains("欢迎光临"); i++) {
            Thread.sleep(100);
            synchronized (bytes) {
                receipt = new String(bytes.toByteArray(), Charset.forName("GB18030"));
            }
        }
        // the item's row (its name wrapped in the name column) and the totals
        assertTrue(receipt, receipt.contains("农夫山泉矿泉水5"));
        assertTrue(receipt, receipt.contains("总数：1"));
        assertTrue(receipt, receipt.contains("找零：3"));
    }
}
