/*
 * Edits member M5001's tags on the tag screen, opened through ActivityNavigator with an empty list
 * of starting tags. A first save with no tag picked must show the 请选择口味 toast and leave the screen
 * open. Then the tag at adapter position 1 is clicked and a second save closes the screen. After
 * that, the server's copy of the member must hold tag 1201.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import app.common.util.ActivityNavigator;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.vo.SdkCustomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomerTagEditActivityTest {

    /** The member's tags: saving without the required group's tag is refused; with it, the server holds the tag. */
    @Test
    public void requiredTagIsAskedForThenSaved() throws Exception {
        SignedInShop.signIn();
        String found = SignedInShop.stub("valririo-api/auth/customer/get", "{\"number\":\"M5001\"}");
        SdkCustomer member = new Gson().fromJson(JsonParser.parseString(found).getAsJsonObject().get("data"), SdkCustomer.class);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openCustomerTagEdit(host, member, new ArrayList<>());
        Activity tags = Launch.launch(shadowOf(host).getNextStartedActivity());
        tags.onWindowFocusChanged(true);
        Launch.idle(1);

        tags.findViewById(R.id.action_tv).performClick();
        // The toast uses a custom view, and its msg text is the message shown.
        assertEquals("请选择口味", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.msg)).getText().toString());
        assertFalse(tags.isFinishing());

        RecyclerView groups = tags.findViewById(R.id.tag_rcv);
        // RecyclerView creates its view holders only on layout, so it is measured and laid out
        // here at 720 by 1280; without this, findViewHolderForAdapterPosition returns null.
        groups.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        groups.layout(0, 0, 720, 1280);
        // The tag view in the holder at position 1 is clicked; 1201 is the tag uid the server is
        // expected to keep for it.
        groups.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tag_tv).performClick();
        Launch.idle(1);
        tags.findViewById(R.id.action_tv).performClick();
        Launch.idle(2);

        assertTrue(tags.isFinishing());
        String after = SignedInShop.stub("valririo-api/auth/customer/get", "{\"number\":\"M5001\"}");
        // The server's copy of the member is checked, not the screen, so the test shows that the
        // save reached the server.
        assertTrue(after, after.contains("\"tagUids\":[1201]"));
    }
}
