package cn.valririo.www.android_phone_pos.activity.product;

import android.app.Activity;
import android.content.Intent;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;
import cn.valririo.www.database.LabelCollectManager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LabelPrintCollectProductActivityTest {

    @Test
    public void scannedProductsAreSentToTheShopForLabels() throws Exception {
        // a retail shop's label menu (menu 18 of the sale screen): collect products for label printing
        Activity main = DiscardProductListActivityTest.mainInMode(18);
        RamState.user.setIndustry("零售行业");
        Activity menu = Launch.follow(main, 1);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        menu.findViewById(R.id.collect_product_ll).performClick();
        Activity collect = Launch.follow(menu, 1);
        // the PDA's built-in scanner hands the code over as a broadcast (the sale screen's receiver)
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.intent.action.SCANRESULT").putExtra("value", "6921168509256"));
        Launch.idle(1);
        assertTrue(Launch.texts(collect).contains("农夫山泉矿泉水550ml"));
        collect.findViewById(R.id.ok_btn).performClick();
        shadowOf(collect).receiveResult(shadowOf(collect).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("remark", "周末促销"));
        Launch.idle(3);
        // the shop took the list (stubs/server "productCollects"): the screen closes with its list emptied
        assertTrue(collect.isFinishing());
        assertTrue(LabelCollectManager.getInstance().query(null, null).isEmpty());
    }
}
