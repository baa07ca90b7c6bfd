/*
 * Binds a cloud printer on the manage screen and checks what follows from it. It checks that the
 * bind screen saves a bound printer and returns OK, and that the manage screen then lists it. It
 * also checks that a bill print is sent to the cloud printing screen. Each test's printers are
 * removed afterwards.
 */
package cn.valririo.www.android_phone_pos.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import app.data.dao.CloudPrinterDao;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.android_phone_pos.wholesale.WholesaleReceiptPrinter;
import cn.valririo.www.mo.SdkCloudPrinter;
import cn.valririo.www.vo.WholesaleBillPrintData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WholesaleCloudPrintManageActivityTest {

    /** The app's database outlives each test's app: the bound printer would take the other tests' bills. */
    @After
    public void removePrinters() {
        // Deletes every stored printer, bound or not.
        for (SdkCloudPrinter printer : CloudPrinterDao.getInstance().query(null, null)) {
            CloudPrinterDao.getInstance().delete(printer);
        }
    }

    @Test
    public void cloudPrinterBoundOnTheManageScreenTakesTheBills() throws Exception {
        Activity manage = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), WholesaleCloudPrintManageActivity.class));
        manage.findViewById(R.id.rightIv).performClick();
        Activity bind = Launch.follow(manage, 1);
        ((TextView) bind.findViewById(R.id.serverNameEt)).setText("前台云打印");
        ((TextView) bind.findViewById(R.id.serverIdEt)).setText("D1001");
        ((TextView) bind.findViewById(R.id.serverSecretKeyEt)).setText("k-123");
        // Confirming must close the bind screen with RESULT_OK.
        bind.findViewById(R.id.confirmBtn).performClick();
        assertTrue(bind.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());

        // The saved printer is the only one with bindStatus 1, and it keeps the server id that was
        // typed in.
        List<SdkCloudPrinter> bound = CloudPrinterDao.getInstance().query("bindStatus=?", new String[]{"1"});
        assertEquals(1, bound.size());
        assertEquals("D1001", bound.get(0).getServerId());
        // The manage screen started the bind screen for a result; passing it RESULT_OK lets it
        // refresh its list, which then holds the one printer.
        ShadowActivity.IntentForResult add = shadowOf(manage).getNextStartedActivityForResult();
        shadowOf(manage).receiveResult(add.intent, Activity.RESULT_OK, null);
        assertEquals(1, ((RecyclerView) manage.findViewById(R.id.printerRv)).getAdapter().getItemCount());

        // With a printer bound, even an empty bill goes to the cloud printing screen, started for
        // a result with request code 2030.
        WholesaleReceiptPrinter.printBill(manage, new WholesaleBillPrintData(), null);
        ShadowActivity.IntentForResult print = shadowOf(manage).getNextStartedActivityForResult();
        assertEquals(WholesaleCloudPrintingActivity.class.getName(), print.intent.getComponent().getClassName());
        assertEquals(2030, print.requestCode);
    }
}
