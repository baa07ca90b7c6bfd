/*
 * Tests of the quick cart popup. quickCart opens the sale screen, adds the water unless told not
 * to, and starts the popup with request 176. With the water in the cart, the list shows one line
 * and checkout starts CheckoutNewActivity. With the cart empty, checkout shows the car_empty toast
 * instead.
 */
package cn.valririo.www.android_phone_pos.activity.checkout;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.util.DeviceUtil;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutNewActivity;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The quick cart popup over the sale's cart (ActivityNavigator.openQuickShoppingCarList, which nothing in the tree calls). */
@RunWith(RobolectricTestRunner.class)
public class PopQuickShoppingCarListActivityTest {

    /** The popup over the retail sale screen, as ActivityNavigator.openQuickShoppingCarList opens it (request 176). */
    private static Activity quickCart(boolean withWater) throws Exception {
        Activity main = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        if (withWater) {
            RamState.sessionData.addProduct(RamState.sessionData.searchProducts("农夫", 0).get(0));
            Launch.idle(2);
        }
        // Started from the sale screen the way the navigator does it; Launch.follow then launches
        // what main started.
        main.startActivityForResult(new Intent(main, PopQuickShoppingCarListActivity.class), 176);
        Activity cart = Launch.follow(main, 1);
        // Resets the click guard so that the first click in each test is not taken as a fast
        // repeat.
        DeviceUtil.resetClickTime();
        return cart;
    }

    @Test
    public void cartLinesAreListedAndCheckoutOpens() throws Exception {
        SignedInShop.signIn();
        Activity cart = quickCart(true);
        // One row, for the single product added.
        assertEquals(1, ((ListView) cart.findViewById(R.id.data_ls)).getAdapter().getCount());
        cart.findViewById(R.id.checkout_tv).performClick();
        Launch.idle(1);
        assertEquals(CheckoutNewActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyCartIsNotCheckedOut() throws Exception {
        SignedInShop.signIn();
        Activity cart = quickCart(false);
        cart.findViewById(R.id.checkout_tv).performClick();
        Launch.idle(1);
        // The toast uses a custom view, so its text is read from that view's msg field.
        assertEquals(cart.getString(R.string.car_empty), ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.msg)).getText().toString());
    }
}
