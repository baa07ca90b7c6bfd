package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.Product;

import static org.junit.Assert.assertEquals;

/**
 * The retail sale screen takes the codes of the PDAs' built-in scanners, which hand them over as
 * broadcasts (scan-result, Newland and Sunmi): each scanned product goes on the sale.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityScannerTest {

    @Test
    public void barcodesBroadcastByBuiltInScannersGoOnTheSale() throws Exception {
        SignedInShop.signIn();
        Launch.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        RamState.account.setIsMaster(false);

        scan(new Intent("android.intent.action.SCANRESULT").putExtra("value", "6928804011142"));
        scan(new Intent("nlscan.action.SCANNER_RESULT").putExtra("SCAN_BARCODE1", "6920658211029")
                .putExtra("SCAN_STATE", "ok"));
        scan(new Intent("com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED").putExtra("data", "6922266437366"));

        List<String> sold = new ArrayList<>();
        for (Product p : RamState.sessionData.saleData.productList) {
            sold.add(p.getSdkProduct().getName());
        }
        assertEquals(List.of("可口可乐330ml", "旺旺雪饼84g", "心相印抽纸3包"), sold);
    }

    /** A Newland scan that hands over an empty first code and the code in the second goes on the sale. */
    @Test
    public void newlandSecondBarcodeIsTakenWhenTheFirstIsEmpty() throws Exception {
        SignedInShop.signIn();
        Launch.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        RamState.account.setIsMaster(false);

        scan(new Intent("nlscan.action.SCANNER_RESULT").putExtra("SCAN_BARCODE1", "")
                .putExtra("SCAN_BARCODE2", "6920658211029").putExtra("SCAN_STATE", "ok"));

        List<String> sold = new ArrayList<>();
        for (Product p : RamState.sessionData.saleData.productList) {
            sold.add(p.getSdkProduct().getName());
        }
        assertEquals(List.of("旺旺雪饼84g"), sold);
    }

    private static void scan(Intent broadcast) {
        app.util.DeviceUtil.resetClickTime();
        RuntimeEnvironment.getApplication().sendBroadcast(broadcast);
        Launch.idle(1);
    }
}
