package cn.valririo.www.android_phone_pos.activity.hang;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;

import app.util.DeviceUtil;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sale screen's hang button under a mark number that has a hang order already: it asks, then adds the cart to that order. */
@RunWith(RobolectricTestRunner.class)
public class SameMarkNoDialogTest {

    private Activity main;

    /** Puts the first product in the cart and hangs it under mark 8. */
    private void hangUnderMark8() throws Exception {
        DeviceUtil.resetClickTime();
        ListView products = main.findViewById(R.id.product_ls);
        products.performItemClick(null, 0, products.getAdapter().getItemId(0));
        Launch.idle(1);
        main.findViewById(R.id.hang_tv).performClick();
        Intent markNo = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity popup = Launch.launch(markNo);
        popup.findViewById(R.id.num_8).performClick();
        popup.findViewById(R.id.ok_btn).performClick();
        shadowOf(main).receiveResult(markNo, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
        Launch.idle(2);
    }

    @Test
    public void theCartHungUnderATakenMarkJoinsItsOrder() throws Exception {
        SignedInShop.signIn();
        RamState.account.setIsMaster(false);
        RamState.restaurantAreas.clear(); // hangs under mark numbers, as a shop without the synced tables does
        main = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        hangUnderMark8();
        hangUnderMark8();

        Dialog asking = Launch.dialogInFront(main);
        assertEquals(main.getString(R.string.markno_repeat, "8"), ((TextView) asking.findViewById(R.id.msg_tv)).getText().toString());
        asking.findViewById(R.id.ok_btn).performClick();
        Launch.idle(2);

        assertEquals(0, RamState.sessionData.saleData.productList.size());
        // the cart joins mark 8's order as a batch of its own
        assertTrue(RamState.hangReceipts.stream().allMatch(r -> "8".equals(r.getMarkNO())));
        assertEquals(0, new BigDecimal(2).compareTo(RamState.hangReceipts.stream().flatMap(r -> r.getProducts().stream())
                .map(p -> p.getQty()).reduce(BigDecimal.ZERO, BigDecimal::add)));
    }
}
