/*
 * Opens the member's give-back screen through the member detail screen, whose member is built from
 * a stubbed server response. One test picks the only pass, confirms it through a pop-up, then asks
 * the stubbed server again to see that the pass is gone. The other test confirms with nothing
 * picked and expects a toast. Results between screens are carried by hand through the shadows.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.vo.SdkCustomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackPassProductActivityTest {

    /** The member's detail screen (the cashier holding the right), its give-back button. */
    static Activity openFromMemberDetail() throws Exception {
        SignedInShop.signIn();
        // The stubbed lookup answers with a JSON envelope. Its data object is read into the
        // SdkCustomer that the detail screen takes as its extra.
        String found = SignedInShop.stub("valririo-api/auth/customer/get", "{\"number\":\"M5001\"}");
        SdkCustomer member = new Gson().fromJson(JsonParser.parseString(found).getAsJsonObject().get("data"), SdkCustomer.class);
        Activity detail = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), CustomerDetailActivityNew.class)
                .putExtra("sdkCustomer", member));
        // Idling lets pending work on the main looper run before the give-back button is tapped.
        Launch.idle(2);
        detail.findViewById(R.id.back_pass_product_btn).performClick();
        // The give-back screen is started for a result, so it is launched from the recorded
        // intent.
        return Launch.launch(shadowOf(detail).getNextStartedActivityForResult().intent);
    }

    /** The member's detail screen, give a pass product back: the member's pass is picked and confirmed; the server drops it. */
    @Test
    public void passGivenBackIsDroppedByTheServer() throws Exception {
        Activity back = openFromMemberDetail();

        ListView passes = back.findViewById(R.id.pass_product_ls);
        assertEquals(1, passes.getAdapter().getCount());
        // A row view is built from the adapter so that the list's item click picks position 0, the
        // member's single pass.
        passes.performItemClick(passes.getAdapter().getView(0, null, passes), 0, 0);
        back.findViewById(R.id.ok_back_tv).performClick();
        Intent confirm = shadowOf(back).getNextStartedActivityForResult().intent;
        Activity pop = Launch.launch(confirm);
        pop.findViewById(R.id.ok_btn).performClick();
        // The pop-up's result code and data are delivered to the give-back screen as its
        // confirmation answer.
        shadowOf(back).receiveResult(confirm, shadowOf(pop).getResultCode(), shadowOf(pop).getResultIntent());
        // back in front: the screen sends what the confirmation asked for
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(back);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(back);
        Launch.idle(5);

        // The member's attached info, pass products included, is asked for again after the
        // give-back. The assertion prints that response if it fails.
        String left = SignedInShop.stub("valririo-api/pos/v1/customer/queryAttachedInfo", "{\"customerUid\":5001,\"needPassProduct\":1}");
        assertFalse(left, left.contains("1501"));
        assertTrue(back.isFinishing());
    }

    /** Confirming with no pass picked is refused with the app's own message. */
    @Test
    public void nothingPickedIsRefused() throws Exception {
        Activity back = openFromMemberDetail();
        back.findViewById(R.id.ok_back_tv).performClick();

        // The toast uses a custom view, so its text is read from that view's msg field.
        assertEquals(back.getString(R.string.select_pass_product_first),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.msg)).getText().toString());
        assertNull(shadowOf(back).getNextStartedActivityForResult());
    }
}
