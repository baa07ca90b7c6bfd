/*
 * Checks that the label template popup, opened with target 2, two template names and position 0
 * selected, titles itself with label_template. It also checks that the popup returns the tapped
 * position and the target in its OK result.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import app.common.util.ActivityNavigator;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PopupLabelTemplateSelectActivityTest {

    @Test
    public void theTemplateTappedIsReturnedByItsPosition() throws Exception {
        // the label template choice (ActivityNavigator.openPopupLabelTemplateSelect), the first one chosen now
        SignedInShop.signIn();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openPopupLabelTemplateSelect(host, 2, new ArrayList<>(Arrays.asList("价格签", "促销签")), 0);
        Activity pop = Launch.follow(host, 1);
        assertTrue(Launch.texts(pop).contains(pop.getString(R.string.label_template)));
        ListView items = pop.findViewById(R.id.item_ls);
        // The second template, position 1, is clicked through the view that the list's own adapter
        // builds.
        items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(pop).getResultCode());
        // The defaults of 0 passed to getIntExtra differ from the expected 2 and 1, so a missing
        // extra fails these checks.
        assertEquals(2, shadowOf(pop).getResultIntent().getIntExtra("target", 0));
        assertEquals(1, shadowOf(pop).getResultIntent().getIntExtra("positionSelected", 0));
    }
}
