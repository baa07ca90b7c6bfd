package cn.valririo.www.android_phone_pos.activity.product;

import android.app.Activity;
import android.view.ViewGroup;

import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.newWholesale.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderGoodsActivityTest {

    @Test
    public void theOrderPageOpensWithTheCashiersToken() throws Exception {
        // order goods (retail menu 19): the page signs the cashier in with a token the server issued
        Activity main = DiscardProductListActivityTest.mainInMode(19);
        Activity orderGoods = Launch.follow(main, 1);
        Launch.idle(3);
        WebView page = orderGoods.findViewById(R.id.order_goods_webview);
        String url = shadowOf(page.getSystemWebView()).getLastLoadedUrl();
        assertTrue(url, url != null && url.matches(".*/app/buyer/demo\\?cashier=1001&token=[0-9a-f]{32}"));
    }

    @Test
    public void aTurnedOrderPageHoldsOneTitleBar() throws Exception {
        // the screen turned: the system recreates it from its saved state, the title bar's included
        Activity main = DiscardProductListActivityTest.mainInMode(19);
        Activity turned = Robolectric.buildActivity(OrderGoodsActivity.class, shadowOf(main).getNextStartedActivity()).setup().recreate().get();
        assertEquals(1, ((ViewGroup) turned.findViewById(R.id.bar)).getChildCount());
    }
}
