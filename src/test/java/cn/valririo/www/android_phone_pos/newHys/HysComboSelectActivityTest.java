package cn.valririo.www.android_phone_pos.newHys;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        Activity kiosk = HysMainActivityTest.kioskTappingFirstCard();
        Launch.idle(1);
        Activity combo = Launch.follow(kiosk, 1);
        assertEquals(HysComboSelectActivity.class, combo.getClass());

        combo.findViewById(R.id.choose_tv).performClick();
        Launch.idle(2);
        assertTrue(combo.isFinishing());
        assertEquals("农夫山泉矿泉水550ml;可口可乐330ml;", ComboSelectActivityTest.comboProductsOnTheSale());
    }
}
