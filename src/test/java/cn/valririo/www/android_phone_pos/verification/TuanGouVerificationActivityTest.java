/*
 * Checks that a group-buy voucher code typed on the verification screen is redeemed once and then
 * refused, and that an unknown code is refused. The helper opens the verification screen from a
 * bare host activity, selects the group-buy tab and switches to manual entry. It then types and
 * confirms the code and returns the texts of the screen that opens. Every call makes a new walk,
 * so later calls see what earlier ones changed on the server.
 */
package cn.valririo.www.android_phone_pos.verification;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.common.util.ActivityNavigator;
import app.util.DeviceUtil;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TuanGouVerificationActivityTest {

    /** Verification screen, group-buy tab, the voucher's code typed and confirmed: the group-buy screen's texts. */
    private static List<String> verify(String code) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openVerification(host);
        Activity scan = Launch.launch(shadowOf(host).getNextStartedActivity());
        // findViewHolderForAdapterPosition only finds laid-out holders, so the tabs get a fixed
        // 720 by 200 measure and layout.
        RecyclerView tabs = scan.findViewById(R.id.recycler_view);
        tabs.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        tabs.layout(0, 0, 720, 200);
        // Adapter position 1 is the group-buy tab.
        tabs.findViewHolderForAdapterPosition(1).itemView.performClick();
        scan.findViewById(R.id.hand_input).performClick();
        ((EditText) scan.findViewById(R.id.keyword_et)).setText(code);
        // The click time is cleared right before the confirm click so that the click is not
        // dropped.
        DeviceUtil.resetClickTime();
        scan.findViewById(R.id.ok_btn).performClick();
        Activity screen = Launch.launch(shadowOf(scan).getNextStartedActivity());
        // The idle lets the group-buy screen's server call finish before its texts are read.
        Launch.idle(2);
        return Launch.texts(screen);
    }

    @Test
    public void aGroupBuyVoucherIsRedeemedOnceAndThenRefused() throws Exception {
        SignedInShop.signIn();
        String success = org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.coupon_check_success);

        List<String> first = verify("T20001");
        assertTrue(first.toString(), first.contains(success));
        // The second use of the same code meets a voucher the server has already marked as used.
        assertTrue(verify("T20001").contains("该券已使用"));
        // A code the server does not know is answered with its not-found message.
        assertTrue(verify("T0").contains("券码不存在"));
    }
}
