/*
 * Walks from the checkout's settings into the remark tag list and adds one tag. With the remark
 * box ticked, the quick input row opens RemarkQuickInputActivity, and its "+" opens the edit
 * screen. An OK with no text must leave the edit open with the input_first toast. OK with 少辣
 * closes it, and once its result is handed to the tag list, the tag must show in the list and its
 * count and be stored.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.newDesign;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.cart.KeyValueStore;
import app.util.DeviceUtil;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The remark's quick input tags, kept from the checkout's settings: "+" opens
 * PopRemarkQuickInputEdit, whose text becomes a tag (an empty one is refused).
 */
@RunWith(RobolectricTestRunner.class)
public class RemarkQuickInputActivityTest {

    @Test
    public void tagAddedIsListedAndStored() throws Exception {
        SignedInShop.signIn();
        Activity settings = CheckoutSettingActivityTest.settingsOf(CheckoutNewActivityTest.openCheckoutWithWater());
        ((CheckBox) settings.findViewById(R.id.remark_cb)).setChecked(true);
        // remark_cb is ticked first and only then is the quick input row clicked.
        settings.findViewById(R.id.remark_quick_input_ll).performClick();
        Activity tags = Launch.follow(settings, 1);
        assertEquals(RemarkQuickInputActivity.class, tags.getClass());

        DeviceUtil.resetClickTime();
        Launch.withText(tags.getWindow().getDecorView(), "+").performClick();
        Activity edit = Launch.follow(tags, 1);
        assertEquals(PopRemarkQuickInputEdit.class, edit.getClass());
        DeviceUtil.resetClickTime();
        edit.findViewById(R.id.ok_btn).performClick();
        // With empty text the OK click keeps the edit screen open and shows input_first in the
        // app's toast view.
        assertFalse(edit.isFinishing());
        assertEquals(edit.getString(R.string.input_first), ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.msg)).getText().toString());

        ((TextView) edit.findViewById(R.id.remark_tv)).setText("少辣");
        DeviceUtil.resetClickTime();
        edit.findViewById(R.id.ok_btn).performClick();
        assertTrue(edit.isFinishing());
        // Robolectric does not pass the edit screen's result back, so it is handed to the tag list
        // here before the list's texts are read.
        shadowOf(tags).receiveResult(shadowOf(tags).getNextStartedActivityForResult().intent,
                shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertTrue(Launch.texts(tags).toString(), Launch.texts(tags).contains("少辣"));
        // With one tag stored, the list shows the count "1/10".
        assertTrue(Launch.texts(tags).contains("1/10"));
        // The tag is read back from KeyValueStore under remarkQuickInputTags, so it is stored as
        // well as shown.
        assertTrue(KeyValueStore.get("remarkQuickInputTags").contains("少辣"));
    }
}
