/*
 * Checks that a wholesale bill reaches the Bluetooth printer chosen on the printer screen. The
 * tests make a bonded device known to the shadow Bluetooth adapter and pick it from the finder
 * fragment's list, which stores its address. They then put a KeptBytes stream on the connected
 * socket in RamState so that every printed byte is collected. Printing runs off the test thread,
 * so each test polls the collected text with sleeps before asserting on it. The first test prints
 * through WholesaleReceiptPrinter and then WholesalePrintLayout and expects two receipts on the
 * one stream. The second test checks that the discount line is the original amount less the total.
 */
package cn.valririo.www.android_phone_pos.wholesale;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.PipedOutputStream;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.Collections;

import app.common.util.WholesalePrintLayout;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.activity.WholesalePrinterActivity;
import cn.valririo.www.android_phone_pos.fragment.WholesaleBluetoothPrinterFinderFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;
import cn.valririo.www.hangorder.PosSettings;
import cn.valririo.www.vo.WholesaleBillPrintData;
import cn.valririo.www.vo.WholesaleCustomer;
import cn.valririo.www.vo.WholesaleProductOrderItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Both tests select the same device, and the socket in RamState can stay connected between them,
 * so bytes may carry over from one test to the next.
 */
@RunWith(RobolectricTestRunner.class)
public class WholesaleReceiptPrinterTest {

    /** The printer's end of the Bluetooth socket: keeps every byte the app sends. */
    static class KeptBytes extends PipedOutputStream {
        /**
         * Every write lands in this buffer instead of a pipe. The shadow socket's setter takes a
         * PipedOutputStream, and this subclass never connects to a reader.
         */
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        /**
         * The pipe's own write would fail with no connected reader, so both write methods are
         * overridden without it.
         */
        @Override
        public synchronized void write(int b) {
            bytes.write(b);
        }

        @Override
        public synchronized void write(byte[] b, int off, int len) {
            bytes.write(b, off, len);
        }

        /**
         * Flush does nothing, because nothing is waiting at the other end of a pipe.
         */
        @Override
        public void flush() {
        }

        /**
         * text() is synchronized with the writes because the printing thread writes while the test
         * thread reads. The bytes are decoded as GB18030, the charset the Chinese receipt text is
         * checked in.
         */
        synchronized String text() {
            return new String(bytes.toByteArray(), Charset.forName("GB18030"));
        }
    }

    @Test
    public void billIsPrintedOnTheBluetoothPrinterChosenOnThePrinterScreen() throws Exception {
        SignedInShop.signIn();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter must be enabled and hold the device among its bonded devices so that the
        // finder fragment can list it.
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("BT Printer");
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));

        Activity screen = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), WholesalePrinterActivity.class));
        // This click opens WholesaleBluetoothPrinterFinderFragment, which is then found by the
        // class-name tag it was added under.
        screen.findViewById(R.id.bluetooth_printer_ll).performClick();
        Launch.idle(1);
        ListView devices = screen.getFragmentManager()
                .findFragmentByTag(WholesaleBluetoothPrinterFinderFragment.class.getName())
                .getView().findViewById(R.id.devices_ls);
        // performItemClick needs the row view, so the adapter builds row 0, the only bonded
        // device.
        devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
        Launch.idle(2);
        // Choosing a row stores the device's address in PosSettings.
        assertEquals("00:11:22:33:44:55", PosSettings.getBtPrinterAddress());

        KeptBytes printer = new KeptBytes();
        // The KeptBytes stream is put on the socket in RamState, which the print path writes to
        // once a printer is chosen.
        shadowOf(RamState.socket).setOutputStream(printer);
        WholesaleBillPrintData bill = new WholesaleBillPrintData();
        // The fourth constructor argument is the name the receipt prints after its customer-name
        // label.
        bill.setWholesaleCustomer(new WholesaleCustomer("湖滨路1号", null, null, "张三商行", null, "13800000000",
                7L, 1, null, null, null));
        WholesaleProductOrderItem item = new WholesaleProductOrderItem();
        item.setProductName("可乐");
        item.setProductQuantity(new BigDecimal("2"));
        item.setProductSellPrice(new BigDecimal("3.5"));
        item.setProductTotalAmount(new BigDecimal("7"));
        bill.setProductOrderItems(Collections.singletonList(item));
        bill.setSn("P2026001");
        bill.setJobNumber("1001");
        bill.setTotalAmount(new BigDecimal("7"));
        bill.setOriginalAmount(new BigDecimal("7"));
        bill.setReceivedAmount(new BigDecimal("7"));
        bill.setTotalQuantity(new BigDecimal("2"));
        // printBill returns before the bytes are all sent, which is why the test waits below.
        WholesaleReceiptPrinter.printBill(screen, bill, null);

        // The loop waits up to 50 times 100 ms, about 5 seconds, for the item line. The extra 300
        // ms then lets the rest of the receipt arrive.
        for (int i = 0; i < 50 && !printer.text().contains("可乐"); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(300);
        String receipt = printer.text();
        assertTrue(receipt, receipt.contains("销售单"));
        assertTrue(receipt, receipt.contains("订单号：P2026001"));
        assertTrue(receipt, receipt.contains("客户名称：张三商行"));
        assertTrue(receipt, receipt.contains("可乐"));
        // the cashier's name, as the first sync stored cashier 1001
        assertTrue(receipt, receipt.contains("开单员：张三"));

        // the checkout screens print through WholesalePrintLayout, to the same printer
        WholesalePrintLayout.printBillWithCallback(screen, bill, null);
        // The second print is awaited by the collected text growing past the first receipt's
        // length.
        for (int i = 0; i < 50 && printer.text().length() <= receipt.length(); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(300);
        // Splitting with limit -1 keeps trailing empty parts, so the count of parts less one is
        // the count of matches. For example, "a#b#" gives three parts and two matches. Two matches
        // mean one receipt came from each print path.
        assertEquals(printer.text(), 2, printer.text().split("订单号：P2026001", -1).length - 1);
    }

    @Test
    public void billPrintsTheDiscountOfOriginalLessTotal() throws Exception {
        SignedInShop.signIn();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("BT Printer");
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        Activity screen = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), WholesalePrinterActivity.class));
        screen.findViewById(R.id.bluetooth_printer_ll).performClick();
        Launch.idle(1);
        ListView devices = screen.getFragmentManager()
                .findFragmentByTag(WholesaleBluetoothPrinterFinderFragment.class.getName())
                .getView().findViewById(R.id.devices_ls);
        // This is the same device selection as in the first test. It is repeated so that this test
        // also runs on its own.
        devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
        Launch.idle(2);

        // a printer chosen by an earlier case of this class stays connected and keeps its stream
        if (!(RamState.socket.getOutputStream() instanceof KeptBytes)) {
            shadowOf(RamState.socket).setOutputStream(new KeptBytes());
        }
        // The stream is either the one kept from the earlier test or the one just installed.
        KeptBytes printer = (KeptBytes) RamState.socket.getOutputStream();
        // Only text after this offset belongs to this print, because a kept stream still holds
        // earlier receipts.
        int before = printer.text().length();
        // as the checkout builds it: original and total amounts, no discount field
        WholesaleBillPrintData bill = new WholesaleBillPrintData();
        bill.setWholesaleCustomer(new WholesaleCustomer("湖滨路1号", null, null, "张三商行", null, "13800000000",
                7L, 1, null, null, null));
        WholesaleProductOrderItem item = new WholesaleProductOrderItem();
        item.setProductName("可乐");
        item.setProductQuantity(new BigDecimal("2"));
        item.setProductSellPrice(new BigDecimal("5"));
        item.setProductTotalAmount(new BigDecimal("10"));
        bill.setProductOrderItems(Collections.singletonList(item));
        bill.setSn("P2026002");
        bill.setJobNumber("1001");
        bill.setTotalQuantity(new BigDecimal("2"));
        bill.setOriginalAmount(new BigDecimal("10"));
        bill.setTotalAmount(new BigDecimal("7"));
        bill.setReceivedAmount(new BigDecimal("7"));
        // The item is 2 at 5, giving 10 as the original amount against a total of 7. The discount
        // field is never set, so 10 minus 7 gives the expected 3.
        WholesaleReceiptPrinter.printBill(screen, bill, null);

        // Each check searches only from the offset onward, so the earlier receipt's text cannot
        // satisfy it.
        for (int i = 0; i < 50 && !printer.text().substring(before).contains("优惠金额"); i++) {
            Thread.sleep(100);
        }
        String receipt = printer.text().substring(before);
        assertTrue(receipt, receipt.contains("优惠金额：3"));
    }
}
