/*
 * Drives the kiosk screen through the member login button with WeChat face login switched on in
 * the key-value store. The test checks that the login popup opens and lists the member-code
 * option. It then clicks the face-login row and expects the toast saying face login is not
 * configured. The shop signed in by SignedInShop has no face configuration, so the refusal comes
 * from that missing configuration.
 */
package cn.valririo.www.android_phone_pos.newHys;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.cart.KeyValueStore;
import app.util.DeviceUtil;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The kiosk's member login button opens the login popup, which lists the ways the shop allows. */
@RunWith(RobolectricTestRunner.class)
public class HysPopChooseActivityTest {

    /** With WeChat face login switched on, its row comes first; without the shop's face config it says so. */
    @Test
    public void faceLoginWithoutTheShopsConfigIsRefused() throws Exception {
        SignedInShop.signIn();
        // The value "1" in the key-value store is what switches the face-login row on. It is
        // written before the kiosk is launched so that the popup sees it when the popup builds its
        // list.
        KeyValueStore.put("wxfaceLogin", "1");
        Activity kiosk = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), HysMainActivity.class));
        // The click time is cleared so that a time left by an earlier test does not cause the
        // button click below to be dropped.
        DeviceUtil.resetClickTime();
        kiosk.findViewById(R.id.customer_ll).performClick();
        Launch.idle(1);
        // The popup is the activity the kiosk started in answer to the click.
        Activity login = Launch.follow(kiosk, 1);
        assertEquals(HysPopChooseActivity.class, login.getClass());
        // The list of every text on the screen is the failure message, so a missing option shows
        // what was listed in its place.
        assertTrue(Launch.texts(login).toString(), Launch.texts(login).contains(login.getString(R.string.hys_login_member_code)));

        // The click time is cleared again because the face row is clicked right after the first
        // click. Launch.withText then finds the label's view, and the click goes to its parent row
        // rather than to the label.
        DeviceUtil.resetClickTime();
        ((View) Launch.withText(login.getWindow().getDecorView(), login.getString(R.string.hys_login_wxface)).getParent()).performClick();
        Launch.idle(1);
        // The toast carries a custom view, so its text is read from that view's msg field.
        assertEquals(login.getString(R.string.hys_not_configured_wxface),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.msg)).getText().toString());
    }
}
