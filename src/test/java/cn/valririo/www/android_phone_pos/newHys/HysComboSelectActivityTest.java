package cn.valririo.www.android_phone_pos.newHys;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.DeviceUtil;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.activity.main.ComboSelectActivityTest;
import cn.valririo.www.android_phone_pos.newWholesale.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The kiosk's combo category, listed first when the shop has combos: a tapped combo card opens its popup. */
@RunWith(RobolectricTestRunner.class)
public class HysComboSelectActivityTest {

    /** The combo's fixed items are taken whole; choosing puts both on the kiosk's sale as one combo. */
    @Test
    public void tappedComboCardPutsItsItemsOnTheSale() throws Exception {
        SignedInShop.signIn();
        ComboSelectActivityTest.storeWaterAndColaCombo();
        DeviceUtil.resetClickTime();
        Activity kiosk = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), HysMainActivity.class));
        kiosk.onWindowFocusChanged(true);
        View root = kiosk.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);

        View card = ((GridView) kiosk.findViewById(R.id.product_gv)).getChildAt(0).findViewById(R.id.root_rl);
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 1, 1, 0));
        Launch.idle(1);
        Activity combo = Launch.follow(kiosk, 1);
        assertEquals(HysComboSelectActivity.class, combo.getClass());

        combo.findViewById(R.id.choose_tv).performClick();
        Launch.idle(2);
        assertTrue(combo.isFinishing());
        assertEquals("农夫山泉矿泉水550ml;可口可乐330ml;", ComboSelectActivityTest.comboProductsOnTheSale());
    }
}
