/*
 * Robolectric tests that print labels to NetLabelPrinter, a daemon thread that listens on port
 * 9100 at a loopback address of each test's own and keeps every byte it receives. labelPrinterAt
 * enters that address through the label menu's printer settings and hands each screen's result
 * back by hand. It then pauses and resumes the menu. One test prints straight from
 * LabelPrintingActivity with two products placed in RamState; the other goes through menu,
 * category, product selection, template pick and printing. Both poll until the expected names
 * arrive, count them in the decoded output, and close the server socket in finally.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;

import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamState;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkLabelPrintingTemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LabelPrintingActivityTest {

    /** A network label printer (port 9100) on a loopback address of its own: keeps what it gets. */
    static class NetLabelPrinter extends Thread {
        /**
         * The socket is bound in the constructor, and closing it from a test makes accept throw,
         * which ends run.
         */
        final ServerSocket server;
        /**
         * The buffer is shared between the listener thread and the test thread, so both writes and
         * reads lock on it.
         */
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        NetLabelPrinter(String ip) throws Exception {
            // The backlog is 5. Binding a separate 127.x address in each test lets both tests use
            // port 9100.
            server = new ServerSocket(9100, 5, InetAddress.getByName(ip));
            // The thread is a daemon, so a listener still blocked in accept does not keep the JVM
            // alive.
            setDaemon(true);
            // The socket is already bound before start, so a connection made right after the
            // constructor waits in the backlog until it is accepted.
            start();
        }

        @Override
        public void run() {
            try {
                // Connections are accepted one at a time, and each is read to end of stream before
                // the next, so bytes keep their arrival order across connections.
                while (true) {
                    Socket s = server.accept();
                    InputStream in = s.getInputStream();
                    byte[] buf = new byte[1024];
                    // read returns -1 at end of stream, which ends the loop for this connection;
                    // with a 1024-byte buffer, a blocking read does not return 0.
                    for (int n; (n = in.read(buf)) > 0; ) {
                        synchronized (bytes) {
                            bytes.write(buf, 0, n);
                        }
                    }
                }
            } catch (Exception e) {
                // closed
            }
        }

        String text() {
            synchronized (bytes) {
                // Each call decodes the whole buffer again as GB18030, which covers the Chinese
                // product names, so a name split across two reads is still found.
                return new String(bytes.toByteArray(), Charset.forName("GB18030"));
            }
        }
    }

    /** The label printer's address, entered on the label printer settings of the label menu. */
    static void labelPrinterAt(Activity menu, String ip) throws Exception {
        // right_iv starts the printer settings for a result; its intent is taken and launched here
        // by hand.
        menu.findViewById(R.id.right_iv).performClick();
        Intent settingsIntent = shadowOf(menu).getNextStartedActivityForResult().intent;
        Activity settings = Launch.launch(settingsIntent);
        settings.findViewById(R.id.printer_ip_ll).performClick();
        // The address picker is answered as if uid 0 with this IP had been chosen.
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("uid", 0L).putExtra("ip", ip));
        // left_iv must finish the settings screen before its result is replayed to the menu.
        settings.findViewById(R.id.left_iv).performClick();
        assertTrue(settings.isFinishing());
        // The result goes back to the menu with the original intent, and the pause and resume then
        // put the menu through its resume path with the new printer in place.
        shadowOf(menu).receiveResult(settingsIntent, Activity.RESULT_OK, null);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(menu);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(menu);
        Launch.idle(2);
    }

    @Test
    public void labelsPrintOnTheLabelPrinterOfTheLabelSettings() throws Exception {
        SignedInShop.signIn();
        // This address is used only by this test; the other test binds .32.
        String ip = "127.0.87.31";
        NetLabelPrinter printer = new NetLabelPrinter(ip);
        try {
            labelPrinterAt(Launch.launch(new Intent(RuntimeEnvironment.getApplication(), LabelPrintMainActivity.class)), ip);

            // two labels of the cola and one of the water, on the template chosen for the label list
            SdkLabelPrintingTemplate template = new SdkLabelPrintingTemplate();
            template.setTitle("价格签");
            template.setTemplate("#{商品名称}\n#{价格}");
            AppSettings.labelTemplate = template;
            RamState.appSettings.labelPrintProducts.clear();
            // The cola is given quantity 2 and the water 1, so three labels are expected, with the
            // water last.
            RamState.appSettings.labelPrintProducts.add(new Product(ProductDao.getInstance().findByUid(200002L), new BigDecimal("2")));
            RamState.appSettings.labelPrintProducts.add(new Product(ProductDao.getInstance().findByUid(200001L), BigDecimal.ONE));

            Activity screen = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), LabelPrintingActivity.class));
            screen.findViewById(R.id.print_btn).performClick();
            // The test polls for up to 60 idles until the water's name arrives; it is the last
            // label queued.
            for (int i = 0; i < 60 && !printer.text().contains("农夫山泉矿泉水550ml"); i++) {
                Launch.idle(1);
            }
            String labels = printer.text();
            // split with limit -1 keeps trailing empty pieces, so pieces minus one is the count of
            // matches, including one at the very end. For example, "xAyA" split on "A" gives three
            // pieces, which means two matches.
            assertEquals(labels, 2, labels.split("可口可乐330ml", -1).length - 1);
            assertEquals(labels, 1, labels.split("农夫山泉矿泉水550ml", -1).length - 1);
            // At least one label must show the shop's currency symbol followed by 3.
            assertTrue(labels, labels.contains(AppConstants.currencySymbol + "3"));
            // each label reported done queued the next; all done, the screen offers to complete
            Launch.idle(1);
            // The complete button must be visible after the final idle, once every label has been
            // reported done.
            assertEquals(View.VISIBLE, screen.findViewById(R.id.complete_btn).getVisibility());
        } finally {
            // Closing the socket here stops the listener even when an assertion fails, so the
            // address and port are freed.
            printer.server.close();
        }
    }

    @Test
    public void labelsOfACategoryChosenOnTheLabelMenuPrint() throws Exception {
        // label printing (retail menu 18) by product: category 饮料, its two products, the shop's label template
        Activity main = DiscardProductListActivityTest.mainInMode(18);
        String ip = "127.0.87.32";
        NetLabelPrinter printer = new NetLabelPrinter(ip);
        try {
            // The printer is set on the very label menu that the main screen opened.
            Activity menu = Launch.follow(main, 1);
            labelPrinterAt(menu, ip);
            menu.findViewById(R.id.product_print_ll).performClick();
            Activity categories = Launch.follow(menu, 1);
            ((ListView) categories.findViewById(R.id.ctg_ls)).performItemClick(null, 1, 1);
            Activity select = Launch.follow(categories, 1);
            // OK takes the category's products on to the template screen.
            select.findViewById(R.id.ok_btn).performClick();
            Activity templates = Launch.follow(select, 1);
            templates.findViewById(R.id.template_ll).performClick();
            Activity pick = Launch.follow(templates, 1);
            ((ListView) pick.findViewById(R.id.item_ls)).performItemClick(null, 0, 0);
            // The picked template's result is handed back to the template screen before printing
            // is confirmed.
            shadowOf(templates).receiveResult(shadowOf(templates).getNextStartedActivityForResult().intent,
                    shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
            templates.findViewById(R.id.confirm_print_btn).performClick();
            Activity printing = Launch.follow(templates, 1);
            printing.findViewById(R.id.print_btn).performClick();
            // The loop waits for both names, in whichever order they arrive.
            for (int i = 0; i < 60 && !(printer.text().contains("可口可乐330ml") && printer.text().contains("农夫山泉矿泉水550ml")); i++) {
                Launch.idle(1);
            }
            String labels = printer.text();
            // Exactly one label of each product is expected on this path.
            assertEquals(labels, 1, labels.split("可口可乐330ml", -1).length - 1);
            assertEquals(labels, 1, labels.split("农夫山泉矿泉水550ml", -1).length - 1);
        } finally {
            printer.server.close();
        }
    }
}
